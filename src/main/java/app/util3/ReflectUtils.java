/*
 * Wraps Java reflection for calling methods, reading and writing fields, and creating instances by
 * class name. Most helpers call setAccessible(true) so that non-public members can be used. Every
 * helper passes reflection exceptions through to its caller. Instance helpers look members up on
 * the target's runtime class on each call.
 */
package app.util3;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ReflectUtils {
    private static final HashMap<String, Field> fieldCache = new HashMap<>();

    /**
     * Builds a dynamic proxy that implements the named interface and routes its calls to the
     * handler. It passes that proxy as the only argument of a method declared on the target's own
     * class that takes exactly that interface, and returns that method's result.
     */
    public static Object invokeWithProxy(Object target, String methodName, String interfaceName, InvocationHandler invocationHandler) throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> targetClass = target.getClass();
        Class<?> interfaceClass = classForName(interfaceName);
        Object newProxyInstance = Proxy.newProxyInstance(ReflectUtils.class.getClassLoader(), new Class[]{interfaceClass}, invocationHandler);
        Method declaredMethod = targetClass.getDeclaredMethod(methodName, interfaceClass);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(target, newProxyInstance);
    }

    /**
     * getMethod finds only public methods, including inherited ones; the getDeclaredMethod helpers
     * instead find any method declared on the class itself, but not inherited ones.
     */
    public static Object invokeNoArg(Object target, String methodName) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = target.getClass().getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = target.getClass().getMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * The result is cast unchecked, and returnType only fixes T, so a wrong type fails where the
     * caller uses the value, not here.
     */
    public static <T> T invokeStaticTyped(Class<?> clazz, Class<T> returnType, String methodName, Class<?>[] paramTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return (T) method.invoke(null, args);
    }

    public static Object invokeStaticNoArg(Class<?> clazz, String methodName) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = clazz.getDeclaredMethod(methodName);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null);
    }

    /**
     * The receiver is null, so the named method must be static.
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method declaredMethod = clazz.getDeclaredMethod(methodName, paramTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, args);
    }

    public static Class<?> classForName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * getDeclaredField searches only the target's runtime class, not its superclasses, so a field
     * inherited from a parent is not found.
     */
    public static Object getFieldValue(Object target, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = target.getClass().getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        return declaredField.get(target);
    }

    /**
     * Finds public fields only, including inherited ones, and leaves accessibility unchanged.
     */
    public static Object getPublicFieldValue(Object target, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        return target.getClass().getField(fieldName).get(target);
    }

    public static Object getStaticFieldValue(Class<?> clazz, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = clazz.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        return declaredField.get(null);
    }

    /**
     * getConstructor finds public constructors only, so setAccessible here does not widen the
     * search.
     */
    public static <T> T newInstanceWithArgs(Class<T> clazz, Class<?>[] paramTypes, Object... args) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        Constructor<T> constructor = clazz.getConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /**
     * Uses the class's no-argument constructor through Class.newInstance.
     */
    public static Object newInstanceByName(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return classForName(className).newInstance();
    }

    public static Object newInstanceByNameWithArgs(String className, Class<?>[] paramTypes, Object... args) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, ClassNotFoundException {
        return newInstanceWithArgs(classForName(className), paramTypes, args);
    }

    public static void setFieldValue(Object target, String fieldName, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = target.getClass().getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        declaredField.set(target, value);
    }
}

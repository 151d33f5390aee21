/*
 * Thin wrappers over Java reflection that look up a method or field by name, force it accessible,
 * and then invoke, read or write it. Every reflective exception propagates to the caller. Instance
 * helpers resolve against obj's runtime class, while static helpers take the Class explicitly.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * getMethod finds only public methods, inherited ones included. A private or protected method
     * therefore throws NoSuchMethodException before setAccessible is reached.
     */
    public static Object invokeNoArgMethod(Object obj, String methodName) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> cls = obj.getClass();
        Method method = cls.getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(obj);
    }

    /**
     * types must match the declared parameter types exactly for the lookup, e.g. int.class rather
     * than Integer.class. invoke then unboxes args as needed.
     */
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] types, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> cls = obj.getClass();
        Method method = cls.getMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    /**
     * getDeclaredMethod sees any visibility, but only methods declared on cls itself, not
     * inherited ones. The cast to T is unchecked and never compared with rCls, so a wrong return
     * type surfaces as a ClassCastException where the caller uses the result.
     */
    public static <T> T invokeStaticMethodTyped(
        Class<?> cls, Class<T> rCls, String methodName, Class<?>[] types, Object... args)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
                IllegalArgumentException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return (T) method.invoke(null, args);
    }

    public static Object invokeStaticNoArgMethod(Class<?> cls, String methodName)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
                IllegalArgumentException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(null);
    }

    /**
     * Class.forName also initializes the class, running its static initializers on first load.
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Searches only fields declared on obj's runtime class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    public static Object getFieldValue(Object obj, String fieldName)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException,
                IllegalAccessException {
        Class<?> cls = obj.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static Object getStaticFieldValue(Class<?> cls, String fieldName)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException,
                IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Passing null as the instance targets a static field. Setting a static final field this way
     * throws IllegalAccessException even after setAccessible.
     */
    public static void setStaticFieldValue(Class<?> cls, String fieldName, Object value)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException,
                IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}

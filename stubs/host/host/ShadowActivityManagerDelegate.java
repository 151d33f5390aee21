/*
 * The device answer: stands in for the device framework and the foreground app behind
 * ActivityManagerDelegate's two analyze calls. It prints the request, takes the
 * IParseProcessResult binder from the request bundle and answers with the view tree (type 2,
 * under "node", with the window it fills), the JavaScript result (type 32) or the image result
 * (type 16) it was given.
 */
package host;

import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.contentcatcher.IParseProcessResult;
import com.vivo.contentcatcher.framework.ActivityManagerDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import vivo.contentcatcher.Node;

@Implements(value = ActivityManagerDelegate.class, isInAndroidSdk = false)
public class ShadowActivityManagerDelegate {
    /** The view tree the foreground app shows; null: an answer without a tree. */
    public static Node tree;
    /** More values the app puts beside the tree. */
    public static Bundle treeExtras;
    /** What the page's script returns; null: the app does not answer. */
    public static Bundle jsResult;
    /** What the app returns for pressed views and images; null: the app does not answer. */
    public static Bundle imageResult;
    /** Every request the device received. */
    public static final List<Bundle> requests = new ArrayList<>();
    /**
     * Answers the app sends before the tree, once, to the next tree request: each a result code
     * (0 a result, 1 an error, 2 an event) and its bundle.
     */
    public static final List<Object[]> before = new ArrayList<>();
    /** While the app is held, its answers wait here until released. */
    public static boolean held;
    private static final List<Runnable> pending = new ArrayList<>();

    /** The held app gives its answers now. */
    public static void release() {
        held = false;
        List<Runnable> answers = new ArrayList<>(pending);
        pending.clear();
        answers.forEach(Runnable::run);
    }

    @Implementation
    protected boolean analyzeActivityText(ComponentName componentName, Bundle bundle, int debugType) {
        Bundle answer = new Bundle();
        if (treeExtras != null) {
            answer.putAll(treeExtras);
        }
        answer.putParcelable("node", tree);
        // The window the tree is in: the whole screen, not split.
        answer.putParcelable("splitPoint", new Point(0, 0));
        answer.putParcelable("windowRect", tree == null ? new Rect() : tree.getViewRect());
        List<Object[]> first = new ArrayList<>(before);
        before.clear();
        for (Object[] early : first) {
            reply(bundle, 2, (Integer) early[0], (Bundle) early[1]);
        }
        return answer(componentName, bundle, 2, answer);
    }

    @Implementation
    protected boolean analyzeActivityOther(ComponentName componentName, Bundle bundle, int debugType) {
        // Script requests (grabAtomType 33, or none) get the script's result (32), view and
        // image requests the image result (16).
        boolean script = bundle.getInt("grabAtomType", 33) == 33;
        Bundle result = script ? jsResult : imageResult;
        return answer(componentName, bundle, script ? 32 : 16, result == null ? null : new Bundle(result));
    }

    private static boolean answer(ComponentName componentName, Bundle request, int type, Bundle answer) {
        requests.add(request);
        List<String> entries = new ArrayList<>();
        for (String key : new TreeSet<>(request.keySet())) {
            if (!"IParseProcessResult".equals(key)) {
                entries.add(key + "=" + request.get(key));
            }
        }
        System.out.println("  device asked " + componentName.flattenToShortString() + ": " + entries);
        if (answer != null) {
            reply(request, type, 0, answer);
        }
        return false;
    }

    private static void reply(Bundle request, int type, int resultCode, Bundle answer) {
        IBinder binder = request.getBinder("IParseProcessResult");
        if (binder == null) {
            return;
        }
        Runnable callback = () -> {
            try {
                IParseProcessResult.Stub.asInterface(binder).onProcessResultCallback(type, resultCode, answer, 0);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        };
        if (held) {
            pending.add(callback);
        } else {
            callback.run();
        }
    }
}

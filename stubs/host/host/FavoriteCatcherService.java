/*
 * Stand-in for the favorite app's catcher service that the plug-in binds: a Messenger that prints
 * and keeps the intent of each message it receives.
 */
package host;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteCatcherService {
    public static final List<Intent> received = new ArrayList<>();

    public static IBinder binder() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                received.add((Intent) message.obj);
                System.out.println("  favorite app got message: " + message.obj + " " + ((Intent) message.obj).getExtras());
            }
        }).getBinder();
    }
}

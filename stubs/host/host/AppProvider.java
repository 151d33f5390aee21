/*
 * Stand-in for the other phone apps' providers that the executors call (the favorite app's page
 * provider, the Tips app's provider): prints and keeps each call it receives.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.Robolectric;

public class AppProvider extends ContentProvider {
    /** Every call received: "authority method", and its extras. */
    public static final List<String> calls = new ArrayList<>();
    public static final List<Bundle> extras = new ArrayList<>();
    private String authority;

    public static void register(String authority) {
        Robolectric.setupContentProvider(AppProvider.class, authority).authority = authority;
    }

    @Override
    public Bundle call(String method, String arg, Bundle values) {
        calls.add(authority + " " + method);
        extras.add(values);
        List<String> entries = new ArrayList<>();
        for (String key : new TreeSet<>(values.keySet())) {
            entries.add(key + "=" + values.get(key));
        }
        System.out.println("  provider " + authority + " called " + method + ": " + entries);
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

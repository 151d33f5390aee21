/*
 * Stand-in for the phone's unified-config provider that ConfigCenterPull queries: it answers the
 * rows id, identifier, fileversion, filecontent from the list files of a folder, one file
 * "<identifier>.json" per identifier; the identifier is the last selection argument.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;

public class UnifiedConfigProvider extends ContentProvider {
    /** The authority ConfigHelper chooses on a phone without the ABE package. */
    public static final String AUTHORITY = "com.vivo.daemonservice.unifiedconfigprovider";
    private static File folder;

    /** Registers the provider, answering from the files of the folder. */
    public static void register(File listFolder) {
        folder = listFolder;
        Robolectric.setupContentProvider(UnifiedConfigProvider.class, AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String identifier = selectionArgs[selectionArgs.length - 1];
        System.out.println("  config centre asked for " + identifier);
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "identifier", "fileversion", "filecontent"});
        File file = new File(folder, identifier + ".json");
        if (file.isFile()) {
            try {
                String content = ConfigServer.read(file);
                cursor.addRow(new Object[]{1, identifier, String.valueOf(new JSONObject(content).optInt("version")),
                        content.getBytes(StandardCharsets.UTF_8)});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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

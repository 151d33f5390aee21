/*
 * Reads and writes whole text files and keeps a lazily computed path to the app's cache directory
 * for relative names. Reading returns null when the path is empty or the file is missing;
 * otherwise it returns the lines joined with no separator. Writing replaces the file and reports
 * failure by rethrowing.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;

import app.log.ContentCatcherLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    /**
     * Computed from the first Context passed in and reused by every later call; it ends with a
     * separator, so file names can be appended directly.
     */
    private static String cacheDirPath = null;

    public static String getCacheDirPath(Context context) {
        if (cacheDirPath == null) {
            cacheDirPath = context.getCacheDir().getAbsolutePath() + File.separator;
        }
        return cacheDirPath;
    }

    public static String readCacheFile(Context context, String fileName) {
        return readLargeDiskFile(getCacheDirPath(context) + fileName);
    }

    /**
     * Line breaks are dropped, so a file holding "ab" and "cd" on two lines yields "abcd". On an
     * IOException the text read so far is returned rather than null.
     */
    public static String readLargeDiskFile(String path) {
        ContentCatcherLog.debug("FileUtils", "[readLargeDiskFile] start path=" + path);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // The nested handlers close the reader whether reading ends normally, with an
            // IOException, or with any other throwable, which is rethrown.
            BufferedReader bufferedReader2 = new BufferedReader(new FileReader(path));
            while (true) {
                try {
                    String readLine = bufferedReader2.readLine();
                    if (readLine != null) {
                        sb.append(readLine);
                    } else {
                        IOUtils.closeQuietly(bufferedReader2);
                        return sb.toString();
                    }
                } catch (IOException e) {
                    bufferedReader = bufferedReader2;
                    ContentCatcherLog.errorWithThrowable("FileUtils", "[readLargeDiskFile] IOException", e);
                    IOUtils.closeQuietly(bufferedReader);
                    return sb.toString();
                } catch (Throwable th) {
                    bufferedReader = bufferedReader2;
                    throw th;
                }
            }
        } catch (IOException e) {
            ContentCatcherLog.errorWithThrowable("FileUtils", "[readLargeDiskFile] IOException", e);
            IOUtils.closeQuietly(bufferedReader);
            return sb.toString();
        } catch (Throwable th) {
            IOUtils.closeQuietly(bufferedReader);
            throw th;
        }
    }

    public static boolean writeLargeDiskFile(String path, String content) throws Throwable {
        // Empty content is rejected, so this cannot be used to truncate a file to zero length.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
            ContentCatcherLog.debug("FileUtils", "[writeLargeDiskFile] path null or content null.");
            return false;
        }
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter opens without append, replacing any existing content.
            bufferedWriter = new BufferedWriter(new FileWriter(path));
            bufferedWriter.write(content);
            bufferedWriter.flush();
            ContentCatcherLog.debug("FileUtils", "[writeLargeDiskFile] write successfully! path=" + path);
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable("FileUtils", "[writeLargeDiskFile] Throwable", e);
            // The cause is wrapped in a new Throwable, so callers reach the original error through
            // getCause.
            throw new Throwable(e);
        } finally {
            IOUtils.closeQuietly(bufferedWriter);
        }
        return true;
    }
}

/*
 * Reads whole files and assets into UTF-8 strings, and copies a file in chunks, closing every
 * stream through IOUtils.closeStream. Each method catches its own exceptions, logs them, and
 * reports failure through its return value instead of throwing: "" for the readers and false for
 * the copy.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.log.ContentCatcherLog;

public class FileUtils {
    /**
     * Sizes the buffer from available() and fills it with a single read call. An empty file gives
     * a zero-length buffer, and reading into it returns 0 rather than -1, so the result is "".
     */
    public static String readFile(String filePath) {
        FileInputStream inputStream = null;
        String content;
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            if (-1 != inputStream.read(buffer)) {
                content = new String(buffer, StandardCharsets.UTF_8);
                return content;
            } else {
                ContentCatcherLog.error("FileUtils", "[readFile] read file failed,file length is -1");
            }
            return "";
        } catch (Exception exception) {
            ContentCatcherLog.error("FileUtils", "[readFile] fileName: ".concat(String.valueOf(filePath)));
        } finally {
            IOUtils.closeStream(inputStream);
        }
        return "";
    }

    /**
     * Returns true only after the copy loop reaches end of stream and the output is flushed. Any
     * exception, such as a missing source, is logged and gives false.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = new File(destPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String parentPath = file.getParent();
            String fileName = file.getName();
            File destFile = new File(parentPath, fileName);
            if (destFile.exists()) {
                destFile.delete();
            }
            destFile.createNewFile();
            ContentCatcherLog.debug("FileUtils", "[copyFile] parentPath is " + parentPath + ", fileName is " + fileName);
            inputStream = new FileInputStream(srcPath);
            outputStream = new FileOutputStream(destPath);
            // Copies in 1024-byte chunks, writing only the count each read returned, until read
            // signals end of stream with -1.
            byte[] buffer = new byte[1024];
            do {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            } while (true);
            outputStream.flush();
            return true;
        } catch (Exception exception) {
            ContentCatcherLog.error("FileUtils", "[copyFile] Exception = " + exception);
        } finally {
            // Output is closed before input, and both are closed even when the copy fails partway.
            IOUtils.closeStream(outputStream);
            IOUtils.closeStream(inputStream);
        }
        return false;
    }

    /**
     * A null context or empty path returns "" without opening assets. Throwable is caught so that
     * even errors are logged with their stack and turned into "".
     */
    public static String readAsset(Context context, String assetPath) {
        if (context == null || TextUtils.isEmpty(assetPath)) {
            return "";
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            byte[] buffer = new byte[inputStream.available()];
            if (-1 == inputStream.read(buffer)) {
                return "";
            }
            String content = new String(buffer, StandardCharsets.UTF_8);
            ContentCatcherLog.debug("FileUtils", "[readAsset] ReadAsset success, len = " + content.length());
            return content;
        } catch (Throwable throwable) {
            ContentCatcherLog.errorWithThrowable("FileUtils", "[readAsset] asset path is " + assetPath, throwable);
        }
        finally {
            IOUtils.closeStream(inputStream);
        }
        return "";
    }
}

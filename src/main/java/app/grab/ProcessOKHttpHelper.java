/*
 * Downloads an image with OkHttp into a fixed file under external storage and reports whether the
 * saved bytes decode to a usable picture. `clearOldGrabbedImage` makes sure the target directory
 * exists, or deletes a previous file when it does. `downloadImage` deletes the previous file
 * itself before writing the new download. Validity is judged by decoding the saved file and asking
 * FakeImageUtils.isPurePixelBitmap about it.
 */
package app.grab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.log.ContentCatcherLog;
import app.util.FakeImageUtils;
import app.util.IOUtils;
import common.OkHttpHelper;

public class ProcessOKHttpHelper {

    /**
     * Despite its name, this returns the result of isPurePixelBitmap on the decoded file, and
     * false when decoding throws. The bitmap is recycled in every case, so nothing decoded here
     * outlives the call.
     */
    private static boolean isValidImageFile(String filePath) {
        ContentCatcherLog.info("ProcessOKHttpHelper", "[checkPrueBitmap] filePath=======> " + filePath);
        boolean objectIsNull = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
            objectIsNull = FakeImageUtils.isPurePixelBitmap(bitmap);
        } catch (Exception e) {
            ContentCatcherLog.error("ProcessOKHttpHelper", "[checkPrueBitmap] Exception = " + e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return objectIsNull;
    }

    /**
     * Either creates the directory or deletes the old file, never both, because a newly created
     * directory cannot hold one.
     */
    public static void clearOldGrabbedImage() {
        File outFileDir = new File("/sdcard/Android/data/com.vivo.evvevel/grabimage/");
        if(!outFileDir.exists()){
            outFileDir.mkdirs();
        }else{
            File oldFile = new File(outFileDir, "grabbed.image");
            if(oldFile.exists()){
                boolean res = oldFile.delete();
                ContentCatcherLog.debug("ProcessOKHttpHelper", "[clearOldImageGrabbed] delete file path: " +  oldFile.getAbsolutePath() + " success: " + res);
            }
        }
    }

    /**
     * Returns true only when a body was received, fully written, and the saved file is not
     * reported as pure-pixel by isValidImageFile. A null body leaves an empty file and returns
     * false, as does any Throwable.
     */
    public static boolean downloadImage(String imageUri) {
        ContentCatcherLog.debug("ProcessOKHttpHelper", "[downloadImageByOkHttp] imageUri is " + imageUri);
        long timeBeforeDownload = SystemClock.uptimeMillis();
        InputStream imageStream = null;
        ResponseBody body = null;
        OutputStream fos = null;
        try {
            // call.execute() blocks, so this must not run on the main thread.
            OkHttpClient okClient = OkHttpHelper.getClient(imageUri);
            ContentCatcherLog.debug("ProcessOKHttpHelper", "[downloadImageByOkHttp] okClient is " + okClient);
            Call call = okClient.newCall(new Request.Builder().url(imageUri).build());
            Response response = call.execute();
            body = response.body();
            if (body != null) {
                imageStream = body.byteStream();
            }
            String grabImageName = "grabbed.image";
            String outFilePath = "/sdcard/Android/data/com.vivo.evvevel/grabimage/" + grabImageName;
            File outFileDir = new File("/sdcard/Android/data/com.vivo.evvevel/grabimage/");
            if(!outFileDir.exists()){
                outFileDir.mkdirs();
            }
            final File oldFile = new File(outFileDir, grabImageName);
            // Removing the old file first means a failed download never leaves the previous image
            // in place.
            oldFile.delete();
            ContentCatcherLog.debug("ProcessOKHttpHelper", "[downloadImageByOkHttp] outFilePath=======>" + outFilePath);
            fos = new FileOutputStream(outFilePath);
            if (imageStream != null) {
                byte[] buffer = new byte[1024];
                long totalBytesReaded = 0L;
                int len = 0;
                // Copies in 1 KB chunks until read returns -1 at end of stream; the byte total is
                // only logged.
                while ((len = imageStream.read(buffer, 0, 1024)) > 0) {
                    fos.write(buffer, 0, len);
                    totalBytesReaded += len;
                }
                fos.flush();
                ContentCatcherLog.debug("ProcessOKHttpHelper", "[downloadImageByOkHttp] Download bytes: " + totalBytesReaded);

                //检测文件有效性
                boolean isValiedImage = isValidImageFile(outFilePath);
                return !isValiedImage;
            }
        } catch (Throwable e) {
            ContentCatcherLog.error("ProcessOKHttpHelper", "[downloadImageByOkHttp] throwable is " + e);
        } finally {
            if (body != null) {
                body.close();
            }
            IOUtils.closeStream(fos);
            IOUtils.closeStream(imageStream);
        }
        // Reached only when no result was returned above, that is after an exception or a missing
        // body, so the elapsed time is logged only for failed downloads.
        ContentCatcherLog.debug("ProcessOKHttpHelper", "[downloadImageByOkHttp] cost time is " + (SystemClock.uptimeMillis() - timeBeforeDownload));
        return false;
    }

}

/*
 * Copies one input stream into one output stream on a daemon thread until the input ends, then
 * closes both; BridgeProvider uses it to feed or drain one end of a pipe.
 */
package bridge;

import app.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.log.ContentCatcherLog;

/*
 * transfer data between streams
 */
public class TransferThread extends Thread {

    private final InputStream input;
    private final OutputStream output;

    /*
     * @param input the stream to read from
     *
     * @param output the stream to write to
     */
    public TransferThread(final InputStream input, final OutputStream output) {
        super("ParcelFileDescriptor Transfer Thread");
        this.input = input;
        this.output = output;
        // Marked as a daemon, so a copy still waiting on a pipe does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[5 * 1024];
        int n = 0;
        try {
            // read returns -1 at end of stream. Closing both streams in finally, even after an
            // IOException, lets the pipe's other end see end-of-file.
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
            output.flush();
        } catch (final IOException e) {
            ContentCatcherLog.error("TransferThread", "[run] IOException = " + e);
        } finally {
            IOUtils.closeStream(input);
            IOUtils.closeStream(output);
        }
    }
}

/*
 * Runs the example host under Robolectric on the input file named by the system property
 * example.input (see example/run.sh); without it there is nothing to run.
 */
package example;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        String input = System.getProperty("example.input", "");
        if (!input.isEmpty()) {
            File file = new File(input).getAbsoluteFile();
            new Host(file.getParentFile()).runFile(file.getPath());
        }
    }
}

package com.tornera.Embark.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The example's start: runs the script named by -Dexample (default example/jobs.txt) in ExampleHost,
 * under Robolectric, which provides Android's framework.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    /**
     * Written as a JUnit test so that Robolectric's runner supplies Android's framework.
     */
    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("example", "example/jobs.txt"));
        // A relative path that isn't found is tried from the parent directory, so the example runs
        // from the project root or from one level below.
        if (!script.isAbsolute() && !script.exists()) {
            script = new File("..", script.getPath());
        }
        // The whole file is read as UTF-8 and passed as one string; run splits it into lines.
        new ExampleHost(RuntimeEnvironment.getApplication())
                .run(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
    }
}

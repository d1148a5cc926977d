/*
 * Checks that a crash reaching the app's uncaught-exception handler is saved as a .stacktrace
 * file, sent to the stub server on the next register, and then removed. The server has to be
 * started first, because starting it creates the directory that the reports are read back from.
 */
package eu.midefen.mutationen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Returns the first stored report that contains the text, or null so that await keeps polling.
     */
    static String reportContaining(String text) throws Exception {
        for (File report : AndroidPart.crashReports.listFiles()) {
            final String content = new String(Files.readAllBytes(report.toPath()), "UTF-8");
            if (content.contains(text)) {
                return content;
            }
        }
        return null;
    }

    /** Waits until the reporter has sent what it had when it was registered. */
    static void awaitSubmitted() throws Exception {
        AndroidPart.await(10000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ExceptionHandler-submit")));
    }

    @Test
    public void aSavedCrashIsSentToTheCrashReportUrlOnTheNextRegister() throws Exception {
        AndroidPart.server();
        SaichiExceptionHandler.register(RuntimeEnvironment.getApplication());
        awaitSubmitted();
        // nanoTime makes the marker unique, so a report left by an earlier run cannot satisfy the
        // search.
        final String marker = "crash " + System.nanoTime();
        // The handler may hand the exception on; if it does, it must be this same exception.
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(marker));
        } catch (IllegalStateException handedOn) {
            assertEquals(marker, handedOn.getMessage());
        }
        final File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals(1, filesDir.listFiles((dir, name) -> name.endsWith(".stacktrace")).length);

        SaichiExceptionHandler.register(RuntimeEnvironment.getApplication());
        assertTrue(AndroidPart.await(10000, () -> reportContaining(marker)).contains("IllegalStateException"));
        assertEquals(Boolean.TRUE, AndroidPart.await(5000, () -> filesDir.listFiles((dir, name) -> name.endsWith(".stacktrace")).length == 0));
    }
}

/*
 * Drives the intro's offer to download every audio file against the stub server and checks the
 * cache that results. The tests cover file counts, the server refusing one file, a second run
 * keeping unchanged files, a recreated intro taking over the progress display, aborting, a missing
 * cache directory and declining the offer. Each test builds its own AndroidPart and tears it down
 * afterwards, so activities, services and a running download do not carry over into the next test.
 */
package eu.midefen.mutationen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String REFUSED = "core/eva/05_P0_B_Memoeva_1.mp3";
    private final AndroidPart android = new AndroidPart();

    @After
    public void tearDown() {
        android.tearDown();
    }

    /** The task shows its progress dialog with its first progress update. */
    private static ProgressDialog awaitProgressDialogOtherThan(Dialog shown) throws Exception {
        // Polls the latest dialog and returns it once it is a ProgressDialog other than the one
        // given. Until then the lambda yields null, which keeps await waiting, and after 10 s the
        // method returns null.
        return (ProgressDialog) AndroidPart.await(10000, () -> ShadowDialog.getLatestDialog() != shown
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog ? ShadowDialog.getLatestDialog() : null);
    }

    private ProgressDialog download() throws Exception {
        final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(android.app.getString(R.string.intro_ask_download_title), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ProgressDialog progress = awaitProgressDialogOtherThan(offer);
        final AndroidDownloadAllAudioTask task = (AndroidDownloadAllAudioTask) ConcreteServiceLocator.getInstance().getDownloadAllAudioTask();
        // The task runs on its own thread, so the test polls its status for up to 60 s. It then
        // idles the main looper so that whatever the task posted there on finishing runs before
        // the asserts.
        AndroidPart.await(60000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
        AndroidPart.idleMain();
        return progress;
    }

    @Test
    public void okDownloadsEveryFileIntoTheCacheAndKeepsMatchingOnes() throws Exception {
        AndroidPart.server().refuse(REFUSED);
        android.startIntro();
        ProgressDialog progress = download();
        assertEquals(174, progress.getMax());
        assertEquals(174, progress.getProgress());
        assertFalse(progress.isShowing());
        final File dir = CacheData.getApplicationDownloadDir();
        assertFalse(CacheData.getCacheFile(REFUSED).exists());
        assertTrue(ShadowLog.getLogsForTag(AndroidDownloadAllAudioTask.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("Could not download file " + REFUSED)));
        // The 174 entries are the downloaded files plus .nomedia, without the refused one.
        assertEquals(174, dir.listFiles().length);
        assertTrue(new File(dir, ".nomedia").exists());
        assertTrue(CacheData.getCacheFile("atmo/Atmo_saichi.mp3").length() > 0);

        // a second run keeps the files whose length matches the server's, and fetches the rest
        AndroidPart.server().refuse(null);
        final File kept = CacheData.getCacheFile("atmo/Atmo_saichi.mp3");
        // A rewrite would replace this old timestamp, so finding it unchanged later shows the file
        // was kept.
        kept.setLastModified(1000);
        final File changed = CacheData.getCacheFile("atmo/Atmo_Kisster.mp3");
        // Three bytes give this file a length different from the server's copy, so the second run
        // has to fetch it again.
        java.nio.file.Files.write(changed.toPath(), new byte[] {1, 2, 3});
        android.tearDown();
        android.startIntro();
        download();
        // One entry more than the first run: the file refused then is fetched now.
        assertEquals(175, dir.listFiles().length);
        assertFalse(CacheData.needDownload());
        assertEquals(1000, kept.lastModified());
        assertEquals(kept.length(), changed.length());

        // Clearing succeeds and leaves a download needed again.
        assertTrue(CacheData.clearApplicationDownloadDir(new Vector<String>()));
        assertTrue(CacheData.needDownload());
    }

    @Test
    public void reopeningTheIntroDuringTheDownloadHandsTheTaskANewProgressDialog() throws Exception {
        AndroidPart.server();
        android.startIntro();
        final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ProgressDialog first = awaitProgressDialogOtherThan(offer);
        final AndroidDownloadAllAudioTask task = (AndroidDownloadAllAudioTask) ConcreteServiceLocator.getInstance().getDownloadAllAudioTask();

        // Android recreates the intro, e.g. when the screen turns
        final org.robolectric.android.controller.ActivityController<? extends android.app.Activity> old = android.controller(IntroActivity.class);
        // Removed from the list before being destroyed, so step does not pause or finish it a
        // second time.
        android.activities.remove(old);
        old.pause().stop().destroy();
        android.step();
        android.startIntro();
        final ProgressDialog second = awaitProgressDialogOtherThan(first);
        assertTrue(second.isShowing());
        // No second offer appears: every shown dialog is either the first offer or a progress
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog == offer || dialog instanceof ProgressDialog);
        }
        AndroidPart.await(60000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
        AndroidPart.idleMain();
        assertEquals(174, second.getProgress());
        assertFalse(second.isShowing());
    }

    @Test
    public void abortStopsFetchingTheRemainingFiles() throws Exception {
        AndroidPart.server();
        android.startIntro();
        android.answer(AlertDialog.BUTTON_POSITIVE);
        final AndroidDownloadAllAudioTask task = (AndroidDownloadAllAudioTask) ConcreteServiceLocator.getInstance().getDownloadAllAudioTask();
        task.abort();
        AndroidPart.await(60000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(task.isCancelled());
        // Fewer than 100 of the 174 files shows that the abort cut the run short.
        assertTrue(CacheData.getApplicationDownloadDir().listFiles().length < 100);
    }

    @Test
    public void withoutACacheDirectoryTheIntroStillOffersTheDownload() throws Exception {
        final File external = android.app.getExternalFilesDir(null);
        // A plain file in place of the external files directory means the cache directory cannot
        // be created.
        assertTrue(external.delete() && external.createNewFile());
        android.startIntro();
        assertEquals(android.app.getString(R.string.intro_ask_download_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        final Vector<String> errors = new Vector<String>();
        // Clearing then fails and reports exactly one error.
        assertFalse(CacheData.clearApplicationDownloadDir(errors));
        assertEquals(1, errors.size());
    }

    @Test
    public void noShutsDownAndOpensTheOutro() {
        android.startIntro();
        // Declines the offer; step then launches the activity the app started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        android.step();
        assertTrue(android.top() instanceof OutroActivity);
        assertEquals(null, ConcreteServiceLocator.getInstance().getPresenter());
    }
}

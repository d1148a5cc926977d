/*
 * A single JUnit method drives the session, and show() runs after each step. It prints the top
 * activity, any showing dialog, a new toast, the player position and story progress, the map
 * markers and camera, and every audio layer that has a file. Positions print both as coordinates
 * and, through place(), as metre offsets from AndroidPart.START. _toastsShown is the only state
 * kept between steps.
 */
package eu.midefen.mutationen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoModel;
import eu.midefen.mutationen.app.model.ReadonlyLatLng;
import eu.midefen.mutationen.app.view.MainActivity;
import eu.midefen.mutationen.app.view.audio.AudioServiceState;

/**
 * Starts the app in Robolectric with the stand-in server of stubs/ and plays one short session:
 * download, start, the fixes of a track file (-Dtrack=FILE, default stubs/walk.txt), back and
 * Beenden. After each step it prints what the app shows and plays. Run it with
 * mvn -q test -Dtest=RunApp; mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private final AndroidPart android = new AndroidPart();
    /**
     * Number of toasts already reported; show() prints a toast again only when the app's list of
     * shown toasts has grown past this number.
     */
    private int _toastsShown;

    @Test
    public void run() throws Exception {
        AndroidPart.server();
        android.useAndroidExecutors();

        android.startIntro();
        show("start");

        android.answer(AlertDialog.BUTTON_POSITIVE);
        final AndroidDownloadAllAudioTask download = (AndroidDownloadAllAudioTask) ConcreteServiceLocator.getInstance().getDownloadAllAudioTask();
        // The progress dialog is taken right after the OK answer, while it is still the latest
        // dialog, so that its counts can be read once the download is done.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download is an AsyncTask, so the session waits for FINISHED and then idles the main
        // looper so that posted work runs before the counts are printed.
        AndroidPart.await(120000, () -> download.getStatus() == AsyncTask.Status.FINISHED);
        AndroidPart.idleMain();
        System.out.println("download: " + progress.getProgress() + " of " + progress.getMax() + " files, "
                + CacheData.getApplicationDownloadDir().listFiles().length + " in the cache");
        show("download answered with OK");

        android.tapStart();
        show("start icon tapped");

        // Each track line holds latitude, longitude and accuracy separated by commas, parsed as
        // two doubles and a float. Blank lines and lines starting with # are skipped, and a line
        // with fewer than three fields throws ArrayIndexOutOfBoundsException.
        final List<String> track = Files.readAllLines(new File(System.getProperty("track", "stubs/walk.txt")).toPath());
        for (String line : track) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] fix = line.split(",");
            android.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), Float.parseFloat(fix[2]));
            // the screen and the audio run for a while between fixes
            final long end = System.currentTimeMillis() + 2000;
            // With 100 ms sleeps the loop makes about 20 passes per fix, and each pass ends played
            // tracks and steps the app.
            while (System.currentTimeMillis() < end) {
                android.endPlayedTracks();
                android.step();
                Thread.sleep(100);
            }
            show("fix " + line);
        }

        android.back();
        show("back pressed");
        android.answer(AlertDialog.BUTTON_POSITIVE);
        show("Beenden");
        // Beenden leads to the outro, which finishes by itself, so tearDown waits until the top
        // activity is finishing.
        AndroidPart.await(60000, () -> android.top().isFinishing());
        System.out.println("outro finished: " + android.top().isFinishing());
        android.tearDown();
    }

    private void show(String step) {
        // Idling first lets work posted to the main thread land before anything is printed.
        AndroidPart.idleMain();
        System.out.println("== " + step);
        System.out.println("screen: " + android.top().getClass().getSimpleName());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialogText(dialog));
        }
        final List<Toast> toasts = shadowOf(android.app).getShownToasts();
        // Sizes are compared rather than texts, so a repeated text still counts; when several
        // toasts came since the last step, only the latest text is printed.
        if (_toastsShown < toasts.size()) {
            _toastsShown = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        final ServiceLocator locator = ConcreteServiceLocator.getInstance();
        final ReadonlyGeoModel model = locator.getReadonlyGeoModel();
        // Position and progress are skipped until the model exists and has had a first fix.
        if (model != null && model.getCurrentLatLng() != null) {
            System.out.println("player: " + place(model.getCurrentLatLng()));
            System.out.println("story progress: " + locator.getGeoModel().getCurrentStoryProgress());
        }
        if (android.top() instanceof MainActivity) {
            final GoogleMap map = ((SupportMapFragment) ((MainActivity) android.top()).getSupportFragmentManager()
                    .findFragmentById(R.id.saichiMap)).getMap();
            for (Marker marker : map.getMarkers()) {
                // Each marker is named by its icon's resource entry name.
                System.out.println("marker: " + android.app.getResources().getResourceEntryName(marker.getIcon().getResourceId())
                        + " at " + place(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)));
            }
            System.out.println("camera: " + place(new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude))
                    + " zoom " + map.getCameraPosition().zoom);
        }
        if (locator.getSoundView() != null) {
            for (int layer = 0; layer < 4; layer++) {
                final AudioServiceState state = locator.getSoundView().getState().getAudioServiceState(layer);
                if (state != null && state.getAudioFile() != null) {
                    System.out.println("audio layer " + layer + ": " + state.getAudioFile() + " volume " + state.getVolume()
                            + (state.isPlayingAudio() ? " playing" : " stopped"));
                }
            }
        }
    }

    private static String dialogText(Dialog dialog) {
        // ProgressDialog is tested first because it extends AlertDialog; in the other order a
        // progress dialog would print its title and message instead of its progress.
        if (dialog instanceof ProgressDialog) {
            return shadowOf((ProgressDialog) dialog).getMessage() + " " + ((ProgressDialog) dialog).getProgress();
        }
        if (dialog instanceof AlertDialog) {
            final ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            // A null or empty title is dropped, which leaves just the message.
            return (shadow.getTitle() == null || shadow.getTitle().length() == 0 ? "" : shadow.getTitle() + ": ") + shadow.getMessage();
        }
        return dialog.toString();
    }

    private static String place(ReadonlyLatLng position) {
        // North is the latitude difference times METRES_PER_DEGREE. East is START.distanceTo a
        // point on START's latitude at the given longitude, signed by the longitude difference, so
        // a point with START's longitude gets east 0 because signum(0) is 0.
        final double north = (position.getLatitude() - AndroidPart.START.getLatitude()) * AndroidPart.METRES_PER_DEGREE;
        final double east = AndroidPart.START.distanceTo(new LatLng(AndroidPart.START.getLatitude(), position.getLongitude()))
                * Math.signum(position.getLongitude() - AndroidPart.START.getLongitude());
        return String.format("%.6f,%.6f (%.0f m east, %.0f m north of the start)", position.getLatitude(), position.getLongitude(), east, north);
    }
}

/*
 * Robolectric tests of the screens around the game: the main screen reached from the start icon,
 * the location-settings prompt, the options screen, the exit question with teardown to the outro,
 * the scrolling credits, the inactivity toast cycle and AndroidTimer. Most tests open the main
 * screen through openMain. gpsRequests sums the location requests on the GPS and network
 * providers, so 2 means updates are on and 0 means they are off. The assertExitQuestion and
 * assertAllTornDown helpers are shared by both back-button tests.
 */
package eu.midefen.mutationen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.midefen.mutationen.app.view.AndroidCreditsView;
import eu.midefen.mutationen.app.view.MainActivity;
import eu.midefen.mutationen.app.view.OptionsActivity;
import eu.midefen.mutationen.app.view.SaichiService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final AndroidPart android = new AndroidPart();

    @After
    public void tearDown() {
        android.tearDown();
    }

    private MainActivity openMain() {
        android.startIntro();
        android.tapStart();
        // The cast assumes that tapping start leaves MainActivity on top; if another activity is
        // on top, it throws ClassCastException.
        return (MainActivity) android.top();
    }

    private int gpsRequests() {
        final LocationManager lm = android.locationManager();
        return shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size()
                + shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
    }

    @Test
    public void startIconOpensTheMainScreenWaitingForGps() throws Exception {
        final MainActivity main = openMain();
        assertNotNull(main.findViewById(R.id.imageButtonOptions));
        assertEquals(2, gpsRequests());
        final com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.saichiMap)).getMap();
        // Before any fix the camera target must equal these exact coordinates, compared with a
        // tolerance of 1e-9.
        assertEquals(-6.77023, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(39.26644, map.getCameraPosition().target.longitude, 1e-9);
        assertInitDialogWaitsForGps();
    }

    private static void assertInitDialogWaitsForGps() throws Exception {
        final ProgressDialog init = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(init.isShowing());
        // The message is awaited because it becomes the GPS wait text only after a while;
        // String.valueOf turns a null message into the text null instead of throwing.
        assertEquals(Boolean.TRUE, AndroidPart.await(15000, () -> "Warte auf GPS-Position...".equals(String.valueOf(shadowOf(init).getMessage()))));
    }

    @Test
    public void disabledLocationProviderAsksForTheLocationSettings() {
        // Both providers are off before the main screen opens, so it must show the
        // disabled-provider toast and start the location-source settings screen.
        android.setProviders(false);
        final MainActivity main = openMain();
        assertEquals(main.getString(R.string.main_toast_disabledlocationprovider), ShadowToast.getTextOfLatestToast());
        final Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void optionsToggleDebugControlAndShowBuildAndVersion() throws Exception {
        openMain().findViewById(R.id.imageButtonOptions).performClick();
        android.step();
        final OptionsActivity options = (OptionsActivity) android.top();
        final ToggleButton toggle = options.findViewById(R.id.toggleButtonDebugControl);
        assertFalse(toggle.isChecked());

        // Turning debug control on must drop every location request (0), and turning it off must
        // register both again (2).
        toggle.performClick();
        assertTrue(ConcreteServiceLocator.getInstance().getReadonlyGeoModel().getDebugControl());
        assertTrue(toggle.isChecked());
        assertEquals(0, gpsRequests());
        toggle.performClick();
        assertFalse(ConcreteServiceLocator.getInstance().getReadonlyGeoModel().getDebugControl());
        assertFalse(toggle.isChecked());
        assertEquals(2, gpsRequests());

        assertEquals(AppBuildDate.getBuildDate(options), ((TextView) options.findViewById(R.id.textBuildDate)).getText().toString());
        // Only the shape of the build date is checked: a four-digit year, month, day, hours and
        // minutes. Its value differs from build to build.
        assertTrue(AppBuildDate.getBuildDate(options).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("1.0(1)", ((TextView) options.findViewById(R.id.textVersion)).getText().toString());
    }

    @Test
    public void debugControlStaysOffWhenGpsCannotBeReachedAndKeepsGpsOffForANewMainScreen() throws Exception {
        AndroidPart.server();
        final MainActivity main = openMain();
        android.fix(AndroidPart.START, 10);
        // The game is first set up at START, and the options open only after the model has left
        // initialization.
        AndroidPart.await(20000, () -> !ConcreteServiceLocator.getInstance().getReadonlyGeoModel().isInitializing());
        main.findViewById(R.id.imageButtonOptions).performClick();
        android.step();
        final ToggleButton toggle = android.top().findViewById(R.id.toggleButtonDebugControl);
        final ServiceLocator locator = ConcreteServiceLocator.getInstance();
        final eu.midefen.mutationen.app.view.GpsView gps = locator.getGpsView();
        // With no GPS view in the locator, switching debug control on must fail and leave both the
        // model flag and the toggle off.
        locator.setGpsView(null);
        toggle.performClick();
        assertFalse(locator.getReadonlyGeoModel().getDebugControl());
        assertFalse(toggle.isChecked());

        locator.setGpsView(gps);
        // With the GPS view restored, the same click succeeds.
        toggle.performClick();
        assertTrue(locator.getReadonlyGeoModel().getDebugControl());
        // Providers go off, and the main screen is closed and reopened from the intro. Because
        // debug control is still on, the new screen must register no location requests and show no
        // disabled-provider toast.
        android.setProviders(false);
        android.back();
        android.controller(MainActivity.class).get().finish();
        android.step();
        android.controller(IntroActivity.class).resume();
        android.tapStart();
        assertTrue(android.top() instanceof MainActivity);
        assertEquals(0, gpsRequests());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugCrashIsSavedByTheExceptionHandler() throws Exception {
        openMain().findViewById(R.id.imageButtonOptions).performClick();
        android.step();
        final OptionsActivity options = (OptionsActivity) android.top();
        final File filesDir = options.getFilesDir();
        CrashReportTest.awaitSubmitted();
        // If the click throws, the exception must carry the message Debug crash. and is then
        // passed to the default handler, which may rethrow the same exception.
        try {
            options.findViewById(R.id.buttonDebugCrash).performClick();
        } catch (RuntimeException crash) {
            assertEquals("Debug crash.", crash.getMessage());
            // Android hands an uncaught exception of the main thread to the default handler.
            try {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            } catch (RuntimeException handedOn) {
                assertSame(crash, handedOn);
            }
        }
        // The single crash must leave exactly one .stacktrace file in the files directory.
        assertEquals(1, filesDir.listFiles((dir, name) -> name.endsWith(".stacktrace")).length);
    }

    private void assertExitQuestion() {
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The latest alert dialog must be showing, with the exit question as its message.
        assertEquals("Wollen Sie ihre Studie wirklich beenden?", shadowOf(ask).getMessage().toString());
    }

    private void assertAllTornDown() {
        assertTrue(android.top() instanceof OutroActivity);
        assertNull(android.controller(IntroActivity.class));
        assertNull(android.controller(MainActivity.class));
        assertNull(android.service(SaichiService.class));
        final ServiceLocator locator = ConcreteServiceLocator.getInstance();
        assertNull(locator.getPresenter());
        assertNull(locator.getGeoModel());
        assertNull(locator.getIntroView());
        assertNull(locator.getMainView());
        assertNull(locator.getGpsView());
        assertNull(locator.getSoundView());
        assertNull(locator.getMainAudioServiceConn());
        // Beenden must clear every locator slot checked above and leave exactly four unbound
        // service connections.
        assertEquals(4, shadowOf(android.app).getUnboundServiceConnections().size());
    }

    @Test
    public void backOnTheIntroAsksAndBeendenTearsDown() {
        final IntroActivity intro = android.startIntro();
        // The dialog shown on intro start is dismissed first, so back reaches the activity and the
        // exit question becomes the latest alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        android.back();
        assertExitQuestion();
        android.answer(AlertDialog.BUTTON_NEGATIVE);
        // Answering no keeps the intro on top with its presenter in place.
        assertSame(intro, android.top());
        assertNotNull(ConcreteServiceLocator.getInstance().getPresenter());

        android.back();
        android.answer(AlertDialog.BUTTON_POSITIVE);
        assertAllTornDown();
    }

    @Test
    public void backOnTheMainScreenAsksAndBeendenTearsDownToAnOutroThatEnds() throws Exception {
        // Android's serial executor: the outro's scrolling waits for the main screen's wait task.
        android.useAndroidExecutors();
        final MainActivity main = openMain();
        assertInitDialogWaitsForGps();
        android.back();
        assertExitQuestion();
        android.answer(AlertDialog.BUTTON_NEGATIVE);
        assertSame(main, android.top());

        android.back();
        android.answer(AlertDialog.BUTTON_POSITIVE);
        assertAllTornDown();
        // The credits are jumped ahead so that the outro can finish without the full scroll.
        fastForwardCredits((OutroActivity) android.top());
        assertEquals(Boolean.TRUE, AndroidPart.await(30000, () -> android.top().isFinishing()));
    }

    private void fastForwardCredits(OutroActivity outro) {
        final AndroidCreditsView credits = outro.findViewById(R.id.androidCreditsView1);
        // A translation of 100000 is far enough that hasShownAllText becomes true, as the outro
        // test checks.
        credits.updateTranslation(100000);
    }

    @Test
    public void outroScrollsTheCreditsAndFinishesOnceAllHavePassed() throws Exception {
        android.startIntro();
        // Pressing the negative button of the dialog shown on intro start leads straight to the
        // outro.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        android.step();
        final OutroActivity outro = (OutroActivity) android.top();
        final AndroidCreditsView credits = outro.findViewById(R.id.androidCreditsView1);
        final Canvas canvas = new Canvas();
        credits.draw(canvas);
        // Before any scrolling, the first text drawn is the title Mutationen.
        assertEquals("Mutationen", shadowOf(canvas).getDrawnTextEvent(0).text);

        // the text moves up by itself; the first line leaves the top after 24 ticks
        assertEquals(Boolean.TRUE, AndroidPart.await(20000, () -> {
            final Canvas later = new Canvas();
            credits.draw(later);
            return !"Mutationen".equals(shadowOf(later).getDrawnTextEvent(0).text);
        }));
        // Once that first line is gone, the credits are still not complete and the outro keeps
        // running.
        assertFalse(credits.hasShownAllText());
        assertFalse(outro.isFinishing());
        fastForwardCredits(outro);
        assertTrue(credits.hasShownAllText());
        // Only after all text has passed does the outro finish by itself.
        assertEquals(Boolean.TRUE, AndroidPart.await(5000, () -> outro.isFinishing()));
    }

    @Test
    public void inactivityToastCyclesThroughItsThreeMessages() {
        final MainActivity main = openMain();
        final List<String> shown = new ArrayList<String>();
        // There are four toasts for three messages, so the fourth must repeat the first.
        for (int i = 0; i < 4; i++) {
            main.showLocationInactivityToast();
            AndroidPart.idleMain();
            shown.add(ShadowToast.getTextOfLatestToast());
        }
        final List<String> cycle = java.util.Arrays.asList("Du bist Raumjäger!", "Folge dem aufsteigenden Schwan!", "Die Saichi Area ist groß...");
        // The cycle may begin at any message, so the start index comes from the first toast and
        // each later one must follow modulo 3; for example, first = 2 expects indices 2, 0, 1, 2.
        final int first = cycle.indexOf(shown.get(0));
        for (int i = 0; i < 4; i++) {
            assertEquals(cycle.get((first + i) % 3), shown.get(i));
        }
    }

    @Test
    public void timerFiresOnceOrRepeatsRestartsAndStops() throws Exception {
        android.useAndroidExecutors();
        final List<Long> once = new CopyOnWriteArrayList<Long>();
        final long start = System.currentTimeMillis();
        // The non-repeating timer must fire after at least 300 ms, and 500 ms more without another
        // call shows that it fires only once.
        final Timer single = new AndroidTimer(300, false, timer -> once.add(System.currentTimeMillis()));
        single.init();
        AndroidPart.await(15000, () -> once.size() == 1);
        Thread.sleep(500);
        assertEquals(1, once.size());
        assertTrue(once.get(0) - start >= 300);

        final List<Long> repeats = new CopyOnWriteArrayList<Long>();
        // With repeat on, the 200 ms timer must fire at least three times.
        final Timer repeating = new AndroidTimer(200, true, timer -> repeats.add(System.currentTimeMillis()));
        repeating.init();
        AndroidPart.await(15000, () -> repeats.size() >= 3);
        // a task started with plain execute does not wait behind the running timer
        final WaitAndToastTask plain = new WaitAndToastTask(10, false);
        plain.execute(Toast.makeText(android.app, "", Toast.LENGTH_SHORT));
        assertEquals(Boolean.TRUE, AndroidPart.await(15000, () -> plain.getStatus() == AsyncTask.Status.FINISHED));
        // A trigger time of 100000 must hold off further firing: after a 100 ms settle, the count
        // stays the same for 500 ms.
        repeating.setTriggerTime(100000);
        Thread.sleep(100);
        final int fired = repeats.size();
        Thread.sleep(500);
        assertEquals(fired, repeats.size());
        // Lowering the trigger time to 100 must bring firing back.
        repeating.setTriggerTime(100);
        AndroidPart.await(5000, () -> repeats.size() > fired);
        // After stop, the count stays fixed for 400 ms, and a non-zero stopped shows that the
        // timer had fired.
        repeating.stop();
        final int stopped = repeats.size();
        Thread.sleep(400);
        assertEquals(stopped, repeats.size());
        assertNotEquals(0, stopped);
    }
}

package eu.midefen.mutationen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.stubserver.StubServer;


/**
 * Plays Android's part around the app for the tests and RunApp: storage mounted, location providers
 * on, started services created, stopped and destroyed as the app asks (Robolectric binds the
 * bound ones for real with robolectric.bindRealServices), each activity the app starts
 * launched and the one it leaves paused, finished activities destroyed, and GPS fixes delivered
 * through the location manager.
 */
public class AndroidPart {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> _services = new LinkedHashMap<>();

    /** Every track lasts this long for the media player. */
    public static final int TRACK_MS = 20000;
    public static final LatLng START = new LatLng(52.5, 13.4);
    static final double METRES_PER_DEGREE = 6372795 * Math.PI / 180;
    public final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private static StubServer _server;
    public static File crashReports;

    /** The stand-in server of stubs/, started once and reached through the proxy setting. */
    public static synchronized StubServer server() throws Exception {
        if (_server == null) {
            crashReports = Files.createTempDirectory("crashreports").toFile();
            _server = StubServer.start(StubServer.AREA, crashReports);
        }
        return _server;
    }

    /**
     * The tests give each AsyncTask a thread of its own, so that no task a test leaves running
     * (such as the intro's toast loop, which ends up to 8 s after the intro pauses) holds up the
     * next test's tasks on Android's serial executor.
     */
    public AndroidPart() {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setProviders(true);
    }

    /** AsyncTasks run on Android's own executors, as on a device. */
    public void useAndroidExecutors() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    public LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setProviders(boolean enabled) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    /** The user starts the app from the launcher. */
    public IntroActivity startIntro() {
        final ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        activities.add(intro);
        step();
        return intro.get();
    }

    /** The user taps the intro's start icon. */
    public void tapStart() {
        top().findViewById(R.id.intro_start_icon).performClick();
        step();
    }

    /** The user presses back on the screen on top. */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step();
    }

    /** The user answers the dialog shown last with one of its buttons. */
    public void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        step();
    }

    /** Android's answer to what the app asked for since the last step. */
    public void step() {
        idleMain();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            final Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                controller.pause();
                activities.add(Robolectric.buildActivity(activityClass(next), next).setup());
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        final ShadowApplication shadowApp = shadowOf(app);
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
            service(intent).startCommand(0, 1);
        }
        for (Intent intent = shadowApp.getNextStoppedService(); intent != null; intent = shadowApp.getNextStoppedService()) {
            destroyService(serviceClass(intent));
        }
        idleMain();
    }

    /** The activity on top: the last one launched and not destroyed. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public ActivityController<? extends Activity> controller(Class<? extends Activity> activityClass) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (activityClass.isInstance(controller.get())) {
                return controller;
            }
        }
        return null;
    }

    public Service service(Class<?> serviceClass) {
        final ServiceController<? extends Service> controller = _services.get(serviceClass);
        return controller == null ? null : controller.get();
    }

    /** The point east and north of START by the given metres. */
    public static LatLng at(double east, double north) {
        return new LatLng(START.getLatitude() + north / METRES_PER_DEGREE,
                START.getLongitude() + east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(START.getLatitude()))));
    }

    /** The media player playing the cached copy of the audio file, or null. */
    public MediaPlayer player(String file) {
        final String path = CacheData.getCacheFile(file).getAbsolutePath();
        for (MediaPlayer player : players) {
            final ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getDataSource().equals(DataSource.toDataSource(path))) {
                return player;
            }
        }
        return null;
    }

    /**
     * Android's part of playback: pending seeks complete, then each non-looping track whose
     * position reached its duration ends.
     */
    public void endPlayedTracks() {
        for (MediaPlayer player : players) {
            final ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getPendingSeek() >= 0) {
                shadow.invokeSeekCompleteListener();
            }
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && !player.isLooping()
                    && shadow.getCurrentPositionRaw() >= player.getDuration()) {
                shadow.invokeCompletionListener();
            }
        }
    }

    /** A GPS fix as the location manager delivers it. */
    public void fix(LatLng position, float accuracy) {
        fix(position.getLatitude(), position.getLongitude(), accuracy);
    }

    public void fix(double lat, double lng, float accuracy) {
        // The app asks for at most one fix each 10 s, so 10 s pass on the device first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // the app takes the fix on its GPS thread
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("gpshandlerthread") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Android's part at the end: every activity and service goes. */
    public void tearDown() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> controller = activities.get(i);
            controller.get().finish();
        }
        step();
        for (Class<?> serviceClass : new ArrayList<>(_services.keySet())) {
            destroyService(serviceClass);
        }
        // the app's process ends: a download still running goes with it
        final DownloadAllAudioTask download = ConcreteServiceLocator.getInstance().getDownloadAllAudioTask();
        if (download != null) {
            download.abort();
            ConcreteServiceLocator.getInstance().setDownloadAllAudioTask(null);
        }
        idleMain();
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to timeoutMs for a condition met by the app's threads, idling the main looper meanwhile. */
    public static <T> T await(long timeoutMs, Callable<T> condition) throws Exception {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idleMain();
            final T result = condition.call();
            if ((result != null && !Boolean.FALSE.equals(result)) || System.currentTimeMillis() > end) {
                return result;
            }
            Thread.sleep(50);
        }
    }

    private ServiceController<? extends Service> service(Intent intent) {
        final Class<? extends Service> serviceClass = serviceClass(intent);
        ServiceController<? extends Service> controller = _services.get(serviceClass);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass, intent).create();
            _services.put(serviceClass, controller);
        }
        return controller;
    }

    private void destroyService(Class<?> serviceClass) {
        final ServiceController<? extends Service> controller = _services.remove(serviceClass);
        if (controller != null) {
            controller.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Robolectric test of the first launch. It starts the intro through AndroidPart and checks the
 * start icon, SaichiService's foreground notification, the GPS view, the states of four audio
 * layers in ConcreteServiceLocator and then the hint toast. Turning the screen to landscape must
 * keep the same intro activity, the same service instance and the main audio connection.
 */
package eu.midefen.mutationen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.midefen.mutationen.app.view.SaichiService;
import eu.midefen.mutationen.app.view.audio.SoundState;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AndroidPart android = new AndroidPart();

    @After
    public void tearDown() {
        // Tearing down after each test keeps the activities, services and locator state of one
        // test out of the next.
        android.tearDown();
    }

    @Test
    public void launchShowsStartIconRunsServicesAndHintsToTapStart() throws Exception {
        final IntroActivity intro = android.startIntro();
        assertNotNull(intro.findViewById(R.id.intro_start_icon));

        final SaichiService saichi = (SaichiService) android.service(SaichiService.class);
        final Notification notification = shadowOf(saichi).getLastForegroundNotification();
        // The bitwise test looks only at the ongoing bit, so other flags on the notification do
        // not matter.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(intro.getString(R.string.service_mutationen_tickertext), shadowOf(notification).getContentTitle().toString());
        assertEquals(intro.getString(R.string.service_mutationen_message), shadowOf(notification).getContentText().toString());
        assertNotNull(ConcreteServiceLocator.getInstance().getGpsView());

        final SoundState sound = ConcreteServiceLocator.getInstance().getSoundView().getState();
        for (int layer = 0; layer < 4; layer++) {
            assertNotNull("layer " + layer, sound.getAudioServiceState(layer));
        }

        final String hint = intro.getString(R.string.intro_toast_msg);
        // The hint may come some time after launch, so its text is awaited rather than read at
        // once.
        assertEquals(hint, AndroidPart.await(12000, () -> ShadowToast.getTextOfLatestToast()));

        // turning the screen keeps the intro with its services
        final Configuration turned = new Configuration(intro.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        android.controller(IntroActivity.class).configurationChange(turned);
        android.step();
        // assertSame requires the very same object, so if the activity were recreated on rotation
        // this would fail.
        assertSame(intro, android.top());
        assertSame(saichi, android.service(SaichiService.class));
        assertNotNull(ConcreteServiceLocator.getInstance().getMainAudioServiceConn());
    }
}

/*
 * Runs as a foreground service that connects the GPS view to the app. onCreate registers an
 * exception handler and starts a dedicated handler thread. It records itself in the shared service
 * locator, builds an AndroidGpsView on that thread's looper and joins it to the presenter, then
 * posts an ongoing notification. The thread lives until onDestroy quits it, and binding is refused
 * by returning null.
 */
package eu.midefen.mutationen.app.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.R;
import eu.midefen.mutationen.app.SaichiExceptionHandler;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.presenter.Presenter;

public class SaichiService extends Service {
	
	private static final String T = "SaichiService";
	
	private HandlerThread _gpshandlerthread;

	public final void newNotification(final CharSequence tickerText, final CharSequence contentText) {
		final Intent intent = new Intent(this, MainActivity.class);
		// SINGLE_TOP with REORDER_TO_FRONT brings an existing MainActivity forward when the
		// notification is tapped, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		final Notification notification = new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.ic_launcher)
	    						   .setContentTitle(tickerText)
	    						   .setContentText(contentText)
	    						   .setContentIntent(pendingIntent)
	    						   .setOngoing(true)
	    						   .build();
		// The string resource id doubles as the notification id, so each call replaces the same
		// foreground notification rather than adding another.
		startForeground(R.string.service_mutationen_tickertext, notification);
	}
	
	@Override
	public final void onCreate() {
		SaichiExceptionHandler.register(this);
		
		_gpshandlerthread = new HandlerThread("gpshandlerthread");
		// getLooper returns null for a thread that was not started, so start must come before the
		// GPS view is built below.
		_gpshandlerthread.start();
		
		final ServiceLocator servicelocator = ConcreteServiceLocator.getInstance();
		servicelocator.setSaichiService(this);
		final Presenter presenter = servicelocator.getPresenter();
		final GpsView gpsView = new AndroidGpsView(this, _gpshandlerthread.getLooper());
		servicelocator.setGpsView(gpsView);
		gpsView.setPresenter(presenter);
		
		final CharSequence tickerText = getText(R.string.service_mutationen_tickertext);
		final CharSequence contentText = getText(R.string.service_mutationen_message);
		newNotification(tickerText, contentText);
	} 
	
	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.d(T, "service started.");
	    // START_STICKY asks the system to recreate the service after it is killed.
	    return START_STICKY;
	}
	
	@Override
	public final IBinder onBind(final Intent intent) {
		Log.d(T, "onBind." + intent);
		return null;
	}
	
	@Override
	public final void onDestroy() {
		// Quitting stops the looper, so no further GPS callbacks are delivered on it; this relies
		// on onCreate having created the thread.
		_gpshandlerthread.quit();
		_gpshandlerthread = null;
	    
		Log.d(T, "service destroyed.");
		super.onDestroy();
	}
}

/*
 * Holds the client side of a binding to one audio service by wrapping the returned binder in a
 * Messenger.
 */
package eu.midefen.mutationen.app.view.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

/**
 * This is the Connection to one audio service.
 */
public class AudioServiceConnection implements ServiceConnection {

	private final static String T = "AudioServiceConnection";
	
	private Messenger _messenger;
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		Log.d(T, "service disconnected" + name);
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		Log.d(T, "service connected" + name + " service binder " + service);
		_messenger = new Messenger(service);
		Log.d(T, "attached service messenger" + getMessenger());
	}
	
	public final Messenger getMessenger() {
		// Null until onServiceConnected has run; a disconnect does not clear it.
		return _messenger;
	}
}

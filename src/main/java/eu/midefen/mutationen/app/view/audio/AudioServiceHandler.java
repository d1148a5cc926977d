package eu.midefen.mutationen.app.view.audio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Receives messages sent to the audio service; currently only logs them.
 */
public class AudioServiceHandler extends Handler {
	
	private final static String T = "AudioServiceHandler";
	
	/**
	 * With no looper given, it binds to the looper of the thread that creates it.
	 */
	public AudioServiceHandler() {
		super();
	}
  
  	@Override
  	public final void handleMessage(Message msg) {
  		Log.d(T, "Received " + msg);
	}
}

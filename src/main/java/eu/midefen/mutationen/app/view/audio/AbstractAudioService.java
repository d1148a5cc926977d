/*
 * Base for the per-layer audio services, where each subclass supplies only its layer index.
 * onCreate creates a fresh AudioServiceState with this service as listener and stores it in the
 * shared SoundState slot for that index. It then starts an AudioServiceThread that polls the same
 * slot. Clients bind to get a Messenger onto the handler, and onDestroy stops the thread.
 */
package eu.midefen.mutationen.app.view.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.Log;
import eu.midefen.mutationen.app.ServiceLocator;

public abstract class AbstractAudioService extends Service 
	implements AudioServiceState.AudioServiceStateListener {
    
  private final static String T = "AbstractAudioService";
	
	private Log _log;
	
	private AudioServiceHandler _handler;
	private Messenger _messenger;
	private AudioServiceThread _serviceThread;

	@Override
	public final void onCreate() {
		final ServiceLocator serviceLocator = ConcreteServiceLocator.getInstance();
		_log = serviceLocator.getLog();
		_log.d(T, "Service " + getIndex() + " created");
		final AudioServiceState audioState = new AudioServiceState(this);
		final SoundView soundView = serviceLocator.getSoundView();
		// The slot must be filled before AudioServiceThread is constructed, because its
		// constructor fetches the state for this index.
		soundView.getState().setAudioServiceState(getIndex(), audioState);
		_handler = new AudioServiceHandler();
  		_messenger = new Messenger(_handler);
  		_serviceThread = new AudioServiceThread(getIndex());
  		_serviceThread.startServiceThread();
  		super.onCreate();
	}
	
	@Override
	public final void onDestroy() {
		_serviceThread.stopServiceThread();
		_serviceThread = null;
		_messenger = null;
		_handler = null;

		_log.d(T, "Service " + getIndex() + "destroyed");
		super.onDestroy();
	}
	
	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		_log.e(T, "on start command");
	    return START_STICKY;
	}
	
	@Override
	public final IBinder onBind(final Intent intent) {
		_log.e(T, "onBind " + intent);
    	// The binder belongs to a Messenger wrapping AudioServiceHandler, which only logs incoming
    	// messages.
    	return _messenger.getBinder();
	}
	
	@Override
	public void onSetVolume() {
		// Do nothing so far
	}

	@Override
	public final void onSetFadeToVolume() {
		_log.d(T, "onSetFadeToVolume ");
	}
	
	@Override
	public final void onSetLoop() {
		// do nothing
	}
	
	@Override
	public void onSetAudio() {
		// Do nothing so far
	}

	@Override
	public final void onStartAudio() {
		_log.d(T, "onStartAudio");
		// Asks the polling thread to run again; while the thread is still alive this only clears
		// its stop flag.
		_serviceThread.startServiceThread();
	}
	
	@Override
	public final void onStopAudio() {
		_log.d(T, "onStopAudio");
	}

	/**
	 * Selects the SoundState slot this service owns, from 0 for the main layer to 3 for the third
	 * atmo layer.
	 */
	public abstract int getIndex();
}

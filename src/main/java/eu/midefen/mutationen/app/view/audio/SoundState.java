package eu.midefen.mutationen.app.view.audio;

/**
 * Value object to store the current state of the current sound.
 * Holds one audio service state per audio layer.
 */
public class SoundState {
	
	/**
	 * Polling period in ms for the player threads. Any fade spans 100 of these updates.
	 */
	public static final int THREAD_UPDATE_INTERVALL = 100;
	
	protected final static boolean START_AUDIO_ON_SET_FILE = true;
		
	/**
	 * One slot per layer index 0..3, empty until the service for that index is created.
	 */
	private final AudioServiceState[] _states = new AudioServiceState[4]; 
	
	public final AudioServiceState getAudioServiceState(final int serviceIdx) {
		return _states[serviceIdx];
	}
	
	public final void setAudioServiceState(final int serviceIdx, final AudioServiceState state) {
		_states[serviceIdx] = state; 
	}
}

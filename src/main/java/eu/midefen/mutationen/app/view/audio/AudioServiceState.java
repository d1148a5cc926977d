/*
 * Holds one audio layer's requested playback settings and reports each effective change to its
 * listener. Most setters notify only when the value actually changes. setAudio with a different
 * file chains stop, notify, then start. The fade fields keep a target and a per-update step that a
 * poller adds to the current volume.
 */
package eu.midefen.mutationen.app.view.audio;

/**
 * Audio service state is encapsulated as value object for use with the sound state.
 */
public class AudioServiceState {
	
	private final AudioServiceStateListener _stateListener;
	
	// Constructor does set member such that there is no null
	private String _audioFile;
	private float _currentVolume;
	private float _fade2Volume;
	private float _fadeTime;
	private float _fadePerIntervall;
	private boolean _loop;
	private boolean _playing;
	private boolean _debugSeekToEnd;
	
	public interface AudioServiceStateListener {
		    
		void onSetVolume();
		    
		void onSetFadeToVolume();
		    
		void onSetLoop();
		    
		void onSetAudio();
		    
		void onStartAudio();
		    
		void onStopAudio();
	}


	public AudioServiceState(final AudioServiceStateListener stateListener) {
		_audioFile = null;
		_currentVolume = 0.0f;
		_fade2Volume = 0.0f;  // fade from the current volume
		_fadeTime = 0.0f;
		_fadePerIntervall = 0.0f;
		_loop = false;
		_playing = false;
		_stateListener = stateListener; 
		_debugSeekToEnd = false;
	}
	
	public final void setVolume(final float volume) {
		// Exact float comparison: setting the same volume again sends no notification.
		if (volume != _currentVolume) {
			_currentVolume = volume;
			_stateListener.onSetVolume();
		}
	}
	
	public final void setFadeToVolume(final float volume, final float fadeTime) {
		// These asserts run only when assertions are enabled; otherwise any volume and fade time
		// are accepted.
		assert ((volume > 0.0f) && (volume < 1.0f));
		assert (fadeTime != 0.0f);
		_fade2Volume = volume;  // fade from the current volume
		_fadeTime = fadeTime;
		final float diff = _fade2Volume - _currentVolume;
		// A target equal to the current volume leaves a zero step and sends no notification.
		if (diff == 0) {
			_fadePerIntervall = 0.0f;
		} else {
			// fadeTime seconds hold fadeTime * 10 updates of 100 ms, e.g. from 0.0 to 0.8 in 2 s
			// the step is 0.04 per update.
			final float fadeIntervals = fadeTime * 10.0f;
			// For example, fading from 0.8 down to 0.2 over 3 s gives -0.6 / 30 = -0.02 per
			// update.
			_fadePerIntervall = diff / fadeIntervals;
			_stateListener.onSetFadeToVolume();
		}
	}
	
	public final void setLoopMode(final boolean loop) {
		if (loop != _loop) {
			_loop = loop;
			_stateListener.onSetLoop();
		}
	}
	
	public final void setAudio(final String audioFile) {
		// The reference test skips the case where both are null. Otherwise equals decides, and a
		// null new file replacing a set one also counts as a change.
		if ((audioFile != _audioFile) 
			&& ((audioFile == null) || (!audioFile.equals(_audioFile)))) {
			stopAudio();
			_audioFile = audioFile;
			_stateListener.onSetAudio();
			startAudio();
		}
	}
	
	public final void startAudio() {
		// The guard makes repeated starts notify only once; starting also clears any pending debug
		// seek.
		if (!_playing) {
			_debugSeekToEnd = false;
			_playing = true;
			_stateListener.onStartAudio();
		}
	}
	
	public final void stopAudio() {
		if (_playing) {
			_debugSeekToEnd = false;
			_playing = false;
			_stateListener.onStopAudio();
		}
	}
	
	/**
	 * Set until the next start or stop clears it; the poller reads it through getDebugSeekToEnd.
	 */
	public final void setDebugSeekToEnd() {
		_debugSeekToEnd = true;
	}

	public final float getVolume() {
		return _currentVolume;
	}

	public final float getFadeToVolume() {
		return _fade2Volume;
	}

	public final float getFadeTime() {
		return _fadeTime;
	}
	
	public final float getFadePerIntervall() {
		return _fadePerIntervall;
	}
	
	public final boolean getLoopMode() {
		return _loop;
	}

	public final String getAudioFile() {
		return _audioFile;
	}
	
	public final boolean isPlayingAudio() {
		return _playing;
	}
	
	public final boolean getDebugSeekToEnd() {
		return _debugSeekToEnd;
	}
}

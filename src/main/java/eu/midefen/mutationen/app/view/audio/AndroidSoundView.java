/*
 * Translates sound commands into changes on the per-layer AudioServiceState objects held in one
 * SoundState. No call here touches a MediaPlayer; the playback threads poll those states.
 * Exceptions are printed and swallowed, for example when a layer's service has not yet registered
 * its state and the lookup yields null.
 */
package eu.midefen.mutationen.app.view.audio;

/**
 * Android implementation of the sound view.
 * Simply updates the internal sound state. 
 * The state is read periodically by the audio service threads.
 */
public final class AndroidSoundView implements SoundView {
	
	private final SoundState _soundState;
	
	public AndroidSoundView() {
		_soundState = new SoundState();
	}
	
	@Override
    public SoundState getState() {
    	return _soundState; 
    }

	@Override
	public void playFile(final int serviceIdx, final String file, final float vol, final boolean loop)  {
		try {
			final AudioServiceState ass = _soundState.getAudioServiceState(serviceIdx);
			ass.setVolume(vol);
			// The fade target equals the volume just set, so the step becomes zero and the layer
			// starts at vol with no fade.
			ass.setFadeToVolume(vol, 1.0f);
			ass.setLoopMode(loop);
			// A different file stops the old one and starts the new; the same file leaves playback
			// untouched.
			ass.setAudio(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fadeOutLayer(final int serviceIdx, final float toVol, final int fadeTime, final boolean loop)  {
		final AudioServiceState ass = _soundState.getAudioServiceState(serviceIdx);
		try {
			// The fade time is in seconds. For example, 3 gives 30 polling steps of 100 ms.
			ass.setFadeToVolume(toVol, fadeTime);
			ass.setLoopMode(loop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopAudioLayer(final int serviceIdx)  {
		try {
			_soundState.getAudioServiceState(serviceIdx).stopAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void fadeInAtmo(final int serviceIdx, final String file, final float tovol, final int fadeTime, final boolean loop)  {
		try {
			final AudioServiceState ass =  _soundState.getAudioServiceState(serviceIdx);
			ass.setLoopMode(loop);
			ass.setFadeToVolume(tovol, fadeTime);
			ass.setAudio(file);
			// setAudio starts playback only when the file changes, so this call makes an unchanged
			// but stopped file play again.
			ass.startAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void debugSeekToEnd(int serviceIdx)  {
		try {
			final AudioServiceState ass = _soundState.getAudioServiceState(serviceIdx);
			ass.setDebugSeekToEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

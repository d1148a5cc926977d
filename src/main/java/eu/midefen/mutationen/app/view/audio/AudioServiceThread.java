package eu.midefen.mutationen.app.view.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Looper;

import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.Log;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.presenter.Presenter;

import java.io.File;
import java.util.Vector;

/**
 * Polls one layer's AudioServiceState every THREAD_UPDATE_INTERVALL ms and drives a MediaPlayer
 * from it. The state is the only link between the sound view and this thread.
 */
public class AudioServiceThread implements Runnable, OnErrorListener {

	private final String _t;
	
	private final AudioServiceState _audioState;

	private final Log _log;
	
	private final int _serviceIndex;

	private MediaPlayer _mediaplayer;
	
	private Thread _serviceThread;

	/**
	 * Set to true to end the run loop after its current wait or playback.
	 */
	private volatile boolean _mediaPlayerThreadStopped = false;

	private float _lastSetVolume = 0.0f;
	
	public AudioServiceThread(final int serviceIndex) {
		final ServiceLocator serviceLocator = ConcreteServiceLocator.getInstance();
		_log = serviceLocator.getLog();
		_serviceIndex = serviceIndex;
		final SoundView soundView = serviceLocator.getSoundView();
		final SoundState soundState = soundView.getState();
		// Reads the slot once, so the service must register its state before this constructor
		// runs.
		_audioState = soundState.getAudioServiceState(_serviceIndex);
		_t = "AudioServiceThread" + _serviceIndex;
	}
	
	@Override
	public final void run() {
		_log.d(_t, "starting audio service thread " + _serviceIndex);
		// MediaPlayer sends its events to the looper of the thread that creates it, when there is
		// one.
		Looper.prepare();
		while (!_mediaPlayerThreadStopped) {
			if (_audioState.isPlayingAudio()) {
				try {
					// Blocks until the track ends or the state stops it. Exceptions are logged so
					// polling continues.
					playAudio();
				} catch (Exception e) {
					_log.e(_t, "Error in "
							+ AbstractAudioService.class.getSimpleName()
							+ "." + Runnable.class.getSimpleName() + "." 
							+ "playerAudio " + e.toString(), e);
				}
				doWait(SoundState.THREAD_UPDATE_INTERVALL);
			} else {
				doWait(SoundState.THREAD_UPDATE_INTERVALL);
			}
		}
		_log.d(_t, "stopped audio service thread " + _serviceIndex);
	}
	
	@Override
	public final boolean onError(final MediaPlayer mp,
								 final int what,
								 final int extra) {
		final String msg = "Internal MediaPlayer error " + what + " info " + extra; 
		_log.e(_t, msg);
		return false;
	}
	
	protected final void startServiceThread() {
		_mediaPlayerThreadStopped = false;
		// The Thread object is created once and reused by later calls.
		if (_serviceThread == null) {
			_serviceThread = new Thread(this, _t);
			_log.d(_t, "startServiceThread: created  : " + _serviceIndex);
		}
		if (!_serviceThread.isAlive()) {
			_serviceThread.start();
			_log.d(_t, "startServiceThread: started, was not alive : " + _serviceIndex);
		}
	}
	
	protected final void stopServiceThread() {
		// Stopping the state lets the player loop break at its next check, and the flag then ends
		// the outer loop.
		_audioState.stopAudio();
		_mediaPlayerThreadStopped = true;
		_log.d(_t, "stopServiceThread: stopped audio and thread ");
	}
	
	private void playAudio() {
		// A fresh player for each track; it is released at the end of playAudio or after a failed
		// prepare.
		if (_mediaplayer == null) {
			_log.d(_t, "playerAudio : no media player yet ");
			_mediaplayer = new MediaPlayer();
		}
		// A file set on the state while this one plays replaces it.
		final String audioFile = _audioState.getAudioFile();
		// Note: Only start the MediaPlayer if the audio file could be prepared.
		if (prepareAudioFile()) {
			// Loop and volume are applied before start so playback begins with them; NaN equals no
			// volume, so the new player is always given one.
			_lastSetVolume = Float.NaN;
			updateLoop();
			updateVolume();
			_mediaplayer.start();
			_log.d(_t, "mediaplayer started");
			// isPlaying turns false when a non-looping track ends. A looping track leaves this
			// loop only through the state.
			while (_mediaplayer.isPlaying()) {
				doWait(SoundState.THREAD_UPDATE_INTERVALL);
				updateLoop();
				updateFading();
				updateVolume();
				debugSeekToEnd();
				if (!_audioState.isPlayingAudio() || !audioFile.equals(_audioState.getAudioFile())) {
					// should not be any fading or looping already,
					// looks like the state of a stop. Just stop the media player anyway.
					_log.d(_t, "audio was stopped by state. break player loop ");
					break;
				}
			}
			// Clearing the state keeps the run loop from replaying the same file on the next poll
			// after a natural end. A replacing file stays set to play on the next poll.
			final boolean replaced = !audioFile.equals(_audioState.getAudioFile());
			if (!replaced) _audioState.stopAudio();
			// The player is stopped, reset and released, never reused.
			_mediaplayer.stop();
			_mediaplayer.reset();
			_mediaplayer.release();
			_mediaplayer = null;
			_log.d(_t, "audio service stopped player ");

			// Called once per finished track, also when the state stopped it, but not for a
			// replaced one: the layer already belongs to the new file.
			final Presenter presenter = ConcreteServiceLocator.getInstance().getPresenter();
			if (replaced) {
				_log.d(_t, "audio replaced by " + _audioState.getAudioFile());
			} else if (null != presenter) {
				presenter.onFinishedAudio(_serviceIndex);
			} else {
				_log.e(_t, "presenter is null");
			}
		} else {
			// The state stays playing here, so the run loop retries after one interval.
			_log.e(_t, "could not prepare audio file ");
		}
	}
	
	private boolean prepareAudioFile() {
		boolean fileReady = false;
		final String audioFile = _audioState.getAudioFile();
		final Vector<String> errors = new Vector<String>();
		final File f = ConcreteServiceLocator.getInstance().getCacheData().getCachedData(audioFile, errors);
		final String file = f.getAbsolutePath();
		_log.d(_t, "load audio " + audioFile + " : " + file);
		try {
			_mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			_mediaplayer.setDataSource(file);
			_mediaplayer.prepare();
			fileReady = true;
		} catch (Exception e) {
			_log.e(_t, "could not open media player for audio " + file + " : " + e.toString(), e.fillInStackTrace());
			// Released so the next attempt creates a new player.
			_mediaplayer.release();
			_mediaplayer = null;
		}
		return fileReady;
	}
	
	/**
	 * Always sleeps to the deadline. An interrupt is logged and the remaining time is slept.
	 */
	private void doWait(final int ms) {
	  final long endTime = System.currentTimeMillis() + ms;
	  while (System.currentTimeMillis() < endTime) {
		  try {
			  Thread.sleep(endTime - System.currentTimeMillis());
		  } catch (InterruptedException e) {
			  _log.d(_t, e.toString());
		  }
	  }
	}

	private void updateVolume() {
		if (_mediaplayer == null) {
			_log.e(_t, "updateVolume : no media player");
		} else {    
			final float newVolume = _audioState.getVolume();
			// Only changes are pushed to the player.
			if (_lastSetVolume != newVolume) {
				_lastSetVolume = newVolume;
				// The same level goes to both channels.
				_mediaplayer.setVolume(newVolume, newVolume);  // stereo=mono           
			}
		}
	}
	
	private void updateFading() {
		if (_mediaplayer == null) {
			_log.e(_t, "updateFading : no media player");
		} else {
			final float vol = _audioState.getVolume();
			final float toVol = _audioState.getFadeToVolume();
			// Example: volume 0.5 to 0.0 with step -0.005 takes 100 updates, about 10 s at 100 ms
			// each.
			final float diff = toVol - vol; 
			if (diff != 0.0f) {
				final float fade = _audioState.getFadePerIntervall();
				if (fade == 0.0f) {
					_log.e(_t, " fade per second is not set zero ");
				}
				float newVol = vol + fade;
				// An overshooting step is clamped to the target, which ends the fade.
				if (((diff > 0.0f) && (newVol > toVol)) || ((diff < 0.0f) && (newVol < toVol))) {
					newVol = toVol;
					_log.d(_t, "updateFading: fade finished.");
				}
				// Reaching zero stops a non-looping layer; a looping layer stays at level zero and
				// keeps playing.
				if (newVol == 0.0f) {
					// in loop mode just update the level, do not stop the audio state
					if (!_audioState.getLoopMode()) {
						_log.d(_t, "updateFading: faded out and stopped.");
						_audioState.stopAudio();
					}
				}
				// Written to the state after a possible stop; updateVolume in the same pass sends
				// it to the player.
				_audioState.setVolume(newVol);
			}
		}
	}
	
	private void updateLoop() {
		if (_mediaplayer == null) {
			_log.d(_t, "updateLoop : no media player ");
		} else {
			final boolean loop = _audioState.getLoopMode();
			if (loop != _mediaplayer.isLooping()) {
				_mediaplayer.setLooping(loop);
				_log.d(_t, "updateLoop looping is set to " + loop + ":" + _mediaplayer.isLooping());
			}
		}
	}
	
	private void debugSeekToEnd() {
		if (_mediaplayer == null) {
			_log.e(_t, "debugSeekToEnd : no media player");
		} else {
			if (_audioState.getDebugSeekToEnd()) {
				// Seeking to the duration lets the track finish on its own. The flag stays set
				// until the next start or stop.
				_mediaplayer.seekTo(_mediaplayer.getDuration());
				_log.e(_t, "debugSeekToEnd : seeked ");
			}
		}
	}
}

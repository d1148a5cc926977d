package eu.midefen.mutationen.app.view.audio;

/**
 * Service to run Atmo 3 independent from atmo 2 and 
 * both independent from the main MediaPlayer.
 * Binder can be used to send messages while service runs.
 */
public class Atmo3AudioService extends AbstractAudioService {
	/**
	 * Layer index 3; selects slot 3 in SoundState.
	 */
	@Override
	public final int getIndex() {
		return 3;
	}
}

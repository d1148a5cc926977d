package eu.midefen.mutationen.app.view.audio;

/**
 * Service to run Atmo 1 independent from atmo 2 and 
 * both independent from the main MediaPlayer.
 * Binder can be used to send messages while service runs.
 */
public class Atmo1AudioService extends AbstractAudioService {
	/**
	 * Layer index 1; selects slot 1 in SoundState.
	 */
	@Override
	public final int getIndex() {
		return 1;
	}
}

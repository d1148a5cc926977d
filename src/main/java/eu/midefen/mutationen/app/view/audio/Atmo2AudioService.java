package eu.midefen.mutationen.app.view.audio;

/**
 * Service to run Atmo 2 independent from atmo 1 and 
 * both independent from the main MediaPlayer.
 * Binder can be used to send messages while service runs.
 */
public class Atmo2AudioService extends AbstractAudioService {
	/**
	 * Layer index 2; selects slot 2 in SoundState.
	 */
	@Override
	public final int getIndex() {
		return 2;
	}
}

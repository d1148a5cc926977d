package eu.midefen.mutationen.app.view.audio;

/**
 * Service to run the main audio independent from atmo audio.
 * Binder can be used to send messages while service runs.
 */
public class MainAudioService extends AbstractAudioService {
	/**
	 * Layer index 0, the main audio slot in SoundState.
	 */
	@Override
	public final int getIndex() {
		return 0;
	}
}

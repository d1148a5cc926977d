/*
 * Commands a caller can send to the audio layers, each addressed by a layer index into the shared
 * SoundState. Fade times are passed as whole numbers of seconds.
 */
package eu.midefen.mutationen.app.view.audio;

public interface SoundView {
	
	SoundState getState();

	void playFile(final int serviceIndex, final String assetPath, final float vol, final boolean loop);

	void fadeOutLayer(final int serviceIndex, final float toVol, final int fadeTimeSeconds, final boolean loop);
	
	void stopAudioLayer(final int serviceIndex);

	void fadeInAtmo(final int serviceIndex, final String assetPath, final float toVol, final int fadeTime, final boolean loop);
	
	void debugSeekToEnd(final int serviceIndex);
}

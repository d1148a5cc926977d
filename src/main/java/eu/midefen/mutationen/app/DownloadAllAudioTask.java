/*
 * Contract for the full audio download: one call starts it, another stops it.
 */
package eu.midefen.mutationen.app;

public interface DownloadAllAudioTask {
    public void execute();
    public void abort();
}

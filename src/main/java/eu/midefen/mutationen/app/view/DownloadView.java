package eu.midefen.mutationen.app.view;

/**
 * A view that can start the download of all audio tracks; IntroView builds on it.
 */
public interface DownloadView extends BaseView 
{
    /**
     * downloads all audio tracks. 
     */
    public abstract void downloadAllAudio();
}

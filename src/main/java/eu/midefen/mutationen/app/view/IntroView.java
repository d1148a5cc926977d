package eu.midefen.mutationen.app.view;

/**
 * A download view that also starts the outro or the main activity.
 */
public interface IntroView extends DownloadView 
{
    /**
     * starts the outro. 
     */
	public abstract void startOutro(); 

	/**
	 * starts the main activity.
	 */
	public abstract void startMainActivity();
	
}

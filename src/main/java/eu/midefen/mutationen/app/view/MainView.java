package eu.midefen.mutationen.app.view;

/**
 * The map view the presenter talks to. MainActivity runs invalidate on the UI thread, so callers
 * may use any thread.
 */
public interface MainView 
{

	/**
	 * Shows the options.
	 */
	public abstract void showOptions();

	/**
	 * notify that gps provider disabled. let user solve that. 
	 */
	public abstract void complainAboutDisabledLocationProvider();

	/**
	 * complains about bad accuracy from locationmanager update
	 */
	public abstract void complainAboutBadGPS();
	
	/**
	 * shows a message when the user is not moving for a long time. 
	 */
	public abstract void showLocationInactivityToast();

    /**
     * redraws the parts of the view. 
     */
    public abstract void invalidate();
    
    /**
     * Finishes the view.
     */
    public abstract void finish();

}

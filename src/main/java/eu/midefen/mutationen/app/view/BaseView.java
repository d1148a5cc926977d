package eu.midefen.mutationen.app.view;

/**
 * is the common base for all views in this app. 
 */
public interface BaseView 
{
	/**
	 * Finishes the view.
	 */
	public abstract void finish();
}

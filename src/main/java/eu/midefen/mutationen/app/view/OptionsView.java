package eu.midefen.mutationen.app.view;

/**
 * view showing the options. 
 */
public interface OptionsView 
{

    /**
     * set debug control according to state of model. 
     * @param debug = the state of model
     */
    public abstract void setDebugControl(boolean debug);

    /**
     * finishes the view. 
     */
    public abstract void finish();

}

/*
 * Declares the location view contract: a presenter is set to receive location events, updates are
 * enabled and removed, and finish ends the view.
 */
package eu.midefen.mutationen.app.view;

import eu.midefen.mutationen.app.presenter.Presenter;

public interface GpsView extends BaseView {

    public abstract void enableUpdates();

    @Override
    public abstract void finish();

    public abstract void removeUpdates();

    /**
     * sets the presenter that receives the location updates. 
     */
    public abstract void setPresenter(Presenter presenter);

    public abstract boolean isLocationProviderEnabled();

}

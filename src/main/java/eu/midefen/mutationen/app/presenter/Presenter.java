/*
 * Lists what views, the sound layer and the EventBus may call on the presenter, grouped as plain
 * calls, event handlers, drawing queries and a debug call. The @Subscribe methods are invoked by a
 * Guava EventBus once the implementation registers itself.
 */
package eu.midefen.mutationen.app.presenter;

import com.google.common.eventbus.Subscribe;

import eu.midefen.mutationen.app.events.ChangedEvent;
import eu.midefen.mutationen.app.events.EnteredAtmoEvent;
import eu.midefen.mutationen.app.events.ExitedAtmoEvent;
import eu.midefen.mutationen.app.events.HitStationEvent;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;

import java.util.Set;

public interface Presenter {
	/// \defgroup VIEW-AGNOSTIC METHOD CALLS
	/// @{
	void updateLocation(double lat, double lng, double acc);

	void toggleDebugControl();

	void showOptions();

	void downloadAllAudio();

	void onFinishedAudio(int layer);

	void enableUpdates();

	void detectDisabledGPS();

	void onProviderEnabled();

	void lowGPSPrecision();

	void debugSeekToEnd();

	void shutdownAll();
	/// @}

	/// \defgroup EVENT CALLS
	/// @{

	@Subscribe
	void onChanged(ChangedEvent hse);

	/**
	 * Each handler receives one event type, picked by its parameter class, for atmosphere entry,
	 * exit and station hits.
	 */
	@Subscribe
	void onEnteredLayer(EnteredAtmoEvent aee);

	@Subscribe
	void onExitLayer(ExitedAtmoEvent aee);

	@Subscribe
	void onHitStation(HitStationEvent hse);

	/// @}

	/// \defgroup VIEW-SPECIFIC METHOD CALLS
	/// @{
	Set<ReadonlyGeoStation> getDrawStations();

	/**
	 * The three subset queries narrow the general draw set by station kind; the Kisster one also
	 * filters by distance.
	 */
	Set<ReadonlyGeoStation> getDrawStationsSaichiSpecial();

	Set<ReadonlyGeoStation> getDrawStationsSaichiNonSpecial();

	Set<ReadonlyGeoStation> getDrawStationsKisster();
	/// @}

	/// \defgroup DEBUG METHOD CALLS
	/// @{
	void debugCrash();
	/// @}

}

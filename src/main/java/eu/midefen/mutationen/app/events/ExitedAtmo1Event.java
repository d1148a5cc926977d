/*
 * Event for leaving the first atmo layer: it passes service index AUDIO_ATMO_1, which is 1, and
 * the station to ExitedAtmoEvent.
 */
package eu.midefen.mutationen.app.events;

import eu.midefen.mutationen.app.model.AudioState;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;

public class ExitedAtmo1Event extends ExitedAtmoEvent {

    public ExitedAtmo1Event(ReadonlyGeoStation geostation) {
        super(AudioState.AUDIO_ATMO_1, geostation);
    }
}

/*
 * Event for the third atmo layer: it passes service index AUDIO_ATMO_3, which is 3, and the
 * station to EnteredAtmoEvent.
 */
package eu.midefen.mutationen.app.events;

import eu.midefen.mutationen.app.model.AudioState;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;

public class EnteredAtmo3Event extends EnteredAtmoEvent {

    public EnteredAtmo3Event(ReadonlyGeoStation geostation) {
        super(AudioState.AUDIO_ATMO_3, geostation);
    }
}

package eu.midefen.mutationen.app.events;

/**
 * get notice of when the model changes
 */
public class ChangedEvent {

}

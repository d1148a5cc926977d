/*
 * Holds the app's custom map-receiving permission name as a constant.
 */
package eu.midefen.mutationen.app;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "eu.midefen.mutationen.app.permission.MAPS_RECEIVE";
    }
}

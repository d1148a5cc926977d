// Stand-in for the Google Play services client (com.google.android.gms.common): only the constant
// the app reads. The real client is not served in a form this code can use.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the result
// of connecting to Play services). Only the member the app reads.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}

// Stand-in for Play services' ConnectionResult (Play services are not available here): why a connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {
}

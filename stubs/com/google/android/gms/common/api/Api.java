// Stand-in for Google Play services (a sign-in service, not served here): names an API that
// a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}

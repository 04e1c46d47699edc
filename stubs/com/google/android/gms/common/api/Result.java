// Stand-in for Google Play services (client API 8.x/9.x): the result of an API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

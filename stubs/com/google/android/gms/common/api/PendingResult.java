// Stand-in for Google Play services (client API 8.x/9.x): the result of an API call, awaited or
// delivered to a callback on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract R await();

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}

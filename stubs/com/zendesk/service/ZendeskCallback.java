// Stand-in for the Zendesk SDK 1.x com.zendesk.service.ZendeskCallback: the result or error of a call.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}

// Stand-in for the Zendesk SDK 1.x com.zendesk.service.ErrorResponse: the failure handed to a ZendeskCallback.
package com.zendesk.service;

public interface ErrorResponse {
}

// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.request.ZendeskFeedbackConfiguration:
// what a new support request carries besides the user's message.
package com.zendesk.sdk.model.request;

import java.util.List;

public abstract class ZendeskFeedbackConfiguration {

    public abstract List<String> getTags();

    public abstract String getAdditionalInfo();

    public abstract String getRequestSubject();
}

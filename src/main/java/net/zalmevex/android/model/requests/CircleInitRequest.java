/*
 * Request body that pairs a circle with its invitations. Callers fill it through the two setters,
 * and Jackson reads the private fields under "circle" and "invitations". A field that is never set
 * stays null.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;

public class CircleInitRequest {

    @JsonProperty("circle")
    private CircleModel circle;

    @JsonProperty("invitations")
    private List<InvitationModel> invitations;

    public void setCircle(CircleModel circle) {
        this.circle = circle;
    }

    public void setInvitations(List<InvitationModel> invitations) {
        this.invitations = invitations;
    }
}

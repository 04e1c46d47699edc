/*
 * Response to circle initialization, filled by Jackson from the "circle", "user", "join" and
 * "invitations" keys. Each part arrives wrapped in AbstractResponseObject or BaseResponse, so
 * callers unwrap each one through those types. The getters return the fields as stored, so a key
 * absent from the payload leaves its getter returning null.
 */
package net.zalmevex.android.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;

public class CircleInitResponse {

    @JsonProperty("circle")
    private AbstractResponseObject<CircleModel> circle;

    @JsonProperty("user")
    private AbstractResponseObject<UserModel> user;

    @JsonProperty("join")
    private BaseResponse join;

    @JsonProperty("invitations")
    private List<AbstractResponseObject<InvitationModel>> invitations;


    public AbstractResponseObject<CircleModel> getCircle() {
        return circle;
    }

    public AbstractResponseObject<UserModel> getUser() {
        return user;
    }

    public BaseResponse getJoin() {
        return join;
    }

    public List<AbstractResponseObject<InvitationModel>> getInvitations() {
        return invitations;
    }
}

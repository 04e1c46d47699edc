/*
 * Retrofit service declaration for the main backend. Each method maps to an HTTP verb and a path
 * relative to the base URL of the Retrofit instance. @Path values fill URL segments, @Query values
 * become parameters, and @Body objects are serialized by the configured converter. Singles send
 * the request when subscribed, while Call results wait for the caller to execute or enqueue them.
 * Wrapping the body type in Response keeps status, headers and error body available, instead of
 * turning a non-2xx reply into an error.
 */
package net.zalmevex.android.network;

import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.requests.CircleInitRequest;
import net.zalmevex.android.model.requests.ContactsRequest;
import net.zalmevex.android.model.requests.LoginRequest;
import net.zalmevex.android.model.requests.SubscribeModel;
import net.zalmevex.android.model.requests.VerifyRequest;
import net.zalmevex.android.model.responses.AbstractResponseArray;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.model.responses.BaseResponse;
import net.zalmevex.android.model.responses.CircleInitResponse;
import net.zalmevex.android.model.responses.ContactsResponse;
import net.zalmevex.android.model.responses.LoginResponse;
import net.zalmevex.android.model.responses.VerifyModel;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

public interface RetroApiInterface {

    /**
     * All four verify and authenticate calls take a VerifyRequest body and send the language as
     * query parameter l.
     */
    @POST("verify/")
    Single<Response<VerifyModel>> startForwardVerification(@Body VerifyRequest verifyRequest, @Query("l") String language);

    @POST("verify/reverse/")
    Single<Response<VerifyModel>> startRevereVerification(@Body VerifyRequest verifyRequest, @Query("l") String language);

    @POST("authenticate/")
    Single<Response<AuthenticationModel>> finishForwardVerification(@Body VerifyRequest verifyRequest, @Query("l") String language);

    @POST("authenticate/reverse/")
    Single<Response<AuthenticationModel>> finishReverseVerification(@Body VerifyRequest verifyRequest, @Query("l") String language);

    /**
     * The bare BaseResponse type means a non-2xx reply reaches the subscriber as an error, not as
     * a value.
     */
    @DELETE("session/")
    Single<BaseResponse> logout(@Query("dev") String deviceId);

    @POST("circleinit/")
    Single<Response<CircleInitResponse>> circleInit(@Body CircleInitRequest circleInitRequest);

    @POST("session/")
    Single<Response<LoginResponse>> login(@Body LoginRequest loginRequest);

    /**
     * With the body type unwrapped, an HTTP error surfaces as an error on the Single rather than
     * as a Response.
     */
    @GET("user/{userId}/")
    Single<AbstractResponseObject<UserModel>> getUserAccount(@Path("userId") String userId);

    @PUT("user/{userId}/")
    Single<Response<AbstractResponseObject<UserModel>>> updateUserAccount(@Path("userId") String userId, @Body UserModel userModel);

    /**
     * Returns Call, like the other Call methods here, so nothing is sent until execute() or
     * enqueue() is called on it.
     */
    @POST("contacts/")
    Call<ContactsResponse> getZalmevexContacts(@Body ContactsRequest contactsRequest);

    @GET("invitation/")
    Single<AbstractResponseArray<InvitationModel>> getInvitations(@Query("id") String id);

    @GET("user/")
    Call<AbstractResponseArray<UserModel>> getCircleMembers(@Query("circle") String circle);

    @GET("user/{userId}/settings/")
    Call<AbstractResponseObject<SettingsModel>> getUserSettings(@Path("userId") String userId);

    @PUT("user/{userId}/settings/")
    Single<AbstractResponseObject<SettingsModel>> updateSettings(@Path("userId") String userId, @Body SettingsModel settingsModel);

    @POST("zone/")
    Single<Response<AbstractResponseObject<ZoneModel>>> createZone(@Body ZoneModel zoneModel);

    @PUT("zone/{zoneId}/")
    Single<Response<AbstractResponseObject<ZoneModel>>> updateZone(@Body ZoneModel zoneModel, @Path("zoneId") String zoneId);

    @DELETE("zone/{zoneId}/")
    Single<Response<AbstractResponseObject<ZoneModel>>> deleteZone(@Path("zoneId") String zoneId);

    /**
     * Four path values build the URL: userId u, inOrOut x, zoneId z and memberId m give
     * user/u/settings/x/z/m/, and the SubscribeModel goes in the body.
     */
    @PUT("user/{userId}/settings/{inOrOut}/{zoneId}/{memberId}/")
    Single<Response<BaseResponse>> updateZoneSubscription(@Path("userId") String userId, @Path("inOrOut") String inOrOut,
                                                          @Path("zoneId") String zoneId, @Path("memberId") String memberId, @Body SubscribeModel subscribeModel);

    @POST("invitation/")
    Call<AbstractResponseObject<InvitationModel>> sendInvitationSingle(@Body InvitationModel invitationModel);

    /**
     * joinCircle and leaveCircle send no body; user and circle travel only as query parameters.
     */
    @PUT("joincircle/")
    Single<AbstractResponseObject<String>> joinCircle(@Query("user") String user, @Query("circle") String circleId);

    @PUT("leavecircle/")
    Single<Response<BaseResponse>> leaveCircle(@Query("user") String userId, @Query("circle") String circle);

    @PUT("circle/{circleId}/")
    Single<Response<AbstractResponseObject<CircleModel>>> updateCircle(@Body CircleModel circleModel, @Path("circleId") String circleId);

    @PUT("invitation/{invitationId}/")
    Single<AbstractResponseObject<InvitationModel>> updateInvitationSingle(@Body InvitationModel invitationModel, @Path("invitationId") String invitationId);

    @DELETE("invitation/{userId}/")
    Single<Response<AbstractResponseObject<InvitationModel>>> deleteInvitation(@Path("userId") String userId);

    @POST("request/")
    Single<Response<BaseResponse>> pingMember(@Body RequestModel requestModel);

}

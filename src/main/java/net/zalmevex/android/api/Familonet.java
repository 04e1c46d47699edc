/*
 * Client for the service's v3 REST API: it holds the session state (user id, auth id, auth token
 * and the token's expiry) and turns each domain operation into a call on one of two
 * FamilonetHttpClient instances, one for the main host and one for the image host, decoding JSON
 * replies into model objects. setCredentials must come before authenticate, which reads both ids;
 * a successful authenticate stores and persists the returned token, whose remaining lifetime
 * authenticated then checks. Paged queries recurse on one mutable parameter map and append every
 * page into a single list. Several write operations report an analytics event once the server call
 * returns. Server events from both HTTP clients are forwarded to an optional registered listener.
 */
package net.zalmevex.android.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.util.common.AccountUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class Familonet implements OnServerEventListener {
  /**
   * Cap for the image pagers: once the running offset plus the last page size reaches 10000 no
   * further page is requested, although the page that crossed the cap is kept, so a result can
   * slightly exceed it.
   */
  private static final int IMAGE_QUERY_LIMIT = 10000;
  /**
   * Sent as count for event queries; processQueryEvents fetches another page only while the server
   * reports a page as full as its own count.
   */
  private static final int EVENT_PAGE_COUNT = 100;
  private static final int IMAGE_PAGE_COUNT = 200;
  /**
   * Page size for processQueryModels, which queryZones uses; unlike the image pagers there is no
   * overall cap.
   */
  private static final int ZONE_PAGE_COUNT = 200;
  private final Context context;
  /**
   * Both deprecated clients share the application's session manager and send their server events
   * back to this instance.
   */
  @Deprecated private final FamilonetHttpClient api;
  @Deprecated private final FamilonetHttpClient image;
  private final AnalyticsTracker zalmevexTracker;
  private String userId;
  private String authId;
  /**
   * Current session token, null when there is no session; it and sessionExpiryDate are assigned
   * together in setAndSaveAuthToken and cleared together in resetAuthToken.
   */
  private String auth_token;
  private Date sessionExpiryDate;
  /**
   * May be null; then onCredentialsInvalid does nothing and onAuthenticationFailedException
   * returns false.
   */
  private OnServerEventListener onServerEventListener;

  public Familonet(FamilonetApplication context, AnalyticsTracker zalmevexTracker) {
    this.context = context;

    // Base URL is https, the host taken from the host_api string resource, and the already-encoded
    // path api/v3/; endpoints passed to the client later are relative, such as session/.
    Uri apiUri = new Uri.Builder()
      .scheme("https")
      .encodedAuthority(context.getString(R.string.host_api))
      .appendEncodedPath("api/v3/").build();
    api = new FamilonetHttpClient(apiUri.toString(), context.sessionManager);
    api.setOnServerEventListener(this);

    Uri imageUri = new Uri.Builder()
      .scheme("https")
      .encodedAuthority(context.getString(R.string.host_image))
      .appendEncodedPath("api/v3/").build();
    image = new FamilonetHttpClient(imageUri.toString(), context.sessionManager);
    image.setOnServerEventListener(this);

    this.zalmevexTracker = zalmevexTracker;
    // Restores a token persisted by an earlier session; false skips writing it back since it was
    // just read from the preferences.
    setAndSaveAuthToken(FamilonetPreferences.getAuthToken(context), false);
  }

  public String getAuthId() throws FamilonetException.NotSet {
    // An empty auth id counts as unset here, whereas the other getters reject only null.
    if (authId == null || authId.length() == 0) throw new FamilonetException.NotSet("auth_id not set");
    return authId;
  }

  public String getAuthToken() throws FamilonetException.NotSet {
    if (auth_token == null) throw new FamilonetException.NotSet("auth_token not set");
    return auth_token;
  }

  /**
   * Non-throwing variant of getAuthToken that returns null when no session exists.
   */
  public String optAuthToken() {
    return auth_token;
  }

  /**
   * Used only by authenticated, where a missing expiry becomes a logged warning instead of a
   * thrown error.
   */
  private Date getSessionExpiryDate() throws FamilonetException.NotSet {
    if (sessionExpiryDate == null) throw new FamilonetException.NotSet("sessionExpiryDate not set");
    return sessionExpiryDate;
  }

  public String getUserId() throws FamilonetException.NotSet {
    if (userId == null) throw new FamilonetException.NotSet("userId not set");
    return userId;
  }

  @Override
  public void onCredentialsInvalid() {
    if (onServerEventListener != null) {
      onServerEventListener.onCredentialsInvalid();
    }
  }

  @Override
  public boolean onAuthenticationFailedException() throws FamilonetException {
    if (onServerEventListener != null) {
      return onServerEventListener.onAuthenticationFailedException();
    }
    return false;
  }

  /**
   * Replaces any earlier listener; passing null stops forwarding.
   */
  public void setOnServerEventListener(OnServerEventListener onServerEventListener) {
    this.onServerEventListener = onServerEventListener;
  }

  public void setCredentials(String userId, String authId) {
    // the auth id is a credential, so only its length is logged
    Timber.i("Setting Credentials auth_ID: %s, user_ID: %s",
      new Object[]{authId != null ? StringUtils.repeat("*", authId.length()) : null, userId});
    this.userId = userId;
    this.authId = authId;
  }

  /**
   * Afterwards getUserId and getAuthId throw NotSet until setCredentials runs again, and the
   * persisted token is cleared too.
   */
  public void resetCredentials() {
    Timber.tag("FamilonetClass").i("Resetting Credentials");
    this.userId = null;
    this.authId = null;
    resetAuthenticationTokens();
  }

  /**
   * Clears only the session token and keeps user id and auth id, so authenticate can be called
   * again straight away.
   */
  public void resetAuthenticationTokens() {
    resetAuthToken();
  }

  /**
   * Also clears the persisted token, so a later instance's constructor restores nothing.
   */
  private void resetAuthToken() {
    auth_token = null;
    sessionExpiryDate = null;
    FamilonetPreferences.setAuthToken(context, null);

  }

  /**
   * Requires both ids from setCredentials, otherwise NotSet is thrown before any request is sent.
   * The token from the reply is stored and persisted, and tracking is cleared under the user id;
   * when the reply also sets gcm_rid_invalid, GCMRIDInvalidated is thrown after the token is
   * saved, so the new session stays in place.
   */
  public void authenticate(String dev, boolean auto, String os, String osv, String app) throws FamilonetException {
    JSONObject request = new JSONObject();
    try {
      request.put("auth_id", getAuthId());
      request.put("user", getUserId());
      request.put("dev", dev);
      request.put("auto", auto);
      request.put("os", os);
      request.put("osv", osv);
      request.put("app", app);
    } catch (JSONException e) {
      resetAuthenticationTokens();
      throw new FamilonetException(e);
    }
    // A failing post propagates from the HTTP client and leaves the previously stored token
    // untouched.
    JSONObject json = api.post("session/", request);
    try {
      setAndSaveAuthToken(json.getString("auth_token"), true);
      zalmevexTracker.clearTracking(getUserId());
      if (json.optBoolean("gcm_rid_invalid")) {
        throw new FamilonetException.GCMRIDInvalidated();
      }
    } catch (JSONException e) {
      // A reply without auth_token ends up here and drops any previous session token before
      // rethrowing.
      resetAuthenticationTokens();
      throw new FamilonetException(e);
    }
  }

  // returns true if session is likely valid
  public boolean authenticated() {
    if (auth_token != null) {
      try {
        // At least 12 hours of lifetime must remain: a token expiring in 11 hours is discarded,
        // including from preferences, and false is returned, while one with 13 hours left yields
        // true.
        if (getSessionExpiryDate().getTime() - System.currentTimeMillis() < TimeUnit.HOURS.toMillis(12)) {
          resetAuthenticationTokens();
        } else {
          return true;
        }
      } catch (FamilonetException.NotSet notSet) {
        Timber.w(notSet, notSet.getMessage());
      }
    }
    return false;
  }

  /**
   * Tracks the deletion only after the delete call returns; a failing request throws before any
   * tracking.
   */
  public void deleteAccount() throws FamilonetException {
    api.delete("user/" + getUserId() + "/");
    zalmevexTracker.analytics.track("Account deleted", new JSONObject());
  }

  /**
   * Sends the encoded user and settings with auth_id and dev, dropping logged_out and circles,
   * then writes the server-assigned id from user onto the passed model and returns that same
   * object rather than a decoded copy.
   */
  public UserModel registerAccount(String authId, String dev, UserModel userModel, SettingsModel settingsModel) throws FamilonetException {
    try {
      JSONObject userData = userModel.encodeAll();
      settingsModel.encode(userData);
      userData.put("auth_id", authId);
      userData.put("dev", dev);
      userData.remove("logged_out");
      userData.remove("circles");
      JSONObject json = api.post("register/", userData);

      zalmevexTracker.clearTracking(json.getString("user"));

      AnalyticsTracker tracker = zalmevexTracker;
      boolean hasEmail = TextUtils.isEmpty(userModel.getEmail()) ? false : true;
      try {
        // Every inviter listed by the server gets an Invitee registered event under its own id,
        // and Invite exists is true when at least one is listed.
        JSONArray array = json.getJSONArray("pending_invitations_from");
        for (int i = 0; i < array.length(); i++) {
          tracker.analytics.trackForUser(array.getString(i), "Invitee registered", new JSONObject(), null);
        }
        JSONObject properties = new JSONObject();
        properties.putOpt("Invite exists", array.length() > 0);
        properties.put("Mail provided", hasEmail);
        tracker.trackEvent("Registered", properties);
        tracker.analytics.setProperty("Registered", new Date());
        tracker.analytics.setCounter("Place created count", 0);
        tracker.analytics.setCounter("Invite sent count", 0);
      } catch (JSONException e) {
        // A JSON problem at this point becomes an unchecked RuntimeException that carries the
        // whole reply, so callers catching FamilonetException do not see it, and the model's id is
        // left unset.
        throw new RuntimeException("could not track registration: " + json, e);
      }
      userModel.setId(json.getString("user"));
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
    return userModel;
  }

  /**
   * Needs the user id set; the reply's model object is decoded into a fresh UserModel.
   */
  public UserModel readAccount() throws FamilonetException {
    JSONObject json = api.get("user/" + getUserId() + "/");
    try {
      JSONObject jsonModel = json.getJSONObject("model");
      UserModel userModel = new UserModel();
      userModel.decode(jsonModel);
      return userModel;
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  public UserModel updateUser(UserModel userModel) throws FamilonetException {
    return updateUser(userModel, false);
  }

  /**
   * hide_event=true is added as a query parameter only on request, otherwise no parameters are
   * sent. The result is a new model decoded from the reply, not the argument.
   */
  public UserModel updateUser(UserModel userModel, boolean hide_event) throws FamilonetException {
    Map<String, String> queryParams = new HashMap<>();
    if (hide_event) {
      queryParams.put("hide_event", "true");
    }
    JSONObject json = api.put("user/" + getUserId() + "/", queryParams, userModel);
    AnalyticsTracker tracker = zalmevexTracker;
    boolean setEmail = userModel.getEmail() != null;
    boolean setPhone = userModel.getPhone() != null;
    boolean setName = userModel.getName() != null;
    boolean setAvatar = userModel.getAvatarId() != null;
    {
      // Account updated is tracked when any of email, phone, name or avatar id is non-null on the
      // sent model, whether or not the value actually changed.
      if (setEmail || setPhone || setName || setAvatar) {
        tracker.trackEventWithGroups("Account updated", new String[0]);
      }
    }
    try {
      JSONObject jsonModel = json.getJSONObject("model");
      UserModel userModel2 = new UserModel();
      userModel2.decode(jsonModel);
      return userModel2;
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  public SettingsModel updateSettings(SettingsModel model) throws FamilonetException {
    // Settings are addressed through the user's path, so a model that already carries an id is
    // rejected before any request.
    if (!TextUtils.isEmpty(model.getId())) {
      throw new FamilonetException.ValidationException("_id", "must not be set");
    }
    JSONObject json = api.put("user/" + getUserId() + "/settings/", model);
    try {
      JSONObject jsonModel = json.getJSONObject("model");
      SettingsModel settingsModel = new SettingsModel();
      settingsModel.decode(jsonModel);
      settingsModel.generateId(null);
      return settingsModel;
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  /**
   * Circle ids are comma-joined, so {a, b} becomes circle=a,b; a null array omits that filter,
   * while the current user id is always sent. A reply without models yields an empty list.
   */
  public List<InvitationModel> queryInvitations(String[] circle) throws FamilonetException {
    Map<String, String> queryParams = new HashMap<>();
    if (circle != null) {
      queryParams.put("circle", StringUtils.join(circle, ","));
    }
    queryParams.put("user", getUserId());
    List<InvitationModel> resultModelList = new ArrayList<>();
    JSONObject json = api.get("invitation/", queryParams);
    try {
      JSONArray jsonModelList = json.optJSONArray("models");
      if (jsonModelList != null) {
        for (int i = 0; i < jsonModelList.length(); i++) {
          JSONObject jsonModel = jsonModelList.getJSONObject(i);
          InvitationModel invitationModel = new InvitationModel();
          invitationModel.decode(jsonModel);
          resultModelList.add(invitationModel);
        }
      }
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
    return resultModelList;
  }

  public List<CircleModel> queryCircles(String[] circle) throws FamilonetException {
    List<CircleModel> resultModelList;
    // Null or empty input returns an immutable empty list without any request; otherwise the
    // result is a mutable ArrayList.
    if (circle == null || circle.length == 0) {
      resultModelList = Collections.emptyList();
    } else {
      Map<String, String> queryParams = new HashMap<>();
      queryParams.put("circle", StringUtils.join(circle, ","));
      JSONObject json = api.get("circle/", queryParams);
      resultModelList = new ArrayList<>();
      try {
        JSONArray jsonModelList = json.optJSONArray("models");
        if (jsonModelList != null) {
          for (int i = 0; i < jsonModelList.length(); i++) {
            JSONObject jsonModel = jsonModelList.getJSONObject(i);
            CircleModel circleModel = new CircleModel();
            circleModel.decode(jsonModel);

            String circleImageId = circleModel.getImg();
            // Each circle with an image id also triggers a full-screen load and save of that image
            // through ImageUtil while the reply is decoded.
            if (!TextUtils.isEmpty(circleImageId)) {
              ImageUtil.getInstance(context).loadWithId(circleImageId).fullScreen().save();
            }

            resultModelList.add(circleModel);
          }
        }
      } catch (JSONException e) {
        throw new FamilonetException(e);
      }
    }
    return resultModelList;
  }

  /**
   * Collects every event from start_index onward into one result by following the server's
   * pagination; deprecatedState ends up true if any page flags it.
   */
  public QueryEventsResult queryEvents(String circleId, int start_index) throws FamilonetException {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("circle", circleId);
    queryParams.put("count", Integer.toString(EVENT_PAGE_COUNT));
    QueryEventsResult queryEventsResult = new QueryEventsResult(new ArrayList<EventModel>(), false);
    processQueryEvents(queryEventsResult, queryParams, start_index);
    return queryEventsResult;
  }

  /**
   * start_index overwrites its entry in the shared queryParams map on each recursion, so circle
   * and count reach every page. Another page is fetched only when page_count is non-zero and
   * equals the server's count.
   */
  private void processQueryEvents(QueryEventsResult queryEventsResult, Map<String, String> queryParams, int start_index) throws FamilonetException {
    queryParams.put("start_index", String.valueOf(start_index));
    JSONObject json = api.get("event/", queryParams);
    try {
      JSONArray jsonModelList = json.optJSONArray("models");
      if (jsonModelList != null) {
        for (int i = 0; i < jsonModelList.length(); i++) {
          JSONObject jsonModel = jsonModelList.getJSONObject(i);
          EventModel eventModel = new EventModel();
          eventModel.decode(jsonModel);
          queryEventsResult.events.add(eventModel);
        }
      }
      // page_count and count must be present in every reply; a missing key becomes
      // FamilonetException and the events gathered so far are lost with the result object.
      int page_count = json.getInt("page_count");
      int count = json.getInt("count");
      boolean deprecatedState = json.has("deprecated_state") && json.getBoolean("deprecated_state");
      if (deprecatedState) {
        queryEventsResult.deprecatedState = true;
      }
      int recommended_index = json.has("recommended_index") ? json.getInt("recommended_index") : -1;
      if (page_count != 0 && count == page_count) {
        int last_index = json.getInt("last_index");
        // Next start is the server's recommended_index unless it is absent (-1) or does not move
        // past last_index, in which case last_index + 1 is used. Example: last_index 199 with
        // recommended_index 150 gives 200, with 250 the next request starts at 250, and with none
        // it starts at 200.
        if (recommended_index >= 0 && last_index >= recommended_index) {
          recommended_index = last_index + 1;
        }
        if (recommended_index == -1) {
          recommended_index = last_index + 1;
        }
        processQueryEvents(queryEventsResult, queryParams, recommended_index);
      }
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  /**
   * Posts through the image host and decodes the reply back into the caller's own ImageModel, then
   * tracks Image shared with its circle id.
   */
  @Deprecated
  public void createImage(ImageModel imageModel) throws FamilonetException {
    JSONObject json = image.post("image/", imageModel);
    try {
      JSONObject jsonModel = json.getJSONObject("model");
      imageModel.decode(jsonModel);
      zalmevexTracker.trackEventWithGroups("Image shared", new String[]{imageModel.getCircleId()});
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  /**
   * ids_only=false requests full image objects; the circle and _id filters are comma-joined and
   * left out when null. Paging starts at page 0 with offset 0.
   */
  public List<ImageModel> queryImages(String[] circleId, String[] imageId) throws FamilonetException {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("ids_only", "false");
    if (circleId != null) queryParams.put("circle", StringUtils.join(circleId, ","));
    if (imageId != null) queryParams.put("_id", StringUtils.join(imageId, ","));
    List<ImageModel> imageModelList = new ArrayList<>();
    processQueryImages(imageModelList, queryParams, 0, 0);
    return imageModelList;
  }

  private void processQueryImages(List<ImageModel> imageModelList, Map<String, String> queryParams, int page, int offsetValue) throws FamilonetException {
    queryParams.put("page", String.valueOf(page));
    queryParams.put("count", Integer.toString(IMAGE_PAGE_COUNT));
    JSONObject json = image.get("image/", queryParams);
    try {
      JSONArray jsonModelList = json.optJSONArray("models");
      if (jsonModelList != null) {
        for (int i = 0; i < jsonModelList.length(); i++) {
          JSONObject jsonModel = jsonModelList.getJSONObject(i);
          ImageModel imageModel = new ImageModel();
          imageModel.decode(jsonModel);
          imageModelList.add(imageModel);
        }
      }
      int page_count = json.getInt("page_count");
      int total_count = json.getInt("total_count");
      int currentPage = json.getInt("page");
      // Continues while the reported total exceeds the running offset plus this page and the cap
      // is not reached. Example: total_count 450 with 200-item pages fetches pages 0, 1 and 2 at
      // offsets 0, 200 and 400, then stops because 400 + 50 is not below 450. The next page number
      // comes from the server's page field, not the local counter.
      if (total_count > offsetValue + page_count
        && offsetValue + page_count < IMAGE_QUERY_LIMIT) {
        processQueryImages(imageModelList, queryParams, currentPage + 1, offsetValue + page_count);
      }
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  public List<String> queryImageIds(String[] circleId) throws FamilonetException {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("ids_only", "true");
    if (circleId != null) queryParams.put("circle", StringUtils.join(circleId, ","));
    List<String> imageIdsList = new ArrayList<>();
    processQueryImageIds(imageIdsList, queryParams, 0, 0);
    return imageIdsList;
  }

  /**
   * Pages exactly like processQueryImages, but with ids_only=true each entry of models is read as
   * a plain string id.
   */
  private void processQueryImageIds(List<String> imageIdsList, Map<String, String> queryParams, int page, int offsetValue) throws FamilonetException {
    queryParams.put("page", String.valueOf(page));
    queryParams.put("count", Integer.toString(IMAGE_PAGE_COUNT));
    JSONObject json = image.get("image/", queryParams);
    try {
      JSONArray jsonModelList = json.optJSONArray("models");
      if (jsonModelList != null) {
        for (int i = 0; i < jsonModelList.length(); i++) {
          String imageId = jsonModelList.getString(i);
          imageIdsList.add(imageId);
        }
      }
      int page_count = json.getInt("page_count");
      int total_count = json.getInt("total_count");
      int currentPage = json.getInt("page");
      if (total_count > offsetValue + page_count
        && offsetValue + page_count < IMAGE_QUERY_LIMIT) {
        processQueryImageIds(imageIdsList, queryParams, currentPage + 1, offsetValue + page_count);
      }
    } catch (JSONException e) {
      throw new FamilonetException(e);
    }
  }

  /**
   * Message sent is tracked with the message's circles only if the post returns without throwing.
   */
  public void createMessage(MessageModel messageModel) throws FamilonetException {
    api.post("message/", messageModel);
    zalmevexTracker.trackEventWithGroups("Message sent", messageModel.getCircles());
  }

  public void createCheckin(LocationModel locationModel) throws FamilonetException {
    createLocationModel(locationModel, "checkin/");
    AnalyticsTracker tracker = zalmevexTracker;
    try {
      JSONObject properties = new JSONObject();
      // Delivery delay is whole seconds between the measured time and now, so a fix measured 2500
      // ms ago gives 2.
      long delay = (System.currentTimeMillis() - locationModel.getMeasured().getTime()) / 1000L;
      properties.put("Delivery delay", delay);
      tracker.trackEventWithPropertiesAndGroups("Checked in", properties, locationModel.getCircles());
    } catch (JSONException e) {
      // A JSON error while building the properties is only logged; the check-in has already been
      // posted by then.
      Timber.w(e, e.getMessage());
    }

  }

  /**
   * Same as createCheckin but posts to alert/ and tracks Alert triggered.
   */
  public void createAlert(LocationModel locationModel) throws FamilonetException {
    createLocationModel(locationModel, "alert/");
    AnalyticsTracker tracker = zalmevexTracker;
    try {
      JSONObject properties = new JSONObject();
      long delay = (System.currentTimeMillis() - locationModel.getMeasured().getTime()) / 1000L;
      properties.put("Delivery delay", delay);
      tracker.trackEventWithPropertiesAndGroups("Alert triggered", properties, locationModel.getCircles());
    } catch (JSONException e) {
      Timber.w(e, e.getMessage());
    }
  }

  public void createZoneaction(ZoneactionModel zoneactionModel) throws FamilonetException {
    createLocationModel(zoneactionModel, "zoneaction/");
    AnalyticsTracker tracker = zalmevexTracker;
    try {
      JSONObject properties = new JSONObject();
      long delay = (System.currentTimeMillis() - zoneactionModel.getMeasured().getTime()) / 1000L;
      properties.put("Delivery delay", delay);
      // The direction enum name is lower-cased with an English locale, so the value does not
      // depend on the device language; tags are added as a JSON array only when present.
      String directionName = zoneactionModel.getDir().name().toLowerCase(Locale.ENGLISH);
      properties.put("Direction", directionName);
      String[] tags = zoneactionModel.getTags();
      if (tags != null) {
        properties.put("Tags", new JSONArray(Arrays.asList(tags)));
      }
      tracker.trackEventWithPropertiesAndGroups("Place entered or left", properties, zoneactionModel.getCircles());
    } catch (JSONException e) {
      Timber.w(e, e.getMessage());
    }
  }

  /**
   * Shared post for the checkin, alert and zoneaction endpoints; the server's reply is discarded.
   */
  private void createLocationModel(LocationModel locationModel, String endpoint) throws FamilonetException {
    api.post(endpoint, locationModel);
  }

  /**
   * The tag array is sent comma-joined as the circles parameter; null fetches without that filter.
   */
  public List<ZoneModel> queryZones(String[] tag) throws FamilonetException {
    Map<String, String> queryParams = new HashMap<>();
    if (tag != null) queryParams.put("circles", StringUtils.join(tag, ","));
    List<ZoneModel> modelList = new ArrayList<>();
    processQueryModels(modelList, queryParams, 0, 0, ZoneModel.class, "zone/");
    return modelList;
  }

  /**
   * Generic pager that creates each model through clazz.newInstance, so T needs an accessible
   * no-argument constructor, or InstantiationException or IllegalAccessException surface as
   * FamilonetException. It advances by its own page counter rather than a page field from the
   * reply.
   */
  private <T extends BaseModel> void processQueryModels(List<T> modelList, Map<String, String> queryParams, int page, int offsetValue,
                                                        Class<T> clazz, String endpoint) throws FamilonetException {
    queryParams.put("page", String.valueOf(page));
    queryParams.put("count", Integer.toString(ZONE_PAGE_COUNT));
    JSONObject json = api.get(endpoint, queryParams);
    try {
      JSONArray jsonModelList = json.optJSONArray("models");
      if (jsonModelList != null) {
        for (int i = 0; i < jsonModelList.length(); i++) {
          JSONObject jsonModel = jsonModelList.getJSONObject(i);
          T zoneModel = clazz.newInstance();
          zoneModel.decode(jsonModel);
          modelList.add(zoneModel);
        }
      }
      int page_count = json.getInt("page_count");
      int total_count = json.getInt("total_count");
      if (total_count > offsetValue + page_count) {
        processQueryModels(modelList, queryParams, page + 1, offsetValue + page_count, clazz, endpoint);
      }
    } catch (JSONException | InstantiationException | IllegalAccessException e) {
      throw new FamilonetException(e);
    }
  }

  @Deprecated
  public Context getContext() {
    return context;
  }

  /**
   * Derives the expiry from the token through AccountUtils; updateFile is true after authenticate
   * and false when the constructor restores the saved token.
   */
  private void setAndSaveAuthToken(String auth_token, boolean updateFile) {
    this.auth_token = auth_token;
    this.sessionExpiryDate = AccountUtils.parseTokenExpiry(auth_token);
    if (updateFile) {
      FamilonetPreferences.setAuthToken(context, auth_token);
    }
  }

  /**
   * Accumulator passed through every page of processQueryEvents, which only ever sets
   * deprecatedState to true and never back to false.
   */
  public static class QueryEventsResult {
    public boolean deprecatedState;
    public List<EventModel> events;

    public QueryEventsResult(List<EventModel> events, boolean deprecatedState) {
      this.events = events;
      this.deprecatedState = deprecatedState;
    }
  }
}

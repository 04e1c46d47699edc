/*
 * Declares the application's dependency graph, in which each inject method fills the injectable
 * fields of an object that was already constructed elsewhere, such as an activity, fragment,
 * service, task or HTTP client. Two methods open child graphs that each take a module argument,
 * and five accessors hand out single graph objects directly. Instances bound in the Singleton
 * scope are shared only among callers that use the same component instance.
 */
package net.zalmevex.android.di;

import javax.inject.Singleton;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.activities.LoggingSettingsActivity;
import net.zalmevex.android.activities.NewCircleActivity;
import net.zalmevex.android.api.FamilonetHttpClient;
import net.zalmevex.android.data.TimeSource;
import net.zalmevex.android.debugdrawer.DebugDrawerController;
import net.zalmevex.android.fence.TrackingSync;
import net.zalmevex.android.fragments.LocationCheckInFragment;
import net.zalmevex.android.fragments.MemberFragment;
import net.zalmevex.android.fragments.ProfileFragment;
import net.zalmevex.android.fragments.MemberProfileFragment;
import net.zalmevex.android.fragments.FamilyMapFragment;
import net.zalmevex.android.geo.GeocodeTask;
import net.zalmevex.android.geo.LocationUtils;
import net.zalmevex.android.group.detail.GroupDetailsActivity;
import net.zalmevex.android.intro.SetupProfileFragment;
import net.zalmevex.android.location.AddressResolver;
import net.zalmevex.android.logging.FileLogTree;
import net.zalmevex.android.myspin.GroupsFragment;
import net.zalmevex.android.myspin.MembersFragment;
import net.zalmevex.android.navdrawer.ProfileDrawer;
import net.zalmevex.android.notificationcenter.NotificationcenterFragment;
import net.zalmevex.android.places.FenceEditFragment;
import net.zalmevex.android.places.FenceMembersFragment;
import net.zalmevex.android.places.FencesFragment;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.UploadTrackingsService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.d.a.LeakWatcher;
import net.zalmevex.android.verification.EnterPhoneNumberFragment;
import net.zalmevex.android.verification.VerificationFragment;

@Singleton
public interface AppComponent {
    void inject(FamilonetApplication familonetApplication);

    void inject(GroupActivity groupActivity);

    void inject(GroupPickerActivity groupPickerActivity);

    void inject(LoggingSettingsActivity loggingSettingsActivity);

    void inject(NewCircleActivity newCircleActivity);

    /**
     * FamilonetHttpClient is injected rather than created by the graph, so it is constructed
     * outside and its fields are filled only after this call.
     */
    void inject(FamilonetHttpClient familonetHttpClient);

    void inject(DebugDrawerController debugDrawerController);

    void inject(ProfileDrawer profileDrawer);

    void inject(MemberFragment memberFragment);

    /**
     * Injection follows the declared parameter type: a subclass passed here gets only the fields
     * declared in LocationCheckInFragment and its supertypes.
     */
    void inject(LocationCheckInFragment locationCheckInFragment);

    void inject(ProfileFragment profileFragment);

    void inject(MemberProfileFragment memberProfileFragment);

    void inject(FamilyMapFragment familyMapFragment);

    void inject(GeocodeTask geocodeTask);

    /**
     * Nested classes such as LocationUtils.AddressTask are injected the same way: the object must
     * already exist, and its injectable fields stay unset until this call.
     */
    void inject(LocationUtils.AddressTask addressTask);

    void inject(SetupProfileFragment setupProfileFragment);

    void inject(GroupsFragment groupsFragment);

    void inject(MembersFragment membersFragment);

    void inject(NotificationcenterFragment notificationcenterFragment);

    void inject(FenceEditFragment fenceEditFragment);

    void inject(FenceMembersFragment fenceMembersFragment);

    void inject(FencesFragment fencesFragment);

    void inject(RefreshAccountService.AccountLoader accountLoader);

    void inject(UploadTrackingsService uploadTrackingsService);

    void inject(AnalyticsTracker analyticsTracker);

    void inject(EnterPhoneNumberFragment enterPhoneNumberFragment);

    void inject(VerificationFragment verificationFragment);

    /**
     * Returns a child graph that combines the given module's bindings with everything this graph
     * provides, and each call builds a new child, so state held in one child is not shared with
     * another.
     */
    GroupDetailsActivity.GroupDetailsSubcomponent createGroupDetailsSubcomponent(GroupDetailsActivity.GroupDetailsModule module);

    /**
     * Uses the same child-graph pattern under the name plus, so a WebSocketService gets its own
     * ServiceComponent built around the module it supplies.
     */
    WebSocketService.ServiceComponent plus(WebSocketService.ServiceModule serviceModule);

    /**
     * These accessors give graph instances to code that cannot use injection.
     */
    TimeSource getClock();

    TrackingSync getTrackingSync();

    LeakWatcher getLeakWatcher();

    FileLogTree getFileLogTree();

    /**
     * Unlike the other accessors this one has no get prefix, because the graph matches accessors
     * by return type and the method name does not matter.
     */
    AddressResolver addressLookup();
}

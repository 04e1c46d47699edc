/*
 * Builds and holds the application's dependency graph. initialize() turns the module instances in
 * a Builder into a chain of providers, each made from providers assigned before it, and the
 * getters and inject() methods only read from that chain. Most providers are wrapped in
 * DoubleCheck, which builds the instance on the first get() and returns the cached one afterwards,
 * so nothing is constructed until something asks for it. The two inner subcomponents borrow the
 * parent's scoped providers and add their own from a module passed to plus() or
 * createGroupDetailsSubcomponent().
 */
package net.zalmevex.android.di;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.moshi.Moshi;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalmevex.android.ApplicationMembersInjector;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.GroupActivityInjector;
import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.activities.GroupPickerActivityInjector;
import net.zalmevex.android.activities.LoggingSettingsActivity;
import net.zalmevex.android.activities.LoggingSettingsActivityInjector;
import net.zalmevex.android.activities.NewCircleActivity;
import net.zalmevex.android.activities.NewCircleActivityInjector;
import net.zalmevex.android.api.FamilonetHttpClient;
import net.zalmevex.android.api.FamilonetHttpClient_MembersInjector;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.data.NetworkStatus;
import net.zalmevex.android.data.TimeSource;
import net.zalmevex.android.location.AddressResolver;
import net.zalmevex.android.location.LocationSource;
import net.zalmevex.android.location.LocationUpdateSource;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.logging.FileLogTree;
import net.zalmevex.android.d.a.BuildInfo;
import net.zalmevex.android.d.a.LeakWatcher;
import net.zalmevex.android.d.a.Services;
import net.zalmevex.android.debug.modules.EmptyDebugModule;
import net.zalmevex.android.debug.modules.LoggerDebugModule;
import net.zalmevex.android.fence.AuthenticationService;
import net.zalmevex.android.fence.CircleRepositoryFactory;
import net.zalmevex.android.fence.CircleRepository;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.FenceInteractor;
import net.zalmevex.android.fence.FenceInteractorFactory;
import net.zalmevex.android.fence.InvitationRepository;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.fence.LocationPinger;
import net.zalmevex.android.fence.RequestExecutor;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.fence.StatusSyncService;
import net.zalmevex.android.fence.StatusSyncServiceFactory;
import net.zalmevex.android.fence.LocationPingerFactory;
import net.zalmevex.android.fence.TrackingSync;
import net.zalmevex.android.fence.InvitationRepositoryFactory;
import net.zalmevex.android.fence.UserService;
import net.zalmevex.android.fence.UserServiceFactory;
import net.zalmevex.android.fence.VerificationRepository;
import net.zalmevex.android.fence.VerificationRepositoryFactory;
import net.zalmevex.android.fence.ZoneRepository;
import net.zalmevex.android.fence.ZoneRepositoryImpl;
import net.zalmevex.android.fence.ZoneRepositoryFactory;
import net.zalmevex.android.fence.ZoneSubscriptionUpdater;
import net.zalmevex.android.fragments.CheckInFragmentMembersInjector;
import net.zalmevex.android.fragments.FamilyMapFragment;
import net.zalmevex.android.fragments.FragmentMembersInjector;
import net.zalmevex.android.fragments.LocationCheckInFragment;
import net.zalmevex.android.fragments.MemberFragment;
import net.zalmevex.android.fragments.MemberFragment_MembersInjector;
import net.zalmevex.android.fragments.ProfileFragment;
import net.zalmevex.android.fragments.MemberProfileFragment;
import net.zalmevex.android.fragments.ProfileFragmentMembersInjector;
import net.zalmevex.android.fragments.MemberProfileFragmentMembersInjector;
import net.zalmevex.android.geo.AddressTaskMembersInjector;
import net.zalmevex.android.geo.GeocodeTask;
import net.zalmevex.android.geo.GeocodeTaskMembersInjector;
import net.zalmevex.android.geo.LocationUtils;
import net.zalmevex.android.group.detail.AlbumActionFactory;
import net.zalmevex.android.group.detail.GroupDetailsActivity;
import net.zalmevex.android.group.detail.GroupDetailsActivityMembersInjector;
import net.zalmevex.android.group.detail.GroupDetailsAdapter;
import net.zalmevex.android.group.detail.GroupDetailsAdapterInvites;
import net.zalmevex.android.group.detail.GroupDetailsAdapterMembers;
import net.zalmevex.android.group.detail.GroupDetailsPresenterFactory;
import net.zalmevex.android.group.detail.GroupIdProviderFactory;
import net.zalmevex.android.group.detail.ImageGridAdapter;
import net.zalmevex.android.group.detail.ImageSliderFactory;
import net.zalmevex.android.group.detail.InvitesAdapterFactory;
import net.zalmevex.android.group.detail.LeaveGroupFactory;
import net.zalmevex.android.group.detail.MembersAdapterFactory;
import net.zalmevex.android.group.detail.NewCircleActionFactory;
import net.zalmevex.android.group.detail.NotificationHistoryFactory;
import net.zalmevex.android.intro.ProfileFragmentInjector;
import net.zalmevex.android.intro.SetupProfileFragment;
import net.zalmevex.android.myspin.GroupsFragment;
import net.zalmevex.android.myspin.GroupsFragmentMembersInjector;
import net.zalmevex.android.myspin.MembersFragment;
import net.zalmevex.android.myspin.MembersFragmentMembersInjector;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.network.RetroApiInterfaceStatus;
import net.zalmevex.android.notificationcenter.NotificationcenterFragment;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.places.FenceEditFragment;
import net.zalmevex.android.places.FenceMembersFragment;
import net.zalmevex.android.places.FenceMembersFragmentInjector;
import net.zalmevex.android.places.FencesFragment;
import net.zalmevex.android.places.FencesFragmentMembersInjector;
import net.zalmevex.android.places.FencesPresenterInjector;
import net.zalmevex.android.service.RefreshAccountMembersInjector;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.UploadTrackingsMembersInjector;
import net.zalmevex.android.service.UploadTrackingsService;
import net.zalmevex.android.service.websocket.IWebSocket;
import net.zalmevex.android.service.websocket.WebSocketProviderFactory;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.service.websocket.WebSocketServiceMembersInjector;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.tracking.AnalyticsTrackerInjector;
import net.zalmevex.android.tracking.CompositeTracker;
import net.zalmevex.android.tracking.CompositeTrackerFactory;
import net.zalmevex.android.tracking.TrackingBackend;
import net.zalmevex.android.tracking.adjust.AdjustLifecycleCallbacksFactory;
import net.zalmevex.android.tracking.adjust.AdjustTracker;
import net.zalmevex.android.tracking.adjust.AdjustTrackerImpl;
import net.zalmevex.android.tracking.adjust.AdjustTrackerImpl_Factory;
import net.zalmevex.android.tracking.localytics.LocalyticsLifecycleCallbacks;
import net.zalmevex.android.tracking.localytics.LocalyticsLifecycleCallbacks_Factory;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;
import net.zalmevex.android.tracking.localytics.LocalyticsTrackerImpl;
import net.zalmevex.android.tracking.localytics.LocalyticsTrackerImpl_Factory;
import net.zalmevex.android.tracking.mixpanel.MixpanelTracker;
import net.zalmevex.android.tracking.mixpanel.MixpanelTrackerImpl;
import net.zalmevex.android.tracking.mixpanel.MixpanelTrackerImpl_Factory;
import net.zalmevex.android.debugdrawer.DebugDrawerController;
import net.zalmevex.android.debugdrawer.DebugDrawerController_MembersInjector;
import net.zalmevex.android.navdrawer.ProfileDrawer;
import net.zalmevex.android.navdrawer.ProfileDrawer_MembersInjector;
import net.zalmevex.android.c.c.FacebookInviteAction;
import net.zalmevex.android.c.b.RecommendationShare;
import net.zalmevex.android.c.d.SupportLauncher;
import net.zalmevex.android.verification.EnterPhoneNumberFragment;
import net.zalmevex.android.verification.EnterPhoneNumberFragmentMembersInjector;
import net.zalmevex.android.verification.VerificationFragment;
import net.zalmevex.android.verification.VerificationFragmentMembersInjector;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import rx.Scheduler;

/**
 * Several unscoped providers assigned straight from a create() call, such as
 * mixpanelTrackerImplProvider, fenceInteractorFactory and locationPingerProvider, are read only
 * once, to build the DoubleCheck provider over them. Every consumer in this class receives that
 * scoped wrapper, so each of those types has one instance per component.
 */
public final class DaggerAppComponent implements AppComponent {
    private Provider<DataStore> dataStoreProvider;
    private Provider<AppConfig> appConfigProvider;
    private Provider<HttpLoggingInterceptor> httpLoggingProvider;
    private Provider<FamilonetApplication> applicationProvider;
    private Provider<TimeSource> timeSourceProvider;
    private Provider<ErrorReporter> errorReporterProvider;
    /**
     * Both interceptor providers share the type Provider<Interceptor>, so they are told apart only
     * by which field is passed to NetworkClientFactory and in which position.
     */
    private Provider<Interceptor> requestHeaderInterceptorProvider;
    private Provider<ObjectMapper> objectMapperProvider;
    private Provider<Interceptor> responseInterceptorProvider;
    /**
     * okHttpClientProvider and clientProvider are two separate clients of the same type; see where
     * each is built in initialize() before passing either one to a new consumer.
     */
    private Provider<OkHttpClient> okHttpClientProvider;
    private MembersInjector<FamilonetHttpClient> httpClientInjector;
    private Provider<OkHttpClient> clientProvider;
    private MembersInjector<GeocodeTask> geocodeTaskInjector;
    private Provider<MixpanelTrackerImpl> mixpanelTrackerImplProvider;
    private Provider<MixpanelTracker> mixpanelTrackerProvider;
    private Provider<LocalyticsLifecycleCallbacks> localyticsLifecycleProvider;
    private Provider<LocalyticsTrackerImpl> localyticsTrackerImplProvider;
    private Provider<LocalyticsTracker> localyticsTrackerProvider;
    private Provider<AdjustTrackerImpl> adjustTrackerImplProvider;
    private Provider<AdjustTracker> adjustTrackerProvider;
    private Provider<CompositeTracker> compositeTrackerProvider;
    private Provider<TrackingBackend> trackingBackendProvider;
    private Provider<NetworkStatus> networkStatusProvider;
    private MembersInjector<AnalyticsTracker> trackingServiceInjector;
    private MembersInjector<LocationUtils.AddressTask> addressTaskInjector;
    private Provider<Retrofit.Builder> retrofitBuilderProvider;
    private Provider<RetroApiInterface> retrofitApiProvider;
    private Provider<AnalyticsTracker> analyticsTrackerProvider;
    private Provider<FenceInteractor> fenceInteractorFactory;
    private Provider<ZoneSubscriptionUpdater> zoneSubscriptionUpdaterProvider;
    private Provider<CircleDataSource> circleDataSourceProvider;
    private MembersInjector<FenceMembersFragment> fenceMembersFragmentInjector;
    private MembersInjector<GroupsFragment> groupsFragmentInjector;
    private Provider<BuildInfo> buildInfoProvider;
    private MembersInjector<LoggingSettingsActivity> loggingSettingsActivityInjector;
    private Provider<ZoneRepositoryImpl> zoneRepositoryImplProvider;
    private Provider<ZoneRepository> zoneRepositoryProvider;
    private MembersInjector<FencesFragment> fencesFragmentInjector;
    private Provider<Scheduler> ioSchedulerProvider;
    private Provider<Scheduler> mainSchedulerProvider;
    private Provider<LocationPinger> locationPingerProvider;
    private Provider<RequestExecutor> requestExecutorProvider;
    private MembersInjector<FamilyMapFragment> familyMapFragmentInjector;
    private MembersInjector<MemberProfileFragment> memberProfileFragmentInjector;
    private Provider<UserService> userServiceFactory;
    private Provider<SettingsRepository> settingsRepositoryProvider;
    private MembersInjector<SetupProfileFragment> setupProfileFragmentInjector;
    private Provider<EmptyDebugModule> emptyDebugModuleProvider;
    private Provider<LoggerDebugModule> loggerDebugModuleProvider;
    private MembersInjector<DebugDrawerController> debugDrawerControllerInjector;
    private Provider<InvitationRepository> invitationRepositoryFactory;
    private Provider<InvitationService> invitationServiceProvider;
    private Provider<CircleRepository> circleRepositoryFactory;
    private Provider<CircleService> circleRepositoryProvider;
    private MembersInjector<NewCircleActivity> newCircleActivityInjector;
    private MembersInjector<MemberFragment> memberFragmentInjector;
    private Provider<LocationSource> locationSourceProvider;
    private MembersInjector<GroupActivity> groupActivityInjector;
    private MembersInjector<FenceEditFragment> fenceEditFragmentInjector;
    private Provider<VerificationRepository> verificationRepositoryFactory;
    private Provider<AuthenticationService> authenticationServiceProvider;
    private MembersInjector<EnterPhoneNumberFragment> enterPhoneNumberFragmentInjector;
    private MembersInjector<VerificationFragment> verificationFragmentInjector;
    private Provider<RetroApiInterfaceStatus> retroApiInterfaceStatusProvider;
    private Provider<StatusSyncService> statusSyncServiceFactory;
    private Provider<TrackingSync> trackingSyncProvider;
    private MembersInjector<RefreshAccountService.AccountLoader> accountLoaderInjector;
    private Provider<RecommendationShare> recommendationShareProvider;
    private Provider<FacebookInviteAction> facebookInviteActionProvider;
    private MembersInjector<GroupPickerActivity> groupPickerActivityInjector;
    private Provider<LeakWatcher> leakWatcherProvider;
    private Provider<FileLogTree> fileLogTreeProvider;
    private Provider<AddressResolver> addressResolverProvider;
    private MembersInjector<ProfileFragment> profileFragmentInjector;
    private Provider<SupportLauncher> supportLauncherProvider;
    private MembersInjector<ProfileDrawer> profileDrawerInjector;
    private Provider<Services> servicesProvider;
    private MembersInjector<FamilonetApplication> applicationInjector;
    private MembersInjector<UploadTrackingsService> uploadTrackingsInjector;
    private MembersInjector<MembersFragment> membersFragmentInjector;
    private MembersInjector<NotificationcenterFragment> notificationcenterFragmentInjector;
    private MembersInjector<LocationCheckInFragment> locationCheckInFragmentInjector;
    private Provider<LocationUpdateSource> locationUpdateSourceProvider;
    private Provider<Moshi> moshiProvider;

    // Public entry point used by callers that build the component from a Builder.
    public DaggerAppComponent(Builder builder, byte unused) {
        // The byte parameter only gives this constructor a signature distinct from the private
        // DaggerAppComponent(Builder), and its value is ignored; all setup runs in the private
        // constructor.
        this(builder);
    }

    private DaggerAppComponent(Builder builder) {
        // The assert only runs with assertions enabled; without them a null builder fails with a
        // NullPointerException at the first builder field that initialize() reads.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Returns a Builder whose module fields are all null; the caller sets them and then hands the
     * Builder to the public constructor.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assigns every field in dependency order. Each create() call captures the provider fields as
     * they stand at that moment, so a provider used before its own assignment would be passed in
     * as null; moving a line above the line that assigns one of its arguments breaks the graph.
     * The unchecked warning comes from the raw (Provider) casts below, which store a Provider of
     * an implementation type as a Provider of its interface, an assignment Java generics reject
     * directly.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        // DataStore comes first because AppConfig is built from it, and AppConfig feeds the
        // logging interceptor next; all three are scoped, so the first appConfigProvider.get()
        // also creates and caches the DataStore.
        this.dataStoreProvider = DoubleCheck.provider(ProvideDataStoreFactory.create(builder.applicationModule));

        this.appConfigProvider = DoubleCheck.provider(DataStoreSettingsFactory.create(builder.appModule, dataStoreProvider));

        // This one logging interceptor is given to both OkHttp client providers below, so they
        // share the same instance.
        this.httpLoggingProvider = DoubleCheck.provider(LoggingInterceptorFactory.create(builder.responseChecker, appConfigProvider));

        // The application comes from the same ApplicationModule as the DataStore and is assigned
        // before the error reporter, the first provider here that needs it.
        this.applicationProvider = DoubleCheck.provider(ProvideApplicationFactory.create(builder.applicationModule));

        // This single TimeSource is what getClock() returns. The request header interceptor
        // and FileLogTree receive the same instance.
        this.timeSourceProvider = DoubleCheck.provider(TimeSourceFactory.create(builder.appModule));

        // A single ErrorReporter is shared by the request header interceptor, UserService,
        // FileLogTree and the application injector.
        this.errorReporterProvider = DoubleCheck.provider(ErrorReporterFactory.create(builder.appModule3, applicationProvider));

        // The header interceptor is built from the application, the DataStore, the shared
        // TimeSource and the ErrorReporter.
        this.requestHeaderInterceptorProvider = DoubleCheck.provider(RequestHeaderInterceptorFactory.create(builder.responseChecker, applicationProvider, dataStoreProvider, timeSourceProvider, errorReporterProvider));

        // A single ObjectMapper is shared by the response interceptor, the Retrofit builder and
        // StatusSyncService.
        this.objectMapperProvider = DoubleCheck.provider(ObjectMapperFactory.create(builder.networkModule));

        this.responseInterceptorProvider = DoubleCheck.provider(ResponseInterceptorFactory.create(builder.responseChecker, applicationProvider, objectMapperProvider));

        // This client is built with the logging, request header and response interceptors plus
        // AppConfig; FamilonetHttpClient and the Retrofit builder receive it.
        this.okHttpClientProvider = DoubleCheck.provider(NetworkClientFactory.create(builder.responseChecker, httpLoggingProvider, requestHeaderInterceptorProvider, responseInterceptorProvider, appConfigProvider));

        this.httpClientInjector = FamilonetHttpClient_MembersInjector.create(okHttpClientProvider);

        // A second client built only from the logging interceptor and AppConfig, without the
        // header and response interceptors; GeocodeTask, AddressTask and LocalyticsTrackerImpl
        // receive this one instead.
        this.clientProvider = DoubleCheck.provider(ClientFactory.create(builder.responseChecker, httpLoggingProvider, appConfigProvider));

        this.geocodeTaskInjector = GeocodeTaskMembersInjector.create(clientProvider);

        // Unscoped; only the DoubleCheck wrapper on the next line is handed on, so the whole graph
        // sees one MixpanelTracker.
        this.mixpanelTrackerImplProvider = MixpanelTrackerImpl_Factory.create(applicationProvider);

        this.mixpanelTrackerProvider = (Provider) DoubleCheck.provider(mixpanelTrackerImplProvider);

        // The no-op members injector adds nothing after construction. This provider is unscoped
        // and is read only by LocalyticsTrackerImpl_Factory.
        this.localyticsLifecycleProvider = LocalyticsLifecycleCallbacks_Factory.create(
                MembersInjectors.<LocalyticsLifecycleCallbacks>noOp(),
                applicationProvider, appConfigProvider);

        this.localyticsTrackerImplProvider = LocalyticsTrackerImpl_Factory.create(applicationProvider, clientProvider, localyticsLifecycleProvider);

        this.localyticsTrackerProvider = (Provider) DoubleCheck.provider(localyticsTrackerImplProvider);

        // AdjustLifecycleCallbacksFactory.create() takes no arguments, so those callbacks depend
        // on nothing else in this graph.
        this.adjustTrackerImplProvider = AdjustTrackerImpl_Factory.create(applicationProvider, AdjustLifecycleCallbacksFactory.create());

        this.adjustTrackerProvider = (Provider) DoubleCheck.provider(adjustTrackerImplProvider);

        // CompositeTracker is built from the three scoped tracker providers, so the Localytics
        // tracker it gets is the same one NewCircleActivity and GroupPickerActivity receive.
        this.compositeTrackerProvider = CompositeTrackerFactory.create(applicationProvider, mixpanelTrackerProvider, localyticsTrackerProvider, adjustTrackerProvider);

        // TrackingBackend is the scoped view of the CompositeTracker; its only consumer is the
        // AnalyticsTracker injector.
        this.trackingBackendProvider = (Provider) DoubleCheck.provider(compositeTrackerProvider);

        this.networkStatusProvider = DoubleCheck.provider(NetworkStatusFactory.create(builder.appModule, applicationProvider));

        // Used by inject(AnalyticsTracker) to fill a caller-built AnalyticsTracker with AppConfig,
        // DataStore, the TrackingBackend and NetworkStatus; it is separate from
        // analyticsTrackerProvider below, which gets its tracker from TrackerFactory.
        this.trackingServiceInjector = AnalyticsTrackerInjector.create(appConfigProvider, dataStoreProvider, trackingBackendProvider, networkStatusProvider);

        this.addressTaskInjector = AddressTaskMembersInjector.create(clientProvider);
        // One Retrofit.Builder, built from the fully intercepted client, the shared ObjectMapper
        // and AppConfig, is shared by ApiFactory and StatusApiFactory.
        this.retrofitBuilderProvider = DoubleCheck.provider(RetrofitBuilderFactory.create(builder.networkModule, okHttpClientProvider, objectMapperProvider, appConfigProvider));

        // RetroApiInterface is a common input of FenceInteractor, ZoneRepository, LocationPinger,
        // UserService, InvitationRepository, CircleRepository and VerificationRepository.
        this.retrofitApiProvider = DoubleCheck.provider(ApiFactory.create(builder.networkModule, applicationProvider, retrofitBuilderProvider));

        // This AnalyticsTracker feeds FenceInteractor, LocationPinger, InvitationRepository,
        // CircleRepository, RecommendationShare and FacebookInviteAction.
        this.analyticsTrackerProvider = DoubleCheck.provider(TrackerFactory.create(builder.appModule, applicationProvider));

        this.fenceInteractorFactory = FenceInteractorFactory.create(retrofitApiProvider, analyticsTrackerProvider, dataStoreProvider);

        // FenceInteractor is handed on only as this scoped ZoneSubscriptionUpdater, whose single
        // consumer is FenceMembersFragment.
        this.zoneSubscriptionUpdaterProvider = (Provider) DoubleCheck.provider(fenceInteractorFactory);

        // One CircleDataSource is shared by nine injectors: FenceMembers, Groups, FamilyMap,
        // SetupProfile, Member, Profile, Members, Notificationcenter and LocationCheckIn
        // fragments.
        this.circleDataSourceProvider = DoubleCheck.provider(CircleDataSourceFactory.create(builder.appModule, applicationProvider, dataStoreProvider));

        this.fenceMembersFragmentInjector = FenceMembersFragmentInjector.create(zoneSubscriptionUpdaterProvider, circleDataSourceProvider);

        this.groupsFragmentInjector = GroupsFragmentMembersInjector.create(circleDataSourceProvider);

        // LoggingSettingsActivity and LoggerDebugModule both read this one cached BuildInfoImpl.
        this.buildInfoProvider = DoubleCheck.provider(BuildInfoFactory.create(builder.appModule3, applicationProvider));

        loggingSettingsActivityInjector = LoggingSettingsActivityInjector.create(buildInfoProvider, appConfigProvider);
        this.zoneRepositoryImplProvider = ZoneRepositoryFactory.create(retrofitApiProvider);

        // ZoneRepository is scoped over the unscoped zoneRepositoryImplProvider.
        this.zoneRepositoryProvider = (Provider) DoubleCheck.provider(zoneRepositoryImplProvider);

        // FencesFragment and FenceEditFragment both receive the scoped ZoneRepository, through
        // FencesPresenterInjector and FencesFragmentMembersInjector; the injector names don't
        // match the fragments, so pair them by the field they are assigned to.
        this.fencesFragmentInjector = FencesPresenterInjector.create(zoneRepositoryProvider);

        // The io and main schedulers are scoped, so LocationPinger and VerificationRepository
        // receive the same two instances.
        this.ioSchedulerProvider = DoubleCheck.provider(IoSchedulerFactory.create(builder.schedulerModule));

        this.mainSchedulerProvider = DoubleCheck.provider(MainThreadSchedulerFactory.create(builder.schedulerModule));

        // Both scheduler arguments have the type Provider<Scheduler>, so the compiler cannot catch
        // a swap; only the argument position tells them apart.
        this.locationPingerProvider = LocationPingerFactory.create(retrofitApiProvider, analyticsTrackerProvider, ioSchedulerProvider, mainSchedulerProvider);

        // RequestExecutor is scoped over locationPingerProvider; the map and
        // MemberProfileFragment share it.
        this.requestExecutorProvider = (Provider) DoubleCheck.provider(locationPingerProvider);

        // This FragmentMembersInjector is the one imported from the fragments package; the
        // notificationcenter package has its own class of the same name, which is why that one is
        // written fully qualified further down.
        this.familyMapFragmentInjector = FragmentMembersInjector.create(circleDataSourceProvider, requestExecutorProvider);

        this.memberProfileFragmentInjector = MemberProfileFragmentMembersInjector.create(requestExecutorProvider);

        // UserService is built from RetroApiInterface, the application, DataStore, AppConfig and
        // ErrorReporter, and is handed on only as the scoped SettingsRepository, which reaches
        // seven injectors including the WebSocketService subcomponent.
        this.userServiceFactory = UserServiceFactory.create(retrofitApiProvider, applicationProvider, dataStoreProvider, appConfigProvider, errorReporterProvider);

        this.settingsRepositoryProvider = (Provider) DoubleCheck.provider(userServiceFactory);

        this.setupProfileFragmentInjector = ProfileFragmentInjector.create(circleDataSourceProvider, settingsRepositoryProvider);

        // Both debug modules are scoped, so DebugDrawerController objects injected at different
        // times share the same EmptyDebugModule and LoggerDebugModule.
        this.emptyDebugModuleProvider = DoubleCheck.provider(EmptyDebugModuleFactory.create(builder.appModule3));

        this.loggerDebugModuleProvider = DoubleCheck.provider(LoggerDebugModuleFactory.create(builder.appModule3, buildInfoProvider));

        this.debugDrawerControllerInjector = DebugDrawerController_MembersInjector.create(emptyDebugModuleProvider, loggerDebugModuleProvider);

        // InvitationRepository and CircleRepository take the same four providers; each is handed
        // on only through its own scoped interface provider.
        this.invitationRepositoryFactory = InvitationRepositoryFactory.create(retrofitApiProvider, applicationProvider, analyticsTrackerProvider, dataStoreProvider);

        this.invitationServiceProvider = (Provider) DoubleCheck.provider(invitationRepositoryFactory);

        this.circleRepositoryFactory = CircleRepositoryFactory.create(retrofitApiProvider, applicationProvider, analyticsTrackerProvider, dataStoreProvider);

        // CircleService is scoped here and also handed to the group details subcomponent, so
        // leaving a group there goes through this instance.
        this.circleRepositoryProvider = (Provider) DoubleCheck.provider(circleRepositoryFactory);

        // NewCircleActivity gets InvitationService, CircleService, the scoped Localytics tracker
        // and AppConfig.
        this.newCircleActivityInjector = NewCircleActivityInjector.create(invitationServiceProvider, circleRepositoryProvider, localyticsTrackerProvider, appConfigProvider);

        this.memberFragmentInjector = MemberFragment_MembersInjector.create(circleDataSourceProvider, invitationServiceProvider);

        // LocationSource comes from ActivityModule but is scoped for the whole component; it
        // reaches GroupActivity and the WebSocketService subcomponent.
        this.locationSourceProvider = DoubleCheck.provider(LocationSourceFactory.create(builder.activityModule));

        this.groupActivityInjector = GroupActivityInjector.create(invitationServiceProvider, locationSourceProvider, appConfigProvider);

        this.fenceEditFragmentInjector = FencesFragmentMembersInjector.create(zoneRepositoryProvider);

        // Schedulers go io first, then main, as in LocationPingerFactory.
        this.verificationRepositoryFactory = VerificationRepositoryFactory.create(retrofitApiProvider, applicationProvider, ioSchedulerProvider, mainSchedulerProvider);

        // One AuthenticationService is shared by EnterPhoneNumberFragment and
        // VerificationFragment.
        this.authenticationServiceProvider = (Provider) DoubleCheck.provider(verificationRepositoryFactory);

        this.enterPhoneNumberFragmentInjector = EnterPhoneNumberFragmentMembersInjector.create(authenticationServiceProvider, appConfigProvider);

        this.verificationFragmentInjector = VerificationFragmentMembersInjector.create(authenticationServiceProvider, settingsRepositoryProvider);

        // The status API starts from the same shared Retrofit.Builder as the main API but through
        // its own factory; StatusSyncService takes it together with the ObjectMapper.
        this.retroApiInterfaceStatusProvider = DoubleCheck.provider(StatusApiFactory.create(builder.networkModule, applicationProvider, retrofitBuilderProvider));

        statusSyncServiceFactory = StatusSyncServiceFactory.create(retroApiInterfaceStatusProvider, objectMapperProvider);

        // This TrackingSync is what getTrackingSync() returns, and it is also injected into
        // UploadTrackingsService and the account loader.
        this.trackingSyncProvider = (Provider) DoubleCheck.provider(statusSyncServiceFactory);

        // The account loader gets SettingsRepository, CircleService and the shared TrackingSync.
        this.accountLoaderInjector = RefreshAccountMembersInjector.create(settingsRepositoryProvider, circleRepositoryProvider, trackingSyncProvider);

        // RecommendationShare and FacebookInviteAction take the same four inputs;
        // GroupPickerActivity and ProfileDrawer both receive the cached instances.
        this.recommendationShareProvider = DoubleCheck.provider(RecommendationShareFactory.create(builder.appModule, applicationProvider, analyticsTrackerProvider, dataStoreProvider));

        this.facebookInviteActionProvider = DoubleCheck.provider(FacebookInviteActionFactory.create(builder.appModule, applicationProvider, analyticsTrackerProvider, dataStoreProvider));

        groupPickerActivityInjector = GroupPickerActivityInjector.create(settingsRepositoryProvider, invitationServiceProvider, circleRepositoryProvider, recommendationShareProvider, facebookInviteActionProvider, localyticsTrackerProvider);

        // One LeakWatcher is returned by getLeakWatcher() and injected into the application.
        this.leakWatcherProvider = DoubleCheck.provider(LeakWatcherFactory.create(builder.appModule, applicationProvider));

        // FileLogTree is built from the application, the shared TimeSource, AppConfig and
        // ErrorReporter.
        this.fileLogTreeProvider = DoubleCheck.provider(FileLogTreeFactory.create(builder.appModule, applicationProvider, timeSourceProvider, appConfigProvider, errorReporterProvider));

        // AddressResolver depends only on AppModule; addressLookup() returns this cached instance.
        this.addressResolverProvider = DoubleCheck.provider(AddressResolverFactory.create(builder.appModule));

        this.profileFragmentInjector = ProfileFragmentMembersInjector.create(circleDataSourceProvider, settingsRepositoryProvider, appConfigProvider);

        // SupportLauncher's only consumer is ProfileDrawer.
        this.supportLauncherProvider = DoubleCheck.provider(SupportLauncherFactory.create(builder.appModule, applicationProvider, appConfigProvider));

        this.profileDrawerInjector = ProfileDrawer_MembersInjector.create(applicationProvider, supportLauncherProvider, facebookInviteActionProvider, recommendationShareProvider, dataStoreProvider);

        // Services' only consumer is the application injector.
        this.servicesProvider = DoubleCheck.provider(ServicesFactory.create(builder.appModule3, applicationProvider, appConfigProvider));

        // All five inputs are scoped, so inject(FamilonetApplication) sets the same LeakWatcher,
        // SettingsRepository, Services, ErrorReporter and AppConfig that the getters and other
        // injectors use.
        this.applicationInjector = ApplicationMembersInjector.create(leakWatcherProvider, settingsRepositoryProvider, servicesProvider, errorReporterProvider, appConfigProvider);

        this.uploadTrackingsInjector = UploadTrackingsMembersInjector.create(trackingSyncProvider);

        this.membersFragmentInjector = MembersFragmentMembersInjector.create(circleDataSourceProvider);

        notificationcenterFragmentInjector = net.zalmevex.android.notificationcenter.FragmentMembersInjector.create(circleDataSourceProvider);

        this.locationCheckInFragmentInjector = CheckInFragmentMembersInjector.create(circleDataSourceProvider);

        // LocationUpdateSource and Moshi are read only by WebSocketSubcomponentImpl. Assigning
        // them last works because a subcomponent can be created only through plus(), after the
        // constructor has finished initialize().
        this.locationUpdateSourceProvider = DoubleCheck.provider(LocationUpdateSourceFactory.create(builder.activityModule));

        this.moshiProvider = DoubleCheck.provider(MoshiFactory.create(builder.networkModule));

    }

    /**
     * Each getter returns a scoped instance: the first call constructs it, along with any scoped
     * dependency not built yet, and DoubleCheck's locking makes concurrent first calls agree on
     * one object; every later call returns that object.
     */
    @Override
    public TimeSource getClock() {
        return timeSourceProvider.get();
    }

    @Override
    public TrackingSync getTrackingSync() {
        return trackingSyncProvider.get();
    }

    @Override
    public LeakWatcher getLeakWatcher() {
        return leakWatcherProvider.get();
    }

    /**
     * On a fresh component, the first call here may, through FileLogTreeFactory, also be what
     * first creates the scoped application, TimeSource, AppConfig with its DataStore, and
     * ErrorReporter.
     */
    @Override
    public FileLogTree getFileLogTree() {
        return fileLogTreeProvider.get();
    }

    @Override
    public AddressResolver addressLookup() {
        return addressResolverProvider.get();
    }

    /**
     * Each inject() hands the object to the MembersInjector built in initialize(). The injector
     * reads its providers at call time, so scoped dependencies are created on the first injection
     * that needs them, not when the component is built.
     */
    @Override
    public void inject(SetupProfileFragment object) {
        setupProfileFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(DebugDrawerController object) {
        debugDrawerControllerInjector.injectMembers(object);
    }

    @Override
    public void inject(ProfileFragment object) {
        profileFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(ProfileDrawer object) {
        profileDrawerInjector.injectMembers(object);
    }

    /**
     * Fills the application from applicationInjector; see its wiring in initialize() for the five
     * scoped inputs.
     */
    @Override
    public void inject(FamilonetApplication object) {
        applicationInjector.injectMembers(object);
    }

    @Override
    public void inject(UploadTrackingsService object) {
        uploadTrackingsInjector.injectMembers(object);
    }

    @Override
    public void inject(MembersFragment object) {
        membersFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(NotificationcenterFragment object) {
        notificationcenterFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(LocationCheckInFragment object) {
        locationCheckInFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(FamilyMapFragment object) {
        familyMapFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(MemberProfileFragment object) {
        memberProfileFragmentInjector.injectMembers(object);
    }

    /**
     * FamilonetHttpClient receives okHttpClientProvider, the client with all three interceptors,
     * not the plain clientProvider used by GeocodeTask and AddressTask.
     */
    @Override
    public void inject(FamilonetHttpClient object) {
        httpClientInjector.injectMembers(object);
    }

    @Override
    public void inject(GeocodeTask object) {
        geocodeTaskInjector.injectMembers(object);
    }

    @Override
    public void inject(AnalyticsTracker object) {
        trackingServiceInjector.injectMembers(object);
    }

    @Override
    public void inject(LocationUtils.AddressTask object) {
        addressTaskInjector.injectMembers(object);
    }

    @Override
    public void inject(FenceMembersFragment object) {
        fenceMembersFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(GroupsFragment object) {
        groupsFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(LoggingSettingsActivity object) {
        loggingSettingsActivityInjector.injectMembers(object);
    }

    @Override
    public void inject(FencesFragment object) {
        fencesFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(NewCircleActivity object) {
        newCircleActivityInjector.injectMembers(object);
    }

    @Override
    public void inject(MemberFragment object) {
        memberFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(GroupActivity object) {
        groupActivityInjector.injectMembers(object);
    }

    @Override
    public void inject(FenceEditFragment object) {
        fenceEditFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(EnterPhoneNumberFragment object) {
        enterPhoneNumberFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(VerificationFragment object) {
        verificationFragmentInjector.injectMembers(object);
    }

    @Override
    public void inject(RefreshAccountService.AccountLoader object) {
        accountLoaderInjector.injectMembers(object);
    }

    @Override
    public void inject(GroupPickerActivity object) {
        groupPickerActivityInjector.injectMembers(object);
    }

    /**
     * Each call builds a new subcomponent around the given module and caches nothing, so two calls
     * give two independent subcomponents, each with its own unscoped IWebSocket provider.
     */
    @Override
    public WebSocketService.ServiceComponent plus(
            WebSocketService.ServiceModule serviceModule) {
        return new WebSocketSubcomponentImpl(serviceModule);
    }

    /**
     * Each call builds a new GroupDetailsSubcomponentImpl for the given module; its constructor
     * throws a NullPointerException for a null module.
     */
    @Override
    public GroupDetailsActivity.GroupDetailsSubcomponent createGroupDetailsSubcomponent(
            GroupDetailsActivity.GroupDetailsModule module) {
        return new GroupDetailsSubcomponentImpl(module);
    }

    /**
     * Holds the seven module instances; all fields are public and start null. initialize() passes
     * them to the factories without checking them, so each must be set before the Builder goes to
     * the constructor.
     */
    public static final class Builder {
        public AppModule appModule;
        public ApplicationModule applicationModule;
        public AppModule3 appModule3;
        public NetworkModule networkModule;
        public ResponseChecker responseChecker;
        public ActivityModule activityModule;
        public SchedulerModule schedulerModule;

        /**
         * Only DaggerAppComponent.builder() can create one.
         */
        private Builder() {
        }

    }

    /**
     * A non-static inner class, so initialize() can read the parent's provider fields directly. It
     * adds only an IWebSocket provider built from its own module and the parent's shared Moshi.
     */
    private final class WebSocketSubcomponentImpl implements WebSocketService.ServiceComponent {
        private final WebSocketService.ServiceModule module;
        private Provider<IWebSocket> webSocketProvider;
        private MembersInjector<WebSocketService> webSocketServiceInjector;

        private WebSocketSubcomponentImpl(WebSocketService.ServiceModule module) {
            // checkNotNull throws a NullPointerException on a null module before initialize()
            // runs, so WebSocketProviderFactory never receives a null module.
            this.module = Preconditions.checkNotNull(module);
            initialize();
        }

        private void initialize() {
            // This provider is not wrapped in DoubleCheck, so the subcomponent caches no
            // IWebSocket of its own.
            this.webSocketProvider = WebSocketProviderFactory.create(module, moshiProvider);

            // WebSocketService gets six inputs: five scoped parent providers (location source,
            // location updates, settings, DataStore, network status) and this subcomponent's
            // IWebSocket provider.
            this.webSocketServiceInjector = WebSocketServiceMembersInjector.create(locationSourceProvider, locationUpdateSourceProvider, settingsRepositoryProvider, dataStoreProvider, webSocketProvider, networkStatusProvider);

        }

        @Override
        public void inject(WebSocketService object) {
            webSocketServiceInjector.injectMembers(object);
        }
    }

    /**
     * Eight of its providers are built from its own module; only the application, CircleService
     * and InvitationService come from the parent.
     */
    private final class GroupDetailsSubcomponentImpl implements GroupDetailsActivity.GroupDetailsSubcomponent {
        private final GroupDetailsActivity.GroupDetailsModule module;
        private Provider<GroupDetailsAdapter.GroupIdProvider> groupIdProvider;
        private Provider<GroupDetailsAdapterMembers.MemberActions> membersAdapterProvider;
        private Provider<GroupDetailsAdapter.HeaderRightActions> headerRightActionsProvider;
        private Provider<GroupDetailsAdapter.LeaveGroupActions> leaveGroupActionsProvider;
        private Provider<ImageGridAdapter.OnImageClickListener> imageSliderProvider;
        private Provider<GroupDetailsAdapter.NotificationHistoryActions> notificationHistoryActionsProvider;
        private Provider<GroupDetailsAdapterInvites.InvitationActions> invitesAdapterProvider;
        private Provider<GroupDetailsAdapter.AddMemberActionHandler> addMemberActionHandlerProvider;
        private Provider<GroupDetailsAdapter> groupDetailsAdapterProvider;
        private MembersInjector<GroupDetailsActivity> groupDetailsActivityInjector;

        private GroupDetailsSubcomponentImpl(GroupDetailsActivity.GroupDetailsModule module) {
            // As in the WebSocket subcomponent, a null module is rejected here before any factory
            // sees it.
            this.module = Preconditions.checkNotNull(module);
            initialize();
        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            // No provider in this subcomponent uses DoubleCheck, so it adds no caching of its own;
            // only the parent providers it borrows are scoped.
            this.groupIdProvider = GroupIdProviderFactory.create(module);
            this.membersAdapterProvider = MembersAdapterFactory.create(module);
            this.headerRightActionsProvider = AlbumActionFactory.create(module);
            // Leave-group actions use the parent's scoped CircleService.
            this.leaveGroupActionsProvider = LeaveGroupFactory.create(module, DaggerAppComponent.this.circleRepositoryProvider);
            this.imageSliderProvider = ImageSliderFactory.create(module);
            this.notificationHistoryActionsProvider = NotificationHistoryFactory.create(module);
            // The invites adapter receives the parent's scoped InvitationService, the same
            // instance GroupActivity and MemberFragment get.
            this.invitesAdapterProvider = InvitesAdapterFactory.create(module, DaggerAppComponent.this.invitationServiceProvider);
            this.addMemberActionHandlerProvider = NewCircleActionFactory.create(module);
            // The no-op injector adds nothing after construction. Every action argument has its
            // own interface type, so an argument put in the wrong position here fails to compile,
            // unlike the two scheduler arguments in the parent.
            this.groupDetailsAdapterProvider = GroupDetailsPresenterFactory.create(
                    MembersInjectors.<GroupDetailsAdapter>noOp(),
                    groupIdProvider,
                    DaggerAppComponent.this.applicationProvider,
                    membersAdapterProvider,
                    headerRightActionsProvider,
                    leaveGroupActionsProvider,
                    imageSliderProvider,
                    notificationHistoryActionsProvider,
                    invitesAdapterProvider,
                    addMemberActionHandlerProvider
            );
            // The activity gets the adapter plus the parent's CircleService and
            // InvitationService.
            this.groupDetailsActivityInjector = GroupDetailsActivityMembersInjector.create(
                    groupDetailsAdapterProvider,
                    DaggerAppComponent.this.circleRepositoryProvider,
                    DaggerAppComponent.this.invitationServiceProvider);
        }

        @Override
        public void injectGroupDetails(GroupDetailsActivity activity) {
            groupDetailsActivityInjector.injectMembers(activity);
        }
    }
}

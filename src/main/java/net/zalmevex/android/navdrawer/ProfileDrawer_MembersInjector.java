/*
 * Fills the five injected fields of ProfileDrawer, which its constructor relies on before touching
 * any of them. Three fields get a value from their provider at injection time. contactsLazy and
 * avatarLazy instead get DoubleCheck wrappers, which call their provider only on the first get()
 * and return that same object afterwards. Each injectMembers call creates new wrappers, so that
 * cache belongs to one injected drawer.
 */
package net.zalmevex.android.navdrawer;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.c.c.FacebookInviteAction;
import net.zalmevex.android.c.b.RecommendationShare;
import net.zalmevex.android.c.d.SupportLauncher;
import net.zalmevex.android.persistance.DataStore;

public final class ProfileDrawer_MembersInjector implements MembersInjector<ProfileDrawer> {
    private final Provider<FamilonetApplication> applicationProvider;
    private final Provider<SupportLauncher> contactsProvider;
    private final Provider<FacebookInviteAction> syncManagerProvider;
    private final Provider<RecommendationShare> avatarProvider;
    private final Provider<DataStore> dataStoreProvider;

    private ProfileDrawer_MembersInjector(Provider<FamilonetApplication> applicationProvider,
                                          Provider<SupportLauncher> contactsProvider,
                                          Provider<FacebookInviteAction> syncManagerProvider,
                                          Provider<RecommendationShare> avatarProvider,
                                          Provider<DataStore> dataStoreProvider) {
        // Assertions run only when the JVM has them enabled, so normally a null provider is stored
        // and fails on first use.
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert syncManagerProvider != null;
        this.syncManagerProvider = syncManagerProvider;
        assert avatarProvider != null;
        this.avatarProvider = avatarProvider;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
    }

    @Override
    public final void injectMembers(final ProfileDrawer instance) {
        // A null target fails at once, before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.application = applicationProvider.get();
        // Wrapping instead of calling get() delays creating the SupportLauncher until FaqAction or
        // FeedbackAction runs.
        instance.contactsLazy = DoubleCheck.lazy(contactsProvider);
        instance.syncManager = syncManagerProvider.get();
        instance.avatarLazy = DoubleCheck.lazy(avatarProvider);
        instance.dataStore = dataStoreProvider.get();
    }

    /**
     * The constructor is private, so this is the only way to obtain this injector.
     */
    public static MembersInjector<ProfileDrawer> create(Provider<FamilonetApplication> applicationProvider,
                                                        Provider<SupportLauncher> contactsProvider,
                                                        Provider<FacebookInviteAction> syncManagerProvider,
                                                        Provider<RecommendationShare> avatarProvider,
                                                        Provider<DataStore> dataStoreProvider) {
        return new ProfileDrawer_MembersInjector(applicationProvider, contactsProvider, syncManagerProvider, avatarProvider, dataStoreProvider);
    }
}

/*
 * Dagger members injector that sets MemberFragment's fields after construction from two providers.
 */
package net.zalmevex.android.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.InvitationService;

/**
 * Fills MemberFragment's injected fields. circleDataSource and memberRepository each take a separate
 * get() from the same circle data source provider.
 */
public final class MemberFragment_MembersInjector implements MembersInjector {
    private final Provider<CircleDataSource> modelProvider;

    private final Provider<InvitationService> serviceProvider;

    @Override
    public final void injectMembers(Object instance) {
        MemberFragment fragment = (MemberFragment) instance;
        // A null instance is rejected up front with an explicit message instead of failing at the
        // first field write.
        if (fragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        fragment.circleDataSource = modelProvider.get();
        // DoubleCheck.lazy fetches the invitation service on the first get() and then reuses that
        // instance.
        fragment.invitationResenderProvider = DoubleCheck.lazy(serviceProvider);
        fragment.memberRepository = modelProvider.get();
    }

    /**
     * The asserts run only when assertions are enabled; otherwise null providers are stored and
     * fail later at injection.
     */
    private MemberFragment_MembersInjector(Provider<CircleDataSource> modelProvider, Provider<InvitationService> serviceProvider) {
        assert modelProvider != null;
        this.modelProvider = modelProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
    }

    /**
     * Factory, and the only way to build the injector, since the constructor is private.
     */
    public static MembersInjector<MemberFragment> create(Provider<CircleDataSource> modelProvider, Provider<InvitationService> serviceProvider) {
        return new MemberFragment_MembersInjector(modelProvider, serviceProvider);
    }
}

/*
 * Sends a manual location ping for a RequestModel: it first records an analytics event for the
 * request's circles, then calls the ping endpoint on the injected IO scheduler and hands the
 * result, on the injected main scheduler, to a PingMemberCallback or, if the call errors, to a
 * PingErrorAction.
 */
package net.zalmevex.android.fence;

import javax.inject.Inject;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.tracking.AnalyticsTracker;

import rx.Scheduler;

public final class LocationPinger implements RequestExecutor {
    private final RetroApiInterface api;
    private final AnalyticsTracker tracker;
    private final Scheduler mainScheduler;
    private final Scheduler ioScheduler;

    /**
     * Both schedulers share a type, so the injection setup must supply them in the order io then
     * main; swapped, the request would run on the main scheduler.
     */
    @Inject
    public LocationPinger(final RetroApiInterface api, final AnalyticsTracker tracker, final Scheduler ioScheduler, final Scheduler mainScheduler) {
        this.api = api;
        this.tracker = tracker;
        this.ioScheduler = ioScheduler;
        this.mainScheduler = mainScheduler;
    }

    @Override
    public void execute(final RequestModel requestModel, final VoidCallback successCallback, final ValueCallback<FamilonetException> errorCallback) {
        tracker.trackEventWithGroups("Location requested (manual)", requestModel.getCircles());

        final PingErrorAction pingErrorAction = new PingErrorAction(errorCallback);
        final PingMemberCallback pingMemberCallback = new PingMemberCallback(successCallback, errorCallback);

        api.pingMember(requestModel)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(pingMemberCallback, pingErrorAction);
    }

}

/*
 * Rx callback bound to one FencesFragment and one zone; it ignores the value it receives and
 * removes the zone locally through FencesFragment.removeLocalZone.
 */
package net.zalmevex.android.places;

import net.zalmevex.android.model.ZoneModel;

import rx.functions.Action1;

final class ZoneUpdateAction implements Action1<Object> {
    private final FencesFragment presenter;
    private final ZoneModel zone;

    ZoneUpdateAction(final FencesFragment presenter, final ZoneModel zone) {
        this.presenter = presenter;
        this.zone = zone;
    }

    @Override
    public final void call(final Object either) {
        FencesFragment.removeLocalZone(presenter, zone);
    }
}

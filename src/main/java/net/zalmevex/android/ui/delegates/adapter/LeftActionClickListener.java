/*
 * Turns a View click into a call of a LeftActionAdapterDelegate's action through
 * CallbackUtils.invokeCallback. Instances come only from create, since the constructor is private.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.view.View;

import net.zalmevex.android.util.CallbackUtils;

public final class LeftActionClickListener implements View.OnClickListener {
    private final LeftActionAdapterDelegate delegate;

    private LeftActionClickListener(LeftActionAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public static View.OnClickListener create(LeftActionAdapterDelegate delegate) {
        return new LeftActionClickListener(delegate);
    }

    @Override
    public final void onClick(View view) {
        CallbackUtils.invokeCallback(this.delegate.action);
    }
}

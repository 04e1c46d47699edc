/*
 * Adapts a HeaderRightActionAdapterDelegate to a View click listener: each click on the attached
 * view passes the delegate's action to CallbackUtils.invokeCallback.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.view.View;

import net.zalmevex.android.util.CallbackUtils;

public final class HeaderRightActionClickListener implements View.OnClickListener {
    private final HeaderRightActionAdapterDelegate delegate;

    private HeaderRightActionClickListener(HeaderRightActionAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The constructor is private, so create is the only way to build an instance.
     */
    public static View.OnClickListener create(HeaderRightActionAdapterDelegate delegate) {
        return new HeaderRightActionClickListener(delegate);
    }

    @Override
    public final void onClick(View view) {
        CallbackUtils.invokeCallback(this.delegate.action);
    }
}

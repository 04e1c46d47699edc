/*
 * Contract for a tracking-mode button that can be clicked, selected, deselected and reset.
 */
package net.zalmevex.android.ui.widget;

import android.view.View;

public interface TrackingModeButton {

    void setOnClickListener(View.OnClickListener onClickListener);

    void select();

    void deselect();

    void reset();

}

// Stand-in for FadingActionBar's com.manuelpeinado.fadingactionbar.view.ObservableScrollView: a
// ScrollView that reports each scroll change to its callback.
package com.manuelpeinado.fadingactionbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Forwards the new left and top offsets of each scroll change to the callback, if one is set.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollChangedCallback callback;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
            callback.onScroll(l, t);
        }
    }
}

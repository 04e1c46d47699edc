// Stand-in for FadingActionBar's com.manuelpeinado.fadingactionbar.view.ObservableWebViewWithHeader:
// a WebView (holding the header spacer as a child) that reports each scroll change to its callback.
package com.manuelpeinado.fadingactionbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebViewWithHeader extends WebView {

    private OnScrollChangedCallback callback;

    public ObservableWebViewWithHeader(Context context, AttributeSet attrs) {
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

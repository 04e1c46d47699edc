// Stand-in for FadingActionBar's com.manuelpeinado.fadingactionbar.view.OnScrollChangedCallback:
// told the new scroll position of an observable scroll or web view.
package com.manuelpeinado.fadingactionbar.view;

public interface OnScrollChangedCallback {
    void onScroll(int l, int t);
}

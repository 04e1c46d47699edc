// Stand-in for FadingActionBar's com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase, in the
// shape the app's fork had: the caller (fragments/MemberProfileFragment) builds the views itself and uses
// these fields; the helper fades the action bar background in as the header scrolls away, moves the
// header with a parallax, keeps the sticky header straddling the header's lower edge until it pins
// under the action bar, and tells the header callback when the header starts or stops being scrolled.
package com.manuelpeinado.fadingactionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.manuelpeinado.fadingactionbar.view.OnScrollChangedCallback;

public abstract class FadingActionBarHelperBase {

    /** Told when the header is scrolled (primary) or back in full view (secondary). */
    public interface HeaderAnimationCallback {
        void showPrimary();

        void showSecondary();
    }

    public FrameLayout mHeaderContainer;
    public int mActionBarBackgroundResId;
    public int mHeaderLayoutResId;
    public View mHeaderView;
    public int mContentLayoutResId;
    public View mContentView;
    public LayoutInflater mInflater;
    public int mStickyHeaderHeight;
    public FrameLayout mMarginView;
    public View mListViewBackgroundView;
    public View mStickyHeader;
    public HeaderAnimationCallback mHeaderCallback;

    private Drawable mActionBarBackgroundDrawable;
    private int mLastHeaderHeight = -1;
    private int mLastScrollPosition;
    private int mLastDampedScroll;
    private boolean mFirstGlobalLayoutPerformed;
    private boolean mScrolled;

    public final OnScrollChangedCallback mOnScrollChangedListener = new OnScrollChangedCallback() {
        @Override
        public void onScroll(int l, int t) {
            onNewScroll(t);
        }
    };

    public final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View topChild = view.getChildAt(0);
            if (topChild == null) {
                onNewScroll(0);
            } else if (topChild != mMarginView) {
                onNewScroll(mHeaderContainer.getHeight());
            } else {
                onNewScroll(-topChild.getTop());
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    public void initActionBar(Activity activity) {
        mActionBarBackgroundDrawable = activity.getResources().getDrawable(mActionBarBackgroundResId);
        if (!isActionBarNull()) {
            setActionBarBackgroundDrawable(mActionBarBackgroundDrawable);
        }
        mActionBarBackgroundDrawable.setAlpha(0);
    }

    protected abstract int getActionBarHeight();

    protected abstract boolean isActionBarNull();

    protected abstract void setActionBarBackgroundDrawable(Drawable drawable);

    /** Darkens the top of the header so the action bar's items stay readable over it. */
    public static void initializeGradient(FrameLayout headerContainer) {
        headerContainer.setForeground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0x66000000, 0x00000000, 0x00000000}));
    }

    public void updateHeaderHeight(int headerHeight) {
        ViewGroup.LayoutParams params = mMarginView.getLayoutParams();
        params.height = headerHeight;
        mMarginView.setLayoutParams(params);
        if (mListViewBackgroundView != null) {
            FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) mListViewBackgroundView.getLayoutParams();
            backgroundParams.topMargin = headerHeight;
            mListViewBackgroundView.setLayoutParams(backgroundParams);
        }
        mLastHeaderHeight = headerHeight;
        placeStickyHeader();
    }

    private void onNewScroll(int scrollPosition) {
        if (isActionBarNull()) {
            return;
        }
        int currentHeaderHeight = mHeaderContainer.getHeight();
        if (currentHeaderHeight != mLastHeaderHeight) {
            updateHeaderHeight(currentHeaderHeight);
        }
        int headerHeight = currentHeaderHeight - getActionBarHeight();
        float ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
        mActionBarBackgroundDrawable.setAlpha((int) (ratio * 255));

        // parallax: the header moves at half the scroll speed
        int dampedScroll = scrollPosition / 2;
        mHeaderContainer.offsetTopAndBottom(mLastDampedScroll - dampedScroll);
        if (mListViewBackgroundView != null) {
            mListViewBackgroundView.offsetTopAndBottom(mLastScrollPosition - scrollPosition);
        }
        if (mFirstGlobalLayoutPerformed) {
            mLastDampedScroll = dampedScroll;
        }
        mLastScrollPosition = scrollPosition;
        placeStickyHeader();

        boolean scrolled = scrollPosition > 0;
        if (scrolled != mScrolled && mHeaderCallback != null) {
            if (scrolled) {
                mHeaderCallback.showPrimary();
            } else {
                mHeaderCallback.showSecondary();
            }
        }
        mScrolled = scrolled;
    }

    private void placeStickyHeader() {
        if (mStickyHeader != null && !isActionBarNull()) {
            int top = mLastHeaderHeight - mStickyHeaderHeight / 2 - mLastScrollPosition;
            mStickyHeader.setTranslationY(Math.max(top, getActionBarHeight()));
        }
    }

    /** Takes the header's real height once the first layout has given it one. */
    public static final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final FadingActionBarHelperBase helper;

        public HeaderLayoutListener(FadingActionBarHelperBase helper) {
            this.helper = helper;
        }

        @Override
        public void onGlobalLayout() {
            int headerHeight = helper.mHeaderContainer.getHeight();
            if (!helper.mFirstGlobalLayoutPerformed && headerHeight != 0) {
                helper.updateHeaderHeight(headerHeight);
                helper.mFirstGlobalLayoutPerformed = true;
            }
        }
    }
}

/*
 * Four-button tab bar inflated from a layout, with an underline page indicator and an event badge.
 * Clicks are mapped to tab indexes 0 to 3 and reported to a TabSelectionListener. The bar does not
 * change its own active tab; the caller must call setActiveTab. That call tints the chosen button
 * with the selected color and disables it, leaving the others enabled and inactive.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import net.zalmevex.android.beta.R;

public class TabBar extends FrameLayout implements View.OnClickListener {

    public interface TabSelectionListener {
        void onTabSelected(int tabIndex);
    }

    private final int selectedColor;
    private final int inactiveColor;
    private TabSelectionListener listener;

    private final UnderlinePageIndicator pageIndicator;
    private final TextView badgeView;

    private final ImageView firstTabButton;
    private final ImageView secondTabButton;
    private final ImageView thirdTabButton;
    private final ImageView fourthTabButton;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this frame, so the findViewById calls below need the tabbar layout to
        // contain every listed id.
        View.inflate(context, R.layout.tabbar, this);

        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.tab_bar_indicator);
        pageIndicator.setFades(false);

        firstTabButton = (ImageView) findViewById(R.id.tab_bar_button_0);
        secondTabButton = (ImageView) findViewById(R.id.tab_bar_button_1);
        thirdTabButton = (ImageView) findViewById(R.id.tab_bar_button_2);
        fourthTabButton = (ImageView) findViewById(R.id.tab_bar_button_3);

        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);
        thirdTabButton.setOnClickListener(this);
        fourthTabButton.setOnClickListener(this);

        Resources res = getResources();

        selectedColor = res.getColor(R.color.zalmevex_blue_4_base);
        inactiveColor = res.getColor(R.color.tabbar_tab_inactive_color);

        // Every tab starts inactive until setActiveTab is called.
        firstTabButton.setColorFilter(inactiveColor);
        secondTabButton.setColorFilter(inactiveColor);
        thirdTabButton.setColorFilter(inactiveColor);
        fourthTabButton.setColorFilter(inactiveColor);

        pageIndicator.setSelectedColor(selectedColor);
        badgeView = (TextView) findViewById(R.id.tabbar_badge);
    }

    /**
     * Exposed so the caller can bind the indicator to a pager; the bar never binds it itself.
     */
    public PageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public void setActiveTab(int index) {
        setActive(index);
    }

    private void setActive(int index) {

        // The active tab's button is disabled, so tapping the current tab produces no click and no
        // listener call.
        firstTabButton.setEnabled(index != 0);
        secondTabButton.setEnabled(index != 1);
        thirdTabButton.setEnabled(index != 2);
        fourthTabButton.setEnabled(index != 3);

        // An index outside 0 to 3, such as 4, matches no button and leaves all four enabled and
        // tinted inactive.
        firstTabButton.setColorFilter((index == 0 ? selectedColor : inactiveColor));
        secondTabButton.setColorFilter((index == 1 ? selectedColor : inactiveColor));
        thirdTabButton.setColorFilter((index == 2 ? selectedColor : inactiveColor));
        fourthTabButton.setColorFilter((index == 3 ? selectedColor : inactiveColor));
    }

    public void setEventBadgeCount(String count) {
        // null hides the badge; any other string, even an empty one, shows the badge with that
        // text.
        if (count == null) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setVisibility(VISIBLE);
            badgeView.setText(count);
        }
    }


    public final void hideBadge() {
        badgeView.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Buttons are matched by identity, and a click arriving with no listener set is
            // ignored.
            if (view == firstTabButton) {
                listener.onTabSelected(0);
            } else if (view == secondTabButton) {
                listener.onTabSelected(1);
            } else if (view == thirdTabButton) {
                listener.onTabSelected(2);
            } else if (view == fourthTabButton) {
                listener.onTabSelected(3);
            }
        }
    }

    public void setListener(TabSelectionListener tabSelectionListener) {
        this.listener = tabSelectionListener;
    }
}

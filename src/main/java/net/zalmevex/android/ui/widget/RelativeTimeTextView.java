package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows a date as relative time ("5 minutes ago"), optionally after a prefix string, and
 * refreshes it every minute while attached and autoUpdate is set.
 */
public class RelativeTimeTextView extends TextView {

    private static final long UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

    /**
     * False stops the minute ticks; setDate switches them on again.
     */
    public boolean autoUpdate = true;
    /**
     * False leaves the text as it is, without the relative time.
     */
    public boolean showRelativeTime = true;
    private Date date;
    private int prefix = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (autoUpdate) {
                updateText();
            }
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public RelativeTimeTextView(Context context) {
        super(context);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDate(Date date) {
        this.date = date;
        autoUpdate = true;
        updateText();
    }

    /**
     * @param prefix string resource shown before the time, or -1 for none
     */
    public void setPrefix(int prefix) {
        this.prefix = prefix;
        updateText();
    }

    private void updateText() {
        if (!showRelativeTime || date == null) {
            return;
        }
        CharSequence time = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
        setText(prefix > 0 ? getResources().getString(prefix) + " " + time : time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(ticker, UPDATE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}

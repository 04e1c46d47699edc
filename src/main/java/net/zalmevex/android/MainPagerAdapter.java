/*
 * Builds a one-column grid of text pages for the watch's main screen. Rows exist only while the
 * navigator state given at construction is CONNECTED, so this instance never changes its row
 * count. Each row inflates a watch_page TextView, labels it from PAGE_LABELS and sends its clicks
 * to onPageClicked with the row index. That index picks the MainView request: check in, speech, or
 * the family activity. The first two report back through a VoidCallback that shows a confirmation
 * only on success.
 */
package net.zalmevex.android;

import android.content.Context;
import android.support.wearable.view.GridPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.MainView;
import net.zalmevex.android.callbacks.MainView.Navigator;

/**
 * The pages of the watch's main screen while connected, one per row: check in, send a spoken
 * message, open the family list. A confirmation shows when the phone carried out a request and
 * its page is still shown.
 */
public final class MainPagerAdapter extends GridPagerAdapter {

    /**
     * The row index selects both the label here and the case in onPageClicked, so the two orders
     * must match: 0 check in, 1 message, 2 family.
     */
    private static final int[] PAGE_LABELS = {
            R.string.watch_action_checkin, R.string.watch_action_message, R.string.watch_action_family
    };

    private final Context context;
    private final Navigator state;
    private final MainView view;

    public MainPagerAdapter(final Context context, final Navigator state, final MainView view) {
        this.context = context;
        this.state = state;
        this.view = view;
    }

    @Override
    public int getRowCount() {
        // Any state other than CONNECTED gives zero rows, so no page is ever instantiated.
        return state == Navigator.CONNECTED ? PAGE_LABELS.length : 0;
    }

    @Override
    public int getColumnCount(final int row) {
        return 1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int row, final int column) {
        final TextView page = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.watch_page, container, false);
        page.setText(PAGE_LABELS[row]);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The row is captured from instantiateItem, so each page always reports the row it
                // was built for.
                onPageClicked(row);
            }
        });
        // The page is added to the container and also returned as its key; isViewFromObject
        // compares the two by identity, and destroyItem casts the key back to a View to remove it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int row, final int column, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    private void onPageClicked(final int row) {
        switch (row) {
            case 0:
                view.requestCheckin(new MainView.VoidCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        // The result arrives later, so the confirmation is skipped if the user has
                        // swiped off the check-in page in the meantime.
                        if (success && view.isOnFirstPage()) {
                            view.showConfirmation(context.getString(R.string.watch_checkin_done));
                        }
                    }
                });
                break;
            case 1:
                view.requestSpeech(new MainView.VoidCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        if (success && view.isOnSecondPage()) {
                            view.showConfirmation(context.getString(R.string.watch_message_done));
                        }
                    }
                });
                break;
            // The default case covers row 2 and any row past it.
            default:
                view.openFamilyActivity();
        }
    }
}

/*
 * Drives a pair of up and down scroll buttons for a ListView. The constructor binds this object as
 * click listener on both buttons inside parentView and as the list's scroll listener. onScroll
 * then keeps the buttons' visibility and enabled state in step with the visible range, and onClick
 * scrolls the list.
 */
package net.zalmevex.android.myspin;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import net.zalmevex.android.beta.R;

public final class ScrollButtonsListener implements View.OnClickListener, AbsListView.OnScrollListener {

	private final View parentView;
	private final ListView listView;

	public ScrollButtonsListener(View viewtoListen, ListView listView) {
		this.parentView = viewtoListen;
		this.listView = listView;

		parentView.findViewById(R.id.myspin_button_scroll_up).setOnClickListener(this);
		parentView.findViewById(R.id.myspin_button_scroll_down).setOnClickListener(this);

		listView.setOnScrollListener(this);
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int i) {}

	@Override
	public final void onScroll(AbsListView absListView, int firstVisible, int currentVisible, int totalItems) {
		ImageButton btnUp = (ImageButton) parentView.findViewById(R.id.myspin_button_scroll_up);
		ImageButton btnDown = (ImageButton) parentView.findViewById(R.id.myspin_button_scroll_down);

		// Hide scroll-buttons if no scrolling possible
		if (currentVisible >= totalItems) {
			btnUp.setVisibility(View.INVISIBLE);
			btnDown.setVisibility(View.INVISIBLE);
		} else {
			btnUp.setVisibility(View.VISIBLE);
			btnDown.setVisibility(View.VISIBLE);

			// Toggle the active state of the scroll-buttons
			if (firstVisible == 0) {
				btnUp.setAlpha(0.4f);
				btnUp.setEnabled(false);
				btnDown.setAlpha(1f);
				btnDown.setEnabled(true);
			} else if (firstVisible + currentVisible == totalItems) {
				btnUp.setAlpha(1f);
				btnUp.setEnabled(true);
				btnDown.setAlpha(0.4f);
				btnDown.setEnabled(false);
			} else {
				btnUp.setAlpha(1f);
				btnUp.setEnabled(true);
				btnDown.setAlpha(1f);
				btnDown.setEnabled(true);
			}
		}
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.myspin_button_scroll_up:
			// Scrolls 500 pixels up over 500 ms; the down button uses the same positive distance.
			listView.smoothScrollBy(-500, 500);
			break;
		case R.id.myspin_button_scroll_down:
			listView.smoothScrollBy(500, 500);
			break;
		default:
			break;
		}
	}

}

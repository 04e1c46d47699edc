package net.zalmevex.android.util.common;

import android.view.View;

/**
 * Marks the view of a list row as selected or not, given the row's position.
 */
public interface SelectionHighlighter {

    void highlight(View view, int position);
}

/*
 * Lays out a list of member views in horizontal rows inside this vertical container, starting a
 * new row when the summed measured widths reach maxWidth. setMaxWidth must be called first, as
 * FenceListAdapter does; with the default 0 each member ends up on its own row.
 */
package net.zalmevex.android.ui.fences;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.List;

import net.zalmevex.android.model.UserModel;

public class FenceMemberContainer extends LinearLayout {

    private int maxWidth;

    public FenceMemberContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param members - to lay out
     * @return - number of rows created
     */
    public final int layoutMembers(List<Pair<UserModel, View>> members) {
        removeAllViews();
        int rows = 1;
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout row = new LinearLayout(getContext());
        row.setLayoutParams(layoutParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int linePosition = 0;
        for (Pair<UserModel, View> member : members) {
            // Member views live in FenceGroup and are laid out again on every bind, so each is
            // detached from the row it was in before being added here; the parent is assumed to be
            // a LinearLayout.
            ViewParent parent = member.second.getParent();
            if (parent != null) {
                ((LinearLayout) parent).removeView(member.second);
            }
            member.second.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            linePosition += member.second.getMeasuredWidth();
            // The first view of a row always stays, even if wider than maxWidth. E.g. maxWidth 300
            // and widths 120, 120, 120 give running totals 120, 240 and 360, so the third view
            // starts row 2.
            if (linePosition >= maxWidth && row.getChildCount() > 0) {
                addView(row);
                row = new LinearLayout(getContext());
                // Later rows set no orientation and use the LinearLayout default, which is
                // horizontal.
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                row.addView(member.second);
                linePosition = member.second.getMeasuredWidth();
                rows = rows + 1;
            } else {
                row.addView(member.second);
            }
        }
        addView(row);
        return rows;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}

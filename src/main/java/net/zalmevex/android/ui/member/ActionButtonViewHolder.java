/*
 * View holder for a row holding one button, found by the framework id android.R.id.button1 and
 * passed to the base class's bindClickListener along with the String-typed item listener given to
 * super.
 */
package net.zalmevex.android.ui.member;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import net.zalmevex.android.ui.ModelClickViewHolder;

public final class ActionButtonViewHolder extends ModelClickViewHolder<String, View> {

    final Button button;

    public ActionButtonViewHolder(final View itemView, final ItemClickListener<String> itemClickListener) {
        super(itemView, itemClickListener, null);
        button = (Button) ButterKnife.findById(itemView, android.R.id.button1);
        bindClickListener(button);
    }
}

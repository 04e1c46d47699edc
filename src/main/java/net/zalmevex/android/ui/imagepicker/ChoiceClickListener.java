/*
 * Handles clicks on image-choice rows by passing the intent of the row's current choice to the
 * adapter's ChoiceListener.
 */
package net.zalmevex.android.ui.imagepicker;

import android.view.View;

final class ChoiceClickListener implements View.OnClickListener {
    private final ImageChoiceAdapter adapter;

    private ChoiceClickListener(ImageChoiceAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ImageChoiceAdapter adapter) {
        return new ChoiceClickListener(adapter);
    }

    @Override
    public final void onClick(View view) {
        // Relies on ImageChoiceAdapter.getView having stored a ChoiceViewHolder as the tag and
        // filled its choice; a view with any other tag fails the cast.
        Object viewTag = view.getTag();
        ImageChoiceAdapter.ChoiceViewHolder holder = (ImageChoiceAdapter.ChoiceViewHolder) viewTag;
        this.adapter.listener.onChoice(holder.choice.intent);
    }
}

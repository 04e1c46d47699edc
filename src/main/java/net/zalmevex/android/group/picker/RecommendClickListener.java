/*
 * Click handler for the group picker's recommend row; it runs the recommend object's host callback
 * through CallbackUtils.invokeCallback.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import net.zalmevex.android.util.CallbackUtils;

final class RecommendClickListener implements View.OnClickListener {
    private final GroupPickerRecommend recommend;

    private RecommendClickListener(GroupPickerRecommend recommend) {
        this.recommend = recommend;
    }

    public static View.OnClickListener create(GroupPickerRecommend recommend) {
        return new RecommendClickListener(recommend);
    }

    @Override
    public void onClick(View v) {
        CallbackUtils.invokeCallback(recommend.host);
    }
}

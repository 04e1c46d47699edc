/*
 * Shows the group picker's empty state: a title, a description, a bottom image, an add button and
 * a navigation drawer button. The layout is inflated into this LinearLayout, and the views are
 * bound in onFinishInflate. That method also wires both buttons to forward clicks to the stored
 * listeners. setOnClickListener stores one listener for both buttons. showEmptyState plays the
 * entrance animations.
 */
package net.zalmevex.android.group.picker;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.AnimationHelper;

public class GroupPickerEmptyStateView extends LinearLayout {
    @BindView(R.id.group_picker_empty_state_btn) public FloatingActionButton btnAddGroup;
    @BindView(R.id.group_picker_empty_state_bottom_image) public ImageView imgvBottom;
    @BindView(R.id.group_picker_empty_state_description) public TextView txtDescription;
    @BindView(R.id.group_picker_empty_state_title) public TextView txtTitle;
    @BindView(R.id.group_picker_empty_state_nav_drawer) ImageButton btnNavDrawer;
    /**
     * Both fields are set together by setOnClickListener and may be null. The button handlers
     * check them before forwarding.
     */
    View.OnClickListener addGroupListener, navDrawerListener;

    private void init(Context context) {
        // Passing this as the root attaches the layout's children directly into this view.
        inflate(context, R.layout.group_picker_empty_state, this);
    }

    public GroupPickerEmptyStateView(Context context) {
        super(context);
        init(context);
        // Not inflated from XML, so onFinishInflate is never called by the framework.
        onFinishInflate();
    }

    public GroupPickerEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor and the next one do not call onFinishInflate. They rely on the
        // framework calling it after XML inflation, and calling it here as well would bind and
        // wire the buttons twice.
        init(context);
    }

    public GroupPickerEmptyStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bind before wiring listeners, since both button fields are null until ButterKnife fills
        // them.
        ButterKnife.bind(this);

        btnAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after inflation still takes
                // effect.
                if (addGroupListener != null) {
                    addGroupListener.onClick(view);
                }
            }
        });
        btnNavDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navDrawerListener != null) {
                    navDrawerListener.onClick(view);
                }
            }
        });
    }

    /**
     * Fades the texts and the image in one after another and pops the add button in last.
     */
    public void showEmptyState() {
        // The second arguments step 0, 100 and 200 so the title, description and image start in
        // that order, and the button's 600 puts it after them.
        AnimationHelper.fadeInSlideUp(txtTitle, 0, 100f);
        AnimationHelper.fadeInSlideUp(txtDescription, 100, 100f);
        AnimationHelper.fadeInSlideUp(imgvBottom, 200, 100f);
        AnimationHelper.scaleFadeIn(btnAddGroup, 600, 400);
    }

    // the listener is forwarded to the inner buttons instead of the layout itself
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The same listener goes to both buttons, so the caller must tell them apart by the view
        // passed to onClick.
        addGroupListener = listener;
        navDrawerListener = listener;
    }
}

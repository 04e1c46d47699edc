package net.zalmevex.android.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MapCardsScrollView extends ScrollView {

    float touchStartY;

    public MapCardsScrollView(Context context, AttributeSet attribs) {
        super(context, attribs);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean mapConsumesEvent = false;
        int action = ev.getAction();
        // The start Y is only recorded on ACTION_DOWN, so later events measure from the start of
        // the same gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartY = ev.getY();
        }
        // On this path super.onInterceptTouchEvent is not called for the event.
        if (getScrollY() == 0 && ev.getY() - touchStartY > 0) {
            //when dragging down (Y grows) at the top of the scrollview, don't intercept and let the parent handle it
            mapConsumesEvent = false;
        } else {
            mapConsumesEvent = super.onInterceptTouchEvent(ev);
        }
        return mapConsumesEvent;
    }
}

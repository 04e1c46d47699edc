package com.bosch.myspin.serversdk.touch;

import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;

@Deprecated
public final class TouchFrame {

    public static final LogCategory category = LogCategory.TouchInjection;

    public long frameTime;
    public long lastEventTime;
    /**
     * Created with the frame's scale and never replaced by the constructor.
     */
    public TouchPointers pointers;
    public int inputSource;

    public int displayWidth, displayHeight;
    public int orientation;

    public TouchFrame(final float scale) {
        pointers = new TouchPointers(scale);
    }

    /**
     * Interface to observe TouchFrames.
     */
    public interface FrameListener {
        /**
         * Called for each touch frame.
         *
         * @param currentFrameTimeNanos time of this frame
         * @param pointerIds            array of pointer ids
         * @param xCoords               array of x coordinates of the pointers (index correlating with pointerIds)
         * @param yCoords               array of y coordinates of the pointers (index correlating with pointerIds)
         * @param toolTypes             array of tool types of the pointers (index correlating with pointerIds)
         * @param pointerCount          number of valid entries in pointerIds, xCoords and yCoords
         */
        void onFrame(final long currentFrameTimeNanos, final int[] pointerIds, final int[] xCoords,
                     final int[] yCoords, final int[] toolTypes, final int pointerCount);
    }
}

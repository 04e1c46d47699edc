package com.bosch.myspin.serversdk.touch;

/**
 * State of one pointer.
 */
@Deprecated
public final class PointerState {
    /**
     * Never set by the constructor, so it stays 0 unless assigned directly; equals and hashCode
     * still include it.
     */
    public long downTime;
    /**
     * The id of this pointer.
     */
    public int id;
    /**
     * The type of motion specified by this event, e.g. down, up, move.
     */
    public int action;
    float x;
    float y;
    /**
     * Time where this event occured in ms.
     */
    public long eventTime;

    /**
     * Pointer state
     *
     * @param pointerId pointer id
     * @param action    action type
     * @param x         X coordinate on screen
     * @param y         Y coordinate on screen
     * @param eventTime time in ms
     */
    public PointerState(final int pointerId, final int action, final float x, final float y, final long eventTime) {
        id = pointerId;
        this.action = action;
        this.x = x;
        this.y = y;
        this.eventTime = eventTime;
    }

    @Override
    public int hashCode() {
        // Accumulated in float, so large intermediate values are rounded, and the final cast
        // clamps anything beyond the int range to Integer.MAX_VALUE or MIN_VALUE. Equal objects
        // still hash equally because the same fields are used.
        float prime = 31;
        float result = x + prime;
        result = prime * result + y;
        result = prime * result + action;
        result = prime * result + id;
        result = prime * result + downTime;
        result = prime * result + eventTime;
        return (int) result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || (obj.getClass() != getClass())) {
            return false;
        }
        PointerState other = (PointerState) obj;
        // Compares all six fields; x and y are compared with float !=.
        if (id != other.id) {
            return false;
        } else if (action != other.action) {
            return false;
        } else if (x != other.x) {
            return false;
        } else if (y != other.y) {
            return false;
        } else if (eventTime != other.eventTime) {
            return false;
        } else if (downTime != other.downTime) {
            return false;
        }
        return true;
    }

}

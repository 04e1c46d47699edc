/*
 * Tracks the pointers of a touch frame in a TreeMap, so iteration runs in ascending key order, and
 * turns them into the arrays used to build a MotionEvent. toPointerProperties, toPointerCoords and
 * indexOfId all walk the same iterator. As long as pointers is unchanged between calls, index i
 * means the same pointer in each result. Coordinates are multiplied by scale, which is set at
 * construction. ivIds is read only by toString, through a reverse lookup.
 */
package com.bosch.myspin.serversdk.touch;

import android.view.MotionEvent;

import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Internal class managing the {@link PointerState} of all pointers.
 */
@Deprecated
public final class TouchPointers implements Iterable<PointerState> {

    private static final LogCategory logCategory = LogCategory.TouchInjection;

    public long downTime;
    public long lastEventTime;

    /**
     * Map of application pointer id -> actual pointer data
     */
    public TreeMap<Integer, PointerState> pointers = new TreeMap<Integer, PointerState>();
    public Map<Integer, Integer> ivIds = new HashMap<Integer, Integer>();

    public float scale;

    TouchPointers(final float scale) {
        this.scale = scale;
    }

    /**
     * This is a linear reverse lookup. It returns the key of the first entry whose value equals
     * id, or null if there is none. HashMap order decides which key wins when values repeat.
     */
    private Integer findIdByIviId(final Integer id) {
        for (Map.Entry<Integer, Integer> entry : ivIds.entrySet()) {
            if (entry.getValue().equals(id)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @return pointer properties of all pointers
     */
    public MotionEvent.PointerProperties[] toPointerProperties() {
        int index = 0;
        // The array has one slot per map value, which matches the number of iterator steps, so
        // every slot is filled.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[pointers.size()];
        for (PointerState pm : this) {
            pp[index] = new MotionEvent.PointerProperties();
            // Every pointer is reported as a finger, whatever produced it.
            pp[index].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pp[index].id = pm.id;
            index++;
        }
        return pp;
    }

    /**
     * @return pointer coords of all pointers, scaled
     */
    public MotionEvent.PointerCoords[] toPointerCoords() {
        int index = 0;
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[pointers.size()];
        for (PointerState pm : this) {
            pc[index] = new MotionEvent.PointerCoords();
            // Pressure and size are fixed at 0.5 for every pointer.
            pc[index].pressure = 0.5f;
            pc[index].size = 0.5f;
            // Stored coordinates are multiplied by scale. For example, with scale 2.0, x 100
            // becomes 200.
            pc[index].x = pm.x * scale;
            pc[index].y = pm.y * scale;
            index++;
        }
        return pc;
    }

    /**
     * @param findId id to look for
     * @return index of pointer with specified pointer id
     * @throws IllegalArgumentException if no pointer with the specified id can be found
     */
    public int indexOfId(final int findId) {
        int index = 0;
        for (PointerState pm : this) {
            // This compares PointerState.id, not the map key. For example, with keys 3 and 7 whose
            // ids match them, indexOfId(7) returns 1.
            if (pm.id == findId) {
                return index;
            }
            index++;
        }
        // A missing id throws instead of returning a sentinel, so callers must look up only ids
        // that are present.
        throw new IllegalArgumentException("No index found for id " + findId);
    }

    @Override
    public Iterator<PointerState> iterator() {
        // Values come in ascending key order. Changing pointers structurally while iterating makes
        // the TreeMap iterator throw ConcurrentModificationException.
        return pointers.values().iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : pointers.keySet()) {
            // A key with no matching ivIds value prints as "null".
            sb.append("id: ").append(id).append(", IVI id:").append(findIdByIviId(id)).append(", action: ");
            switch (pointers.get(id).action) {
                case MotionEvent.ACTION_DOWN:
                    sb.append("[ACTION_DOWN]");
                    break;
                case MotionEvent.ACTION_UP:
                    sb.append("[ACTION_UP]");
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    sb.append("[ACTION_POINTER_DOWN]");
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    sb.append("[ACTION_POINTER_UP]");
                    break;
                case MotionEvent.ACTION_MOVE:
                    sb.append("[ACTION_MOVE]");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    sb.append("[ACTION_CANCEL]");
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    sb.append("[ACTION_OUTSIDE]");
                    break;
                default:
                    // An action not listed above is printed as its raw number.
                    sb.append("[Untracked state!] ").append(pointers.get(id).action);
                    break;
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}

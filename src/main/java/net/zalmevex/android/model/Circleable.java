/*
 * Exposes a circle identifier; CircleModel answers with its id.
 */
package net.zalmevex.android.model;

public interface Circleable {

    String getCircleId();
}

/*
 * Contract for an invite action that needs no activity or arguments.
 */
package net.zalmevex.android.c.c;

public interface SimpleInviteAction {
    void invite();
}

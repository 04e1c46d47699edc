/*
 * Pairs an int code with a String label in two public final fields.
 */
package net.zalmevex.android.ui;

public final class CodedLabel {

    public final int code;
    public final String label;

    public CodedLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }
}

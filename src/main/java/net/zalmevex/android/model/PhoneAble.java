/*
 * Contract for types that expose their phone entries as a string array.
 */
package net.zalmevex.android.model;

public interface PhoneAble {
    String[] getPhone();
}

/*
 * Holds one name, which stays null with the no-argument constructor.
 */
package net.zalmevex.android.model;

public class Others {
    private String name;

    public Others() {
    }

    public Others(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

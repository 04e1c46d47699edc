// Stand-in for Google Play services (client API 8.x/9.x): a circle on the map, drawn by a child
// view of the map that is tagged with this circle.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Circle {
    private final View view;
    private final CircleOptions options;

    public Circle(View view, CircleOptions options) {
        this.view = view;
        this.options = options;
        view.setTag(this);
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public String toString() {
        return "Circle{center=" + getCenter() + ", radius=" + getRadius() + "}";
    }
}

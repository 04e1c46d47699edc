// Stand-in for Google Play services (client API 8.x/9.x): a marker on the map. Its image is a
// child view of the map (tagged with this marker), which the map places at the marker's position;
// the title is the view's content description, as for accessibility on the real map.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
    private final ImageView view;
    private LatLng position;
    private String title;

    public Marker(ImageView view, MarkerOptions options) {
        this.view = view;
        position = options.getPosition();
        view.setTag(this);
        title = options.getTitle();
        view.setContentDescription(title);
        setIcon(options.getIcon());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.requestLayout();
    }

    public String getTitle() {
        return title;
    }

    /** A null icon gives the default marker, a red dot. */
    public void setIcon(BitmapDescriptor icon) {
        if (icon != null) {
            icon.applyTo(view);
        } else {
            int size = Math.round(24 * view.getResources().getDisplayMetrics().density);
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.RED);
            dot.setIntrinsicWidth(size);
            dot.setIntrinsicHeight(size);
            view.setImageDrawable(dot);
        }
        view.requestLayout();
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + "}";
    }
}

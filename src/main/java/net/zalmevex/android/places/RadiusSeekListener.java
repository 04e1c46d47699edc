/*
 * Turns slider movement into a new zone radius and a camera zoom that keeps the circle's on-screen
 * size. Progress from 0 to 2000 maps quadratically onto the radius range, pairing with the
 * square-root mapping onCreateView uses for the starting position. During a drag it clears the
 * fragment's cameraListening so the zoom changes start no reverse geocoding, and it restores the
 * flag on release. Every step needs the map, so slider changes before onMapReady are ignored and
 * radius stays as it was.
 */
package net.zalmevex.android.places;

import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import net.zalmevex.android.model.ZoneModel;

final class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

    final FenceEditFragment fragment;

    RadiusSeekListener(FenceEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fragment.map != null) {
            LatLng preZoomPos = fragment.map.getCameraPosition().target;

            double part = (ZoneModel.DEFAULT_ZONE_MAX_RADIUS - ZoneModel.DEFAULT_ZONE_MIN_RADIUS) / (Math.pow(2000, 2) - 1);
            int rad = 0;
            if (progress == 0) {
                rad = ZoneModel.DEFAULT_ZONE_MIN_RADIUS;
            } else if (progress == 2000) {
                rad = ZoneModel.DEFAULT_ZONE_MAX_RADIUS;
            } else {
                // Squaring progress gives fine steps at small radii: progress 1000 yields part
                // times 999999 plus the minimum, about a quarter of the range above it.
                rad = (int) (part * (Math.pow(progress, 2) - 1) + ZoneModel.DEFAULT_ZONE_MIN_RADIUS);
            }

            // This equals the current zoom minus log2(rad / old radius), computed before radius is
            // replaced. For example, going from 200 m to 400 m at zoom 16 gives zoom 15, halving
            // the scale so the circle keeps its pixel size.
            double zoom = -(Math.log(
                    (double) rad / ((double) fragment.radius * Math.pow(2, (double) fragment.map.getCameraPosition().zoom)))
                    / Math.log(2));

            fragment.radius = rad;
            fragment.map.moveCamera(CameraUpdateFactory.zoomTo((float) zoom));
            fragment.memberMapFragment.zoomLevel = fragment.map.getCameraPosition().zoom;

            // The circle is redrawn around the target read before zooming, so it stays centered on
            // the same place.
            fragment.updateCircle(preZoomPos);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
        if (fragment.map != null) {
            fragment.cameraListening = false;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        if (fragment.map != null) {
            fragment.cameraListening = true;

            // Repeats the radius and zoom step for the final progress, without redrawing the
            // circle. When onProgressChanged already handled this progress, radius already equals
            // rad, so the zoom change is zero.
            int progress = seekbar.getProgress();
            double part = (ZoneModel.DEFAULT_ZONE_MAX_RADIUS - ZoneModel.DEFAULT_ZONE_MIN_RADIUS) / (Math.pow(2000, 2) - 1);
            int rad = 0;
            if (progress == 0) {
                rad = ZoneModel.DEFAULT_ZONE_MIN_RADIUS;
            } else if (progress == 2000) {
                rad = ZoneModel.DEFAULT_ZONE_MAX_RADIUS;
            } else {
                rad = (int) (part * (Math.pow(progress, 2) - 1) + ZoneModel.DEFAULT_ZONE_MIN_RADIUS);
            }

            double zoom = -(Math.log(
                    (double) rad / ((double) fragment.radius * Math.pow(2, (double) fragment.map.getCameraPosition().zoom)))
                    / Math.log(2));

            fragment.radius = rad;
            fragment.map.moveCamera(CameraUpdateFactory.zoomTo((float) zoom));
            fragment.memberMapFragment.zoomLevel = fragment.map.getCameraPosition().zoom;
        }
    }
}

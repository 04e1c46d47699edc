/*
 * Reads fixed device facts once, in the constructor, and stores them as display strings:
 * manufacturer and model cut to 20 characters, screen size in pixels, density with its bucket
 * name, the OS release, and the SDK level.
 */
package io.jaldenia.debugdrawer.commons;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import io.jaldenia.debugdrawer.module.DebugDrawerModule;

/**
 * Simple module that collects static device information. This data cannot change at runtime.
 */
public final class DeviceInfo implements DebugDrawerModule {
  private String model;
  private String manufacturer;

  private String osVersion;
  private String sdkVersion;

  private String screenSize;
  private String density;

  public DeviceInfo(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    String densityBucket;
    // Each known platform density maps to its bucket name; any other dpi falls back to its plain
    // number, so 420 dpi gives the density string "420dpi (420)".
    switch (metrics.densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
        densityBucket = "ldpi";
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        densityBucket = "mdpi";
        break;
      case DisplayMetrics.DENSITY_TV:
        densityBucket = "tvdpi";
        break;
      case DisplayMetrics.DENSITY_HIGH:
        densityBucket = "hdpi";
        break;
      case DisplayMetrics.DENSITY_XHIGH:
        densityBucket = "xhdpi";
        break;
      case DisplayMetrics.DENSITY_XXHIGH:
        densityBucket = "xxhdpi";
        break;
      case DisplayMetrics.DENSITY_XXXHIGH:
        densityBucket = "xxxhdpi";
        break;
      default:
        densityBucket = String.valueOf(metrics.densityDpi);
    }

    manufacturer = truncate(Build.MANUFACTURER);
    model = truncate(Build.MODEL);

    // Height comes before width, so a display reporting height 1920 and width 1080 reads
    // "1920x1080".
    screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
    density = metrics.densityDpi + "dpi (" + densityBucket + ")";

    osVersion = Build.VERSION.RELEASE;
    sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
  }

  private static String truncate(String original) {
    // A string longer than 20 characters keeps only its first 20; one of 20 or fewer is returned
    // unchanged, and a null argument throws NullPointerException.
    return original.length() > 20 ? original.substring(0, 20) : original;
  }
}

/*
 * Debug drawer module bound to an activity's root content view that can only be built when the
 * Scalpel ScalpelFrameLayout class is on the classpath. That lookup runs once, when the class is
 * initialised.
 */
package io.jaldenia.debugdrawer.scalpel;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.jaldenia.debugdrawer.module.DebugDrawerModule;

public final class ScalpelModule implements DebugDrawerModule {
  private static final boolean scalpelPresent;
 
  static {
    boolean present;
    try {
      // Loading by name lets the check run without a compile-time reference to the class.
      Class.forName("com.jakewharton.scalpel.ScalpelFrameLayout");
      present = true;
    } catch (ClassNotFoundException ignored) {
      present = false;
    }
    scalpelPresent = present;
  }

  private final Context activityContext;

  private ViewGroup contentView;

  public ScalpelModule(Activity activity) {
    // The constructor throws when the class was not found, so callers must check for Scalpel or
    // catch the exception.
    if (!scalpelPresent) {
      throw new RuntimeException("Scalpel dependency is not found");
    }

    this.activityContext = activity;
    // android.R.id.content is the container that holds the activity's layout; it is cast to
    // ViewGroup.
    this.contentView = (ViewGroup) activity.findViewById(android.R.id.content);
  }
  
}

/*
 * ValueCallback that ignores the delivered value. When accepted, it calls onProgressComplete on
 * its FamilyMapFragment with the dialog, text view and progress bar captured at construction.
 * These views are fixed per instance, so each dialog needs its own callback.
 */
package net.zalmevex.android.fragments;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalmevex.android.callbacks.ValueCallback;

final class ProgressCallback implements ValueCallback
{
  private final FamilyMapFragment fragment;
  private final AlertDialog dialog;
  private final TextView textView;
  private final ProgressBar progressBar;

  ProgressCallback(final FamilyMapFragment fragment, final AlertDialog dialog, final TextView textView, final ProgressBar progressBar) {
      this.fragment = fragment;
      this.dialog = dialog;
      this.textView = textView;
      this.progressBar = progressBar;
  }

  @Override
  public void accept(final Object value) {
      this.fragment.onProgressComplete(this.dialog, this.textView, this.progressBar);
  }
}

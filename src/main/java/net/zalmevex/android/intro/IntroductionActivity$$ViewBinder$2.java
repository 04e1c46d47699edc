/*
 * Forwards a tap on the country title to IntroductionActivity.gotoVerification, with
 * DebouncingOnClickListener filtering out rapid repeated clicks before doClick runs.
 */
package net.zalmevex.android.intro;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class IntroductionActivity$$ViewBinder$2 extends DebouncingOnClickListener {
  final IntroductionActivity$$ViewBinder binder;

  final IntroductionActivity activity;

  IntroductionActivity$$ViewBinder$2(IntroductionActivity$$ViewBinder binder,
      IntroductionActivity activity) {
    super();
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(View view) {
    activity.gotoVerification(view);
  }
}

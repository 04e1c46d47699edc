/*
 * Static helpers that move a BaseActivity through onboarding: opening the introduction, swapping
 * fragments into the child content container, and opening the group picker. Each transition except
 * the introduction runs only while activity.lifecycleState.isActive() and reports through its
 * boolean result whether it happened. The intro-dismissed flag is a plain field on the
 * FamilonetApplication instance, so it does not outlive the process.
 */
package net.zalmevex.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.IntroductionActivity;
import net.zalmevex.android.intro.SetupProfileFragment;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.verification.EnterPhoneNumberFragment;
import net.zalmevex.android.verification.ForwardVerificationFragment;

@Deprecated
public final class Navigator {

    // Presentation State

    @Deprecated
    public static void showIntroduction(BaseActivity activity) {

        // The introduction starts only while the flag is false; SINGLE_TOP reuses an instance
        // already on top of the task.
        if (!isIntroDismissed(activity)) {
            //Show only once
            Intent intent = new Intent(activity, IntroductionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    @Deprecated
    public static boolean showPhoneNumberFragment(BaseActivity activity) {
        // Uses left-in and right-out slides, the reverse of the forward screens below.
        return replaceFragment(EnterPhoneNumberFragment.newInstance(),
            R.anim.slide_in_left_splash, R.anim.slide_out_right_splash,
            EnterPhoneNumberFragment.TAG, activity);
    }

    @Deprecated
    public static void showForwardVerification(String number, BaseActivity activity) {
        // The boolean from replaceFragment is dropped here, so a skipped transition goes
        // unnoticed.
        replaceFragment(ForwardVerificationFragment.newInstance(number),
            R.anim.slide_in_right_splash, R.anim.slide_out_left_splash,
            ForwardVerificationFragment.TAG, activity);
    }

    @Deprecated
    public static boolean showPickPictureFragment(AuthenticationModel authenticationModel,
                                                  BaseActivity activity) {

        // The fixed name serves as both the fragment tag and the back-stack entry name.
        return replaceFragment(SetupProfileFragment.newInstance(
            authenticationModel), R.anim.slide_in_right_splash, R.anim.slide_out_left_splash,
            "DistinctPickPictureFragment", activity);
    }

    // Navigation

    @Deprecated
    public static boolean showGroupPicker(BaseActivity activity) {
        // The flag is cleared before the activity check, so it is cleared even when the picker is
        // not started.
        clearIntroDismissed(activity);

        if (activity.lifecycleState.isActive()) {
            Intent intent = new Intent(activity, GroupPickerActivity.class);
            // CLEAR_TOP brings an existing picker forward and closes activities above it; the
            // extra marks the user as verified.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_KEY_VERIFICATED", true);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean replaceFragment(Fragment fragment, int in,
                                          int out, String name, BaseActivity activity) {

        // Nothing is changed and false is returned when the activity is not active.
        if (activity.lifecycleState.isActive()) {
            FragmentTransaction fragmentTransaction =
                activity.getSupportFragmentManager().beginTransaction();

            // Animations are set only when both ids are non-zero. The (in, out, out, in) order
            // reverses them on back: with slide-in-right and slide-out-left, popping plays
            // slide-out-left for the returning fragment and slide-in-right for the leaving one.
            if (in != 0 && out != 0) {
                fragmentTransaction.setCustomAnimations(in, out, out, in);
            }

            fragmentTransaction
                .replace(R.id.child_activity_content_container, fragment, name);
            // name is used both as the fragment tag and as the back-stack entry name, so a back
            // press undoes this replace.
            fragmentTransaction.addToBackStack(name);
            fragmentTransaction.commit();

            return true;
        }

        return false;
    }

    /**
     * The cast throws ClassCastException if the application context is not a FamilonetApplication.
     */
    public static void clearIntroDismissed(Context context) {
        ((FamilonetApplication) context.getApplicationContext()).introDismissed = false;
    }

    public static boolean isIntroDismissed(Context context) {
        return ((FamilonetApplication) context.getApplicationContext()).introDismissed;
    }
}

/*
 * Runs the intro screen: a pager of IntroFragments above a phone-number row prefilled from the SIM
 * region. While the pager scrolls, PageChangeListener blends the pager background, and on Lollipop
 * and later the status bar, between per-page colors. On those versions IntroPageTransformer also
 * reports offsets to pageTransformerListener, which moves and fades each page's title and
 * description, or scales the smiley on page 3. Selecting a page starts its fragment's fade-in and
 * schedules a reset of the page being left. Tapping the phone row, or reaching page 3, opens
 * VerificationActivity, and on return the pager moves back to page 2.
 */
package net.zalmevex.android.intro;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.SimpleOnPageChangeListener;
import net.zalmevex.android.util.PhoneNumberRegionModel;
import net.zalmevex.android.util.PhoneRegionUtils;
import net.zalmevex.android.verification.VerificationActivity;

public class IntroductionActivity extends BaseActivity {

    @BindView(R.id.registration_phone) EditText phoneNumberView;
    @BindView(R.id.phone_number_prefix) TextView phoneCountryCode;
    @BindView(R.id.country_title) TextView countryTitle;
    @BindView(R.id.intro_pager) ViewPager mViewPager;

    private IntroPagerAdapter pagerAdapter;
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    /**
     * This is set when page 3 is selected and verification is opened. onResume consumes it and
     * moves the pager back to page 2, so returning does not leave the user on page 3.
     */
    private boolean pendingJump = false;
    /**
     * This is the last selected position, and onPageSelected reads it as the page being left
     * before overwriting it.
     */
    private int currentPage = 0;
    /**
     * Both color arrays hold one entry per page, with the third color repeated so that pages 2 and
     * 3 share it.
     */
    private int[] backgroundColors;
    private int[] statusBarColors;
    /**
     * Offsets arrive here only when IntroPageTransformer is installed, which happens on Lollipop
     * and later.
     */
    private final IntroPageTransformer.PageOffsetListener pageTransformerListener = new IntroPageTransformer.PageOffsetListener() {
        @Override public final void onPageOffset(final int position, final float percent, final float offsetValue) {
            if (position == 3) {
                // special handling of the smiley on last page
                IntroFragment fragment = pagerAdapter.getFragment(position);
                // The smiley is looked up once and cached on the fragment. If the page has no view
                // yet, this call is skipped and the lookup is tried again on the next offset.
                if (fragment.smileyView == null) {
                    if (fragment.getView() == null) {
                        return;
                    }
                    fragment.smileyView = (ImageView) fragment.getView().findViewById(R.id.intro_smiley);
                }

                // The smiley shrinks as the page moves. For example, percent 0 gives scale 0.5 and
                // percent 0.25 gives 0.25, and from 0.5 onward the scale stays at 0.
                float animationOffset = 0.5f - percent;
                if (animationOffset > 0) {
                    fragment.smileyView.setScaleX(animationOffset);
                    fragment.smileyView.setScaleY(animationOffset);
                    fragment.smileyView.setTranslationX(-offsetValue);
                } else {
                    fragment.smileyView.setScaleX(0);
                    fragment.smileyView.setScaleY(0);
                }
            } else {
                IntroFragment fragment = pagerAdapter.getFragment(position);
                // Page 3 is excluded because it has no bound title or description, and the null
                // checks also skip pages whose views are unbound.
                if (fragment.pagePosition != 3 && (fragment.mIntroTitle != null && fragment.mIntroDescription != null)) {

                    // Example: with offsetValue -100 and percent 0.4, the title moves up 40 and
                    // right 100 with alpha 0.8, and the description moves left 40 with alpha 0.6.
                    fragment.mIntroTitle.setTranslationY(-Math.abs(offsetValue * percent));
                    fragment.mIntroTitle.setTranslationX(-offsetValue);
                    fragment.mIntroTitle.setAlpha(1f - percent * 0.5f);

                    fragment.mIntroDescription.setTranslationX(offsetValue * percent);
                    fragment.mIntroDescription.setAlpha(1f - percent);
                }
            }
        }
    };

    @Override public void onCreate(final Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.intro_activity);
        ButterKnife.bind(this);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.intro_pager_1));
        mViewPager.addOnPageChangeListener(new PageChangeListener());
        // The transformer and its listener are used only on Lollipop and later, so older versions
        // get plain paging with just the color blending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntroPageTransformer transformer = new IntroPageTransformer();
            transformer.listener = pageTransformerListener;
            mViewPager.setPageTransformer(false, transformer);
        }
        // Turning off clipping lets translated titles and the smiley draw outside their page
        // bounds.
        mViewPager.setClipChildren(false);
        mViewPager.setClipToPadding(false);
        // With a limit of 2, up to two pages on each side of the current page keep their fragments
        // and views, which the offset and selection listeners then read.
        mViewPager.setOffscreenPageLimit(2);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.intro_pager_indicator);
        indicator.setViewPager(mViewPager);

        // The keyboard stays hidden because the phone field is never typed into on this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        FamilonetApplication familonetApplication = FamilonetApplication.from(this);
        // simRegion is used without a null check, so getSimRegion must return a model.
        PhoneNumberRegionModel simRegion = PhoneRegionUtils.getSimRegion(familonetApplication);
        String phoneNumHint = PhoneRegionUtils.formatNational(simRegion.number);
        // The field is clickable but not focusable, so a tap fires gotoVerification instead of
        // opening the keyboard.
        phoneNumberView.setClickable(true);
        phoneNumberView.setHint(phoneNumHint);
        phoneNumberView.setFocusable(false);
        phoneCountryCode.setText(simRegion.getDialCode());
        countryTitle.setText(simRegion.displayName);

        int[] bg = {
                ContextCompat.getColor(this, R.color.intro_pager_1),
                ContextCompat.getColor(this, R.color.intro_pager_2),
                ContextCompat.getColor(this, R.color.intro_pager_3),
                ContextCompat.getColor(this, R.color.intro_pager_3)};

        int[] s = {
                ContextCompat.getColor(this, R.color.intro_pager_status_bar_1),
                ContextCompat.getColor(this, R.color.intro_pager_status_bar_2),
                ContextCompat.getColor(this, R.color.intro_pager_status_bar_3),
                ContextCompat.getColor(this, R.color.intro_pager_status_bar_3)};
        backgroundColors = bg;
        statusBarColors = s;
    }

    @OnClick void gotoVerification(View v) {
        Intent startIntent = new Intent(this, VerificationActivity.class);
        // The parent of the tapped view becomes the shared element, named ENTER_PHONE_VIEW for the
        // scene transition.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (View)v.getParent(), (String) "ENTER_PHONE_VIEW");
        ActivityCompat.startActivity(this, startIntent, options.toBundle());
        FamilonetApplication application = (FamilonetApplication) getApplicationContext();
        // The application object records that the intro has been left for verification.
        application.introDismissed = true;
    }

    @Override public void onResume() {
        super.onResume();

        // Clearing the flag first makes the jump happen once per visit to page 3.
        if (pendingJump) {
            pendingJump = false;
            mViewPager.setCurrentItem(2);
        }
    }

    @Override public void onBackPressed() {
        // Back opens the home screen instead of finishing this activity, so the intro stays in its
        // task.
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    public void nextClicked(View view) {
        // No bounds check is made here, because ViewPager clamps an index past the last page.
        mViewPager.setCurrentItem(currentPage + 1);
    }

    private final class PageChangeListener extends SimpleOnPageChangeListener {

        @Override public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // if we are looking for a color that is not defined, just set the last defined background color
            if (position >= pagerAdapter.pages.length - 1 || position >= backgroundColors.length - 1) {
                int backgroundColor = backgroundColors[backgroundColors.length - 1];
                mViewPager.setBackgroundColor(backgroundColor);
                // Also change the color of the status bar to match the background color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(statusBarColors[statusBarColors.length - 1]);
                }
                return;
            }

            // ArgbEvaluator mixes the current and next colors by positionOffset, which runs from 0
            // at the current page to 1 at the next.
            Integer colorUpdate = (Integer) colorEvaluator.evaluate(positionOffset, backgroundColors[position], backgroundColors[position + 1]);
            mViewPager.setBackgroundColor(colorUpdate);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Integer statusUpdate = (Integer) colorEvaluator.evaluate(positionOffset, statusBarColors[position], statusBarColors[position + 1]);
                getWindow().setStatusBarColor(statusUpdate);
            }
        }

        @Override public final void onPageSelected(final int position) {
            // Reaching page 3 opens verification through a simulated tap on the phone field and
            // arms the jump back in onResume.
            if (position == 3) {
                pendingJump = true;
                phoneNumberView.performClick();
            } else {
                // start new animations
                pagerAdapter.getFragment(position).startAnimations(300);

                // reset previous animations
                if (currentPage != 3) {
                    // The page being left is reset 200 ms later unless it was page 3, which has no
                    // animated views, and the null check covers a page whose fragment is not
                    // stored.
                    if (pagerAdapter.pages[currentPage] != null) {
                        pagerAdapter.pages[currentPage].scheduleAnimations(200);
                    }
                }
            }

            // currentPage is updated last, so the branch above still sees the previous page.
            currentPage = position;
        }
    }
}

/*
 * Checks where the launcher leads. launch builds MainActivity, follows the first intent it records
 * to GroupPickerActivity, and builds that activity from the same intent. Without a stored account
 * the chain goes on to IntroductionActivity, whose pages, debug drawer and rotation behaviour are
 * examined. With an account created first through the server, the picker is polled, with services
 * run on each poll, until the circle's title appears. The println calls leave each screen's text
 * in the test output.
 */
package net.zalmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.core.activities.MainActivity;
import net.zalmevex.android.intro.IntroPagerAdapter;
import net.zalmevex.android.intro.IntroductionActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The phone program's launcher, without and with a stored account. */
@RunWith(RobolectricTestRunner.class)
public class PhoneProgramStartTest {

    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /** Runs the launcher and the activity it opens; prints and returns what that screen shows. */
    static Activity launch() {
        // Only the first intent MainActivity records is taken, and it must target
        // GroupPickerActivity.
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(GroupPickerActivity.class.getName(), next.getComponent().getClassName());
        // Building from the recorded intent keeps any extras MainActivity set.
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class, next).setup().get();
        System.out.println("GroupPickerActivity shows: " + TestSupport.shown(picker.getWindow().getDecorView()));
        return picker;
    }

    @Test
    public void withoutAccountTheLauncherEndsOnTheIntro() {
        // With no account stored, the picker's first started activity must be the intro.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        String shown = TestSupport.shown(intro.getWindow().getDecorView());
        System.out.println("IntroductionActivity shows: " + shown);
        assertTrue(shown, shown.contains("United States|+1|"));
        // pages 1-3 tell in a title and a sentence what the app does; each page has its own picture
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        IntroPagerAdapter pages = (IntroPagerAdapter) pager.getAdapter();
        // Four pages: the first three hold their picture in intro_container, and the last holds it
        // in intro_smiley.
        assertEquals(4, pages.getCount());
        Set<Integer> pictures = new HashSet<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // Moving to each page without animation and idling the main looper lets the pager
            // create that page's fragment before its view is read.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            View page = pages.getFragment(i).getView();
            System.out.println("Intro page " + (i + 1) + " shows: " + TestSupport.shown(page));
            ImageView picture = (ImageView) (i < 3 ? ((ViewGroup) page.findViewById(R.id.intro_container)).getChildAt(0) : page.findViewById(R.id.intro_smiley));
            // getCreatedFromResId gives the resource behind each picture. Four distinct ids in the
            // set mean no two pages share a picture.
            pictures.add(shadowOf(picture.getDrawable()).getCreatedFromResId());
            // The pattern accepts exactly two non-empty texts, each ending in a pipe, so each of
            // the first three pages shows a title and one sentence and nothing more.
            if (i < 3) assertTrue(TestSupport.shown(page), TestSupport.shown(page).matches("[^|]+\\|[^|]+\\|"));
        }
        assertEquals(4, pictures.size());
    }

    @Test
    public void debugDrawersSettingsShortcutOpensItsSystemScreen() {
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        ((DrawerLayout) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).openDrawer(Gravity.END, false);
        ArrayList<View> uninstall = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(uninstall, "Uninstall", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains Uninstall.
        uninstall.get(0).performClick();
        Intent asked = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, asked.getAction());
        // The click must ask the system to delete this very package, using ACTION_DELETE with a
        // package: URI.
        assertEquals("package:" + intro.getPackageName(), asked.getDataString());
    }

    @Test
    public void introStillSwipesTowardsTheLastPageAfterTheScreenTurned() {
        // on page 3 all four pages are made; the screen turns there
        ActivityController<IntroductionActivity> controller = Robolectric.buildActivity(IntroductionActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.intro_pager)).setCurrentItem(2, false);
        // Idling before recreate lets the pager build the pages around page 3, so recreate runs
        // its configuration change with them in place.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.intro_pager);
        assertEquals(2, pager.getCurrentItem());
        // The recreated pager is measured and laid out by hand at 1080 by 1920, so the fake drag
        // has a width to move across.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // a short drag from page 3 shows the edge of the last page, then the pager settles back
        assertTrue(pager.beginFakeDrag());
        // A drag of -100 pixels pulls toward the next page. That is 100 of 1080 pixels, too little
        // to change page, so the current item stays 2.
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void withStoredAccountTheLauncherShowsTheAccountsCircles() throws Exception {
        String phone = TestSupport.signUp("Anna").getPhone();
        // The circle is created on the server as Anna before signIn, so it already exists when the
        // app loads her account.
        TestSupport.https("POST", "api/v3/circleinit/", new JSONObject("{\"circle\":{\"title\":\"Anna's family\"}}"));
        TestSupport.signIn(phone);
        Activity picker = launch();
        TestSupport.await(() -> {
            // Services run on every poll because the picker can queue more work after the first
            // run.
            TestSupport.runServices();
            return TestSupport.shown(picker.getWindow().getDecorView()).contains("Anna's family");
        }, 20_000);
        System.out.println("GroupPickerActivity shows: " + TestSupport.shown(picker.getWindow().getDecorView()));
    }
}

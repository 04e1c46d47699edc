/*
 * Builds and owns the navigation drawer for one activity. The constructor injects its
 * dependencies, builds an account header holding a single profile item, and then builds a drawer
 * whose clickable entries carry ProfileAction objects as tags; ProfileItemClickListener runs the
 * tagged action on click. refreshProfile fills the profile item from the current user once at the
 * end of construction and again each time the drawer opens. handleOnBackPressed lets the activity
 * close an open drawer first.
 */
package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import javax.inject.Inject;

import dagger.Lazy;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.MyProfileActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.c.c.FacebookInviteAction;
import net.zalmevex.android.c.b.RecommendationShare;
import net.zalmevex.android.c.d.SupportLauncher;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.util.common.AccountUtils;

public final class ProfileDrawer {

    @Inject
    FamilonetApplication application;
    /**
     * These fields are Lazy, so SupportLauncher and RecommendationShare are only created when an
     * action first needs them. FaqAction, FeedbackAction and OtherShareAction read these fields
     * directly.
     */
    @Inject
    Lazy<SupportLauncher> contactsLazy;
    @Inject
    FacebookInviteAction syncManager;
    @Inject
    Lazy<RecommendationShare> avatarLazy;
    @Inject
    DataStore dataStore;

    private final ProfileDrawerItem profile;
    private final AccountHeader accountHeader;

    /**
     * Assigned after the header listeners that close it are created. Those listeners, the item
     * click listener and handleOnBackPressed all read it.
     */
    public Drawer drawer;

    public ProfileDrawer(final AppCompatActivity activity) {
        final FamilonetApplication application = FamilonetApplication.from(activity);
        // Injection must come before everything below, since invite() and refreshProfile use the
        // injected fields.
        application.sessionManager.inject(this);
        syncManager.invite();
        profile = new ProfileDrawerItem();
        accountHeader = new AccountHeaderBuilder()
                .withActivity(activity)
                .withTranslucentStatusBar(true)
                .withSelectionListEnabledForSingleProfile(false)
                .withProfileImagesClickable(true)
                .withOnAccountHeaderSelectionViewClickListener(new OpenProfileListener(this, activity))
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, IProfile clickedProfile, boolean current) {
                        // A tap on the profile image has the same effect as OpenProfileListener:
                        // it opens the user's profile and closes the drawer.
                        MyProfileActivity.start(activity);
                        ProfileDrawer.this.drawer.closeDrawer();
                        return true;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile clickedProfile, boolean current) {
                        // A long press returns false, leaving it unhandled by this listener.
                        return false;
                    }
                })
                .addProfiles(profile)
                .build();
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withAccountHeader(accountHeader)
                .addDrawerItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_profile_love).withName(R.string.settings_share_some_love).withIsExpanded(false).withSelectable(false)
                                .withSubItems(new SecondaryDrawerItem().withName(R.string.invite_menu_facebook).withLevel(2).withIcon(R.drawable.ic_share_menu_facebook).withTag(new InviteAction(this, activity)).withSelectable(false),
                                        new SecondaryDrawerItem().withName(R.string.invite_menu_other).withLevel(2).withIcon(R.drawable.ic_share_menu_others).withTag(new OtherShareAction(this, activity)).withSelectable(false)),
                        new SectionDrawerItem().withDivider(true),
                        new PrimaryDrawerItem().withIcon(R.drawable.ic_question_answer_grey_36dp).withName(R.string.actionbar_title_submenu_faq).withTag(new FaqAction(this, activity)).withSelectable(false),
                        new PrimaryDrawerItem().withIcon(R.drawable.ic_feedback_grey_36dp).withName(R.string.actionbar_title_submenu_feedback).withTag(new FeedbackAction(this, activity)).withSelectable(false),
                        new PrimaryDrawerItem().withIcon(R.drawable.ic_info_grey_36dp).withName(R.string.actionbar_title_submenu_aboutus).withTag(new AboutUsAction(activity)).withSelectable(false)
                )
                .withOnDrawerItemClickListener(new ProfileItemClickListener(this))
                .withSelectedItem(-1)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Reading the user again on each open keeps the header current after
                        // profile changes made elsewhere.
                        ProfileDrawer.this.refreshProfile();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                })
                .build();
        // Initial fill, so the header shows the user before the drawer is first opened.
        refreshProfile();
    }

    final void refreshProfile() {
        // Nothing changes when there is no account or no stored current user; the header keeps
        // what it showed before, which on the first call is an empty profile item.
        if (AccountUtils.hasAccount(application)) {
            final UserModel currentUser = dataStore.getCurrentUser();
            if (currentUser != null) {
                // The phone number goes into the item's email field.
                profile.withName(currentUser.getName()).withEmail(currentUser.getPhone());
                accountHeader.updateProfile(profile);
                // The avatar is loaded by id, with a default drawable, and rounded, then written
                // into both the profile item and the header.
                ImageUtil.getInstance(application)
                        .loadWithId(currentUser.getAvatarId())
                        .withDefault(R.drawable.default_avatar_user)
                        .transformToRounded()
                        .into(profile, accountHeader);
            }
        }
    }

    /**
     * Closes the drawer when it is open; true when that used up the back press.
     */
    public boolean handleOnBackPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return true;
        }
        return false;
    }

    /**
     * Implemented by the tagged drawer entries. ProfileItemClickListener calls run on a click and
     * then closes the drawer.
     */
    interface ProfileAction {
        void run();
    }
}

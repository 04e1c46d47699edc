package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;

import com.mikepenz.materialdrawer.a_2;
import com.mikepenz.materialdrawer.b_2;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d_2;
import com.mikepenz.materialdrawer.c.h;
import com.mikepenz.materialdrawer.c.i;
import com.mikepenz.materialdrawer.c.j;
import com.mikepenz.materialdrawer.c.k;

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

/**
 * Navigation drawer with an account header for the current user and share, FAQ, feedback and about
 * items.
 */
public final class ProfileDrawer {

    @Inject
    FamilonetApplication application;
    @Inject
    Lazy<SupportLauncher> contactsLazy;
    @Inject
    FacebookInviteAction syncManager;
    @Inject
    Lazy<RecommendationShare> avatarLazy;
    @Inject
    DataStore dataStore;

    /**
     * The same profile object is updated in place on every refresh and passed back to the header.
     */
    private final i profile;
    private final a_2 accountHeader;

    public c_2 drawer;

    public ProfileDrawer(final AppCompatActivity activity) {
        final FamilonetApplication application = FamilonetApplication.from(activity);
        // Injection must come first; syncManager and the other fields are null until it runs.
        application.component.inject(this);
        // Runs once per drawer, before any invite item can be clicked.
        syncManager.initialize();
        profile = new i();
        accountHeader = new b_2()
                .a(activity)
                .a()
                .c()
                .b()
                .a(new OpenProfileListener(this, activity))
                .a(new a_2.c_2() {
                    @Override
                    public boolean a() {
                        MyProfileActivity.start(activity);
                        ProfileDrawer.this.drawer.d();
                        return true;
                    }
                })
                .a(profile)
                .d();
        drawer = new d_2()
                .a(activity)
                .a(accountHeader)
                .a(new h().a(R.drawable.ic_profile_love).b(R.string.settings_share_some_love).e_().i()
                                .a(new j().b(R.string.invite_menu_facebook).l().a(R.drawable.ic_share_menu_facebook).a(new InviteAction(this, activity)).i(),
                                        new j().b(R.string.invite_menu_other).l().a(R.drawable.ic_share_menu_others).a(new OtherShareAction(this, activity)).i()),
                        new k().l(),
                        new h().a(R.drawable.ic_question_answer_grey_36dp).b(R.string.actionbar_title_submenu_faq).a(new FaqAction(this, activity)).i(),
                        new h().a(R.drawable.ic_feedback_grey_36dp).b(R.string.actionbar_title_submenu_feedback).a(new FeedbackAction(this, activity)).i(),
                        new h().a(R.drawable.ic_info_grey_36dp).b(R.string.actionbar_title_submenu_aboutus).a(new AboutUsAction(activity)).i()
                )
                .a(new ProfileItemClickListener(this))
                .a()
                .a(new c_2.c_3() {
                    @Override
                    public void a() {
                        // Re-reads the current user whenever this drawer callback fires.
                        ProfileDrawer.this.refreshProfile();
                    }
                })
                .f();
        // Fills the header once at construction, after the drawer field is assigned.
        refreshProfile();
    }

    /**
     * Does nothing without an account or a current user; the header then keeps what it last
     * showed.
     */
    final void refreshProfile() {
        if (AccountUtils.hasAccount(application)) {
            final UserModel currentUser = dataStore.getCurrentUser();
            if (currentUser != null) {
                profile.a(currentUser.getName()).b(currentUser.getPhone());
                accountHeader.a(profile);
                // A missing or failed avatar falls back to the default user image, made round like
                // a loaded one.
                ImageUtil.getInstance(application)
                        .loadWithId(currentUser.getAvatarId())
                        .withDefault(R.drawable.default_avatar_user)
                        .transformToRounded()
                        .into(profile, accountHeader);
            }
        }
    }

    /**
     * Implemented by the drawer's menu actions.
     */
    interface ProfileAction {
        void run();
    }
}

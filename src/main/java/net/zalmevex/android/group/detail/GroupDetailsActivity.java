package net.zalmevex.android.group.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Toast;

import dagger.Lazy;
import dagger.Provides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.activities.ProfileActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.loading.LoadingDialog;

/**
 * Details of one circle: its members, open invitations, the notification history, the shared
 * images and the leave button. The rows and their actions come from the group details
 * subcomponent.
 */
public final class GroupDetailsActivity extends BaseActivity {

    @Inject GroupDetailsAdapter adapter;
    @Inject Lazy<CircleService> circleRepository;
    @Inject Lazy<InvitationService> invitationService;

    /**
     * The circle shown. Set before injection, because the adapter reads its id when it is built.
     */
    CircleModel circle;

    /**
     * Request code 12: after leaving the circle this screen ends with RESULT_OK and the caller
     * closes too.
     */
    public static void start(Activity activity, CircleModel circle) {
        Intent intent = new Intent(activity, GroupDetailsActivity.class);
        intent.putExtra("circle_id", circle.getId());
        activity.startActivityForResult(intent, 12);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DataStore dataStore = DataStore.from(FamilonetApplication.from(this));
        circle = dataStore.getModel(getIntent().getStringExtra("circle_id"), CircleModel.class);
        FamilonetApplication.from(this).sessionManager
                .createGroupDetailsSubcomponent(new GroupDetailsModule(this))
                .injectGroupDetails(this);

        setContentView(R.layout.activity_group_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // a tap on the title bar edits the circle's name
        toolbar.setOnClickListener(ActivityClickListener.create(this));
        RecyclerView list = (RecyclerView) findViewById(R.id.group_details_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setTitle(dataStore.getGroupName(circle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDetails(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Reloads the circle's other members, its outgoing invitations and its images (newest first)
     * from the store and rebuilds the rows.
     */
    static void refreshDetails(GroupDetailsActivity activity) {
        final DataStore dataStore = DataStore.from(FamilonetApplication.from(activity));
        final String circleId = activity.circle.getId();
        final List<ImageModel> images = new ArrayList<>();
        for (String imageId : dataStore.getImageModelIdList(circleId)) {
            final ImageModel image = dataStore.getModel(imageId, ImageModel.class);
            if (image != null) {
                images.add(image);
            }
        }
        Collections.sort(images, ImageModelComparator.getInstance());
        activity.adapter.members = dataStore.getUsersExcludingMyself(circleId);
        activity.adapter.invitations = dataStore.getOutgoingInvitations(circleId);
        activity.adapter.images = images;
        activity.adapter.buildViewTypes();
        activity.setTitle(dataStore.getGroupName(activity.circle));
    }

    /**
     * Renames the circle (PUT circle/{id}/ through CircleService.deleteCircle) and reloads the
     * details.
     */
    static void onHeaderClicked(GroupDetailsActivity activity) {
        final EditText input = new EditText(activity);
        input.setText(activity.circle.getTitle());
        new AlertDialog.Builder(activity, DialogHelper.getDialogTheme())
                .setTitle(R.string.group_details_edit_title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, DismissDialogListener.getInstance())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String title = input.getText().toString().trim();
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(activity, R.string.new_circle_title_error_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dialog.dismiss();
                    ActionHost host = new ActionHost(activity);
                    LoadingDialog loadingDialog = LoadingDialog.show(activity);
                    activity.circle.setTitle(title);
                    activity.circle.setAutoTitle(false);
                    activity.circleRepository.get().deleteCircle(activity.circle,
                            new RefreshGroupCallback(host, loadingDialog),
                            new ShowErrorCallback(host, loadingDialog));
                })
                .show();
    }

    /**
     * Newest image first; images without a date go last.
     */
    static int compareImages(ImageModel left, ImageModel right) {
        if (left.getCreated() == null || right.getCreated() == null) {
            return left.getCreated() == null ? (right.getCreated() == null ? 0 : 1) : -1;
        }
        return right.getCreated().compareTo(left.getCreated());
    }

    /**
     * Gives the row actions the activity they act on.
     */
    public static class ActionHost {
        final GroupDetailsActivity activity;

        ActionHost(GroupDetailsActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The per-screen bindings of the group details subcomponent.
     */
    @dagger.Module
    public static final class GroupDetailsModule extends ActionHost {

        public GroupDetailsModule(GroupDetailsActivity activity) {
            super(activity);
        }

        /**
         * A tap on a member opens the member's profile; the remove icon takes the member out of
         * the circle and reloads the details.
         */
        @Provides
        GroupDetailsAdapterMembers.MemberActions provideMemberActionHandler() {
            return new GroupDetailsAdapterMembers.MemberActions() {
                @Override
                public void onEditMember(UserModel member) {
                    ProfileActivity.start(activity, member);
                }

                @Override
                public void onRemoveMember(UserModel member) {
                    LoadingDialog loadingDialog = LoadingDialog.show(activity);
                    activity.circleRepository.get().leaveCircle(member, activity.circle,
                            new RefreshGroupCallback(GroupDetailsModule.this, loadingDialog),
                            new ShowErrorCallback(GroupDetailsModule.this, loadingDialog));
                }
            };
        }
    }

    @dagger.Subcomponent(modules = GroupDetailsModule.class)
    public interface GroupDetailsSubcomponent {
        void injectGroupDetails(GroupDetailsActivity activity);
    }
}

/*
 * Builds a dialog that lists the target fragment's members through MemberListAdapter, leaving out
 * those whose tracking mode in the active group reads never. Picking a row hands that member to
 * the target fragment and closes the dialog. With no members left, the adapter's add button closes
 * the dialog and opens NewCircleActivity for the active group. The target fragment must be a
 * FamilyMapFragment, since it is cast to one when the dialog is created and on each pick.
 */
package net.zalmevex.android.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import net.zalmevex.android.activities.NewCircleActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.FamilyMapFragment;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.ScreenTrackingSupport;
import net.zalmevex.android.tracking.ScreenTrackingSupport.ScreenTrackingUtils;
import net.zalmevex.android.ui.DialogHelper;

public final class MemberPickerDialogFragment extends DialogFragment implements ScreenTrackingSupport {
    ArrayList<UserModel> members;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ScreenTrackingUtils.trackScreenView(ScreenTrackingUtils.screenName(getClass()), getContext());

        members = ((FamilyMapFragment) getTargetFragment()).members;
        if (members == null) {
            members = new ArrayList<>();
        } else {
            //Getting rid of the members with tracking mode "never"
            ArrayList<UserModel> tempMembers = new ArrayList<>();
            // Filtering works on a copy, so the target fragment's list stays unchanged.
            tempMembers.addAll(members);

            CircleModel activeGroup = DataStore.from(getContext()).getActiveGroup();
            Iterator<UserModel> iterator = tempMembers.iterator();
            while (iterator.hasNext()) {
                // Compares the string form of the mode with never; members whose mode prints
                // anything else are kept.
                if (TextUtils.equals(iterator.next().getTrackingMode(activeGroup).toString(), "never")) {
                    iterator.remove();
                }
            }
            members = tempMembers;
        }

        final View view = View.inflate(getActivity(), R.layout.checkin_add_person, null);

        final ListView layout = (ListView) view.findViewById(R.id.checkin_add_person_listview);
        if (members.size() == 0) {
            // The only row is then the add row, so the selector is made transparent and no item
            // click listener is set.
            layout.setSelector(android.R.color.transparent);
        } else {
            // Index i refers to the filtered list held in this fragment.
            layout.setOnItemClickListener((adapterView, view1, i, l) -> {
                ((FamilyMapFragment) getTargetFragment()).onMemberSelected(members.get(i));
                dismiss();
            });
        }

        final MemberListAdapter adapter = new MemberListAdapter(getActivity(), members,
                view1 -> {
                    dismiss();
                    Intent intent = new Intent(getActivity(), NewCircleActivity.class);
                    // The extras open NewCircleActivity for the active group with creation mode
                    // false.
                    intent.putExtra("extra_creation_mode", false);
                    intent.putExtra("circle_id_extra", DataStore.from(getActivity()).getActiveGroupId());
                    getActivity().startActivity(intent);
                });
        layout.setAdapter(adapter);

        return new AlertDialog.Builder(getActivity(), DialogHelper.getDialogTheme())
                .setTitle(R.string.map_member_dialog_title)
                .setView(view)
                .create();
    }
}

/*
 * Lets the user pick companions from a list, starting from the ids passed in the "with_member_ids"
 * argument, and reports the result to the target fragment, which must implement
 * MembersSelectedListener. OK sends the adapter's edited copy of the ids. The cancel button and a
 * back press or outside tap send the starting list unchanged.
 */
package net.zalmevex.android.ui.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

public final class AddPersonDialog extends DialogFragment {
    AddPersonAdapter adapter;
    List<String> selectedIds;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold this key. The adapter works on its own copy, so this field keeps
        // the starting selection for the cancel paths.
        selectedIds = getArguments().getStringArrayList("with_member_ids");
        View checkinAddPersonView = View.inflate(getActivity(), R.layout.checkin_add_person, null);
        adapter = new AddPersonAdapter(getActivity(), selectedIds);

        final ListView listView = (ListView) checkinAddPersonView.findViewById(R.id.checkin_add_person_listview);
        listView.setAdapter(adapter);

         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogHelper.getDialogTheme())
                .setTitle(R.string.checkin_company_question)
                .setView(checkinAddPersonView)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    // If the target fragment is missing, the call fails with a
                    // NullPointerException. If it does not implement MembersSelectedListener, the
                    // cast throws a ClassCastException.
                    MembersSelectedListener fragment = (MembersSelectedListener) getTargetFragment();
                    fragment.onMembersSelected(adapter.selectedIds);
                }).setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                    MembersSelectedListener fragment = (MembersSelectedListener) getTargetFragment();
                    fragment.onMembersSelected(selectedIds);
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // This runs for a back press or a tap outside the dialog, which the buttons do not cover.
        // It reports the unedited starting ids.
        super.onCancel(dialogInterface);
        MembersSelectedListener fragment = (MembersSelectedListener) getTargetFragment();
        fragment.onMembersSelected(selectedIds);
    }

    public interface MembersSelectedListener {
        void onMembersSelected(List<String> ids);
    }
}

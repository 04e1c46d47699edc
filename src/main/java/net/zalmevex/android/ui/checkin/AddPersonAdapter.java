/*
 * Shows a list of every user except the current one, each row with a name, an avatar and a check
 * box, and keeps a working list of selected user ids. The constructor copies the incoming ids and
 * loads the users once. getView binds each recycled row to its user and to that shared selection
 * list. AddPersonDialog reads the list back when the user confirms.
 */
package net.zalmevex.android.ui.checkin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;

public final class AddPersonAdapter extends BaseAdapter {
    private List<UserModel> users;
    private final Context context;
    private final DataStore dataStore;

    final List<String> selectedIds;

    public AddPersonAdapter(Context context, List<String> selectedIds) {
        this.context = context;
        dataStore = DataStore.from(context);
        // The copy means toggles change only this adapter's list, so the caller still holds the
        // starting selection if the choice is abandoned.
        this.selectedIds = new ArrayList<>(selectedIds);
        loadUsers();
    }

    // Loads all users except the current one
    private void loadUsers() {
        users = new ArrayList<>(dataStore.getUsers());
        UserModel currentUser = null;
        Iterator<UserModel> iterator = users.iterator();
        while (iterator.hasNext()) {
            UserModel user = iterator.next();
            // Only the first user whose id matches the current user is taken out of the list. If
            // none matches, currentUser stays null and the remove call below leaves the list as it
            // was.
            if (user.getId().equals(dataStore.getCurrentUser().getId())) {
                currentUser = user;
                break;
            }
        }
        users.remove(currentUser);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a user if the list is ever
        // reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.checkin_add_person_cell, parent, false);
        }
        final UserModel user = users.get(position);

        // convertView may be a recycled row, so the text, avatar, tag, checked state and listeners
        // are all set again for this position.
        TextView txtMember = (TextView) convertView.findViewById(R.id.checkin_add_person_cell_text);
        txtMember.setText(user.getName());
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.checkin_add_person_cell_avatar);

        // A tap anywhere in the row toggles the check box, which fires the checked-change listener
        // set below.
        convertView.setOnClickListener(v -> {
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkin_add_person_cell_checkbox);
            checkbox.toggle();
        });

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkin_add_person_cell_checkbox);
        // The tag is set before setChecked because a recycled box still carries its previous
        // listener, which fires for the new state. That listener reads this tag, so it only adds
        // or removes this user's id to match what selectedIds already holds.
        checkbox.setTag(user);
        checkbox.setChecked(selectedIds.contains(user.getId()));
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Object user1 = buttonView.getTag();
            if (user1 instanceof UserModel) {
                String userId = ((UserModel) user1).getId();
                if (isChecked) {
                    // The contains check keeps each id in the list at most once, so a single
                    // remove is enough to clear it.
                    if (!selectedIds.contains(userId)) {
                        selectedIds.add(userId);
                    }
                } else {
                    selectedIds.remove(userId);
                }
            }
        });
        // A null or empty avatar id shows the default image directly, without going through the
        // image loader.
        if (TextUtils.isEmpty(user.getAvatarId())) {
            imageView.setImageResource(R.drawable.default_avatar_user);
        } else {
            ImageUtil.getInstance(context)
                    .loadWithId(user.getAvatarId())
                    .withDefault(R.drawable.default_avatar_user)
                    .transformToRounded()
                    .into(imageView);
        }
        return convertView;
    }
}

/*
 * Backs a contact list view with the full contact list, a filtered view of it, and one ContactRow
 * per visible contact that says whether to show a star or a section letter. The constructor and
 * each filter result rebuild the rows from filteredContacts, and getView draws only from rows.
 * Filtering matches names case-insensitively, sorts the matches with Contact.compareTo and
 * publishes them, replacing filteredContacts and notifying the list. Rows rely on that order,
 * since each section letter comes from comparing a contact with the one before it.
 */
package net.zalmevex.android.ui.contact;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.imageview.RoundedImageView;

public final class ContactAdapter extends BaseAdapter implements Filterable {
    final Context context;
    public final List<Long> contactIds = new ArrayList<>();
    public final List<ContactRow> rows;
    private final List<Contact> allContacts;
    private final LayoutInflater inflater;
    private List<Contact> filteredContacts;

    public ContactAdapter(Context context, List<Contact> allContacts) {
        this.context = context;
        // This starts as the same list object as allContacts, so rows follow the caller's order
        // until a filter pass sorts.
        this.filteredContacts = allContacts;
        this.allContacts = allContacts;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rows = new ArrayList<>();
        rebuildRows();
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    public final ContactRow getRow(int position) {
        return rows.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position, so it changes whenever filtering changes the rows.
        return i;
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Rows must be rebuilt before notifying, so that getCount and getView see the new
                // list.
                filteredContacts = (List<Contact>) results.values;
                rebuildRows();
                notifyDataSetChanged();
            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                List<Contact> filter = new ArrayList<>();
                for (Contact c : allContacts) {
                    // Contacts with empty names never match; an empty constraint matches every
                    // named contact, since every string contains "".
                    if (!TextUtils.isEmpty(c.displayName) && c.displayName.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                        filter.add(c);
                    }
                }
                // Sorting puts starred contacts first, then names, which rebuildRows needs for its
                // grouping.
                Collections.sort(filter);

                FilterResults results = new FilterResults();
                results.values = filter;
                return results;
            }
        };
    }

    private void rebuildRows() {
        rows.clear();

        // There is one row per contact, so rows.get(i - 1) is the previous contact's row.
        for (int i = 0; i < filteredContacts.size(); i++) {
            if (i == 0) {
                Contact contact = filteredContacts.get(i);
                ContactRow row = new ContactRow();
                row.contact = contact;
                // The first row shows a letter unless it is starred.
                if (contact.starred) {
                    row.starred = true;
                } else {
                    row.starred = false;
                    row.sectionLetter = contact.displayName.substring(0, 1);
                }
                this.rows.add(row);
                continue;
            }

            ContactRow previous = rows.get(i - 1);

            Contact contact = filteredContacts.get(i);
            ContactRow row = new ContactRow();
            row.contact = contact;

            if (contact.starred) {
                row.starred = true;
            } else if (previous.starred) {
                row.starred = false;
                row.sectionLetter = contact.displayName.substring(0, 1);
            } else if (!TextUtils.equals(contact.displayName.substring(0, 1).toLowerCase(Locale.US), previous.contact.displayName.substring(0, 1).toLowerCase(Locale.US))) {
                row.starred = false;
                row.sectionLetter = contact.displayName.substring(0, 1);
            }
            this.rows.add(row);
        }
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        final ContactRow row = getRow(position);
        final ViewHolder holder;

        // Recycled views carry their ViewHolder as tag, so lookups by id happen once per inflated
        // view.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contact_row, parent, false);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.prefixView = (TextView) convertView.findViewById(R.id.prefix);
            holder.photoView = (RoundedImageView) convertView.findViewById(R.id.image);
            holder.photoView.setSelectable(false);
            holder.starView = (ImageView) convertView.findViewById(R.id.star);
            holder.selectedView = convertView.findViewById(R.id.selected);

            convertView.setTag(holder);
        }

        holder.nameView.setText(row.contact.displayName);

        if (row.starred) {
            holder.starView.setVisibility(View.VISIBLE);
            holder.prefixView.setVisibility(View.INVISIBLE);
        } else {
            holder.starView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(row.sectionLetter)) {
                holder.prefixView.setText(row.sectionLetter);
                holder.prefixView.setVisibility(View.VISIBLE);
            } else {
                holder.prefixView.setVisibility(View.INVISIBLE);
            }
        }

        if (row.contact.selected) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        // photoUri only chooses between the placeholder and a load; the image is requested by the
        // content URI built from contactId.
        if (TextUtils.isEmpty(row.contact.photoUri)) {
            holder.photoView.setImageResource(R.drawable.default_avatar_user);
        } else {
            // The load is posted to the main looper, so it runs after getView returns, not inline.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Uri build = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, row.contact.contactId);
                    ImageUtil.getInstance(context)
                            .loadWithUrl(build.toString())
                            .into(holder.photoView);
                }
            });
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView prefixView;
        RoundedImageView photoView;
        ImageView starView;
        View selectedView;
    }

    public static final class ContactRow {
        public Contact contact;
        boolean starred;
        /**
         * This is null for starred rows and for rows that continue the previous letter; getView
         * hides the prefix then.
         */
        String sectionLetter;
    }
}

/*
 * Shows a list of image sources, each with a name, an icon and an intent, and reports the intent
 * the user picks. getView inflates each row once, stores a ChoiceViewHolder as its tag and
 * attaches a ChoiceClickListener. On every call it refreshes the holder's views and choice from
 * the item at that position, so a recycled row reports the intent of the item it now shows. The
 * listener is shared with the click handler through the package-private field.
 */
package net.zalmevex.android.ui.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zalmevex.android.beta.R;

public final class ImageChoiceAdapter extends ArrayAdapter<ImageChoiceAdapter.ImageChoice> {
    final ChoiceListener listener;
    private final ArrayList<ImageChoice> items;
    private final LayoutInflater inflater;

    public ImageChoiceAdapter(Context context, ArrayList<ImageChoice> items, ChoiceListener listener) {
        super(context, R.layout.select_image_dialog_row, items);

        this.items = items;
        this.listener = listener;
        // The string is the system service key for the layout inflater.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder holder;
        ImageChoice item = this.items.get(position);
        View view = convertView;
        // Only freshly inflated rows get a new holder and click listener; recycled rows reuse both
        // through the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.select_image_dialog_row, parent, false);
            holder = new ChoiceViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.image_dialog_name);
            holder.iconView = (ImageView) view.findViewById(R.id.image_dialog_icon);

            view.setTag(holder);
            view.setOnClickListener(ChoiceClickListener.create(this));
        } else {
            Object tag = view.getTag();
            holder = (ChoiceViewHolder) tag;
        }

        // A null item leaves the holder untouched, so a recycled row keeps its previous choice.
        if (item != null && holder != null) {
            if (holder.nameView != null) {
                holder.nameView.setText(item.name);
                holder.iconView.setImageDrawable(item.icon);
            }
            holder.choice = item;
        }
        return view;
    }

    static final class ChoiceViewHolder {
        public ImageChoice choice;
        public ImageView iconView;
        public TextView nameView;
    }

    public interface ChoiceListener {
        void onChoice(Intent intent);
    }

    public static final class ImageChoice {
        public String name;
        public Drawable icon;
        public Intent intent;
    }
}

/*
 * Creates and fills contact rows for the group picker list. Each row shows either an unselected
 * state, with a connect or invite button and the phone number, or a selected state, with a
 * progress bar and an SMS label. onCreateViewHolder inflates a row and wraps it in a holder whose
 * action view carries that holder as its tag. onBindViewHolder resets the divider, draws a photo
 * or a letter tile and wires the button. A first click animates the row toward a send-message form
 * and reports the holder to actionListener. A click on a button that already reads the
 * send-message title marks the contact selected and asks the activity to create a circle.
 */
package net.zalmevex.android.group.picker;

import android.content.ContentUris;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.util.AnimationHelper;
import net.zalmevex.android.util.TextRotateListener;
import net.zalmevex.android.util.TextSwapListener;

/**
 * Binds contact rows for the group picker. One instance serves every row, and `zalmevex` picks
 * connect or invite wording for all rows it creates and binds.
 */
public final class GroupPickerContactsDelegate {

    /**
     * The activity supplies strings, colors and the image loader, and receives createCircleFor
     * when a contact's send button is pressed.
     */
    final GroupPickerActivity activity;
    private final LayoutInflater inflater;
    private final boolean zalmevex;
    /**
     * Package-visible and may stay null. Every use checks it first, so clicks still animate when
     * no listener is set.
     */
    ActionListener actionListener;

    public GroupPickerContactsDelegate(GroupPickerActivity activity, boolean zalmevex) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.zalmevex = zalmevex;
    }

    /**
     * Inflated with attach set to false because the RecyclerView attaches the row itself. Each
     * holder copies this delegate's zalmevex flag.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View root = inflater.inflate(R.layout.group_picker_list_contact_item, parent, false);
        return new GroupZalmevexContactsHolder(root, zalmevex);
    }

    /**
     * When contact is null, only the divider is reset, and the row keeps whatever text and images
     * an earlier bind left in it.
     */
    public final void onBindViewHolder(final Contact contact, RecyclerView.ViewHolder contactsViewHolder) {
        final GroupZalmevexContactsHolder holder = (GroupZalmevexContactsHolder) contactsViewHolder;
        // A recycled holder may have had its divider hidden as the last row.
        holder.dividerView.setVisibility(View.VISIBLE);

        if (contact != null) {
            final String displayName = contact.displayName;

            if (contact.photoUri != null) {
                // The image load is posted to the main looper, so it runs on a later main-thread
                // message after this bind returns. The URI loaded is the contact's content URI
                // built from contactId. photoUri only decides that this branch runs.
                final Handler handler = new Handler(Looper.getMainLooper());
                holder.imageView.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.getInstance(activity).loadWithUrl
                                (ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                        contact.contactId).toString()).into(holder.icon);
                    }
                });
            } else {
                // The letter tile uses the first character of displayName, upper-cased, so
                // displayName must be non-empty here. The text color -1 is the ARGB int
                // 0xFFFFFFFF, opaque white. The tile color comes from ColorGenerator.MATERIAL
                // keyed on the name, so the same name always gets the same color.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .endConfig()
                        .textColor(-1)
                        .bold()
                        .toUpperCase()
                        .buildRect(
                                String.valueOf(displayName.charAt(0)), ColorGenerator.MATERIAL.getColor(displayName));
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(drawable);
                holder.icon.setVisibility(View.GONE);
            }

            holder.contactName.setText(displayName);

            if (!contact.selected) {
                // not selected. show default "Connect/Invite" buttons with no progress bar
                holder.phoneNumber.setText(((Contact.PhoneEntry) contact.phones.toArray()[0]).number);
                holder.phoneNumber.setTextColor(ContextCompat.getColor(activity, R.color.grey_5));

                // The wording follows the flag given to this delegate's constructor, not the
                // holder's own copy.
                if (zalmevex) {
                    holder.actionView.setText(R.string.group_picker_connect_zalmevex_contact);
                } else {
                    holder.actionView.setText(R.string.group_picker_invite_favorite_contact);
                }

                holder.actionView.setTextColor(ContextCompat.getColor(activity, R.color.zalmevex_red_4_base));
                holder.actionView.setTypeface(null, Typeface.NORMAL);

                // INVISIBLE rather than GONE keeps the progress bar's layout space, so the action
                // button does not shift when the two are swapped later.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.actionView.setVisibility(View.VISIBLE);
                // A new listener replaces the old one on each bind and closes over this bind's
                // contact and holder. A recycled row therefore acts on its current contact.
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String txtSendMessage = (activity.getString(R.string.actionbar_title_send_message));

                        // we update the UI dependent on what button was pressed by comparing what the button currently says
                        if (!TextUtils.equals(holder.actionView.getText(), txtSendMessage)) {
                            // send invite/connect sms button was clicked

                            /*****
                             * ANIMATION FOR BUTTON TEXT SWAP HORIZONTAL ROTATION
                             */
                            // default color for the send message button
                            final int endColor = ContextCompat.getColor(activity, R.color.zalmevex_blue_4_base);

                            TextView view = holder.actionView;

                            // Each animator gets three keyframes spread evenly over its duration.
                            // With the 150 set below, the out animators reach 0 at 75 and hold
                            // there. The in animators hold 0 for their first half and then grow to
                            // 1.
                            final ObjectAnimator rotateScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f, 0f);
                            final ObjectAnimator rotateScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f, 0f);

                            final ObjectAnimator rotateScaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 0f, 0f, 1f);
                            final ObjectAnimator rotateScaleY2 = ObjectAnimator.ofFloat(view, "scaleY", 0f, 0f, 1f);

                            AnimatorSet rotateScaleOut = new AnimatorSet();
                            rotateScaleOut.play(rotateScaleX).with(rotateScaleY);
                            rotateScaleOut.setDuration(150);
                            rotateScaleOut.setInterpolator(new AccelerateInterpolator());
                            // The second-half scale animators, the view and the blue end color go
                            // to TextSwapListener. The set itself only plays the shrink.
                            rotateScaleOut.addListener(new TextSwapListener(rotateScaleX2, rotateScaleY2, view, endColor));
                            rotateScaleOut.start();
                            /*****
                             * END BUTTON TEXT ANIMATION.
                             */

                            /*****
                             * ANIMATION FOR PHONE NUMBER TO "SMS" HORIZONTAL ROTATION
                             */
                            TextView txtView = holder.phoneNumber;
                            String string = activity.getString(R.string.group_picker_contact_item_sms);
                            int color = ContextCompat.getColor(activity, R.color.zalmevex_blue_4_base);

                            // The number view turns 90 degrees about its X axis over 150, ending
                            // edge-on. TextRotateListener is given the SMS text and the blue color
                            // for that view.
                            txtView.animate().rotationX(90).setDuration(150).setListener(new TextRotateListener(txtView, string, color));
                            /*****
                             * END ROTATE ANIMATION
                             */

                            // remember the clicked contact on the name view
                            holder.contactName.setTag(contact);

                            // send a message to the interface about the click action
                            if (actionListener != null) {
                                // The action view's tag is the holder set in its constructor, so
                                // the listener receives this row's holder.
                                actionListener.onActionClick((GroupZalmevexContactsHolder) holder.actionView.getTag());
                            }
                        } else {
                            // send message button was clicked. hide the button and show the progress bar
                            contact.toggleSelected();
                            AnimationHelper.crossScaleSwap(holder.actionView, holder.progressBar);
                            activity.createCircleFor(contact);
                        }
                    }
                });
            } else {
                // selected. show progress bar and sms label
                holder.actionView.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);

                holder.phoneNumber.setText(R.string.group_picker_contact_item_sms);
                holder.phoneNumber.setTextColor(ContextCompat.getColor(activity, R.color.zalmevex_blue_4_base));
            }
        } // contact null check
    }

    /**
     * onBindViewHolder sets the divider back to VISIBLE, so this must run after binding a row.
     * GONE also removes the divider's layout space. The cast throws for any holder type other than
     * GroupZalmevexContactsHolder.
     */
    public static void hideDivider(RecyclerView.ViewHolder holder) {
        GroupZalmevexContactsHolder contactHolder = (GroupZalmevexContactsHolder) holder;
        contactHolder.dividerView.setVisibility(View.GONE);
    }

    public static class GroupZalmevexContactsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_contact_name)
        public TextView contactName;
        @BindView(R.id.group_contact_phone_number)
        public TextView phoneNumber;
        @BindView(R.id.group_contact_action_view)
        public TextView actionView;
        @BindView(R.id.group_contact_progress_bar)
        public ProgressBar progressBar;
        @BindView(R.id.group_contact_image)
        ImageView imageView;
        @BindView(R.id.group_contact_image_icon)
        ImageView icon;
        @BindView(R.id.group_picker_divider)
        View dividerView;
        public final boolean zalmevex;

        public GroupZalmevexContactsHolder(View itemView, boolean zalmevex) {
            super(itemView);
            // Binding comes first because actionView is still null until ButterKnife fills it.
            // Tagging the view with the holder lets the click path recover the holder from the
            // view.
            ButterKnife.bind(this, itemView);
            actionView.setTag(this);
            // The holder keeps its own copy of the delegate's connect or invite choice.
            this.zalmevex = zalmevex;
        }
    }

    public interface ActionListener {
        /**
         * Called on the first click of a row's action button, with that row's holder.
         */
        void onActionClick(GroupZalmevexContactsHolder contactsHolder);
    }

}

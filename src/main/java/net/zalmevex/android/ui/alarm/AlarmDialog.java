/*
 * Builds and immediately shows a non-cancelable full-screen dialog for one stored user, with their
 * rounded avatar, their name and four buttons. The user record is read from DataStore by id, and
 * if none is found the caller gets null and nothing appears on screen. Each button gets its own
 * small listener from this package that holds the dialog and, where needed, the activity. Every
 * listener dismisses the dialog before it starts the dialer, the profile screen or the group
 * screen.
 */
package net.zalmevex.android.ui.alarm;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;

public final class AlarmDialog extends Dialog {

    /**
     * Private, so instances come only from create, which wires up the content view and the
     * listeners.
     */
    private AlarmDialog(Context context) {
        super(context, R.style.Dialog_Theme);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static AlarmDialog create(FragmentActivity parent, String userId) {
        final AlarmDialog dialog = new AlarmDialog(parent);
        // The back key and touches outside cannot close it; only the cancel button or one of the
        // action buttons dismisses it.
        dialog.setCancelable(false);
        final UserModel m = DataStore.from(parent).getModel(userId, UserModel.class);
        // Returns before any view is inflated or show is called, so an unknown user id leaves no
        // dialog on screen.
        if (m == null) return null;
        LayoutInflater mInflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is attached later through addContentView
        // with explicit MATCH_PARENT params.
        View v = mInflater.inflate(R.layout.alarm_dialog, null);

        ImageView image = (ImageView) v.findViewById(R.id.alarmed_avatar);
        ImageUtil.getInstance(parent).loadWithId(m.getAvatarId()).halfScreen()
                .withDefault(R.drawable.default_avatar_user)
                .transformToRounded()
                .into(image);

        ((TextView) v.findViewById(R.id.txt_name)).setText(m.getName());

        View close = v.findViewById(R.id.btn_alarm_cancel);
        close.setOnClickListener(DismissClickListener.create(dialog));

        ImageView call = (ImageView) v.findViewById(R.id.btn_alarm_call);
        final String number = m.getPhone();
        if (TextUtils.isEmpty(number)) {
            // no phone number: show the call button as disabled
            call.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 150 on the 0 to 255 alpha scale dims the icon; setImageAlpha exists from Jelly
                // Bean on, and older releases use the deprecated ImageView.setAlpha(int) on the
                // same scale.
                call.setImageAlpha(150);
            } else {
                call.setAlpha(150);
            }
        } else {
            call.setOnClickListener(CallClickListener.create(dialog, number, parent));
        }
        v.findViewById(R.id.btn_alarm_profile).setOnClickListener(ProfileClickListener.create(dialog, parent, userId));
        v.findViewById(R.id.btn_alarm_chat).setOnClickListener(ChatClickListener.create(dialog, parent));

        dialog.addContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Shown here, so callers receive a dialog that is already visible.
        dialog.show();
        return dialog;
    }
}

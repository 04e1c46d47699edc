/*
 * Inflates the single-member card and fills it with one member's location: state text with a
 * colored icon, relative time, tracking mode and an optional check-in panel with a photo, message
 * and company line. The panel sits in a ViewStub that showCheckin inflates the first time there is
 * content and reuses afterwards. As a LocationUtils.LocationListener the view applies title and
 * address results only when its LocationModel tag has the same id.
 */
package net.zalmevex.android.ui.member;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.LocationUtils;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.GlowView;
import net.zalmevex.android.ui.widget.RelativeTimeTextView;
import net.zalmevex.android.ui.widget.imageview.ImageStoreImageView;
import net.zalmevex.android.ui.widget.imageview.RegularImageStoreImageView;
import net.zalmevex.android.util.common.AppUtils;

public class MemberLayout extends FrameLayout implements LocationUtils.LocationListener {

    /**
     * Icon edge of 20dp in pixels, computed once at class load from the system Resources rather
     * than from a context.
     */
    private static final int iconSize = (int) AppUtils.dpToPixels(Resources.getSystem(), 20);

    @BindView(R.id.resend_invitation_text_view_button)
    TextView resendInvitationTextView;
    @BindView(R.id.single_member_image_view)
    ImageStoreImageView profileImageView;
    @BindView(R.id.single_member_parent)
    View parentLayout;
    @BindView(R.id.single_member_name)
    TextView userName;
    @BindView(R.id.single_member_location_state)
    TextView locationState;
    @BindView(R.id.single_member_location_time)
    RelativeTimeTextView locationTime;
    @BindView(R.id.member_tracking_mode_indicator)
    TrackingModeIndicator memberTrackingModeIndicator;
    @BindView(R.id.resend_invitation_progress_bar)
    ProgressBar resendInvitationProgress;
    final int captionColor;
    final int bodyColor;
    ImageView imageView;
    ImageView iconView;

    final Context context;
    GlowView glowView;

    View checkinPanel;
    MemberItem memberLocation;
    ViewStub avatarStub;
    private ViewStub checkinStub;
    View footerView;
    View headerView;

    public MemberLayout(final Context context) {
        super(context);
        // Inflating with this as root adds the single_member views as children, which
        // ButterKnife.bind must find, so these two steps cannot swap order.
        inflate(context, R.layout.single_member, this);
        ButterKnife.bind(this);
        this.context = context;
        captionColor = ContextCompat.getColor(context, R.color.txt_caption_black);
        bodyColor = ContextCompat.getColor(context, R.color.txt_body_black);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the inner card is marked selected, without calling super, so its selector drawables
        // react while this frame's own selected state stays as it was.
        parentLayout.setSelected(selected);
    }

    final void showCheckin(final LocationModel location) {
        if (location == null) return;
        final boolean isImage = location.getImage() != null;
        final ArrayList<UserModel> company = location.getCompany();
        final boolean isCompany = company != null && company.size() > 0;
        final boolean isMessage = !TextUtils.isEmpty(location.getMessage());

        // With no image, no company and an empty or null message, the method returns before
        // touching any view.
        if (!(isImage || isCompany || isMessage)) return;

        // A ViewStub leaves the hierarchy once inflated and cannot inflate twice, so the stub is
        // cached and a non-null checkinPanel is what prevents a second inflate.
        if (checkinStub == null) {
            checkinStub = (ViewStub) findViewById(R.id.single_member_stubview);
        }

        if (checkinPanel == null) {
            checkinPanel = checkinStub.inflate();

            // The first inflation gets full width, wrapped height and a spacing_small top margin;
            // later calls only make the panel visible again.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.spacing_small), 0, 0);

            checkinPanel.setLayoutParams(layoutParams);
        } else {
            checkinPanel.setVisibility(View.VISIBLE);
        }

        RegularImageStoreImageView checkinImage = (RegularImageStoreImageView) checkinPanel.findViewById(R.id.image);
        TextView checkinTitle = (TextView) checkinPanel.findViewById(R.id.single_member_checkin_title);
        TextView checkinCompany = (TextView) checkinPanel.findViewById(R.id.single_member_checkin_company);

        if (isImage) {
            final ImageModel image = location.getImage();
            // Height over width: a 1200-wide, 600-high image gives 0.5, kept as is; 400 by 1200
            // gives 3.0, cut to 0.8; 1000 by 300 gives 0.3, raised to 0.4.
            final float ratio = image.getHeight().floatValue() / image.getWidth().floatValue();
            final Resources resources = getResources();
            // Width is the screen width less spacing_large on both sides; for example 1000px at a
            // 0.4 ratio makes a 400px tall image.
            final int imageWidth = Math.round(AppUtils.getScreenSize(getContext()).x - resources.getDimension(R.dimen.spacing_large) * 2);

            // Keep the displayed aspect ratio between 0.4 and 0.8
            float ratioForSize;
            if (ratio > 0.8f) {
                ratioForSize = 0.8f;
            } else if (ratio < 0.4f) {
                ratioForSize = 0.4f;
            } else {
                ratioForSize = ratio;
            }
            final int imageHeight = Math.round(ratioForSize * imageWidth);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            params.setMargins(0, (int) getResources().getDimension(R.dimen.spacing_medium), 0, 0);
            checkinImage.setLayoutParams(params);
            checkinImage.setVisibility(View.VISIBLE);
            ImageUtil.getInstance(getContext()).loadWithId(image.getId()).withDefault(R.drawable.image_placeholder).fullScreen().into(checkinImage);
        } else {
            // Each part is hidden when absent, since the panel may still show content from an
            // earlier location.
            checkinImage.setVisibility(View.GONE);
        }

        if (isMessage) {
            checkinTitle.setVisibility(View.VISIBLE);
            checkinTitle.setText(location.getMessage());
        } else {
            checkinTitle.setVisibility(View.GONE);
        }

        if (isCompany) {
            checkinCompany.setVisibility(View.VISIBLE);
            final int size = company.size();
            final StringBuilder sb = new StringBuilder();

            sb.append(getResources().getString(R.string.event_checkin_company_prefix));

            // Names are joined by commas except the last two, which get the suffix string between
            // spaces: three names give A, B suffix C, two give A suffix B, and one stays alone.
            // Each name is wrapped by AppUtils.wrapInBold and the result is parsed as HTML.
            for (int i = 0; i < size; i++) {
                UserModel user = company.get(i);
                sb.append(AppUtils.wrapInBold(user.getName()));
                if (i < size - 1) {
                    if (i == size - 2) {
                        sb.append(" ");
                        sb.append(getResources().getString(R.string.event_checkin_company_suffix));
                        sb.append(" ");
                    } else {
                        sb.append(", ");
                    }
                }
            }
            String text = sb.toString();
            checkinCompany.setText(Html.fromHtml(text));
        } else {
            checkinCompany.setVisibility(View.GONE);
        }
    }

    void setLocationIcon(MemberItem memberItem) {
        String locationType = memberItem.location.getType();

        // The alert and checkin types draw the icon at 127 of 255 alpha; every other type draws it
        // fully opaque.
        int alpha = 255;
        if (locationType.equals("alert") || locationType.equals("checkin")) {
            // Lower the opacity for alerts and check-ins
            alpha = 127;
        }

        Drawable drawable = AppUtils.loadScaledTintedDrawable(memberItem.locationColor, iconSize, alpha, Color.BLACK, context);

        // Relative compound drawables exist from API 17; there the icon sits at the end side and
        // follows right-to-left layouts, while older versions always use the right side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            locationState.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        } else {
            locationState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    @Override
    public final void onTitleResolved(final LocationModel location) {
        final Object tag = getTag();

        // Results for another id, or with no LocationModel tag, are dropped so a card reused for
        // another location does not show a stale title; TextUtils.equals also treats two null ids
        // as a match.
        if (!(tag instanceof LocationModel) || !TextUtils.equals(((LocationModel) tag).getId(), location.getId()))
            return;
        // memberLocation must already be set; it is updated first because the icon, time prefix
        // and state text are all read back from it.
        memberLocation.updateLocation(context, location);
        setLocationIcon(memberLocation);
        locationTime.setPrefix(memberLocation.locationIcon);
        locationState.setText(memberLocation.locationText);
    }

    @Override
    public final void onAddressResolved(final LocationModel location) {
        final Object tag = getTag();

        // Uses the same id match as onTitleResolved, then replaces the state text with the
        // resolved address.
        if (!(tag instanceof LocationModel) || !TextUtils.equals(((LocationModel) tag).getId(), location.getId()))
            return;
        // The state text becomes LocationUtils.getLocationText for the resolved location.
        locationState.setText(LocationUtils.getLocationText(context, location));
    }

}

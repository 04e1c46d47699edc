/*
 * Hosts FenceEditFragment for creating or editing a zone and supplies its action bar, which holds
 * a title, a progress indicator, a save action and a delete action. Intent extras choose the mode
 * and are passed on to the fragment as arguments. saveFence validates the name, builds a new
 * ZoneModel or updates the fragment's zone from the fragment's fields, and calls the fragment's
 * zone service with callbacks that lead back into the fragment. confirmDeleteFence asks for
 * confirmation before calling deleteZone. Both actions find the fragment by the tag
 * "FencesEditFragment" set in onCreate and read its fields directly.
 */
package net.zalmevex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.places.FenceEditFragment;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.ErrorHandler;

/**
 * Activity hosting the fence edit fragment for creating and editing fences.
 */
@SuppressWarnings("ConstantConditions")
public class FencesEditActivity extends BaseActivity {

	/**
	 * The same keys serve both as intent extras and as the fragment's argument keys.
	 */
	public static final String EXTRA_NAME = "NAME";
	public static final String EXTRA_MODE = "MODE";
	public static final String EXTRA_ID = "ID";

	/**
	 * onCreate sets only NEW or EDIT from the intent.
	 */
	public enum EditMode {
		NEW, EDIT, DELETE
	}

	private EditMode mode;
	private String name;
	public View progressView;

	/**
	 * Sends the mode as the string "NEW", which onCreate compares literally. No ID extra is needed
	 * for a new fence.
	 */
	public static void startNewFence(Context context, String name) {
		final Intent intent = new Intent(context, FencesEditActivity.class);
		intent.putExtra(EXTRA_MODE, "NEW");
		intent.putExtra(EXTRA_NAME, name);
		context.startActivity(intent);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.default_fragment_layout_toolbar_red);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Keeps the soft keyboard closed when the screen opens, even though the fragment has text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Trigger Maps SDK initialisation
		MapsInitializer.initialize(getApplicationContext());

		final Intent intent = getIntent();

		// if mode is missing -> finish
		if (!intent.hasExtra(EXTRA_MODE)) finish();

		// NAME is optional
		if (intent.hasExtra(EXTRA_NAME)) name = intent.getStringExtra(EXTRA_NAME);

		// A MODE value other than "NEW" or "EDIT" leaves mode null. It is then passed to the
		// fragment as a null argument and gives an empty title below.
		if (intent.getStringExtra(EXTRA_MODE).equals("NEW")) {
			mode = EditMode.NEW;
		} else if (intent.getStringExtra(EXTRA_MODE).equals("EDIT")) {
			mode = EditMode.EDIT;
			if (intent.hasExtra(EXTRA_ID)) {
				// The zone is loaded only to check that the ID exists. The fragment receives the
				// ID, not this model.
				final ZoneModel zone = DataStore.from(FamilonetApplication.from(this)).getModel(intent.getStringExtra(EXTRA_ID),
						ZoneModel.class);
				if (zone == null) {
					// finish() only asks for the activity to close, so the rest of onCreate still
					// runs with mode EDIT.
					finish();
				}
			} else {
				finish();
			}
		}

		final Bundle arguments = new Bundle();
		arguments.putSerializable(EXTRA_MODE, mode);
		// The name reaches the fragment only when it is non-empty.
		if (!TextUtils.isEmpty(name)) arguments.putString(EXTRA_NAME, name);
		if (isEditMode()) arguments.putString(EXTRA_ID, getIntent().getStringExtra(EXTRA_ID));

		FenceEditFragment fenceEditFragment = new FenceEditFragment();
		fenceEditFragment.setArguments(arguments);

		FragmentTransaction transaction;
		transaction = getSupportFragmentManager().beginTransaction();
		// The tag must match the findFragmentByTag lookups in saveFence and confirmDeleteFence, or
		// both actions silently do nothing.
		transaction.replace(R.id.child_activity_content_container, fenceEditFragment, "FencesEditFragment");
		transaction.commit();

		TypedValue tv = new TypedValue();
		// Starts from the app's dimension resource and is replaced by the theme's actionBarSize
		// when that attribute resolves. For example, 56dp at density 3 gives 168 px.
		int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.default_actionbar_size);
		if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		// Inflated without a parent, so its size comes from the LayoutParams passed to
		// setCustomView below.
		final View actionBarView = getLayoutInflater().inflate(R.layout.fence_edit_actionbar_view, null);
		final TextView toolbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		// setProgressVisible uses this view, so it may only be called after onCreate has reached
		// this point.
		progressView = actionBarView.findViewById(R.id.progress);
		actionBarView.findViewById(R.id.save_container).setOnClickListener(v -> saveFence());
		// The delete listener is always attached, but the action is made visible only in edit mode
		// below. Otherwise its visibility comes from the layout.
		actionBarView.findViewById(R.id.action_delete).setOnClickListener(v -> confirmDeleteFence());

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, actionBarHeight);
		actionBar.setCustomView(actionBarView, layout);

		actionBar.setDisplayShowCustomEnabled(true);

		if (mode == EditMode.NEW) {
			toolbarTitle.setText(R.string.title_new_fence);
		} else if (isEditMode()) {
			toolbarTitle.setText(R.string.title_edit_fence);
			actionBarView.findViewById(R.id.action_delete).setVisibility(View.VISIBLE);
		} else {
			toolbarTitle.setText("");
		}
	}

	private boolean isEditMode() {
		return mode == EditMode.EDIT;
	}

	public final void setProgressVisible(final boolean visible) {
		progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A null exception is ignored, so callers can pass an error result through without checking
	 * it.
	 */
	public final void showError(final FamilonetException e) {
		if (e != null) {
			ErrorHandler.showError(this, e, ErrorHandler.ErrorAction.ZONE, null);
		}
	}

	// Validates the input of the edit fragment and creates or updates the zone
	void saveFence() {
		// If the fragment is not found by its tag, saving does nothing.
		final Fragment fragment = getSupportFragmentManager().findFragmentByTag("FencesEditFragment");
		if (fragment != null) {
			final FenceEditFragment editFragment = (FenceEditFragment) fragment;
			// -1 means valid input. For example, an empty name gives the enter-name error, 31
			// characters give the too-long error, and 30 characters pass. The length is checked on
			// the untrimmed text, while the trimmed text is saved.
			final int errorMessage;
			if (TextUtils.isEmpty(editFragment.nameField.getText())) {
				errorMessage = R.string.error_msg_enter_name;
			} else if (editFragment.nameField.getText().length() > 30) {
				errorMessage = R.string.error_msg_zone_title_too_long;
			} else {
				errorMessage = -1;
			}

			if (errorMessage != -1) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(editFragment.getActivity(),
						DialogHelper.getDialogTheme());
				builder.setTitle(R.string.error);
				builder.setMessage(errorMessage);
				builder.setNeutralButton(android.R.string.ok, null);
				builder.create().show();
			} else if (editFragment.isNewMode()) {
				editFragment.loadingDialog = LoadingDialog.show(editFragment.getActivity());
				// The ZoneModel constructor takes longitude before latitude.
				final ZoneModel model = new ZoneModel(editFragment.getDataStore().getActiveGroupId(),
						editFragment.nameField.getText().toString().trim(),
						!TextUtils.isEmpty(editFragment.addressField.getText().toString().trim())
								? editFragment.addressField.getText().toString().trim() : null,
						editFragment.location.longitude, editFragment.location.latitude, editFragment.radius);
				editFragment.zoneService.get().createZone(model,
						result -> editFragment.onZoneCreated(model, result),
						() -> editFragment.onZoneCreateCompleted(),
						error -> editFragment.onZoneCreateFailed(error));
			} else if (editFragment.isEditMode()) {
				// Without a map location, the edit is abandoned with a toast and the screen
				// closes, leaving the zone unchanged.
				if (editFragment.location == null) {
					Toast.makeText(editFragment.getActivity(), editFragment.getString(R.string.fences_update_error_msg),
							Toast.LENGTH_LONG).show();
					editFragment.getActivity().finish();
				} else {
					editFragment.loadingDialog = LoadingDialog.show(editFragment.getActivity());
					// The fragment's zone object is changed in place, so it already holds the new
					// values before the server confirms them.
					editFragment.zone.setAddress(!TextUtils.isEmpty(editFragment.addressField.getText().toString().trim())
							? editFragment.addressField.getText().toString().trim() : null);
					editFragment.zone.setTitle(editFragment.nameField.getText().toString().trim());
					editFragment.zone.setLatitude(editFragment.location.latitude);
					editFragment.zone.setRadius(editFragment.radius);
					editFragment.zone.setLongitude(editFragment.location.longitude);
					final ZoneModel zone = editFragment.zone;
					// an address still being edited wins over the map position
					if (editFragment.addressField.hasFocus()) {
						final String address = editFragment.addressField.getText().toString();
						if (!TextUtils.isEmpty(address)) {
							// The pair is read as longitude first and latitude second. A null
							// result or a NaN in either part keeps the map position set above.
							final Pair<Double, Double> coordinates = editFragment.geocode(address);
							if (coordinates != null && !Double.isNaN(coordinates.first)
									&& !Double.isNaN(coordinates.second)) {
								zone.setLongitude(coordinates.first);
								zone.setLatitude(coordinates.second);
							}
						}
					}
					// The zone passed here is the same object that the geocoded coordinates were
					// written into.
					editFragment.zoneService.get().updateZone(editFragment.zone,
							result -> editFragment.onZoneUpdated(result),
							() -> editFragment.onZoneUpdateCompleted(),
							error -> editFragment.onZoneUpdateFailed(error));
				}
			}
		}
	}

	void confirmDeleteFence() {
		final Fragment fragment = getSupportFragmentManager().findFragmentByTag("FencesEditFragment");
		if (fragment != null) {
			final FenceEditFragment editFragment = (FenceEditFragment) fragment;
			// Only the positive button deletes; the negative button just closes the dialog. The
			// question is formatted with the zone's current title.
			new AlertDialog.Builder(editFragment.getActivity(), DialogHelper.getDialogTheme())
					.setTitle(editFragment.getString(R.string.fences_delete_title))
					.setMessage(editFragment.getString(R.string.fences_delete_question, editFragment.zone.getTitle()))
					.setPositiveButton(android.R.string.yes, (dialog, which) -> editFragment.deleteZone())
					.setNegativeButton(android.R.string.no, null).show();
		}
	}
}

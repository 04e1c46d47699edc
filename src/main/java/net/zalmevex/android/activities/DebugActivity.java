/*
 * Debug screen that shows and edits four stored settings: a heartbeat interval and a zone
 * processor timeout, which are stored in milliseconds and edited in seconds, and two boolean
 * switches for the geofence API and the wake lock. onCreate fills each view from
 * FamilonetPreferences and attaches the switch listeners. The two save buttons parse their field,
 * convert seconds back to milliseconds and store the result. Only the heartbeat save also restarts
 * the heartbeat through ZoneProcessorService. onDebugChecked stores the geofence flag and starts
 * GeoFenceUpdateService.
 */
package net.zalmevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.concurrent.TimeUnit;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.GeoFenceUpdateService;
import net.zalmevex.android.service.ZoneProcessorService;
import net.zalmevex.android.util.ActionBarHelper;

/**
 * Debug menu to configure the location fetch strategy.
 */
public class DebugActivity extends BaseActivity {
	@BindView(R.id.edt_heartbeat_interval) EditText edtHeartbeatInterval;
	@BindView(R.id.edt_zoneprocessor_timeout) EditText edtZoneprocessorTimeout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_debug);
		// The binding must follow setContentView, because the views it looks up come from that
		// layout. It must come before the setText calls below, which use the bound fields.
		ButterKnife.bind(this);

		setSupportActionBar((Toolbar) ButterKnife.findById(this, R.id.toolbar));

		/** Setup Heartbeat Configuration */
		{
			// The stored milliseconds are truncated to whole seconds for display: 90000 shows as
			// 90, and 1500 shows as 1. The default is ZoneProcessor.REFRESH_INTERVAL_MILLIS when
			// nothing is stored.
			final int currentHeartBeatIntervalInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(FamilonetPreferences.getLongValue(
					this, "prefs_key_heartbeat_interval", ZoneProcessor.REFRESH_INTERVAL_MILLIS));
			edtHeartbeatInterval.setText(String.valueOf(currentHeartBeatIntervalInSeconds));
			edtHeartbeatInterval.invalidate();
		}

		/** Setup Zoneprocessor Timeout configuration */
		{
			// With nothing stored, the default of 45000 ms appears as 45 in the field.
			final long currentZoneprocessorTimeout = TimeUnit.MILLISECONDS.toSeconds(FamilonetPreferences.getLongValue(this,
					"prefs_key_zoneprocessor_timeout", 45000));
			edtZoneprocessorTimeout.setText(String.valueOf(currentZoneprocessorTimeout));
			edtZoneprocessorTimeout.invalidate();
		}

		/** Setup GeoFence configuration */
		{
			final CompoundButton useGooglePlayServicesSwitch = (CompoundButton) ButterKnife.findById(this, R.id.switch_geofence_api);
			useGooglePlayServicesSwitch.setChecked(FamilonetPreferences.getBoolValue(this,
					"prefs_key_use_geofence_api", true));

			// The listener is attached after setChecked, so restoring the stored state here does
			// not count as a user change.
			useGooglePlayServicesSwitch.setOnCheckedChangeListener(DebugCheckedChangeListener.create(this));
		}

		/** Setup use of wake lock configuration */
		{
			final CompoundButton useWakelockSwitch = (CompoundButton) ButterKnife.findById(this, R.id.switch_wake_lock);
			useWakelockSwitch.setChecked(FamilonetPreferences.getBoolValue(this, "prefs_key_use_wakelock",
					true));

			useWakelockSwitch.setOnCheckedChangeListener(DebugSecondCheckedChangeListener.create(this));
		}

		ActionBarHelper.setupActionBar(getSupportActionBar(), "Debug menu");
	}

	final void onDebugChecked(boolean isChecked) {
		// The value comes before the key in saveBoolValue, the reverse of the getBoolValue reads
		// above.
		FamilonetPreferences.saveBoolValue(this, isChecked, "prefs_key_use_geofence_api");
		// The service is started on every toggle, in either direction, after the new flag has been
		// stored.
		startService(new Intent(this, GeoFenceUpdateService.class));
	}

	final void onSecondDebugChecked(boolean isChecked) {
		FamilonetPreferences.saveBoolValue(this, isChecked, "prefs_key_use_wakelock");
	}

	@OnClick(R.id.btn_save_heartbeat_interval) void onSaveHeartBeatClicked() {
		try {
			final String input = edtHeartbeatInterval.getText().toString();
			// Text is read as seconds, so "90" is stored as 90000. Empty or non-numeric text
			// throws NumberFormatException and only shows the toast, leaving the stored value
			// unchanged.
			final long inputInMillis = TimeUnit.SECONDS.toMillis(Long.parseLong(input));

			FamilonetPreferences.saveLongValue(this, inputInMillis, "prefs_key_heartbeat_interval");

			// Runs only after a successful save, so an invalid entry never restarts the heartbeat.
			ZoneProcessorService.startHeartbeat(this);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Ungültige Eingabe", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.btn_save_zoneprocessor_timeout) void onSaveZoneProcessorTimeoutClicked() {
		try {
			final String input = edtZoneprocessorTimeout.getText().toString();
			// Parsed with Integer.parseInt, unlike the heartbeat's Long.parseLong, so a number
			// outside the int range is rejected with the toast. The timeout is only stored;
			// nothing is restarted.
			final long inputInMillis = TimeUnit.SECONDS.toMillis(Integer.parseInt(input));

			FamilonetPreferences.saveLongValue(this, inputInMillis, "prefs_key_zoneprocessor_timeout");
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Ungültige Eingabe", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home/up arrow closes the screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Screen for turning file logging on or off and for mailing the collected logs to support.
 * onCreate binds the views, injects lazily created BuildInfo and AppConfig through the session
 * manager, restores the switch from the "prefs_key_use_logging" preference and applies that state
 * once. setLoggingEnabled stores the flag and enables or greys out the send button. sendLogFile
 * builds a mail intent with a log archive attached and a body produced by buildDeviceInfo. That
 * body reads the injected values, so injection in onCreate must happen before any send.
 */
package net.zalmevex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import dagger.Lazy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.a.BuildInfo;
import net.zalmevex.android.logging.FileLogTree;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.util.ActionBarHelper;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LocationStore;
import timber.log.Timber;
import tslamic.github.io.adn.DeviceNames;

public class LoggingSettingsActivity extends BaseActivity {
	@BindView(R.id.logging_settings_send) Button btnSendLog;
	@BindView(R.id.logging_settings_enable) CompoundButton switchEnableLogging;

	/**
	 * Lazy means BuildInfo and AppConfig are created only on the first get(), which happens in
	 * buildDeviceInfo.
	 */
	@Inject Lazy<BuildInfo> buildInfo;
	@Inject Lazy<AppConfig> appConfig;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logging_settings);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ButterKnife.bind(this);
		// Injection fills buildInfo and appConfig. Without it, buildDeviceInfo would fail on the
		// first get().
		FamilonetApplication.from(this).sessionManager.inject(this);

		ActionBarHelper.setupActionBar(getSupportActionBar(), R.string.logging_settings);

		final boolean isEnabled = FamilonetPreferences.getBoolValue(this, "prefs_key_use_logging",
				getResources().getBoolean(R.bool.default_logging));
		switchEnableLogging.setChecked(isEnabled);
		// The listener is set after setChecked, so restoring the state does not call
		// setLoggingEnabled. The explicit call below applies it once instead.
		switchEnableLogging.setOnCheckedChangeListener((buttonView, isChecked) -> setLoggingEnabled(isChecked));
		btnSendLog.setOnClickListener(v -> sendLogFile());

		// Re-saving the flag also writes the resource default on first launch, when no preference
		// exists yet.
		setLoggingEnabled(isEnabled);
	}

	final void setLoggingEnabled(final boolean isEnabled) {
		FamilonetPreferences.saveBoolValue(this, isEnabled, "prefs_key_use_logging");
		// The send button is usable only while logging is on, and its colour changes with it.
		btnSendLog.setEnabled(isEnabled);
		if (isEnabled) {
			btnSendLog.setBackgroundColor(ContextCompat.getColor(this, R.color.zalmevex_blue_4_base));
		} else {
			btnSendLog.setBackgroundColor(ContextCompat.getColor(this, R.color.zalmevex_light_grey));
		}
	}

	final String buildDeviceInfo() {
		// Builds plain text with one "Label: value" line per item, used as the mail body in
		// sendLogFile.
		final StringBuilder builder = new StringBuilder("Device & Build Info \n");

		final FamilonetApplication application = FamilonetApplication.from(this);
		final BuildInfo buildInfo = this.buildInfo.get();

		// get os version
		builder.append("OS: Android - ").append(Build.VERSION.RELEASE).append("\n");
		builder.append("Android SDK: ").append(Build.VERSION.SDK_INT).append("\n");

		// get app version
		builder.append("App: ").append(appConfig.get().getVersionName()).append('_').append(appConfig.get().getVersionCode())
				.append("\n");

		// get some device information
		builder.append("Device Manufacturer: ").append(Build.MANUFACTURER).append("\n");
		builder.append("Device Model: ").append(Build.MODEL).append("\n");
		builder.append("Device Brand: ").append(Build.BRAND).append("\n");
		builder.append("Device Name: ").append(DeviceNames.getCurrentDeviceName("unknown")).append("\n");

		// user locale
		builder.append("Language: ").append(Locale.getDefault().getLanguage()).append("\n");
		builder.append("Region: ").append(Locale.getDefault().getCountry()).append("\n");

		// user identifier
		builder.append("Unique User Identifier: ").append(DataStore.from(application).getUniqueUserIdentifier()).append("\n");

		builder.append("Git Buildtime: ").append(buildInfo.getBuildTime()).append("\n");
		builder.append("Git Commit: ").append(buildInfo.getGitCommit()).append("\n");
		builder.append("Git Branch: ").append(buildInfo.getGitBranch()).append("\n");

		// Alerts are added only if a consistency model is stored for the current user and it has
		// at least one alert. For example, the alerts a and b give "Consistency Alerts: [a, b]
		// \n".
		final ConsistencyModel consistency = LocationStore.loadConsistency(DataStore.from(FamilonetApplication.from(this)),
				AccountUtils.getUserId(this));
		if (consistency != null) {
			final ArrayList<String> alerts = consistency.getAlertsForTracking();
			if (alerts.size() > 0) {
				builder.append("Consistency Alerts: [");
				for (int i = 0; i < alerts.size(); i++) {
					builder.append(alerts.get(i));
					// The separator is skipped after the last alert, so the list has no trailing
					// comma.
					if (i != alerts.size() - 1) {
						builder.append(", ");
					}
				}
				builder.append("] \n");
			}
		}


		return builder.toString();
	}

	// Opens a mail chooser with the log file attached and the device info as text
	void sendLogFile() {
		// Without a current user, the button does nothing; the user's name is needed for the
		// subject.
		final UserModel currentUser = DataStore.from(FamilonetApplication.from(this)).getCurrentUser();
		if (currentUser != null) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type asks the chooser for mail apps.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Logfiles for " + currentUser.getName());
			// Stays empty unless creating the archive throws. In that case the mail is still
			// offered without an attachment, and the error text is appended to the body.
			String attachmentError = "";
			try {
				final File logFile = FileLogTree.createLogArchive(FamilonetApplication.from(this));
				// A missing or unreadable archive closes the screen without sending, unlike an
				// IOException, which continues without the attachment.
				if (!logFile.exists() || !logFile.canRead()) {
					Toast.makeText(this, R.string.error_general_undefined, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
			} catch (IOException e) {
				Toast.makeText(this, R.string.error_general_undefined, Toast.LENGTH_SHORT).show();
				Timber.w(e, e.getMessage());
				attachmentError = "\n\n\n An error occured while attaching the file: " + e.getMessage();
			}
			// The body is the device info followed by the optional attachment error.
			intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo() + attachmentError);
			startActivity(Intent.createChooser(intent,
					getResources().getString(R.string.actionbar_title_send_mail) + "..."));
		}
	}
}

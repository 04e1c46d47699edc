/*
 * Shows a searchable list of the regions the phone-number library supports and lets the user pick
 * one. onCreate builds one region model per region that has a display name, sorts the models and
 * hands them to a CountryCodeAdapter along with any region passed in for highlighting. Text typed
 * in the toolbar search field goes to that adapter's filter. listView is package-visible so
 * CountryItemClickListener can read the chosen item and finish with RESULT_OK, while the Up button
 * finishes with RESULT_CANCELED.
 */
package net.zalmevex.android.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.activities.BaseActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.SimpleTextWatcher;
import net.zalmevex.android.util.PhoneNumberRegionModel;

public class CountryPickerActivity extends BaseActivity {

    private CountryCodeAdapter adapter;
    ListView listView;
    /**
     * Passes the whole current query to the adapter's filter after each edit.
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override public final void afterTextChanged(final Editable e) {
            adapter.getFilter().filter(e);
        }
    };

    @Override public final boolean isTrackedOnResume() {
        return true;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        EditText searchView = (EditText) toolbar.findViewById(R.id.searchView);
        searchView.addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        // This is null when the caller sent no region, and it is only passed on to the adapter.
        PhoneNumberRegionModel regionToHighlight = intent.getParcelableExtra("extra_region_model");

        listView = (ListView) findViewById(R.id.listview);

        List<PhoneNumberRegionModel> phoneNumberDataList = new ArrayList<>();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        for (String regionCode : phoneUtil.getSupportedRegions()) {
            // A locale with an empty language and this region code yields the country name both in
            // English and in the device's default language.
            Locale locale = new Locale("", regionCode);
            String countryNameEn = locale.getDisplayCountry(Locale.ENGLISH);
            String countryName = locale.getDisplayCountry();
            // Regions the default locale cannot name are left out of the list.
            if (TextUtils.isEmpty(countryName)) {
                continue;
            }
            int countryDialCode = phoneUtil.getCountryCodeForRegion(regionCode);
            phoneNumberDataList.add(new PhoneNumberRegionModel(String.valueOf(countryDialCode), countryNameEn, countryName, regionCode));
        }
        // The order comes from PhoneNumberRegionModel's natural ordering.
        Collections.sort(phoneNumberDataList);
        adapter = new CountryCodeAdapter(this, phoneNumberDataList, regionToHighlight);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(CountryItemClickListener.create(this));
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns RESULT_CANCELED with no data, so a caller must cope with a
                // missing region extra.
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Turns a tap on a country row into the picker's result. It reads the tapped region model from the
 * activity's list adapter, returns it to the caller under the "extra_region_model" extra with
 * RESULT_OK, and closes the picker.
 */
package net.zalmevex.android.intro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.zalmevex.android.util.PhoneNumberRegionModel;

final class CountryItemClickListener implements AdapterView.OnItemClickListener {

    private final CountryPickerActivity activity;

    private CountryItemClickListener(final CountryPickerActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(final CountryPickerActivity a) {
        return new CountryItemClickListener(a);
    }

    @Override public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The cast assumes every adapter item is a PhoneNumberRegionModel, as
        // CountryPickerActivity builds the list that way.
        PhoneNumberRegionModel model = (PhoneNumberRegionModel) activity.listView.getAdapter().getItem(position);
        Intent regionIntent = new Intent();
        regionIntent.putExtra("extra_region_model", model);
        activity.setResult(Activity.RESULT_OK, regionIntent);
        activity.finish();
    }
}

/*
 * Supplies rows for a searchable list of phone number regions, each showing a localized name, an
 * optional English name, a dial code and a marker for the preselected region. The full list given
 * to the constructor is kept in allItems, while items holds what is currently shown. The Filter
 * builds a sorted subset from allItems and publishes it by replacing items and notifying the list.
 * getCount, getItem and getView all read items, so they follow the latest filter result.
 */
package net.zalmevex.android.intro;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.PhoneNumberRegionModel;

public final class CountryCodeAdapter extends BaseAdapter implements Filterable {

  private final Context context;
  /**
   * Starts as the same list object as items but is never reassigned, so each filter pass searches
   * the complete original list rather than the previous result.
   */
  private final List<PhoneNumberRegionModel> allItems;
  /**
   * Replaced by publishResults; every position passed to the adapter methods indexes into this
   * list, not into allItems.
   */
  private List<PhoneNumberRegionModel> items;
  private final LayoutInflater inflater;
  /**
   * Compared with equals in getView to decide which row gets the highlight colour and the visible
   * check icon.
   */
  private final PhoneNumberRegionModel selectedModel;
  private final int defaultTextColor;
  private final int selectedTextColor;

  public CountryCodeAdapter(Context context, List<PhoneNumberRegionModel> items, PhoneNumberRegionModel selectedModel) {
    this.context = context;
    this.items = items;
    this.allItems = items;
    this.selectedModel = selectedModel;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    defaultTextColor = ContextCompat.getColor(context, R.color.txt_body_black);
    selectedTextColor = ContextCompat.getColor(context, R.color.zalmevex_blue_4_base);
  }

  private PhoneNumberRegionModel itemAt(int position) {
    return items.get(position);
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        items = (List<PhoneNumberRegionModel>) results.values;
        notifyDataSetChanged();
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {

        List<PhoneNumberRegionModel> filteredArrayNames = new ArrayList<PhoneNumberRegionModel>();

        // match against the English name, the localized name or the calling code
        for (PhoneNumberRegionModel model: allItems) {
          // Matching is a case-insensitive substring test, so the constraint "de" matches any
          // region whose English name, localized name or calling code contains "de". The continue
          // statements stop a region that matches several fields from being added more than once.
          if (!TextUtils.isEmpty(model.countryName)
              && model.countryName.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
            filteredArrayNames.add(model);
            continue;
          }
          if (!TextUtils.isEmpty(model.displayName)
              && model.displayName.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
            filteredArrayNames.add(model);
            continue;
          }
          if (!TextUtils.isEmpty(model.callingCode)
              && model.callingCode.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
            filteredArrayNames.add(model);
          }
        }
        // Sorting uses the model's natural ordering, so filtered rows come out in that order
        // whatever the order of allItems.
        Collections.sort(filteredArrayNames);
        FilterResults results = new FilterResults();
        results.values = filteredArrayNames;

        return results;
      }
    };
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return itemAt(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is just the position, so the same region gets a different id after the filter
    // changes.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    PhoneNumberRegionModel model = itemAt(i);
    ViewHolder vh;
    // Recycled rows carry their ViewHolder in the tag, so the findViewById lookups run only once
    // per inflated row.
    if (view != null) {
      vh = (ViewHolder) view.getTag();
    } else {
      view = inflater.inflate(R.layout.phone_number_element, viewGroup, false);
      vh = new ViewHolder();
      vh.nameLocalized = (TextView) view.findViewById(R.id.country_name_localized);
      vh.nameEnglish = (TextView) view.findViewById(R.id.country_name_english);
      vh.code = (TextView) view.findViewById(R.id.number_code);
      vh.selectedIcon = view.findViewById(R.id.img_selected);
      view.setTag(vh);
    }
    vh.nameLocalized.setText(model.displayName);
    // Regions without an English name hide that line entirely instead of showing an empty text
    // view.
    if (TextUtils.isEmpty(model.countryName)) {
      vh.nameEnglish.setVisibility(View.GONE);
    } else {
      vh.nameEnglish.setVisibility(View.VISIBLE);
      vh.nameEnglish.setText(model.countryName);
    }
    vh.code.setText(model.getDialCode());
    // Both branches set the colour and the icon because a recycled row may last have shown the
    // selected region.
    if (model.equals(selectedModel)) {
      vh.nameLocalized.setTextColor(selectedTextColor);
      vh.selectedIcon.setVisibility(View.VISIBLE);
    } else {
      vh.nameLocalized.setTextColor(defaultTextColor);
      // INVISIBLE rather than GONE keeps the icon's space reserved in the row layout.
      vh.selectedIcon.setVisibility(View.INVISIBLE);
    }
    return view;
  }

  static private final class ViewHolder {

    TextView nameLocalized;
    TextView nameEnglish;
    TextView code;
    View selectedIcon;
  }
}

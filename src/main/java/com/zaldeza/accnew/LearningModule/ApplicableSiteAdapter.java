/*
 * Backs an autocomplete dropdown of applicable sites. Each row shows a model's site text, and the
 * filter rebuilds the shown list from a snapshot taken at construction. performFiltering collects
 * the snapshot entries whose text starts with the typed prefix, ignoring case and skipping
 * repeats. publishResults then swaps those matches into the adapter. The list passed in is handed
 * to the ArrayAdapter base, so clear and add there change items as well.
 */
package com.zaldeza.accnew.LearningModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zaldeza.accnew.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ApplicableSiteAdapter extends ArrayAdapter<LearningApplicableSiteModel> {

    private ArrayList<LearningApplicableSiteModel> items;
    /**
     * Filled once from items, so filtering still searches the full set after publishResults has
     * replaced the adapter contents.
     */
    private ArrayList<LearningApplicableSiteModel> itemsAll;
    private ArrayList<LearningApplicableSiteModel> suggestions;
    private int viewResourceId;

    public ApplicableSiteAdapter(Context context, int viewResourceId, ArrayList<LearningApplicableSiteModel> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // The clone copies the list only; both lists hold the same model objects.
        this.itemsAll = (ArrayList<LearningApplicableSiteModel>) items.clone();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }

        // Reads the list the base adapter mutates, so position follows the current filtered
        // contents.
        LearningApplicableSiteModel siteModel = items.get(position);

        if (siteModel != null) {

            TextView siteCustomerName = (TextView) v.findViewById(R.id.autocompleteText);

            if (siteCustomerName != null) {
                siteCustomerName.setText(siteModel.getApplicableSite());

            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Puts the site string, not the model's toString, into the text field when a
            // suggestion is picked.
            return ((LearningApplicableSiteModel) (resultValue)).getApplicableSite();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {

                suggestions = new ArrayList<LearningApplicableSiteModel>();
                suggestions.clear();

                // For example, the prefix "wa" keeps "Ward A" and "WARD B" but not "Sewa".
                for (LearningApplicableSiteModel site : itemsAll) {

                    // skip sites already present in the suggestions
                    boolean found = false;
                    if (suggestions != null) {
                        Iterator<LearningApplicableSiteModel> it = suggestions.iterator();

                        while (it.hasNext()) {
                            LearningApplicableSiteModel tmp = it.next();
                            // A site is dropped when an earlier kept suggestion has equal site
                            // text or is equal to it. With "Ward A" listed twice, only the first
                            // is kept.
                            if (tmp.getApplicableSite().equals(site.getApplicableSite()) || tmp.equals(site)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found && site.getApplicableSite().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(site);
                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields no values and a count of 0, so publishResults clears
                // the list and adds nothing.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing happens before the count check, so a prefix with no matches leaves the
            // dropdown empty.
            clear();
            ArrayList<LearningApplicableSiteModel> applicableSiteModelsList = (ArrayList<LearningApplicableSiteModel>) results.values;

            try {
                if (results != null && results.count > 0) {
                    // we have filtered results
                    for (LearningApplicableSiteModel siteModel : applicableSiteModelsList) {
                        add(siteModel);
                    }

                    notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();


            }

        }
    };
}

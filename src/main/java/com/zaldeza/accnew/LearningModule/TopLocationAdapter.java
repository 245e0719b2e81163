/*
 * Supplies top-location suggestions to an autocomplete text field, matching typed text against
 * location names by prefix and ignoring case. The adapter's displayed list is the caller's list
 * itself, while a clone made at construction holds the full set. Each filter pass scans that
 * clone, and publishing clears the displayed list and refills it with the matches, which getView
 * then reads by position. Filter runs performFiltering on a worker thread and applies the outcome
 * in publishResults on the UI thread.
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

public class TopLocationAdapter extends ArrayAdapter<LearningTopLocationModel> {
    /**
     * Same list given to super, so the adapter's clear() and add() change it, and with it the
     * caller's list.
     */
    private ArrayList<LearningTopLocationModel> items;
    /**
     * Snapshot taken once in the constructor; later changes to the caller's list are not seen by
     * filtering, and clear() in publishResults leaves it intact.
     */
    private ArrayList<LearningTopLocationModel> itemsAll;
    /**
     * Rebuilt on every non-null filter pass and handed to publishResults as the result values.
     */
    private ArrayList<LearningTopLocationModel> suggestions;
    private int viewResourceId;

    public TopLocationAdapter(Context context, int viewResourceId, ArrayList<LearningTopLocationModel> items) {
        super(context, viewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<LearningTopLocationModel>) items.clone();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // The position indexes the currently published matches, not the full set.
        LearningTopLocationModel topLocation = items.get(position);
        if (topLocation != null) {
            // The inflated layout needs a TextView with this id; without one the row is returned
            // with no text set.
            TextView autocompleteText = (TextView) v.findViewById(R.id.autocompleteText);
            if (autocompleteText != null) {
                autocompleteText.setText(topLocation.getTopLocationName());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return topLocationFilter;
    }

    Filter topLocationFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((LearningTopLocationModel) (resultValue)).getTopLocationName();

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions = new ArrayList<LearningTopLocationModel>();
                suggestions.clear();
                for (LearningTopLocationModel location : itemsAll) {
                    // An entry is skipped when an already accepted suggestion has the same name
                    // (case-sensitive) or is equal to it, so only the first entry of each name is
                    // kept.
                    boolean isDuplicate = false;
                    for (LearningTopLocationModel suggestion : suggestions) {
                        if (suggestion.getTopLocationName().equals(location.getTopLocationName()) || suggestion.equals(location)) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate)
                        if (location.getTopLocationName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            suggestions.add(location);
                        }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with a count of 0, which leaves the list
                // empty once published.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first means a pass with no matches shows no suggestions rather than the
            // previous ones.
            clear();
            ArrayList<LearningTopLocationModel> filteredList = (ArrayList<LearningTopLocationModel>) results.values;
            if (results != null) {
                try {
                    // Adding and notifying happen only when there are matches; a count of 0 skips
                    // both.
                    if (results.count > 0) {
                        for (LearningTopLocationModel location : filteredList) {
                            add(location);
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
}

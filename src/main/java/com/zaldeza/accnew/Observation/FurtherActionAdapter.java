/*
 * Backs an auto-complete dropdown in which each row shows a full name above an email, and typing
 * filters a fixed snapshot of the starting list by name prefix. The constructor keeps the passed
 * list as the live display list and a clone of it as that snapshot. The filter builds matches from
 * the snapshot off the UI thread. publishResults then empties the live list and refills it with
 * the matches, which getView reads by position.
 */
package com.zaldeza.accnew.Observation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zaldeza.accnew.R;

import java.util.ArrayList;

public class FurtherActionAdapter extends
        ArrayAdapter<ObsCreateFurtherActnModel> {
    /**
     * items is the same list handed to ArrayAdapter, so the adapter's clear() and add() change it
     * and the caller's list too; itemsAll is the search source that the filter never changes;
     * suggestions holds the result of the latest filter pass.
     */
    private ArrayList<ObsCreateFurtherActnModel> items, itemsAll, suggestions;
    private int viewResourceId;

    @SuppressWarnings("unchecked")
    public FurtherActionAdapter(Context context, int viewResourceId,
                                ArrayList<ObsCreateFurtherActnModel> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // Shallow clone taken once: the model objects are shared, but entries added to or removed
        // from the caller's list afterwards never reach the filter.
        this.itemsAll = (ArrayList<ObsCreateFurtherActnModel>) items.clone();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Rows are recycled through convertView, so a layout is inflated only when none is
            // passed in; if it lacks autocompleteText, the row is returned with no text set.
            v = vi.inflate(viewResourceId, null);
        }

        // position indexes the current filtered list, not itemsAll.
        ObsCreateFurtherActnModel obsCreateFurtherActnModel = items.get(position);
        if (obsCreateFurtherActnModel != null) {
            TextView autocompleteText = (TextView) v
                    .findViewById(R.id.autocompleteText);
            if (autocompleteText != null) {
                autocompleteText.setText(obsCreateFurtherActnModel.getFullName()+"\n"+obsCreateFurtherActnModel.getEmail());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    /**
     * getFilter() returns this same instance on every call in place of ArrayAdapter's own filter,
     * so all filtering goes through the logic below.
     */
    Filter suggestionFilter = new Filter() {

        // The full name returned here becomes the text in the input box when a suggestion is
        // picked, even though the row showed the name and the email.
        public String convertResultToString(Object resultValue) {
            return ((ObsCreateFurtherActnModel) (resultValue)).getFullName();
        }

        // Filter runs this on a worker thread and hands the result to publishResults on the UI
        // thread, so the method must not touch the views.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions = new ArrayList<ObsCreateFurtherActnModel>();
                suggestions.clear();
                for (ObsCreateFurtherActnModel obsCreateFurtherActnModel : itemsAll) {
                    // skip entries whose name or email is already among the suggestions
                    boolean filterIt = false;
                    // Only entries that already matched are in suggestions, so the first entry in
                    // itemsAll order wins and later entries sharing its name or email are dropped.
                    for (ObsCreateFurtherActnModel suggestedModel:suggestions){
                        	if(suggestedModel.getFullName().equals(obsCreateFurtherActnModel.getFullName())
                                    ||suggestedModel.equals(obsCreateFurtherActnModel)
                                    || suggestedModel.getEmail().equals(obsCreateFurtherActnModel.getEmail())
                                    ||suggestedModel.equals(obsCreateFurtherActnModel)
                                ){
                        		filterIt = true;
                        		break;
                        	}
                    }

                    // Case-insensitive prefix test on the full name only. Example with constraint
                    // "al" and entries (Alpha One, e1), (Beta, e2), (Alpha One, e3): the first is
                    // added, the second fails the prefix test, and the third is skipped because
                    // its name is already suggested.
                    if (filterIt==false && (obsCreateFurtherActnModel.getFullName().toLowerCase()
                            .startsWith(constraint.toString().toLowerCase())
                            ||obsCreateFurtherActnModel.getFullName().toLowerCase().startsWith(constraint.toString().toLowerCase()))) {
                        suggestions.add(obsCreateFurtherActnModel);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives values null and count 0, so publishResults only clears
                // the list.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // clear() runs first on every pass, so the list stays empty whenever the results hold
            // no entries.
            clear();
            ArrayList<ObsCreateFurtherActnModel> filteredList = (ArrayList<ObsCreateFurtherActnModel>) results.values;
            try {
            if (results != null && results.count > 0) {
                for (ObsCreateFurtherActnModel c : filteredList) {
                    add(c);
                }
                // Reached only when at least one match was added; an empty result relies on
                // clear() above for the refresh.
                notifyDataSetChanged();
            }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
}

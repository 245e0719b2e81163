/*
 * Binds a list of SFCommentsModel to inflated comment rows, showing each entry's name, a date-time
 * line and the comment text. The adapter keeps the list it was given, so SFCommentsActivity builds
 * a new adapter whenever it replaces its list.
 */
package com.zaldeza.accnew.SocialFeeds;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeza.accnew.R;

import java.util.List;

public class SFCommentsAdapter extends RecyclerView.Adapter<SFCommentsAdapter.ViewHolder>  {

    private Context mContext;
    /**
     * Held by reference. getItemCount and onBindViewHolder read it directly.
     */
    List<SFCommentsModel> items;

    @Override
    public SFCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.emp_engmnt_comment_rowlayout, viewGroup, false);

        return new ViewHolder(v);
    }


    public SFCommentsAdapter(Context mContext, List<SFCommentsModel> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final SFCommentsAdapter.ViewHolder viewHolder, final int i) {

        final SFCommentsModel model = items.get(i);

        String name = model.getName();
        // date_added and addtime are joined by one space. A null part appears as the text null.
        String dateTime = model.getDate_added()+" "+model.getAddtime();
        String cmnt = model.getFeedcomnt();




        viewHolder.tvname.setText(name);
        viewHolder.tvPostDate.setText(dateTime);
        viewHolder.tvCmnt.setText(cmnt);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the three text views and the card once per row, so binding only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvname,tvPostDate,tvCmnt;
        public CardView mCardView;
        public ViewHolder(View v) {
            super(v);

            tvname = (TextView) v.findViewById(R.id.tvname);
            tvPostDate= (TextView) v.findViewById(R.id.tvPostDate);
            tvCmnt = (TextView) v.findViewById(R.id.tvCmnt);

            mCardView = (CardView) v.findViewById(R.id.card_view);

        }
    }


}

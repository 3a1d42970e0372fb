/*
 * Lists upcoming matches in a RecyclerView, one cardlayout_upcomingmatch card per DataAdapter
 * entry. onCreateViewHolder inflates a card and caches its views in a ViewHolder. onBindViewHolder
 * then copies the entry's match name, info and date into those views.
 */
package com.app.med.Crickethub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.med.Crickethub.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied. getItemCount reads its size each time, so whoever changes the
     * list must notify this adapter.
     */
    List<DataAdapter> dataAdapters;

    public RecyclerViewAdapter(List<DataAdapter>getDataAdapter, Context context){
        this.dataAdapters = getDataAdapter;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so RecyclerView can attach the card
        // itself and the parent's layout parameters still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardlayout_upcomingmatch, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DataAdapter dataAdapterObject = dataAdapters.get(position);
        holder.txtMatchName.setText(dataAdapterObject.getMatchName());
        holder.txtMatchInfo.setText(dataAdapterObject.getMatchInfo());
        holder.txtMatchDate.setText(dataAdapterObject.getMatchDate());

    }

    @Override
    public int getItemCount() {

        return dataAdapters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMatchName;
        public TextView txtMatchInfo;
        public TextView txtMatchDay;
        public TextView txtMatchDate;
        public TextView txtMatchGroup;

        /**
         * Finds the three bound views once per holder, so rebinding a recycled card only sets
         * text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtMatchName=(TextView)itemView.findViewById(R.id.matchname);
            txtMatchDate=(TextView)itemView.findViewById(R.id.matchdate);
            txtMatchInfo=(TextView)itemView.findViewById(R.id.matchinfo);

        }

    }
}

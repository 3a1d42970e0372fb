/*
 * Shows player names in a RecyclerView using the custom_layerlist row layout, one row per
 * DataAdapter entry; each bind sets only the playername text from getPlayerName.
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

public class RecyclerViewAdapterPL extends RecyclerView.Adapter<RecyclerViewAdapterPL.ViewHolder> {
    Context context;
    /**
     * Kept by reference, so the row count follows the list's current size and changes need a
     * notify call on this adapter.
     */
    List<DataAdapter> dataAdapters;

    public RecyclerViewAdapterPL(List<DataAdapter>getDataAdapter, Context context){
        this.dataAdapters = getDataAdapter;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView attach the row itself while keeping the parent's
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_layerlist, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DataAdapter dataAdapterObject = dataAdapters.get(position);
        holder.txtPlayerName.setText(dataAdapterObject.getPlayerName());


    }

    @Override
    public int getItemCount() {

        return dataAdapters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPlayerName;


        /**
         * Finds the name view once per holder, so rebinding a recycled row is a single setText.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtPlayerName=(TextView)itemView.findViewById(R.id.playername);


        }

    }
}

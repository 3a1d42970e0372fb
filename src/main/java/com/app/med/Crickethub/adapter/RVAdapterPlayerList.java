/*
 * Shows players in a RecyclerView, one cardlayout_playerlist card per DataAdapter entry, with the
 * player's name and id. Tapping a card opens PlayerDetailsActivity and passes the name and id as
 * the "name" and "pid" extras. Those values are read from the card's text views at the moment of
 * the tap.
 */
package com.app.med.Crickethub.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.med.Crickethub.R;
import com.app.med.Crickethub.activity.PlayerDetailsActivity;

import java.util.List;

public class RVAdapterPlayerList extends RecyclerView.Adapter<RVAdapterPlayerList.ViewHolder>  {
    List<DataAdapter> dataAdapters;

    /**
     * Used both to build the details Intent and to start it.
     */
    Context context;
    /**
     * Shared across binds and overwritten on each one, so it holds the last bound entry rather
     * than any particular row.
     */
    DataAdapter dataAdapterObject;

    View DomainSetter;
    String name,pid;


    public RVAdapterPlayerList(List<DataAdapter> getDataAdapter, Context context){
        this.context = context;
        this.dataAdapters = getDataAdapter;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardlayout_playerlist, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull final RVAdapterPlayerList.ViewHolder holder, int position) {
        dataAdapterObject = dataAdapters.get(position);
        holder.textView.setText(dataAdapterObject.getPlayerName());
        holder.txtPid.setText(dataAdapterObject.getPid());

        // A new listener is set on every bind. It reads the holder's text views when tapped
        // instead of capturing the entry, so after recycling it sends whatever the card currently
        // shows.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,PlayerDetailsActivity.class);
                intent.putExtra("name",holder.textView.getText().toString());
                intent.putExtra("pid",holder.txtPid.getText().toString());
                context.startActivity(intent);
            }
        });
    }



    @Override
    public int getItemCount() {
        return dataAdapters.size();
    }

    /**
     * Looks up the name, id and card views once, when the holder is created, so each bind only
     * sets text and a listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView,txtPid;
        ImageView player_photo;
        CardView cv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.playername);
            cv = (CardView)itemView.findViewById(R.id.cv);
            txtPid = (TextView)itemView.findViewById(R.id.playerId);

        }


    }

}

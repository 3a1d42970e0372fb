/*
 * Inflates the player list layout and gives its RecyclerView a vertical linear layout manager; it
 * attaches no adapter and starts no request, so the list stays empty until something else supplies
 * an adapter.
 */
package com.app.med.Crickethub.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.med.Crickethub.R;

public class PlayerList extends Fragment {
    View view;
    RecyclerView rv;
    LinearLayoutManager lm;
    Context context;
    ProgressDialog dialog;

    final String apikey="YOUR_CRICAPI_KEY".trim();
    final String API_URL_MATCHCALANDER="http://cricapi.com/api/matchCalendar";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.playerlist, container, false);
        context=getContext();

        rv=((RecyclerView) view.findViewById(R.id.list_players));
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout.
        rv.setHasFixedSize(true);
        lm=new LinearLayoutManager(context);
        rv.setLayoutManager(lm);
        return view;
    }
}

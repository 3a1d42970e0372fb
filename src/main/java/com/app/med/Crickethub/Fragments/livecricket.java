/*
 * Downloads the current-matches feed and lists, as description and status, only the matches whose
 * header mchState equals matchState(); tapping a row hands that match's datapath to
 * full_scoreboard through its static field and starts it. matchState() is the single hook, so
 * recent reuses all the fetching, filtering and click handling by overriding it. The matches list
 * backs the adapter directly and is refilled in place by the response listener, and the request is
 * cancelled in onDestroyView.
 */
package com.app.med.Crickethub.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.med.Crickethub.App.AppController;
import com.app.med.Crickethub.activity.full_scoreboard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live matches tab: the current matches whose state is "inprogress"; a tap opens the scorecard.
 * The recent tab is the same list for another state.
 */
public class livecricket extends ListFragment {

    private String url = "http://mapps.cricbuzz.com/cbzandroid/2.0/currentmatches.json";
    final ArrayList<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();
    SimpleAdapter adapter;
    StringRequest strReq;

    /** The mchState of the matches this tab lists. */
    String matchState() {
        return "inprogress";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SimpleAdapter(getContext(), matches, android.R.layout.simple_list_item_2,
                new String[]{"mchDesc", "status"}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(adapter);
        strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clear first so each answer replaces the rows; a JSONException ends the loop but
                // keeps the rows added before it.
                matches.clear();
                try {
                    JSONArray all = new JSONObject(response).getJSONArray("matches");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject match = all.getJSONObject(i);
                        JSONObject header = match.getJSONObject("header");
                        // Only exact matches pass: with one match inprogress, one complete and one
                        // in some other state, this tab keeps the first, recent keeps the second,
                        // and the third appears in neither.
                        if (matchState().equals(header.getString("mchState"))) {
                            HashMap<String, String> row = new HashMap<String, String>();
                            // datapath is never shown, but it is kept in the row so the click
                            // handler can read it back by position.
                            row.put("datapath", match.getString("datapath"));
                            row.put("mchDesc", header.getString("mchDesc"));
                            row.put("status", header.getString("status"));
                            matches.add(row);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Called after success or failure alike, so the list redraws from the current
                // contents of matches.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        strReq.cancel();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes matches directly because the adapter shows exactly that list; the
        // static field must be set before startActivity because full_scoreboard receives no
        // extras.
        full_scoreboard.datapath = matches.get(position).get("datapath");
        startActivity(new Intent(getContext(), full_scoreboard.class));
    }
}

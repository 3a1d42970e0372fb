/*
 * Fetches the news feed once the fragment's view exists and shows each entry of its news array as
 * a two-line row, with the headline above and the date plus intro below. The SimpleAdapter is
 * built over the news list itself, so the response listener refills that list in place and then
 * calls notifyDataSetChanged instead of making a new adapter. The request is queued through
 * AppController with the tag string_req and cancelled in onDestroyView.
 */
package com.app.med.Crickethub.Fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.med.Crickethub.App.AppController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News tab: one row per headline, with its date and intro below.
 */
public class Lastestnews extends ListFragment {

    private String url = "http://mapps.cricbuzz.com/cbzandroid/2.0/news.json";
    final ArrayList<HashMap<String, String>> news = new ArrayList<HashMap<String, String>>();
    SimpleAdapter adapter;
    StringRequest strReq;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SimpleAdapter(getContext(), news, android.R.layout.simple_list_item_2,
                new String[]{"headline", "intro"}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(adapter);
        strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first makes each answer replace the rows instead of adding to them;
                // because the clear sits outside the try, a JSONException partway through keeps
                // the rows already added and drops the rest.
                news.clear();
                try {
                    JSONArray all = new JSONObject(response).getJSONArray("news");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject item = all.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("headline", item.getString("headline"));
                        // Date and intro share the text2 line, joined by two spaces, because the
                        // two-line layout has no third view.
                        row.put("intro", item.getString("date") + "  " + item.getString("intro"));
                        news.add(row);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after both success and a parse failure, so the list always redraws from
                // whatever the news list now holds, even when it is empty.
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
        // Cancelling keeps Volley from delivering a late answer whose listener would touch this
        // adapter and context after the view is gone.
        strReq.cancel();
    }
}

/*
 * Lets the user search for players by name and lists the results. Tapping the search icon sends a
 * POST containing the API key and the typed text, while a progress dialog the user cannot dismiss
 * covers the wait. The response listener replaces the list's contents with one DataAdapter per
 * result, holding its name and pid, and attaches a new RVAdapterPlayerList. Each search overwrites
 * the request and dialog fields, which onDestroyView then uses for cleanup.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.med.Crickethub.R;
import com.app.med.Crickethub.VolleyRequestQueue;
import com.app.med.Crickethub.adapter.DataAdapter;
import com.app.med.Crickethub.adapter.RVAdapterPlayerList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlayerFragment extends Fragment {
    Context context;
    EditText editText;
    ImageView imageView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ProgressDialog dialog;
    JsonObjectRequest stringRequest;
    /**
     * One list reused across searches; emptied at the start of each successful response and then
     * refilled.
     */
    List<DataAdapter> ListOfdataAdapter;
    View view;
    RecyclerView.Adapter recyclerViewadapter;

    final String apikey="YOUR_CRICAPI_KEY".trim();
    final String API_URL_PLAYERFINDER="http://cricapi.com/api/playerFinder";
    final String API_URL_PLAYERIMAGE="http://cricapi.com/api/playerStats";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context=getContext();
        view=inflater.inflate(R.layout.activity_searchplayer,container,false);
        recyclerView=(RecyclerView)view.findViewById(R.id.rvPlayerList);
        editText=(EditText)view.findViewById(R.id.enterPlayername);
        imageView=(ImageView)view.findViewById(R.id.search);
        // Allocated before any click can start a search, because the response listener clears and
        // refills it.
        ListOfdataAdapter = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        linearLayoutManager= new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time and sends the text exactly as entered, without
                // trimming.
                volleyFindPlayer(apikey,editText.getText().toString());
            }
        });
        return view;
    }

    public void volleyFindPlayer(final String apikey, final String name)
    {
        RequestQueue queue= VolleyRequestQueue.getInstance(context);

        final Map<String, String> urlParameters = new HashMap<String, String>();
        urlParameters.put("apikey",apikey);
        // Both entries become fields of the JSON body of the POST, keyed apikey and name.
        urlParameters.put("name",name);
        dialog=new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setMax(200);
        // Not cancelable, so only the listeners close it; each path through them dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        stringRequest = new JsonObjectRequest(Request.Method.POST, API_URL_PLAYERFINDER, new JSONObject(urlParameters),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){
                try {
                    JSONArray array=response.getJSONArray("data");
                    DataAdapter dataAdapter=new DataAdapter();
                    // show only the results of this search
                    ListOfdataAdapter.clear();
                    for(int i=0;i<array.length();i++)
                    {
                        dataAdapter= new DataAdapter();
                        JSONObject jsonObject= array.getJSONObject(i);
                        // Both keys are required. If a result lacks either, the loop throws and
                        // the adapter swap below is skipped, though the dialog is still dismissed
                        // in the catch.
                        String playerName=jsonObject.getString("name");
                        String pid=jsonObject.getString("pid");
                        dataAdapter.setPlayerName(playerName);
                        dataAdapter.setPid(pid);
                         ListOfdataAdapter.add(dataAdapter);
                    }
                   // A new adapter is built for every search and wraps the same list object.
                   recyclerViewadapter= new RVAdapterPlayerList(ListOfdataAdapter, context);
                    recyclerView.setAdapter(recyclerViewadapter);

                    dialog.dismiss();

                } catch (JSONException e) {
                    Log.d("JsonException:",e.getMessage().toString());
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;

                // Only server errors that carry a response are decoded: the charset comes from the
                // headers (UTF-8 if none), and the body is logged with its HTTP status.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        String errormsg=obj.toString()+" "+error.networkResponse.statusCode;

                        Log.d("VolleyError:",errormsg);


                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }

                // Runs for every error, decoded or not, so the dialog always closes.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        // Each attempt may wait up to 50000 ms. retry rethrows at once, so the first timeout or
        // failure goes straight to the error listener with no second attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;

            }
        });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dialog and stringRequest are assigned only in volleyFindPlayer, so a null dialog means
        // no search ran and there is nothing to cancel. After several searches, only the latest
        // request and dialog are reached here.
        if (dialog != null) {
            stringRequest.cancel();
            dialog.dismiss();
        }
    }
}

/*
 * Shows a scrollable list of upcoming matches, fetched from a remote match calendar service as
 * soon as the view is created. onCreateView prepares the RecyclerView and then starts a single
 * POST request carrying the API key. A progress dialog the user cannot dismiss stays up until the
 * request succeeds, fails or returns JSON that cannot be read. A successful response becomes
 * DataAdapter rows that RecyclerViewAdapter displays. onDestroyView uses the request and dialog
 * fields set by the fetch method to cancel the request and close the dialog.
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
import com.app.med.Crickethub.adapter.RecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUpcomingMatch extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View x;
    Context context;
    RecyclerView rv;
    LinearLayoutManager lm;
    /**
     * Keys looked up in each element of the response's data array.
     */
    String JSON_MATCHNAME="name";
    String JSON_DATE="date";
    String JSON_UNIQUEID="unique_id";
    /**
     * Rows for the list; created empty for each new view in onCreateView and filled only by the
     * response listener.
     */
    List<DataAdapter> ListOfdataAdapter;
    ProgressDialog dialog;
    /**
     * Held in fields so onDestroyView can cancel the pending request and close the dialog.
     */
    JsonObjectRequest stringRequest;
    RecyclerView.Adapter recyclerViewadapter;

    final String apikey="YOUR_CRICAPI_KEY".trim();
    final String API_URL_MATCHCALANDER="http://cricapi.com/api/matchCalendar";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        x= inflater.inflate(R.layout.fragment_upcomingmatch, container, false);
        context=getContext();
        ListOfdataAdapter = new ArrayList<>();
        rv=((RecyclerView) x.findViewById(R.id.rv));
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout.
        rv.setHasFixedSize(true);
        lm=new LinearLayoutManager(context);
        rv.setLayoutManager(lm);
        // Runs after the list and layout manager exist, because the response listener appends to
        // ListOfdataAdapter and attaches the adapter to rv.
        vollyMatchCalanderUrl(apikey);
        return x;
    }

    public void vollyMatchCalanderUrl(final String apikey)
    {
        // Shared queue obtained from VolleyRequestQueue with this fragment's context.
        RequestQueue queue= VolleyRequestQueue.getInstance(context);

        final Map<String, String> urlParameters = new HashMap<String, String>();

        // The map becomes the JSON body of the POST, a one-field object keyed apikey.
        urlParameters.put("apikey",apikey);

        dialog=new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setMax(200);
        // Not cancelable, so only code can close it; both listeners dismiss it on every path.
        dialog.setCancelable(false);
        dialog.show();
        stringRequest = new JsonObjectRequest(Request.Method.POST, API_URL_MATCHCALANDER, new JSONObject(urlParameters),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){
                try {
                    JSONArray array=response.getJSONArray("data");
                    DataAdapter dataAdapter=new DataAdapter();
                    for(int i=0;i<array.length();i++)
                    {
                        dataAdapter= new DataAdapter();
                        JSONObject jsonObject= array.getJSONObject(i);
                        // Splits the title at commas, e.g. "A vs B,1st Test" gives name "A vs B"
                        // and info "1st Test"; with "A,B,C" only "A" and "B" are kept.
                        String matchname[]=jsonObject.getString(JSON_MATCHNAME).split(",");
                        String matchname2=matchname[0];
                        // A title without a comma gives a one-element array, so info falls back to
                        // empty instead of indexing past the end.
                        String matchinfo=matchname.length > 1 ? matchname[1] : "";
                        dataAdapter.setMatchName(matchname2);
                        dataAdapter.setMatchInfo(matchinfo);
                        dataAdapter.setMatchDate(jsonObject.getString(JSON_DATE));
                        ListOfdataAdapter.add(dataAdapter);
                    }
                    // Built once after the loop. If a field is missing, the loop throws and this
                    // step is skipped, so no rows are attached.
                    recyclerViewadapter= new RecyclerViewAdapter(ListOfdataAdapter, context);
                    rv.setAdapter(recyclerViewadapter);
                    dialog.dismiss();

                } catch (JSONException e) {
                    // Only the log and the dismiss run on a parse failure; the user sees an empty
                    // list with no message.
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
        // Volley does not deliver a response for a cancelled request, so neither listener touches
        // the destroyed view. Both fields are set because onCreateView always starts the fetch.
        stringRequest.cancel();
        dialog.dismiss();
    }


}

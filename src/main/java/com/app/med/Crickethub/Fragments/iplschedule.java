/*
 * Downloads the match schedule calendar as JSON, keeps the current year's matches and shows them
 * through ListAdapter_ipl. Each kept match becomes a Constants row holding its times, description,
 * venue and team ids. It also gets the series name, looked up in the "series" array, and the team
 * short names, looked up in the "country" array. onCreateView clears the row list, wires the
 * adapter and a month spinner, then calls makeJsonArrayRequest. Both response paths end by hiding
 * the progress dialog, and onDestroyView cancels the request.
 */
package com.app.med.Crickethub.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.med.Crickethub.App.AppController;
import com.app.med.Crickethub.App.Constants;
import com.app.med.Crickethub.R;
import com.app.med.Crickethub.activity.MainActivity;
import com.app.med.Crickethub.adapter.ListAdapter_ipl;
import com.ypyproductions.task.DBTask;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iplschedule extends Fragment {
    Constants constants;
    /**
     * Holds the text of the last month picked in the spinner. It starts as "Select..." when the
     * spinner makes its initial selection.
     */
    String selectedItem;
    RelativeLayout content_main;
    String series_name;
    Spinner spinnerView;
    private static String TAG = MainActivity.class.getSimpleName();
    private ListView mListView;
    public ListAdapter_ipl listAdapter;
    private ProgressDialog pDialog;
    private StringRequest strReq;
    private String urlJsonArry = "http://mapps.cricbuzz.com/cbzandroid/2.0/sch_calendar.json";
    /**
     * Rows for the schedule list. The list is cleared each time a view is created and then filled
     * by the response listener.
     */
    public ArrayList<Constants> live_data_list = new ArrayList<Constants>();
    private ListView listView;
    /**
     * Index 0 is a placeholder, so positions 1 to 12 line up with calendar month numbers; position
     * 3, for example, is the third month.
     */
    String [] spinnervalue ={
            "Select...",
            "Jan",
            "Fab",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"
    };
    private DBTask mDBTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ipl_sch, container, false);

        content_main = (RelativeLayout) view.findViewById(R.id.content_main);
        mListView = (ListView) view.findViewById(R.id.list_tracks);
        spinnerView = (Spinner) view.findViewById(R.id.spinner);
        live_data_list.clear();
        listAdapter = new ListAdapter_ipl(this);
        mListView.setAdapter(listAdapter);
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner, spinnervalue);
        spinnerView.setAdapter(dataAdapter);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing here filters or reloads the list.
                selectedItem = spinnervalue[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each view creation starts from an empty live_data_list and downloads the schedule again.
        makeJsonArrayRequest();



        return view;
    }

    private void makeJsonArrayRequest() {
        // This dialog replaces the pDialog field's, so hidepDialog dismisses it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("please wait...");
        pDialog.show();
        strReq = new StringRequest(Request.Method.GET,
                urlJsonArry, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response);

                    // Both arrays are required. If either is missing, getJSONArray throws, no rows
                    // are added and the catch shows the error.
                    JSONArray matches = jObj.getJSONArray("matches");
                    JSONArray series = jObj.getJSONArray("series");
                    for (int i = 0; i < matches.length(); i++) {
                        // A fresh row is made for every match, including matches the year test
                        // drops. Those objects are simply discarded.
                        constants = new Constants();
                        JSONObject one = matches.getJSONObject(i);
                        // Parsing json object response
                        String mtchstate = one.getString("matchid");
                        String mnth_yr = one.getString("mnth_yr");
                        constants.mnth_yr = mnth_yr;
                        // Only matches whose mnth_yr text contains the current year are kept. This
                        // is a substring test, so "Mar 2017" passes in 2017 and any other year is
                        // dropped.
                        if (constants.mnth_yr.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                            // Searches all series linearly for the match's series id. If none
                            // matches, series_name stays unset; if several match, the last one
                            // wins.
                            for (int j = 0; j < series.length(); j++) {
                                JSONObject one1 = series.getJSONObject(j);
                                String seriesid = one.getString("seriesid");
                                String id = one1.getString("id");
                                if (seriesid.equals(id)) {
                                    String series_name = one1.getString("name");
                                    constants.series_name = series_name;
                                }
                            }

                            String startdt = one.getString("strttm");
                            String date = one.getString("dt");
                            String desc = one.getString("desc");
                            String vnue = one.getString("vnu");
                            String team1 = one.getString("team1");
                            String team2 = one.getString("team2");
                            constants.start_time = startdt;
                            constants.start_date = date;
                            constants.match_desc = desc;
                            constants.location = vnue;
                            constants.team1_id = team1;
                            constants.team2_id = team2;
                            // The country array is fetched again for each kept match. A response
                            // without it throws at the first match that passes the year test.
                            JSONArray country = jObj.getJSONArray("country");
                            for (int k = 0; k < country.length(); k++) {
                                JSONObject one2 = country.getJSONObject(k);
                                String id = one2.getString("id");
                                // Ids are compared as strings. With team1 "2" and team2 "6", the
                                // entry with id "2" sets shortName_team1 and the entry with id "6"
                                // sets shortName_team2. Because of the else-if, only
                                // shortName_team1 is set when both team ids are equal.
                                if (constants.team1_id.equals(id)) {
                                    String shortName = one2.getString("shortName");
                                    constants.shortName_team1 = shortName;
                                } else if (constants.team2_id.equals(id)) {
                                    String shortName2 = one2.getString("shortName");
                                    constants.shortName_team2 = shortName2;
                                }

                            }


                            live_data_list.add(constants);
                        }
                        // Runs once per match, kept or not, so the adapter is notified as rows
                        // arrive rather than once at the end.
                        listAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

                // The dialog is dismissed on both the success path and the JSON-error path. On the
                // error path the user sees a toast with the parser message.
                hidepDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error types are tested but none is acted on. Every failure simply ends with the
                // dialog dismissed and an empty list.
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                hidepDialog();

            }
        }) {
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Shows the dialog only if it is not already visible, so repeated calls do not show it twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing guard lets this run from a listener and again from onDestroyView without
     * dismissing twice.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // strReq is always set by now, because onCreateView calls makeJsonArrayRequest. Cancelling
        // keeps Volley from delivering a response after the view is gone.
        strReq.cancel();
        hidepDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}

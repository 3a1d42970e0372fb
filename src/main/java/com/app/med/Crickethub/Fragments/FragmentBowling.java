/*
 * Shows one player's bowling figures for Test, ODI and T20I cricket in a grid of thirty cells.
 * onCreateView inflates the layout, binds every cell, reads the player id from the hosting
 * activity's intent and then calls vollyBallingDetailsUrl. That method shows a blocking progress
 * dialog and posts the key and id as a JSON body. The success listener walks data, then bowling,
 * then tests, ODIs and T20Is in that order, writing ten stats per format and showing a red "--"
 * for empty values. Both listeners dismiss the dialog, and onDestroyView cancels the request,
 * which assumes vollyBallingDetailsUrl already ran.
 */
package com.app.med.Crickethub.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentBowling extends Fragment {

    /**
     * Captured in onCreateView and reused for the request queue, the progress dialog and the error
     * toast.
     */
    Context context;

    View view;
    
    /**
     * One cell per stat and format: rows for matches, innings, runs, balls, average, strike rate,
     * wickets, BBI, BBM and economy, each with Test, Odi and T20 columns. All of them are bound in
     * onCreateView before the request is sent, because the listener writes to every one.
     */
    TextView txtMatTest;
    TextView txtMatOdi;
    TextView txtMatT20;
    TextView txtInnTest;
    TextView txtInnOdi;
    TextView txtInnT20;
    TextView txtRunTest;
    TextView txtRunOdi;
    TextView txtRunT20;
    TextView txtBallsTest;
    TextView txtBallstOdi;
    TextView txtBallsT20;
    TextView txtAvgTest;
    TextView txtAvgOdi;
    TextView txtAvgT20;
    TextView txtSrTest;
    TextView txtSrOdi;
    TextView txtSrT20;
    TextView txtWktsTest;
    TextView txtWktsOdi;
    TextView txtWktsT20;
    TextView txtBbiTest;
    TextView txtBbiOdi;
    TextView txtBbiT20;
    TextView txtBbmTest;
    TextView txtBbmOdi;
    TextView txtBbmT20;
    TextView txtEcoTest;
    TextView txtEcoT20;
    TextView txtEcoOdi;



    /**
     * Sent as the apikey field of the request body; trim() runs once, when the field is
     * initialised.
     */
    final String apikey = "YOUR_API_KEY".trim();
    /**
     * Player id from the activity intent's "pid" extra; getStringExtra returns null when the extra
     * is absent.
     */
    String pid;
    Intent intent;

    /**
     * A new dialog is created by each call to vollyBallingDetailsUrl and kept in this field so
     * both listeners and onDestroyView can dismiss it.
     */
    ProgressDialog dialog;
    /**
     * Holds only the most recent request, so onDestroyView can cancel it.
     */
    JsonObjectRequest jsonObjectRequest;

    /**
     * Endpoint for the player statistics call; FragmentInfo posts the same two fields to the same
     * URL.
     */
    final String API_URL_PLAYERSTATES="http://cricapi.com/api/playerStats";

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public FragmentBowling() {
        // Required empty public constructor
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view=inflater.inflate(R.layout.fragment_bowling, container, false);

        context=getContext();

        // The id is read from the hosting activity's intent, not from fragment arguments, so every
        // fragment in that activity sees the same player.
        intent=getActivity().getIntent();
        pid=intent.getStringExtra("pid");

        // findViewById returns null for an id missing from fragment_bowling, and the listener
        // would then throw when writing to that cell.
        txtMatTest=(TextView) view.findViewById(R.id.mTest);
        txtMatOdi=(TextView)view.findViewById(R.id.mOdi);
        txtMatT20=(TextView) view.findViewById(R.id.mT20);

        txtInnTest=(TextView)view.findViewById(R.id.iTest);
        txtInnOdi=(TextView)view.findViewById(R.id.iOdi);
        txtInnT20=(TextView)view.findViewById(R.id.iT20);

        txtRunTest=(TextView)view.findViewById(R.id.rTest);
        txtRunOdi=(TextView)view.findViewById(R.id.rOdi);
        txtRunT20=(TextView)view.findViewById(R.id.rT20);

        txtBallsTest=(TextView)view.findViewById(R.id.bTest);
        txtBallstOdi=(TextView)view.findViewById(R.id.bOdi);
        txtBallsT20=(TextView)view.findViewById(R.id.bT20);

        txtAvgTest=(TextView)view.findViewById(R.id.aTest);
        txtAvgOdi=(TextView)view.findViewById(R.id.aOdi);
        txtAvgT20=(TextView)view.findViewById(R.id.aT20);

        txtSrTest=(TextView)view.findViewById(R.id.srTest);
        txtSrOdi=(TextView)view.findViewById(R.id.srOdi);
        txtSrT20=(TextView)view.findViewById(R.id.srT20);

        txtWktsTest=(TextView)view.findViewById(R.id.wTest);
        txtWktsOdi=(TextView)view.findViewById(R.id.wOdi);
        txtWktsT20=(TextView)view.findViewById(R.id.wT20);

        txtBbiTest=(TextView)view.findViewById(R.id.bbiTest);
        txtBbiOdi=(TextView)view.findViewById(R.id.bbiOdi);
        txtBbiT20=(TextView)view.findViewById(R.id.bbiT20);

        txtBbmTest=(TextView)view.findViewById(R.id.bbmTest);
        txtBbmOdi=(TextView)view.findViewById(R.id.bbmOdi);
        txtBbmT20=(TextView)view.findViewById(R.id.bbmT20);

        txtEcoTest=(TextView)view.findViewById(R.id.eTest);
        txtEcoOdi=(TextView)view.findViewById(R.id.eOdi);
        txtEcoT20=(TextView)view.findViewById(R.id.eT20);

        // The request is started only after every cell is bound, since the response listener
        // writes to all thirty fields.
        vollyBallingDetailsUrl(apikey,pid);


        return view;
    }



    /**
     * Builds a POST whose JSON body is {apikey, pid}, shows a non-cancellable progress dialog and
     * queues the request on the queue returned by VolleyRequestQueue.getInstance. Results reach
     * the views only through the two listeners.
     */
    public void vollyBallingDetailsUrl(String apikey,String pid)
    {

        RequestQueue requestQueue= VolleyRequestQueue.getInstance(context);

        Map<String,String> params=new HashMap<>();
        params.put("apikey",apikey);
        params.put("pid",pid);

        // setCancelable(false) stops the back button from closing the dialog, so it stays up until
        // a listener or onDestroyView dismisses it.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setMax(200);
        dialog.setCancelable(false);
        dialog.show();

        // new JSONObject(params) turns the map into the request body, so the server receives the
        // fields as JSON rather than as form parameters.
        jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, API_URL_PLAYERSTATES, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Expected shape is data, then bowling, holding tests, ODIs and T20Is objects.
                    // getJSONObject throws JSONException when any level is missing, which jumps
                    // straight to the catch below.
                    JSONObject jsonObject=response.getJSONObject("data");

                    JSONObject jsonObjectbowling=jsonObject.getJSONObject("bowling");

                    JSONObject jsonObjectTest=jsonObjectbowling.getJSONObject("tests");

                   // All ten Test values are read before any Test cell changes, so a missing key
                   // throws here and leaves the whole grid at its layout defaults.
                   String testMat=jsonObjectTest.getString("Mat");
                   String testInns=jsonObjectTest.getString("Inns");
                   String testRuns=jsonObjectTest.getString("Runs");
                   String testBalls=jsonObjectTest.getString("Balls");
                   String testAve=jsonObjectTest.getString("Ave");
                   String testSR=jsonObjectTest.getString("SR");
                   String testBBI=jsonObjectTest.getString("BBI");
                   String testBBM=jsonObjectTest.getString("BBM");
                   String testWkts=jsonObjectTest.getString("Wkts");
                   String testEon=jsonObjectTest.getString("Econ");



                    // An empty string marks a stat with no value and is shown as a red "--"
                    // instead of a blank cell. Any other text is copied unchanged, so "3.12" stays
                    // "3.12".
                    if(testMat.equals("")){

                        txtMatTest.setText("--");
                        txtMatTest.setTextColor(Color.RED);
                    }
                    else{
                        txtMatTest.setText(testMat);
                    }

                    if(testInns.equals(""))
                    {
                        txtInnTest.setText("--");
                        txtInnTest.setTextColor(Color.RED);

                    }

                    else
                    {
                        txtInnTest.setText(testInns);
                    }
                    if(testRuns.equals(""))
                    {
                        txtRunTest.setText("--");
                        txtRunTest.setTextColor(Color.RED);
                    }
                    else {
                        txtRunTest.setText(testRuns);
                    }

                    if(testBalls.equals(""))
                    {
                        txtBallsTest.setText("--");
                        txtBallsTest.setTextColor(Color.RED);
                    }
                    else {
                        txtBallsTest.setText(testBalls);
                    }
                    if(testAve.equals("")){
                        txtAvgTest.setText("--");
                        txtAvgTest.setTextColor(Color.RED);
                    }
                    else {
                        txtAvgTest.setText(testAve);
                    }
                    if(testSR.equals("")){
                        txtSrTest.setText("--");
                        txtSrTest.setTextColor(Color.RED);
                    }
                    else {
                        txtSrTest.setText(testSR);
                    }
                    if(testBBI.equals("")){
                        txtBbiTest.setText("--");
                        txtBbiTest.setTextColor(Color.RED);
                    }
                    else {
                        txtBbiTest.setText(testBBI);
                    }
                    if(testBBM.equals("")){
                        txtBbmTest.setText("--");
                        txtBbmTest.setTextColor(Color.RED);
                    }
                    else{
                        txtBbmTest.setText(testBBM);
                    }
                    if(testWkts.equals("")){
                        txtWktsTest.setText("--");
                        txtWktsTest.setTextColor(Color.RED);
                    }
                    else{
                        txtWktsTest.setText(testWkts);
                    }
                    if(testEon.equals("")){
                        txtEcoTest.setText("--");
                        txtEcoTest.setTextColor(Color.RED);
                    }
                    else {
                        txtEcoTest.setText(testEon);
                    }

                    //ODI
                    JSONObject jsonObjectODI=jsonObjectbowling.getJSONObject("ODIs");

                    // The ODI block is read only after the Test cells are written. A missing ODIs
                    // object or key therefore leaves the Test column filled and the ODI and T20
                    // columns at their layout defaults.
                    String odiMat=jsonObjectODI.getString("Mat");
                    String odiInns=jsonObjectODI.getString("Inns");
                    String odiRuns=jsonObjectODI.getString("Runs");
                    String odiBalls=jsonObjectODI.getString("Balls");
                    String odiAve=jsonObjectODI.getString("Ave");
                    String odiSR=jsonObjectODI.getString("SR");
                    String odiBBI=jsonObjectODI.getString("BBI");
                    String odiBBM=jsonObjectODI.getString("BBM");
                    String odiWkts=jsonObjectODI.getString("Wkts");
                    String odiEon=jsonObjectODI.getString("Econ");


                    // Same rule as the Test column: empty text becomes a red "--" and anything
                    // else is shown as received.
                    if(odiMat.equals("")){
                        txtMatOdi.setText("--");
                        txtMatOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtMatOdi.setText(odiMat);
                    }
                    if(odiInns.equals("")){
                        txtInnOdi.setText("--");
                        txtInnOdi.setTextColor(Color.RED);
                    }
                    else{
                        txtInnOdi.setText(odiInns);
                    }

                    if(odiRuns.equals(""))
                    {
                        txtRunOdi.setText("--");
                        txtRunOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtRunOdi.setText(odiRuns);
                    }
                    if(odiBalls.equals(""))
                    {
                        txtBallstOdi.setText("--");
                        txtBallstOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtBallstOdi.setText(odiBalls);
                    }
                    if(odiAve.equals("")){
                        txtAvgOdi.setText("--");
                        txtAvgOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtAvgOdi.setText(odiAve);
                    }

                    if(odiSR.equals("")){
                        txtSrOdi.setText("--");
                        txtSrOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtSrOdi.setText(odiSR);
                    }



                    if(odiBBI.equals("")){
                        txtBbiOdi.setText("--");
                        txtBbiOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtBbiOdi.setText(odiBBI);
                    }

                    if(odiBBM.equals(""))
                    {
                        txtBbmOdi.setText("--");
                        txtBbmOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtBbmOdi.setText(odiBBM);
                    }

                    if(odiWkts.equals("")){
                        txtWktsOdi.setText("--");
                        txtWktsOdi.setTextColor(Color.RED);
                    }
                    else{
                        txtWktsOdi.setText(odiWkts);
                    }

                    if(odiEon.equals("")){
                        txtEcoOdi.setText("--");
                        txtEcoOdi.setTextColor(Color.RED);
                    }
                    else {
                        txtEcoOdi.setText(odiEon);
                    }

                    //T20is
                    JSONObject jsonObjectT20I=jsonObjectbowling.getJSONObject("T20Is");

                    // T20I values are read last, so a failure here leaves the Test and ODI columns
                    // already filled and the T20 column untouched.
                    String t20iMat=jsonObjectT20I.getString("Mat");
                    String t20iInns=jsonObjectT20I.getString("Inns");
                    String t20iRuns=jsonObjectT20I.getString("Runs");
                    String t20iBalls=jsonObjectT20I.getString("Balls");
                    String t20iAve=jsonObjectT20I.getString("Ave");
                    String t20iSR=jsonObjectT20I.getString("SR");
                    String t20iBBI=jsonObjectT20I.getString("BBI");
                    String t20iBBM=jsonObjectT20I.getString("BBM");
                    String t20iWkts=jsonObjectT20I.getString("Wkts");
                    String t20iEcon=jsonObjectT20I.getString("Econ");


                    // Same empty-to-red "--" rule again, applied to the T20 column.
                    if(t20iMat.equals("")){
                        txtMatT20.setText("--");
                        txtMatT20.setTextColor(Color.RED);
                    }
                    else {
                        txtMatT20.setText(t20iMat);
                    }

                    if(t20iInns.equals(""))
                    {
                        txtInnT20.setText("--");
                        txtInnT20.setTextColor(Color.RED);
                    }
                    else {
                        txtInnT20.setText(t20iInns);
                    }

                    if(t20iRuns.equals(""))
                    {
                        txtRunT20.setText("--");
                        txtRunT20.setTextColor(Color.RED);
                    }
                    else {
                        txtRunT20.setText(t20iRuns);
                    }
                    if(t20iBalls.equals(""))
                    {
                        txtBallsT20.setText("--");
                        txtBallsT20.setTextColor(Color.RED);
                    }
                    else {
                        txtBallsT20.setText(t20iBalls);
                    }

                    if(t20iAve.equals(""))
                    {
                        txtAvgT20.setText("--");
                        txtAvgT20.setTextColor(Color.RED);
                    }
                    else {
                        txtAvgT20.setText(t20iAve);
                    }

                    if(t20iSR.equals("")){
                        txtSrT20.setText("--");
                        txtSrT20.setTextColor(Color.RED);
                    }
                    else {
                        txtSrT20.setText(t20iSR);
                    }

                    if(t20iBBI.equals("")){
                        txtBbiT20.setText("--");
                        txtBbiT20.setTextColor(Color.RED);
                    }
                    else {
                        txtBbiT20.setText(t20iBBI);
                    }

                    if(t20iBBM.equals("")){
                        txtBbmT20.setText("--");
                        txtBbmT20.setTextColor(Color.RED);
                    }
                    else {
                        txtBbmT20.setText(t20iBBM);
                    }

                    if(t20iWkts.equals("")){
                        txtWktsT20.setText("--");
                        txtWktsT20.setTextColor(Color.RED);
                    }
                    else {
                        txtWktsT20.setText(t20iWkts);
                    }

                    if(t20iEcon.equals("")){
                        txtEcoT20.setText("--");
                        txtEcoT20.setTextColor(Color.RED);
                    }
                    else{
                        txtEcoT20.setText(t20iEcon);
                    }

                    // Reached only when all three formats parsed. The catch below also dismisses,
                    // so malformed data still closes the dialog.
                    dialog.dismiss();
                } catch (JSONException e) {
                    // A parse failure is only printed to the log. The user sees no message, and
                    // cells written before the failure keep their new values.
                    e.printStackTrace();
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, for example on a timeout.
                // Only a ServerError that carries a reply gets its body logged.
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        // Decodes the body with the charset from the Content-Type header, falling
                        // back to UTF-8. It then logs the body re-serialised as JSON with the
                        // status code. A body that is not a JSON object lands in the JSONException
                        // catch instead.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                        Log.d("VolleyError:",new JSONObject(res).toString()+" "+error.networkResponse.statusCode);

                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
                // Every failure, with or without a server reply, ends with a short toast of the
                // Volley message and the dialog dismissed.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
        // Each attempt may take up to 50000 ms. retry rethrows the error it is given, so Volley
        // makes no second attempt and passes the first failure straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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

        // Volley delivers the outcome to the listeners above on the main thread, which is what
        // lets them touch the views directly.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Cancelling stops Volley from delivering a late response to views that no longer exist, and
     * dismissing keeps the dialog from outliving the view. Both fields are set by
     * vollyBallingDetailsUrl, which onCreateView always calls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        jsonObjectRequest.cancel();
        dialog.dismiss();
    }

}

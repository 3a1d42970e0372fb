/*
 * Shows one player's batting statistics for the Test, ODI and T20 formats in a grid of text views,
 * filled from a single network request. onCreateView reads the player id from the hosting
 * activity's intent and binds every text view, then calls vollyBattingDetailsUrl. That method
 * shows a blocking progress dialog and queues a JSON POST. The success listener walks data, then
 * batting, then each format object in turn, writing every statistic to its view and showing a red
 * "--" where a value is empty. The request and the dialog are kept in fields so that onDestroyView
 * can cancel the one and dismiss the other.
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
 * Views, dialog and request live in fields because the listeners run later on the main thread, and
 * onDestroyView must reach the same request and dialog objects.
 */
public class FragmentBatting extends Fragment {

    /**
     * Sent as the apikey entry of the request body; trim strips any surrounding whitespace once,
     * when the fragment is constructed.
     */
    final String apikey = "YOUR_API_KEY".trim();
    /**
     * Endpoint the batting request is posted to, over plain HTTP.
     */
    final String API_URL_PLAYERSTATES = "http://cricapi.com/api/playerStats";
    /**
     * Thirty-three views, eleven statistics times three format columns (Test, ODI, T20), all
     * looked up in onCreateView before the request is sent.
     */
    TextView txtMatTest, txtMatOdi, txtMatT20, txtInnTest, txtInnOdi, txtInnT20, txtRunTest, txtRunOdi, txtRunT20, txtHighestTest, txtHighestOdi, txtHighestT20, txtAvgTest, txtAvgOdi, txtAvgT20, txtSrTest, txtSrOdi, txtSrT20, txtNoTest, txtNoOdi, txtNoT20, txt4sTest, txt4sOdi, txt4sT20, txt6sTest, txt6sOdi, txt6sT20, txt50sTest, txt50sOdi, txt50sT20, txt100sTest, txt100sOdi, txt100sT20;
    View view;
    Context context;
    /**
     * Created in vollyBattingDetailsUrl and dismissed on success, on a parse failure, on a network
     * error, or when the fragment's view is destroyed.
     */
    ProgressDialog dialog;
    /**
     * Kept so onDestroyView can cancel it; onCreateView assigns it before returning the view, so
     * it is set whenever onDestroyView runs.
     */
    JsonObjectRequest jsonObjreq;
    Intent intent;
    /**
     * Player id from the activity's "pid" extra; it is null when the extra is absent and goes into
     * the request body unchanged.
     */
    String pid;
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public FragmentBatting() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragmentbatting, container, false);
        // Stored for later use by the request queue, the progress dialog and the error toast.
        context = getContext();
        // The id comes from the hosting activity's launch intent, not from fragment arguments, so
        // any activity showing this fragment must carry the "pid" extra.
        intent = getActivity().getIntent();
        pid = intent.getStringExtra("pid");
        // Every lookup happens before the request is queued, so each field is already set when the
        // response arrives and the listener writes to it.
        txtMatTest = (TextView) view.findViewById(R.id.mTest);
        txtMatOdi = (TextView) view.findViewById(R.id.mOdi);
        txtMatT20 = (TextView) view.findViewById(R.id.mT20);
        txtInnTest = (TextView) view.findViewById(R.id.iTest);
        txtInnOdi = (TextView) view.findViewById(R.id.iOdi);
        txtInnT20 = (TextView) view.findViewById(R.id.iT20);
        txtRunTest = (TextView) view.findViewById(R.id.rTest);
        txtRunOdi = (TextView) view.findViewById(R.id.rOdi);
        txtRunT20 = (TextView) view.findViewById(R.id.rT20);
        txtHighestTest = (TextView) view.findViewById(R.id.hTest);
        txtHighestOdi = (TextView) view.findViewById(R.id.hOdi);
        txtHighestT20 = (TextView) view.findViewById(R.id.hT20);
        txtAvgTest = (TextView) view.findViewById(R.id.aTest);
        txtAvgOdi = (TextView) view.findViewById(R.id.aOdi);
        txtAvgT20 = (TextView) view.findViewById(R.id.aT20);
        txtSrTest = (TextView) view.findViewById(R.id.srTest);
        txtSrOdi = (TextView) view.findViewById(R.id.srOdi);
        txtSrT20 = (TextView) view.findViewById(R.id.srT20);
        txtNoTest = (TextView) view.findViewById(R.id.noTest);
        txtNoOdi = (TextView) view.findViewById(R.id.noOdi);
        txtNoT20 = (TextView) view.findViewById(R.id.noT20);
        txt4sTest = (TextView) view.findViewById(R.id.foursTest);
        txt4sOdi = (TextView) view.findViewById(R.id.foursOdi);
        txt4sT20 = (TextView) view.findViewById(R.id.foursT20);
        txt6sTest = (TextView) view.findViewById(R.id.sixesTest);
        txt6sOdi = (TextView) view.findViewById(R.id.sixesOdi);
        txt6sT20 = (TextView) view.findViewById(R.id.sixesT20);
        txt50sTest = (TextView) view.findViewById(R.id.fiftyTest);
        txt50sOdi = (TextView) view.findViewById(R.id.fiftyOdi);
        txt50sT20 = (TextView) view.findViewById(R.id.fiftyT20);
        txt100sTest = (TextView) view.findViewById(R.id.hundredTest);
        txt100sOdi = (TextView) view.findViewById(R.id.hundredOdi);
        txt100sT20 = (TextView) view.findViewById(R.id.hundredT20);

        // Starts the load with the field values. The views are filled asynchronously, after this
        // method has already returned the view.
        vollyBattingDetailsUrl(apikey, pid);
        return view;
    }

    /**
     * Builds the request body, shows the progress dialog, wires up success and error handling, and
     * adds the request to the shared queue. Its parameters shadow the fields of the same names, so
     * the values passed in are the ones sent.
     */
    public void vollyBattingDetailsUrl(String apikey, String pid) {

        // Queue obtained through VolleyRequestQueue with the fragment's context.
        RequestQueue rq = VolleyRequestQueue.getInstance(context);
        // Becomes the JSON body. Because both values are put as strings, a pid of 35320 is sent as
        // "pid":"35320", not as a number.
        Map<String, String> earlyDetailsurl = new HashMap<String, String>();

        earlyDetailsurl.put("apikey", apikey);
        earlyDetailsurl.put("pid", pid);

        // Shown before the request is queued so it covers the whole wait.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setMax(200);
        // Not cancelable, so the back button cannot close it; only the listeners or onDestroyView
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        // Passing a JSONObject body makes Volley send a POST with a JSON content type, and the
        // success listener receives the response already parsed as JSON.
        jsonObjreq = new JsonObjectRequest(Request.Method.POST, API_URL_PLAYERSTATES, new JSONObject(earlyDetailsurl),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing key or a wrong type anywhere along data, batting and a format
                        // object throws JSONException and jumps to the catch, so no fields after
                        // the failing one are written.
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // The batting object holds one object per format, read here in the
                            // order tests, ODIs, T20Is.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("batting");
                            JSONObject jsonAc = jsonObject1.getJSONObject("tests");
                            // getString coerces non-string values to text, so a numeric 52 is
                            // shown as "52"; a missing key throws instead.
                            String Mat = jsonAc.getString("Mat");
                            String Inns = jsonAc.getString("Inns");
                            String Runs = jsonAc.getString("Runs");
                            String HS = jsonAc.getString("HS");
                            String Ave = jsonAc.getString("Ave");
                            String SR = jsonAc.getString("SR");
                            String NO = jsonAc.getString("NO");
                            // Keys are read exactly as spelled, including the digit-only "50" and
                            // "100".
                            String fours = jsonAc.getString("4s");
                            String sixes = jsonAc.getString("6s");
                            String fofties = jsonAc.getString("50");
                            String hundreds = jsonAc.getString("100");
                            // An empty string means the response had no value. The view then shows
                            // "--" in red rather than blank text, and the same pattern repeats for
                            // every statistic below.
                            if (Mat.equals(""))
                            {
                                txtMatTest.setText("--");
                                txtMatTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                // The else branch sets only the text, so the view keeps its
                                // current color.
                                txtMatTest.setText(Mat);
                            }
                            if (Inns.equals(""))
                            {
                                txtInnTest.setText("--");
                                txtInnTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtInnTest.setText(Inns);
                            }
                            if (Runs.equals(""))
                            {
                                txtRunTest.setText("--");
                                txtRunTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtRunTest.setText(Runs);
                            }
                            if (HS.equals(""))
                            {
                                txtHighestTest.setText("--");
                                txtHighestTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtHighestTest.setText(HS);
                            }
                            if (Ave.equals(""))
                            {
                                txtAvgTest.setText("--");
                                txtAvgTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtAvgTest.setText(Ave);
                            }
                            if (SR.equals(""))
                            {
                                txtSrTest.setText("--");
                                txtSrTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtSrTest.setText(SR);
                            }
                            if (NO.equals(""))
                            {
                                txtNoTest.setText("--");
                                txtNoTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtNoTest.setText(NO);
                            }
                            if (fours.equals(""))
                            {
                                txt4sTest.setText("--");
                                txt4sTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt4sTest.setText(fours);
                            }
                            if (sixes.equals(""))
                            {
                                txt6sTest.setText("--");
                                txt6sTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt6sTest.setText(sixes);
                            }
                            if (fofties.equals(""))
                            {
                                txt50sTest.setText("--");
                                txt50sTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt50sTest.setText(fofties);
                            }
                            if (hundreds.equals(""))
                            {
                                txt100sTest.setText("--");
                                txt100sTest.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt100sTest.setText(hundreds);
                            }
                            // Reached only if every Test field parsed. A failure from here on
                            // leaves the Test column filled while the remaining ODI and T20 views
                            // stay unchanged.
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("ODIs");
                            String Mat_ODIS = jsonObject2.getString("Mat");
                            String Inns_ODIS = jsonObject2.getString("Inns");
                            String Runs_ODIS = jsonObject2.getString("Runs");
                            String HS_ODIS = jsonObject2.getString("HS");
                            String Ave_ODIS = jsonObject2.getString("Ave");
                            String SR_ODIS = jsonObject2.getString("SR");
                            String NO_ODIS = jsonObject2.getString("NO");
                            String fours_ODIS = jsonObject2.getString("4s");
                            String sixes_ODIS = jsonObject2.getString("6s");
                            String fofties_ODIS = jsonObject2.getString("50");
                            String hundreds_ODIS = jsonObject2.getString("100");
                            if (Mat_ODIS.equals(""))
                            {
                                txtMatOdi.setText("--");
                                txtMatOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtMatOdi.setText(Mat_ODIS);
                            }
                            if (Inns_ODIS.equals(""))
                            {
                                txtInnOdi.setText("--");
                                txtInnOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtInnOdi.setText(Inns_ODIS);
                            }
                            if (Runs_ODIS.equals(""))
                            {
                                txtRunOdi.setText("--");
                                txtRunOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtRunOdi.setText(Runs_ODIS);
                            }
                            if (HS_ODIS.equals(""))
                            {
                                txtHighestOdi.setText("--");
                                txtHighestOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtHighestOdi.setText(HS_ODIS);
                            }
                            if (Ave_ODIS.equals(""))
                            {
                                txtAvgOdi.setText("--");
                                txtAvgOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtAvgOdi.setText(Ave_ODIS);
                            }
                            if (SR_ODIS.equals(""))
                            {
                                txtSrOdi.setText("--");
                                txtSrOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtSrOdi.setText(SR_ODIS);
                            }
                            if (NO_ODIS.equals(""))
                            {
                                txtNoOdi.setText("--");
                                txtNoOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtNoOdi.setText(NO_ODIS);
                            }
                            if (fours_ODIS.equals(""))
                            {
                                txt4sOdi.setText("--");
                                txt4sOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt4sOdi.setText(fours_ODIS);
                            }
                            if (sixes_ODIS.equals(""))
                            {
                                txt6sOdi.setText("--");
                                txt6sOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt6sOdi.setText(sixes_ODIS);
                            }
                            if (fofties_ODIS.equals(""))
                            {
                                txt50sOdi.setText("--");
                                txt50sOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt50sOdi.setText(fofties_ODIS);
                            }
                            if (hundreds_ODIS.equals(""))
                            {
                                txt100sOdi.setText("--");
                                txt100sOdi.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt100sOdi.setText(hundreds_ODIS);
                            }
                            // Same handling as the Test and ODI blocks, applied to the T20Is
                            // object.
                            JSONObject jsonObject3 = jsonObject1.getJSONObject("T20Is");
                            String Mat_T20 = jsonObject3.getString("Mat");
                            String Inns_T20 = jsonObject3.getString("Inns");
                            String Runs_T20 = jsonObject3.getString("Runs");
                            String HS_T20 = jsonObject3.getString("HS");
                            String Ave_T20 = jsonObject3.getString("Ave");
                            String SR_T20 = jsonObject3.getString("SR");
                            String NO_T20 = jsonObject3.getString("NO");
                            String fours_T20 = jsonObject3.getString("4s");
                            String sixes_T20 = jsonObject3.getString("6s");
                            String fofties_T20 = jsonObject3.getString("50");
                            String hundreds_T20 = jsonObject3.getString("100");
                            if (Mat_T20.equals(""))
                            {
                                txtMatT20.setText("--");
                                txtMatT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtMatT20.setText(Mat_T20);
                            }
                            if (Inns_T20.equals(""))
                            {
                                txtInnT20.setText("--");
                                txtInnT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtInnT20.setText(Inns_T20);
                            }
                            if (Runs_T20.equals(""))
                            {
                                txtRunT20.setText("--");
                                txtRunT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtRunT20.setText(Runs_T20);
                            }
                            if (HS_T20.equals(""))
                            {
                                txtHighestT20.setText("--");
                                txtHighestT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtHighestT20.setText(HS_T20);
                            }
                            if (Ave_T20.equals(""))
                            {
                                txtAvgT20.setText("--");
                                txtAvgT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtAvgT20.setText(Ave_T20);
                            }
                            if (SR_T20.equals(""))
                            {
                                txtSrT20.setText("--");
                                txtSrT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtSrT20.setText(SR_T20);
                            }
                            if (NO_T20.equals(""))
                            {
                                txtNoT20.setText("--");
                                txtNoT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txtNoT20.setText(NO_T20);
                            }
                            if (fours_T20.equals(""))
                            {
                                txt4sT20.setText("--");
                                txt4sT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt4sT20.setText(fours_T20);
                            }
                            if (sixes_T20.equals(""))
                            {
                                txt6sT20.setText("--");
                                txt6sT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt6sT20.setText(sixes_T20);
                            }
                            if (fofties_T20.equals(""))
                            {
                                txt50sT20.setText("--");
                                txt50sT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt50sT20.setText(fofties_T20);
                            }
                            if (hundreds_T20.equals(""))
                            {
                                txt100sT20.setText("--");
                                txt100sT20.setTextColor(Color.RED);
                            }
                            else
                            {
                                txt100sT20.setText(hundreds_T20);
                            }

                            // Dismissed only after all three columns are written, so the dialog
                            // stays up for the whole update.
                            dialog.dismiss();
                        } catch (JSONException e) {
                            // A parse error is only logged and the user sees no message; the
                            // dialog is still closed so the screen is not left blocked.
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Null when the failure happened before any HTTP response arrived, so it is
                // checked before use.
                NetworkResponse response = error.networkResponse;
                // Only a ServerError that carries a response is decoded for logging; every other
                // error goes straight to the toast.
                if (error instanceof ServerError && response != null) {
                    try {
                        // Decodes the body with the charset named in the response headers, falling
                        // back to UTF-8 when none is given.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        // Parsed only so it can be logged; a body that is not a JSON object lands
                        // in the JSONException catch.
                        JSONObject obj = new JSONObject(res);
                        Log.d("VolleyError:", obj.toString() + " " + error.networkResponse.statusCode);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not a JSON object
                        e2.printStackTrace();
                    }
                }
                // Shown for every error, after any logging above.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                // Closing the dialog unblocks the screen after a failed load; the views keep
                // whatever they showed before.
                dialog.dismiss();
            }
        });

        // This custom policy replaces Volley's default: each attempt waits up to 50000 ms, and
        // retry() throws, so a failed attempt is not repeated.
        jsonObjreq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley's HTTP stack uses this value as the connect and read timeout of the
                // connection.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                // Whether another attempt happens is decided only by retry() below, not by this
                // count.
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Throwing the error ends the request and passes it to the error listener.
                throw error;
            }
        });
        // Adding the request starts it; Volley then calls one of the listeners on the main thread.
        rq.add(jsonObjreq);
    }

    /**
     * Volley does not call either listener for a request that was cancelled, so cancelling here
     * stops the listeners from writing to views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        jsonObjreq.cancel();
        // Dismissing here keeps the dialog from outliving the fragment's view when the user leaves
        // before the response arrives.
        dialog.dismiss();
    }
}

/*
 * Shows a player's profile: photo, name, country, birth details, age, batting and bowling style,
 * role, major teams and a profile text. onCreateView binds the views, reads the player id from the
 * hosting activity's intent and calls volleyPlayerInfo. That method posts the key and id as JSON
 * to the same statistics endpoint FragmentBowling uses. The success listener reads ten top-level
 * fields, loads the photo with Glide and fills the text views, showing "---" for four fields that
 * may be JSON null. A non-cancellable progress dialog covers the screen until a listener or
 * onDestroyView dismisses it.
 */
package com.app.med.Crickethub.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentInfo extends Fragment {

    View view;
    Context context;

    

    /**
     * Bound in onCreateView before the request is queued, because the success listener writes to
     * each of them.
     */
    TextView txtPlayername;
    TextView txtPlayercountryName;
    TextView txtBorn;
    TextView txtAge;
    TextView txtBattingStyle;
    TextView txtBowlingStyle;
    TextView txtPlayingRole;
    TextView txtmajorTeams;
    TextView txtPlayerProfile1;

    /**
     * Sent as the apikey field of the request body; trimmed once, when the field is initialised.
     */
    final String apikey="YOUR_API_KEY".trim();
    String pid;
    Intent intent;
    final String API_URL_PLAYERSTATES="http://cricapi.com/api/playerStats";

    /**
     * Receives the player photo that Glide loads from the response's imageURL.
     */
    CircleImageView circleImageView;

    ProgressDialog dialog;
    JsonObjectRequest jsonObjectRequest;
    

    public FragmentInfo() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view=inflater.inflate(R.layout.fragment_info, container, false);

        context=getContext();

        circleImageView=(CircleImageView) view.findViewById(R.id.player_image);

        txtPlayername=(TextView)view.findViewById(R.id.playername);
        txtPlayercountryName=(TextView) view.findViewById(R.id.playerCountryname);
        txtBorn=(TextView) view.findViewById(R.id.txtBorn);
        txtAge=(TextView)view.findViewById(R.id.txtAge);
        txtBattingStyle=(TextView)view.findViewById(R.id.txtBattingStyle);
        txtBowlingStyle=(TextView)view.findViewById(R.id.txtBowlingStyle);
        txtPlayingRole=(TextView)view.findViewById(R.id.txtPlayingRole);
        txtmajorTeams=(TextView)view.findViewById(R.id.PlayerTeamname);
        txtPlayerProfile1=(TextView) view.findViewById(R.id.playerProfile1);

        // The id comes from the activity's "pid" extra, the same source FragmentBowling reads, so
        // both show the same player.
        intent=getActivity().getIntent();
        pid=intent.getStringExtra("pid");

        volleyPlayerInfo(apikey,pid);

        return view;
    }


    /**
     * Builds a POST whose JSON body is {apikey, pid}, shows a non-cancellable progress dialog and
     * queues the request on the shared queue. Results reach the views only through the listeners.
     */
    public void volleyPlayerInfo(String apikey,String pid)
    {
        RequestQueue requestQueue= VolleyRequestQueue.getInstance(context);

        Map<String,String> params=new HashMap<>();
        params.put("apikey",apikey);
        params.put("pid",pid);

        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setMax(200);
        dialog.setCancelable(false);
        dialog.show();

        jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, API_URL_PLAYERSTATES, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                        // All ten keys are read from the top level of the response before any view
                        // changes. getString throws JSONException on a missing key, which leaves
                        // every view at its layout default.
                        String imageURL=response.getString("imageURL");
                        String country=response.getString("country");
                        String fullName=response.getString("fullName");
                        String currentAge=response.getString("currentAge");
                        String born=response.getString("born");
                        String battingStyle=response.getString("battingStyle");
                        String bowlingStyle=response.getString("bowlingStyle");
                        String playingRole=response.getString("playingRole");
                        String majorTeams=response.getString("majorTeams");
                        String profile=response.getString("profile");


                    // Glide loads the image asynchronously into the circular view, so the text
                    // below usually appears before the photo.
                    Glide.with(context).load(imageURL).into(circleImageView);
                    txtPlayername.setText(fullName);
                    txtPlayercountryName.setText(country);
                    txtBorn.setText(born);
                    txtAge.setText(currentAge);
                    txtPlayerProfile1.setText(profile);
                    // With org.json, getString on a JSON null returns the text "null", so that
                    // text is replaced by "---". The five fields set above are shown as returned,
                    // even when they read "null".
                    if(battingStyle.equals("null")){

                        txtBattingStyle.setText("---");

                    }else{
                        txtBattingStyle.setText(battingStyle);

                    }

                    if(bowlingStyle.equals("null"))
                    {
                        txtBowlingStyle.setText("---");
                    }
                    else {
                        txtBowlingStyle.setText(bowlingStyle);
                    }

                    if(playingRole.equals("null"))
                    {
                        txtPlayingRole.setText("---");
                    }
                    else {
                        txtPlayingRole.setText(playingRole);
                    }

                    if(majorTeams.equals("null"))
                    {
                        txtmajorTeams.setText("---");
                    }
                    else {
                        txtmajorTeams.setText(majorTeams);
                    }

                    // Dismissed here on success and again in the catch, so a parse error does not
                    // leave the dialog up.
                    dialog.dismiss();

                } catch (JSONException e) {
                    // Parse errors go only to the log; the user gets no message.
                    e.printStackTrace();
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a ServerError that carries a reply has its body decoded with the header
                // charset, falling back to UTF-8, and logged with the status code. Every failure
                // then shows a toast and closes the dialog.
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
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
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
        // Each attempt may take up to 50000 ms. retry rethrows the error, so Volley makes a single
        // attempt before calling the error listener.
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

        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Cancelling keeps Volley from delivering a late response to destroyed views, and dismissing
     * closes the dialog along with the view. Both fields are set by volleyPlayerInfo, which
     * onCreateView always calls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        jsonObjectRequest.cancel();
        dialog.dismiss();
    }



}

/*
 * Downloads one match's scorecard JSON and builds two lists from the fourth innings: one row per
 * batsman and one per bowler, which back this page's batting and bowling tables. onCreateView
 * clears both lists, attaches the adapters and calls score_board, which shows a progress dialog
 * and queues a GET request. Volley runs the response listener on the main thread. It parses the
 * whole document, writes the innings summary into bat_description, appends rows and then notifies
 * both adapters. onDestroyView cancels the queued request and dismisses the dialog, so a response
 * that arrives after the view is gone is not delivered.
 */
package com.app.med.Crickethub.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.app.med.Crickethub.activity.full_scoreboard;
import com.app.med.Crickethub.adapter.bat_inig4_Adapter;
import com.app.med.Crickethub.adapter.bowl_ining4_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bat_bowl_ining_4 extends Fragment {
    /**
     * Both adapters are built with the fragment itself rather than a list. Once parsing finishes,
     * notifyDataSetChanged tells them to redraw.
     */
    public bat_inig4_Adapter bat_inig1_adapter;
    public bowl_ining4_Adapter bowl_ining1_adapter;
    /**
     * These hold the rows for the batting and bowling tables. Each entry is a separate Constants
     * object, so rows never share fields. Both lists are cleared on each onCreateView before a new
     * download appends to them.
     */
    public ArrayList<Constants> batsmen_data_list = new ArrayList<Constants>();
    public ArrayList<Constants> bowling_data_list = new ArrayList<Constants>();
    private ListView listView;
    /**
     * This is a scratch reference to the row being filled. Every loop pass assigns a new object
     * before writing to it, and the finished row is added to one of the two lists.
     */
    Constants constants;
    full_scoreboard full_scoreboard_2;
    /**
     * Holds the batsman entry of the current loop pass. After parsing it still points at the last
     * batsman of the innings.
     */
    public JSONObject batsmen_object;
    TextView bat_description;

    LinearLayout tablayout_bating,tablayout_bowling;
    private ListView list_bowlings;
    /**
     * Each score_board call creates a new dialog. onDestroyView dismisses whichever dialog the
     * field holds last.
     */
    ProgressDialog pDialog;
    /**
     * Kept so onDestroyView can cancel it. It is assigned in score_board, which onCreateView
     * always calls before the view can be destroyed.
     */
    StringRequest strReq;

    public bat_bowl_ining_4() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

  @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container,Bundle savedInstanceState){
      View view = inflater.inflate(R.layout.bat_bowl_ining_1,container, false);
      listView = (ListView)view.findViewById(R.id.list);
        list_bowlings = (ListView)view.findViewById(R.id.list_bowlings);
        bat_description = (TextView)view.findViewById(R.id.Batteam_description);
      tablayout_bating = (LinearLayout)view.findViewById(R.id.tabllayout);
      tablayout_bowling = (LinearLayout)view.findViewById(R.id.tabllayout_bowl);
        // Clearing matters because the fragment instance, and these lists with it, outlives its
        // view. Without it, a second onCreateView would append the innings again after the old
        // rows.
        batsmen_data_list.clear();
        bowling_data_list.clear();
        bat_inig1_adapter = new bat_inig4_Adapter(this);
        bowl_ining1_adapter = new bowl_ining4_Adapter(this);
      listView.setAdapter(bat_inig1_adapter);
        list_bowlings.setAdapter(bowl_ining1_adapter);
        // The download starts on every onCreateView, into batsmen_data_list and
        // bowling_data_list, which are cleared above.
        score_board();



        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    public  void score_board(){

        // The match path is full_scoreboard's static datapath, set by the match list before the
        // scorecard opens. The URL is built by plain concatenation, so datapath must carry
        // its own trailing separator before "scorecard.json" is appended.
        String url = "http://synd.cricbuzz.com/iphone/3.0/match/" + full_scoreboard_2.datapath + "scorecard.json";
        // Built from getContext(), so the fragment must be attached here. The dialog is shown
        // before the request is queued and is dismissed in both listeners.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.show();
        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The tables become visible as soon as any response arrives, before parsing. A
                    // parse failure therefore still shows them, holding whatever rows were added
                    // so far.
                    tablayout_bating.setVisibility(View.VISIBLE);
                    tablayout_bowling.setVisibility(View.VISIBLE);
                    // Throws JSONException if the body is not a JSON object. Control then goes
                    // straight to the catch, which shows the parser message in a toast.
                    JSONObject jObj = new JSONObject(response);
                    // Every getString and getJSONObject below throws JSONException when its key is
                    // absent. One missing field in any section ends parsing there and skips the
                    // adapter refresh at the end.
                    if(jObj.has("matchId")){
                        String matchId = jObj.getString("matchId");
                        String srsid = jObj.getString("srsid");
                        String srs = jObj.getString("srs");
                        String datapath = jObj.getString("datapath");
                    }
                    if(jObj.has("header")){
                        JSONObject header = jObj.getJSONObject("header");
                        String startdt = header.getString("startdt");
                        String stTme = header.getString("stTme");
                        String stTmeGMT = header.getString("stTmeGMT");
                        String enddt = header.getString("enddt");
                        String mnum = header.getString("mnum");
                        String type = header.getString("type");
                        String mchDesc = header.getString("mchDesc");
                        String mchState = header.getString("mchState");
                        String TW = header.getString("TW");
                        String decisn = header.getString("decisn");
                        String grnd = header.getString("grnd");
                        String vcity = header.getString("vcity");
                        String vcountry = header.getString("vcountry");
                        String status = header.getString("status");
                        String addnStatus = header.getString("addnStatus");
                        String MOM = header.getString("MOM");
                        String NoOfIngs = header.getString("NoOfIngs");
                    }
                    if(jObj.has("Innings")){
                        JSONObject Innings = jObj.getJSONObject("Innings");
                        // this fragment shows the fourth innings
                        if(Innings.has("4")) {
                            // Innings are keyed by their number as a string. A match with fewer
                            // than four innings has no "4" key, so both tables stay empty.
                            JSONObject one = Innings.getJSONObject("4");
                            String battingteamid = one.getString("battingteamid");
                            String battingteam = one.getString("battingteam");
                            String bowlingteam = one.getString("bowlingteam");
                            String bowlingteamid = one.getString("bowlingteamid");
                            String runs_request = one.getString("runs");
                            String wickets = one.getString("wickets");
                            String overs = one.getString("overs");
                            String innDesc = one.getString("innDesc");
                            String RR = one.getString("RR");
                            // The parts are concatenated with no separators. For example,
                            // battingteam "IND", runs "245" and overs "50.0" give "IND245(50.0
                            // /Ovs)".
                            bat_description.setText(battingteam + runs_request + "("  + overs + " /Ovs)");
                            // Rows need both the innings' batsmen list and the top-level players
                            // list, because each row's name comes from matching an id against
                            // players.
                            if(one.has("batsmen")&&jObj.has("players")){
                                // This holds the match-wide players array. It is used for both the
                                // batsman and the bowler name lookups.
                                JSONArray batsmen = jObj.getJSONArray("players");
                                JSONArray keysmen = one.getJSONArray("batsmen");
                                for (int i=0;i<keysmen.length();i++){
                                    constants = new Constants();
                                    batsmen_object = keysmen.getJSONObject(i);
                                    // A linear scan of all players runs for each batsman: 11
                                    // batsmen and 22 players make 242 comparisons. A batsman whose
                                    // id matches no player keeps the name field unset. If two
                                    // players share an id, the later one's fName wins.
                                    for (int m=0;m<batsmen.length();m++){
                                        JSONObject object = batsmen.getJSONObject(m);
                                        String id = object.getString("id");
                                        // This value is the same on every pass of the inner loop,
                                        // but it is read again once per player.
                                        String runs =  batsmen_object.getString("batsmanId");
                                        if (id.equals(runs)){
                                            String fName = object.getString("fName");
                                            constants.batsmanId_ing1 = fName;
                                        }
                                    }
                                    String outdecription = batsmen_object.getString("outdescription");
                                    String run = batsmen_object.getString("run");
                                    String ball = batsmen_object.getString("ball");
                                    String four = batsmen_object.getString("four");
                                    String six = batsmen_object.getString("six");
                                    String sr = batsmen_object.getString("sr");

                                    constants.outdescription_ing1 = outdecription;
                                    constants.run_ing1 = run;
                                    constants.ball_ing1 = ball;
                                    constants.four_ing1 = four;
                                    constants.six_ing1 = six;
                                    constants.sr_ing1 = sr;
                                    // Rows are appended in the order in which the innings lists
                                    // its batsmen.
                                    batsmen_data_list.add(constants);
                                }
                                // This check sits inside the batsmen check, so bowling rows are
                                // built only when the innings also has batsmen and the match has
                                // players. An innings with bowlers but no batsmen yields an empty
                                // bowling table.
                                if(one.has("bowlers")){

                                    JSONArray bowler = one.getJSONArray("bowlers");
                                    for (int j =0;j<bowler.length();j++){
                                        constants = new Constants();
                                        JSONObject bowlers_obj = bowler.getJSONObject(j);
                                        // Uses the same lookup as for batsmen, matching bowlerId
                                        // against player ids. An unmatched bowler keeps bowlerId
                                        // unset, and with duplicate ids the last match wins.
                                        for (int l=0;l<batsmen.length();l++){
                                            JSONObject playersobj = batsmen.getJSONObject(l);
                                            String playersid = playersobj.getString("id");
                                            String bowledrs_id = bowlers_obj.getString("bowlerId");
                                            if (playersid.equals(bowledrs_id)){
                                                String fName = playersobj.getString("fName");
                                                constants.bowlerId = fName;
                                            }
                                        }
                                        String over = bowlers_obj.getString("over");
                                        String maiden = bowlers_obj.getString("maiden");
                                        String run = bowlers_obj.getString("run");
                                        String wicket = bowlers_obj.getString("wicket");
                                        String noball = bowlers_obj.getString("noball");
                                        String wideball = bowlers_obj.getString("wideball");
                                        String sr = bowlers_obj.getString("sr");
                                        // Bowling figures are stored as the raw strings from the
                                        // response, with no numeric parsing, so a value such as
                                        // "10.0" overs passes through unchanged.
                                        constants.bowler_over = over;
                                        constants.maiden=maiden;
                                        constants.run=run;
                                        constants.bowler_wicket=wicket;
                                        constants.noball=noball;
                                        constants.wideball=wideball;
                                        constants.sr=sr;
                                        bowling_data_list.add(constants);
                                    }
                                }
                            }
                            if(one.has("nextbatsman")){
                                String nextbatsman = one.getString("nextbatsman");
                            }
                            if(one.has("extras")){
                                JSONObject extras = one.getJSONObject("extras");
                                String total = extras.getString("total");
                                String byes = extras.getString("byes");
                                String legByes = extras.getString("legByes");
                                String wideBalls = extras.getString("wideBalls");
                                String noBalls = extras.getString("noBalls");
                                String penalty = extras.getString("penalty");


                            }
                            if(one.has("fow")){
                                JSONArray fow = one.getJSONArray("fow");
                                for (int k=0;k<fow.length();k++){
                                    JSONObject fow_obj = fow.getJSONObject(k);
                                    String outBatsmanId = fow_obj.getString("outBatsmanId");
                                    String run = fow_obj.getString("run");
                                    String wicketnbr = fow_obj.getString("wicketnbr");
                                    String overnbr = fow_obj.getString("overnbr");


                                }


                            }


                        }
                    }
                    // Parsing continues through the remaining sections before the adapters are
                    // notified. A missing key among the officials, the teams or valueAdd still
                    // stops the tables from refreshing, even though the innings rows were already
                    // added to the lists.
                    if(jObj.has("official")){
                        JSONObject official = jObj.getJSONObject("official");
                        if (official.has("umpire1")){
                            JSONObject umpire = official.getJSONObject("umpire1");
                            String umpirename = umpire.getString("umpirename");
                            String country = umpire.getString("country");
                        }
                        if (official.has("umpire2")){
                            JSONObject umpire = official.getJSONObject("umpire2");
                            String umpirename = umpire.getString("umpirename");
                            String country = umpire.getString("country");
                        }
                        if (official.has("umpire3")){
                            JSONObject umpire = official.getJSONObject("umpire3");
                            String umpirename = umpire.getString("umpirename");
                            String country = umpire.getString("country");
                        }
                        if (official.has("referee")){
                            JSONObject umpire = official.getJSONObject("referee");
                            String refereename = umpire.getString("refereename");
                            String country = umpire.getString("country");
                        }
                    }
                    if(jObj.has("team1")){
                        JSONObject team1 = jObj.getJSONObject("team1");
                        String id = team1.getString("id");
                        String name = team1.getString("name");
                        String fName = team1.getString("fName");
                        String sName = team1.getString("sName");
                        String flag = team1.getString("flag");
                        JSONArray squad = team1.getJSONArray("squad");
                        for (int d = 0; d<squad.length();d++){
                            String squad1 = squad.getString(d);
                        }

                    }
                    if(jObj.has("team2")){
                        JSONObject team2 = jObj.getJSONObject("team2");
                        String id = team2.getString("id");
                        String name = team2.getString("name");
                        String fName = team2.getString("fName");
                        String sName = team2.getString("sName");
                        String flag = team2.getString("flag");
                        JSONArray squad2 = team2.getJSONArray("squad");
                        for (int e = 0; e<squad2.length();e++){
                            String squad_2 = squad2.getString(e);
                        }

                    }
                    if(jObj.has("valueAdd")){
                        JSONObject valueAdd = jObj.getJSONObject("valueAdd");
                        // Unlike the sections above, alerts and pointsTable are read without a has
                        // check. A valueAdd object that lacks either one throws.
                        JSONObject alerts = valueAdd.getJSONObject("alerts");
                        String enabled = alerts.getString("enabled");
                        String type = alerts.getString("type");

                        JSONObject pointsTable = valueAdd.getJSONObject("pointsTable");

                    }

                    // Only reached when every section parsed. The lists were changed on the main
                    // thread, so notifying here lets both list views redraw with the new rows.
                    bat_inig1_adapter.notifyDataSetChanged();
                    bowl_ining1_adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // The toast uses getContext(), so the fragment must still be attached when the
                    // response arrives.
                    e.printStackTrace();
                    Toast.makeText(getContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();

                }

                // The dialog is created again on each call.
                pDialog.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error is swallowed after the dialog is dismissed, so a failed load
                // leaves both tables empty with no message to the user.
                pDialog.dismiss();
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
        };

        // Queues the request on the app-wide queue held by AppController, under the tag
        // "string_req".
        AppController.getInstance().addToRequestQueue(strReq,"string_req");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops Volley from delivering a late response to listeners that would write
        // into the views of a destroyed layout. The dismiss keeps the dialog from outliving the
        // view.
        strReq.cancel();
        pDialog.dismiss();
    }
}

/*
 * Shows one row per bowler for an innings bowling card, reading every value from the owning
 * fragment's bowling_data_list so that row count and contents follow that list. Each row is
 * inflated from bowling_list_cell once, and its seven TextViews are cached in a ViewHolderItem
 * stored as the view's tag, so recycled rows skip the view lookups.
 */
package com.app.med.Crickethub.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.med.Crickethub.Fragments.bat_bowl_ining_4;
import com.app.med.Crickethub.R;

public class bowl_ining4_Adapter extends BaseAdapter {

    /**
     * Only the seven TextViews are filled in this adapter; the string, image and layout fields are
     * never assigned here.
     */
    public static class ViewHolderItem {
        TextView bowlename,o,M,w,wd,Nb,runs;
        public RelativeLayout bat_score_layout;

        public String batteamid;
        public String bowlteamid;
        public String decisn;
        public String team1_id;
        public String team2_id;
        public String team1_fName;
        public String team2_fName;
        public String flag_url1;
        public String flag_url2;
        public ImageView flag1;
        public ImageView flag2;
        public TextView time;
        public TextView vcity;
        public TextView vcountry;
        public RelativeLayout vcity_vcountry_layout;
        public RelativeLayout bowl_score_layout;
        public String mchState;

        public String TW;

        public String bowlteamscore_str;
        public String batteamscore_str;
        String matchId;

        String datapath;


    }
    bat_bowl_ining_4 main;
    /**
     * Keeps the fragment itself rather than a copy of its list, so getCount and getView always
     * read the fragment's current bowling_data_list, which must be non-null before the list asks
     * for rows.
     */
    public bowl_ining4_Adapter(bat_bowl_ining_4 mainActivity) {
        main=mainActivity;
    }


    @Override
    public int getCount() {
        // An empty list yields zero rows, and getView is then never called.
        return main.bowling_data_list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {
        View vi = convertView;
        ViewHolderItem holder = new ViewHolderItem();
        // A null convertView means no recycled row is available, so a new one is inflated and
        // tagged with its holder.
        if (convertView == null) {


            LayoutInflater mInflater = (LayoutInflater) main.getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            vi = mInflater.inflate(R.layout.bowling_list_cell, null);
            holder.bowlename = (TextView) vi.findViewById(R.id.bowlename);
            holder.o = (TextView) vi.findViewById(R.id.O);
            holder.M = (TextView) vi.findViewById(R.id.M);
            holder.w = (TextView) vi.findViewById(R.id.W);
            holder.wd = (TextView) vi.findViewById(R.id.wd);
            holder.Nb= (TextView) vi.findViewById(R.id.Nb);
            holder.runs = (TextView) vi.findViewById(R.id.R);

            vi.setTag(holder);
        } else {
            // A recycled row already carries the holder set on it when it was first inflated.
            holder = (ViewHolderItem) vi.getTag();
        }
        // Every field is set on each call because a recycled row still shows the previous bowler's
        // values.
        holder.bowlename.setText(main.bowling_data_list.get(i).bowlerId);
        holder.o.setText(main.bowling_data_list.get(i).bowler_over);
        holder.M.setText(main.bowling_data_list.get(i).maiden);
        holder.runs.setText(main.bowling_data_list.get(i).run);
        holder.w.setText(main.bowling_data_list.get(i).bowler_wicket);
        holder.Nb.setText(main.bowling_data_list.get(i).noball);
        holder.wd.setText(main.bowling_data_list.get(i).wideball);

        return vi;
    }



}

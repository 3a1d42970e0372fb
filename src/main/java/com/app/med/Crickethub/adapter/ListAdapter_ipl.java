/*
 * Feeds a ListView with match rows taken from the live_data_list of an iplschedule fragment, one
 * row per entry. getView inflates ipc_cell only when no row is being recycled, and caches its
 * child views in a ViewHolderItem kept as the view's tag. It then copies the entry's team names,
 * series, place, date and start time into those views. Finally it loads both team flags with
 * Picasso and tints the banner by row position.
 */
package com.app.med.Crickethub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.med.Crickethub.Fragments.iplschedule;
import com.app.med.Crickethub.R;
import com.squareup.picasso.Picasso;

public class ListAdapter_ipl extends BaseAdapter {

    /**
     * The adapter's only link to its data: getCount and getView read live_data_list through this
     * fragment on every call, so list changes show once the adapter is notified.
     */
    iplschedule main;
    public ListAdapter_ipl(iplschedule m) {
        main = m;
    }
    @Override
    public int getCount() {
        return main.live_data_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder = new ViewHolderItem();

        // A null convertView means no row is being recycled, so a fresh one is inflated and its
        // children are looked up once. The holder is stored as the tag so later reuses skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) main.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ipc_cell, null);
            viewHolder.color_banner = (RelativeLayout) convertView.findViewById(R.id.color_banner);
            viewHolder.team1_name=(TextView) convertView.findViewById(R.id.team1_name_ipl);
            viewHolder.team2_name=(TextView) convertView.findViewById(R.id.team2_name_ipl);
            viewHolder.strt_time=(TextView)convertView.findViewById(R.id.vs);
            viewHolder.about=(TextView) convertView.findViewById(R.id.about);
            viewHolder.start_date=(TextView)convertView.findViewById(R.id.date);
            viewHolder.location=(TextView) convertView.findViewById(R.id.location);
            viewHolder.start_time=(TextView) convertView.findViewById(R.id.vs);
            viewHolder.img1=(ImageView)convertView.findViewById(R.id.team1_img);
            viewHolder.img2=(ImageView) convertView.findViewById(R.id.team2_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // The holder keeps the entry's raw strings as well as its views; the two team ids feed the
        // flag addresses built below.
        viewHolder.mnth_yr=main.live_data_list.get(i).mnth_yr;
        viewHolder.team1_id=main.live_data_list.get(i).team1_id;
        viewHolder.team2_id=main.live_data_list.get(i).team2_id;
        viewHolder.match_desc=main.live_data_list.get(i).match_desc;
        viewHolder.start_date_str=main.live_data_list.get(i).start_date;
        viewHolder.start_time_str=main.live_data_list.get(i).start_time;
        // A null start time hides the label; otherwise it reads "Starts in " followed by the
        // stored text. Both branches set visibility because a recycled row may arrive in the other
        // state.
        if(viewHolder.start_time_str != null)
        {     viewHolder.start_time.setText("Starts in "+viewHolder.start_time_str);
            viewHolder.start_time.setVisibility(View.VISIBLE);  }
        else {
            viewHolder.start_time.setVisibility(View.GONE);
        }
        viewHolder.start_date.setText(viewHolder.start_date_str);
        viewHolder.team1_name.setText(main.live_data_list.get(i).shortName_team1);
        viewHolder.team2_name.setText(main.live_data_list.get(i).shortName_team2);
        viewHolder.about.setText(main.live_data_list.get(i).series_name);
        viewHolder.location.setText(main.live_data_list.get(i).location);
        // Each flag address is a fixed template with the team id inserted, so the image depends
        // only on team1_id and team2_id.
        viewHolder.flag_url1 = "http://i.cricketcb.com/cbzandroid/2.0/flags/team_"+viewHolder.team1_id+"_50.png";
        viewHolder.flag_url2 = "http://i.cricketcb.com/cbzandroid/2.0/flags/team_"+viewHolder.team2_id+"_50.png";

        // Picasso loads in the background, and calling into on a reused ImageView replaces any
        // earlier pending request for it, so a fast scroll does not leave another row's flag
        // behind.
        Picasso.with(main.getActivity()).load(viewHolder.flag_url1).into(viewHolder.img1);
        Picasso.with(main.getActivity()).load(viewHolder.flag_url2).into(viewHolder.img2);

        // Banner colours alternate by position: with two colours, rows 0 and 2 take
        // match_name_display_color and rows 1 and 3 take colorPrimary.
        int check = i % viewHolder.bgColors.length;
        viewHolder.color_banner.setBackgroundResource(viewHolder.bgColors[check]);


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance lives with each inflated row.
     */
    public static class ViewHolderItem {
        ImageView img1,img2;
        public String flag_url1,flag_url2;
        public RelativeLayout color_banner;
        public String start_time_str,start_date_str,mnth_yr;
        String match_desc,team1_id,team2_id;
        public TextView start_time;
        /**
         * Palette cycled by getView; since the index is taken modulo the array length, adding a
         * colour lengthens the cycle without other changes.
         */
        private final int[] bgColors = {R.color.match_name_display_color, R.color.colorPrimary};
        String team1_name_str,team2_name_str;
        TextView team1_vs_team2,strt_time,start_date,date,about,location,team1_name,team2_name;

    }


}

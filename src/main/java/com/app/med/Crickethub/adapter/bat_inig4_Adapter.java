/*
 * Binds batting rows to a ListView. getView inflates batting_list_cell only when no recycled view
 * is offered, keeps the cell's seven TextViews in a ViewHolderItem stored as the view's tag, and
 * fills them from the Constants entry at that position.
 */
package com.app.med.Crickethub.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.med.Crickethub.App.Constants;
import com.app.med.Crickethub.Fragments.bat_bowl_ining_4;
import com.app.med.Crickethub.R;

/**
 * List adapter that renders one row per entry of the fragment's batsmen_data_list, reading the
 * list live on every call.
 */
public class bat_inig4_Adapter extends BaseAdapter {

    /**
     * Caches the cell's views so a recycled row skips the findViewById lookups; being static, it
     * holds no reference to the adapter.
     */
    public static class ViewHolderItem {
        TextView batsmanname, outdescription, runs, balls, fours, sixes, sr;
    }

    /**
     * The fragment whose list is shown and whose activity supplies the inflater.
     */
    bat_bowl_ining_4 main;

    public bat_inig4_Adapter(bat_bowl_ining_4 mainActivity) {
        main = mainActivity;
    }

    @Override
    public int getCount() {
        return main.batsmen_data_list.size();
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
        ViewHolderItem holder;
        // A null convertView means a new row, which is inflated and tagged with a fresh holder;
        // otherwise the tag set here is read back, so a recycled view must have come from this
        // adapter.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) main.getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vi = mInflater.inflate(R.layout.batting_list_cell, null);
            holder = new ViewHolderItem();
            holder.batsmanname = (TextView) vi.findViewById(R.id.batsman_name);
            holder.outdescription = (TextView) vi.findViewById(R.id.out_description);
            holder.runs = (TextView) vi.findViewById(R.id.runs);
            holder.balls = (TextView) vi.findViewById(R.id.balls);
            holder.fours = (TextView) vi.findViewById(R.id.fours);
            holder.sixes = (TextView) vi.findViewById(R.id.sixes);
            holder.sr = (TextView) vi.findViewById(R.id.strike_rate);
            vi.setTag(holder);
        } else {
            holder = (ViewHolderItem) vi.getTag();
        }
        // get(i) stays in range because the ListView asks only for positions below getCount(),
        // which is the list's size.
        Constants row = main.batsmen_data_list.get(i);
        holder.batsmanname.setText(row.batsmanId_ing1);
        holder.outdescription.setText(row.outdescription_ing1);
        holder.runs.setText(row.run_ing1);
        holder.balls.setText(row.ball_ing1);
        holder.fours.setText(row.four_ing1);
        holder.sixes.setText(row.six_ing1);
        holder.sr.setText(row.sr_ing1);
        return vi;
    }
}

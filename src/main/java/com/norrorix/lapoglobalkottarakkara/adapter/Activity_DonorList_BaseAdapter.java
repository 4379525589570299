/*
 * Feeds a donor ListView from a list of string maps, one map per row. getCount follows the list
 * size. getView inflates activity_donor_list_item when no recycled view is given, then fills four
 * TextViews from the map at that position. getItem and getItemId return placeholders, so callers
 * must read row data from the row views or from their own list.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrorix.lapoglobalkottarakkara.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Donor rows: name, place, phone and blood group, from the keys donor_name, donor_place,
 * donor_phone and bloodgroup.
 */
public class Activity_DonorList_BaseAdapter extends BaseAdapter {
    /**
     * These are rebound on every getView call, so they only point at the views of the row being
     * bound at that moment.
     */
    TextView name, place, phone, group;
    Context context;

    ArrayList<HashMap<String, String>> data = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, and replaces the empty list the field started
     * with. Rows added to that list appear after notifyDataSetChanged.
     */
    public Activity_DonorList_BaseAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(int i, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.activity_donor_list_item, null);
        }
        name = (TextView) itemView.findViewById(R.id.tv_donor_name);
        place = (TextView) itemView.findViewById(R.id.tv_donor_place);
        phone = (TextView) itemView.findViewById(R.id.tv_donor_phone);
        group = (TextView) itemView.findViewById(R.id.tv_donor_group);
        // A key missing from the map gives null, which a TextView shows as empty text.
        HashMap<String, String> resultp = data.get(i);
        name.setText(resultp.get("donor_name"));
        place.setText(resultp.get("donor_place"));
        phone.setText(resultp.get("donor_phone"));
        group.setText(resultp.get("bloodgroup"));
        return itemView;
    }
}

/*
 * Binds development rows from string maps keyed title, description and image. getView reuses the
 * recycled view or inflates activity_development_list_item, then sets the two texts. It lets
 * Picasso fetch the image URL asynchronously, falling back to no_image if loading fails. getItem
 * and getItemId return null and 0, so a click handler must index the list it passed in or read the
 * row's views.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.lapoglobalkottarakkara.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapts development initiative rows keyed by title, description and image.
 */
public class Development_BaseAdapter extends BaseAdapter {
    TextView title, description;
    ImageView image;
    Context context;

    ArrayList<HashMap<String, String>> data = new ArrayList<>();

    /**
     * Holds the caller's list by reference; the empty list assigned in the field declaration is
     * discarded here.
     */
    public Development_BaseAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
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
        // A non-null convertView is a row of this same layout handed back by the ListView, so only
        // a null one needs inflating. The findViewById lookups still run on every call.
        View itemView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.activity_development_list_item, null);
        }
        title = (TextView) itemView.findViewById(R.id.tv_development_title);
        description = (TextView) itemView.findViewById(R.id.tv_development_description);
        image = (ImageView) itemView.findViewById(R.id.iv_development_image);
        HashMap<String, String> resultp = data.get(i);
        title.setText(resultp.get("title"));
        description.setText(resultp.get("description"));
        Picasso.with(context).load(resultp.get("image"))
                .error(context.getResources().getDrawable(R.drawable.no_image)).into(image);
        return itemView;
    }
}

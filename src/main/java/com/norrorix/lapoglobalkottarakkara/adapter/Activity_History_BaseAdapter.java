/*
 * Binds title-and-picture rows from a list of string maps. getView reuses a recycled row or
 * inflates activity_title_list_item, then sets the title from the entry under titleKey. It hands
 * the URL under imageKey to Picasso, which loads it asynchronously into the ImageView and shows
 * no_image if the load fails. The keys are fields rather than constants so that a subclass can
 * point the same row layout at other map keys.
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
 * History and mission rows: the title stored under "history_title" and the picture under "image_url".
 */
public class Activity_History_BaseAdapter extends BaseAdapter {
    TextView title;
    ImageView image;
    Context context;
    /**
     * Subclasses overwrite these after calling this constructor. Because getView reads them on
     * every bind, the new keys apply to all rows.
     */
    String titleKey = "history_title", imageKey = "image_url";

    ArrayList<HashMap<String, String>> data = new ArrayList<>();

    public Activity_History_BaseAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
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
            itemView = inflater.inflate(R.layout.activity_title_list_item, null);
        }
        title = (TextView) itemView.findViewById(R.id.tv_item_title);
        image = (ImageView) itemView.findViewById(R.id.iv_item_image);
        HashMap<String, String> resultp = data.get(i);
        title.setText(resultp.get(titleKey));
        // Picasso ties each request to its ImageView, so when a row is recycled its earlier
        // pending load is replaced rather than landing in the wrong row.
        Picasso.with(context).load(resultp.get(imageKey))
                .error(context.getResources().getDrawable(R.drawable.no_image)).into(image);
        return itemView;
    }
}

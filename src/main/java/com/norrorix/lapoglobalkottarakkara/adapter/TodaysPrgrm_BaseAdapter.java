/*
 * Binds program entries held as string maps to rows showing an image, title, date, place and
 * description, plus two text views for the entry's dpid and mlaid values. getView reuses a
 * recycled row if one is given and otherwise inflates the daily program layout. It finds all seven
 * views again on every call, applies a bundled font to the title, place and description, and fills
 * each view from its map key, loading the image with Picasso.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class TodaysPrgrm_BaseAdapter extends BaseAdapter {
    /**
     * These fields track only the most recently bound row, since every getView call reassigns
     * them.
     */
    TextView id,mlaid,title,date,place,description;
    ImageView image;
    Context context;

    ArrayList<HashMap<String, String>> data = new ArrayList<>();

    public TodaysPrgrm_BaseAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {

        // No item object or id is exposed; rows are addressed only by position.
        return null;
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.activity_mla_daily_program_list_item, null);

        }
        id = (TextView) itemView
                .findViewById(R.id.TV_Today_ID);
        mlaid = (TextView) itemView
                .findViewById(R.id.TV_TodayMLAID);
        image = (ImageView) itemView
                .findViewById(R.id.IMV_Today_IMAGE);
        title = (TextView) itemView.findViewById(R.id.TV_Today_TITLE);
        date = (TextView) itemView.findViewById(R.id.TV_Today_DATE);
        place = (TextView) itemView.findViewById(R.id.TV_Today_PLACE);
        description = (TextView) itemView.findViewById(R.id.TV_Today_DESCRIPTION);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "AnjaliOldLipi.ttf");
        title.setTypeface(typeface);
        place.setTypeface(typeface);
        description.setTypeface(typeface);
        // The keys read are dpid, mlaid, title, date, pgrmplace, description and image. A missing
        // key yields null, which setText shows as empty text.
        HashMap<String, String> resultp = data.get(i);
        id.setText(resultp.get("dpid"));
        mlaid.setText(resultp.get("mlaid"));
        title.setText(resultp.get("title"));
        date.setText(resultp.get("date"));
        place.setText(resultp.get("pgrmplace"));
        description.setText(resultp.get("description"));
        // No error drawable is given here, unlike the news and kitchen adapters, so a failed load
        // has no fallback picture.
        Picasso.with(context).load(resultp.get("image")).into(image);


        return itemView;
    }
}

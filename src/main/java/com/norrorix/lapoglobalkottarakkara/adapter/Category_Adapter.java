/*
 * Binds category rows for ListViews whose click handlers read values back out of the bound views.
 * Each map supplies Cat_Name, Cat_Id and Cat_Icon, and optionally mla_description. getView writes
 * the name in the AnjaliOldLipi font, puts the id and description into their TextViews, and loads
 * the icon through Picasso with no_image as the error image. Job_CategorySub's click listener, for
 * example, reads tv_category_catid and tv_categoryname from the tapped row to open the next level.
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

/**
 * Category rows: name, icon, and the hidden id and description that the click handlers read back
 * from the row.
 */
public class Category_Adapter extends BaseAdapter {
    TextView category_name, category_id, mla_description;
    ImageView category_icon;
    Context context;

    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    public Category_Adapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.activity_category_list_item, null);
        }
        category_name = (TextView) itemView.findViewById(R.id.tv_categoryname);
        category_icon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
        category_id = (TextView) itemView.findViewById(R.id.tv_category_catid);
        mla_description = (TextView) itemView.findViewById(R.id.tv_mla_des);

        // The font is loaded from assets again on every bind. The file must exist in assets under
        // exactly this name, or createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "AnjaliOldLipi.ttf");
        category_name.setTypeface(typeface);
        HashMap<String, String> resultp = data.get(position);
        category_name.setText(resultp.get("Cat_Name"));
        category_id.setText(resultp.get("Cat_Id"));
        // Maps built without mla_description, such as those from Job_CategorySub, get null here,
        // so this view stays empty.
        mla_description.setText(resultp.get("mla_description"));
        Picasso.with(context).load(resultp.get("Cat_Icon"))
                .error(context.getResources().getDrawable(R.drawable.no_image)).into(category_icon);
        return itemView;
    }
}

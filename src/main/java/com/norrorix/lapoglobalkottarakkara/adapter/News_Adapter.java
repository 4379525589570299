/*
 * Shows news entries from a list of string maps, each row holding a thumbnail, title, description
 * and date. It uses the view-holder pattern. A newly inflated row has its four child views found
 * once and stored as the row's tag, and a recycled row gets them back from that tag, so each bind
 * only resets fonts, text and the image. Unlike the other map-based adapters here, getItem returns
 * the row's own map.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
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

public class News_Adapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> rowItems;

    public News_Adapter(Context context,
                       ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.rowItems = items;
    }


    public int getCount() {
        return rowItems.size();
    }

    public Object getItem(int position) {
        return rowItems.get(position);
    }

    public long getItemId(int position) {
        // indexOf compares maps by content, so when two rows hold equal maps the later row gets
        // the earlier row's index as its id; for distinct rows the id equals the position.
        return rowItems.indexOf(getItem(position));
    }

    /* private view holder class */
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
        TextView txtDesc;
        TextView txtDate;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // holder is set on both branches. The tag stored at inflate time is what makes the cast
        // valid when a row is reused.
        ViewHolder holder = null;
        final LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_news_list_item,
                    null);
            holder = new ViewHolder();
            holder.txtDesc = (TextView) convertView
                    .findViewById(R.id.news_list_content);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.news_list_heading);
            holder.txtDate = (TextView) convertView.findViewById(R.id.news_list_date);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.news_list_image);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        // Title and description get the asset font on each bind; the date keeps the layout's font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "Meera.ttf");
        holder.txtTitle.setTypeface(typeface);
        holder.txtDesc.setTypeface(typeface);

        HashMap<String, String> row = rowItems.get(position);

        holder.txtDesc.setText(row.get("news_desc"));
        holder.txtTitle.setText(row.get("news_title"));
        holder.txtDate.setText(row.get("news_date"));
        // If the load fails, the no_image drawable is shown instead of the thumbnail.
        Picasso.with(context).load(row.get("news_thumb"))
                .error(context.getResources().getDrawable(R.drawable.no_image)).into(holder.imageView);
        // Logs the thumbnail URL and title at error level for every bound row.
        Log.e("News thumbnail",row.get("news_thumb")+"  "+row.get("news_title"));
        return convertView;
    }

}

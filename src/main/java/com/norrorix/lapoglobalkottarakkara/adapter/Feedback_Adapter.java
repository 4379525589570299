/*
 * Feeds a list view with feedback rows, each a string map taken by position, and shows a
 * title-cased user name, the feedback text and the date in one row layout. getView reuses the
 * recycled row when the list passes one in and inflates a new one otherwise. It then looks up the
 * three text views again on every call and applies a bundled font to the name and content.
 * toTitleCase is a static helper that capitalizes the first character after each run of space
 * characters.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Feedback_Adapter extends BaseAdapter {

    /**
     * These view fields are reassigned on every getView call and point at the most recently bound
     * row, so they hold no per-row state.
     */
    TextView username,content,date;
    ImageView icon;
    Context context;
    ArrayList<HashMap<String, String>> data = new ArrayList<>();

    public Feedback_Adapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        // The caller's list object itself is stored, not a copy, so getCount and getView read
        // whatever it holds when they run.
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {

        // getItem and getItemId carry no per-row data here; rows are addressed only by position.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.activity_feedback_list_item, null);

        }
        username = (TextView) itemView
                .findViewById(R.id.TV_Username);
        content = (TextView) itemView.findViewById(R.id.TV_Feedback);
        date = (TextView) itemView.findViewById(R.id.TV_Date);



        // The date view keeps the layout's own font; only the name and content get the asset font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "AnjaliOldLipi.ttf");
        username.setTypeface(typeface);
        content.setTypeface(typeface);
        HashMap<String, String> resultp = data.get(position);


        username.setText(toTitleCase(resultp.get("feedback_username")));
        content.setText(resultp.get("feedback_content"));
        date.setText(resultp.get("feedback_date"));
        return itemView;
    }

    /**
     * The flag starts true, so the very first non-space character is capitalized, and later
     * letters pass through unchanged: "john  mcDONALD" becomes "John  McDONALD". An empty string
     * returns "", and a null argument throws at toCharArray.
     */
    public static String toTitleCase(String str) {

        StringBuilder sb = new StringBuilder();
        boolean space = true;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                space = true;
            } else {
                if (space) {
                    c = Character.toTitleCase(c);
                    space = false;
                }
            }
            sb.append(c);
        }

        return sb.toString();
    }
}

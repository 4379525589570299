/*
 * Fills a list with a fixed menu of category rows, pairing each label in itemname with the
 * drawable at the same index in itemicon. getView reuses a recycled row when one is passed in and
 * otherwise inflates activity_category_list_item. It then sets the label in a bundled font, the
 * icon, and a category id text view.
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

public class Mlacategory_Adapter extends BaseAdapter {
    TextView subcategory_name,subcategory_id;
    ImageView subcategory_icon;
    Context context;

    ArrayList<HashMap<String, String>> data = new ArrayList<>();

    /**
     * The labels are stored as Unicode escapes. getCount is this array's length, so itemicon must
     * hold at least as many entries or getView throws for the later rows.
     */
    String[] itemname = {
            "\u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d2a\u0d4d\u0d2a\u0d41\u0d15\u0d33\u0d4d\u200d",
            "\u0d2a\u0d4d\u0d30\u0d4b\u0d17\u0d4d\u0d30\u0d3e\u0d2e\u0d41\u0d15\u0d7e",
            "\u0d05\u0d2a\u0d4d\u0d2a\u0d4b\u0d2f\u0d3f\u0d28\u0d4d\u0d31\u0d4d\u200c\u0d2e\u0d28\u0d4d\u0d31\u0d4d\u200c",
            "\u0d28\u0d3f\u0d7c\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d19\u0d4d\u0d19\u0d7e",
            "\u0d2d\u0d30\u0d23\u0d38\u0d2e\u0d3f\u0d24\u0d3f/\u0d2e\u0d46\u0d2e\u0d4d\u0d2a\u0d30\u0d4d\u200d\u0d2e\u0d3e\u0d30\u0d4d\u200d",
            "\u0d17\u0d3e\u0d32\u0d31\u0d3f"
    };

    /**
     * Entry i here belongs with itemname[i]. Both arrays hold six entries, so a new category needs
     * one entry in each array at the same index.
     */
    int[] itemicon = {
            R.drawable.notification,
            R.drawable.programme,
            R.drawable.appointment,
            R.drawable.sugetions,
            R.drawable.member,
            R.drawable.gallery
    };

    public Mlacategory_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemname.length;
    }

    @Override
    public Object getItem(int i) {
        // Rows expose no item object or id; callers can identify a row only by its position.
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
        subcategory_name = (TextView) itemView
                .findViewById(R.id.tv_categoryname);
        subcategory_icon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
        subcategory_id = (TextView) itemView.findViewById(R.id.tv_category_catid);
        // The font is created from assets on every bind and applied to the name only.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "AnjaliOldLipi.ttf");
        subcategory_name.setTypeface(typeface);
        subcategory_name.setText(itemname[position]);
        // Every row's id text is set to the same literal "1", whatever its position.
        subcategory_id.setText("1");
        subcategory_icon.setImageResource(itemicon[position]);
        return itemView;
    }
}

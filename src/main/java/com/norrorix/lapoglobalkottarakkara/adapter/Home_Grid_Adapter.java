/*
 * Supplies a grid with fixed drawable tiles, one for each entry of imgid, in array order, with no
 * text and no click handling. getView reuses a recycled cell when one is offered and otherwise
 * inflates home_grid_item, then sets the icon for that position.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrorix.lapoglobalkottarakkara.R;

public class Home_Grid_Adapter extends BaseAdapter {
    Context context;
    /**
     * Being static, this inflater reference is shared by every instance and is reassigned from the
     * current context each time a cell is inflated.
     */
    private static LayoutInflater layoutInflater = null;
    ImageView image;

    /**
     * getCount is this array's length and position indexes it directly, so reordering or inserting
     * entries changes which drawable appears at every later position.
     */
    public Integer[] imgid = {R.drawable.news,R.drawable.his, R.drawable.tou, R.drawable.blo,R.drawable.emergency,
            R.drawable.vyaparam, R.drawable.med, R.drawable.digi,
            R.drawable.jobi,R.drawable.mandalam,R.drawable.vah,R.drawable.education,
            R.drawable.bus, R.drawable.tra,R.drawable.feed};

    public Home_Grid_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imgid.length;
    }

    @Override
    public Object getItem(int position) {
        // Every position reports a null item and an id of 0; a tile is identified only by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = layoutInflater.inflate(R.layout.home_grid_item, null);

        }
        //instantiate a view
        image = (ImageView) itemView.findViewById(R.id.icon);

        // put datas to view
        image.setImageResource(imgid[position]);
        return itemView;
    }
}

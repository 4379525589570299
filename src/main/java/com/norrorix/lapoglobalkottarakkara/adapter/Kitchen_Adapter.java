/*
 * Backs a RecyclerView grid of Single items, each shown as a Picasso-loaded image with a title in
 * a bundled font, and passes taps to an OnGridItemSelectedListener along with the tapped adapter
 * position. The adapter owns its list: the list starts empty, grows through addAll, and shrinks
 * through remove or clear. Each change is reported as a per-item insert or remove notification.
 * onCreateViewHolder wires the click handler once per holder, and onBindViewHolder only fills in
 * the image and title for the current position.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.classes.Single;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Kitchen_Adapter extends RecyclerView.Adapter<Kitchen_Adapter.SingleViewHolder> {

    private OnGridItemSelectedListener onGridItemSelectedListener;
    private List<Single> singleList;
    Context context;

    public Kitchen_Adapter(OnGridItemSelectedListener onGridItemSelectedListener, Context context) {
        this.onGridItemSelectedListener = onGridItemSelectedListener;
        singleList = new ArrayList<>();
        this.context=context;
    }

    /**
     * Appends and reports only the new last index: with 3 items, the new item lands at index 3 and
     * notifyItemInserted(3) runs.
     */
    private void add(Single single) {
        singleList.add(single);
        notifyItemInserted(singleList.size() - 1);
    }

    /**
     * Sends one insert notification per element rather than one range notification; an empty
     * argument changes nothing.
     */
    public void addAll(List<Single> singles) {
        for (Single single : singles) {
            add(single);
        }
    }

    /**
     * indexOf relies on Single.equals, so the first equal item is removed; an item not found
     * (index -1) is skipped without any notification.
     */
    public void remove(Single single) {
        int position = singleList.indexOf(single);
        if (position > -1) {
            singleList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes index 0 repeatedly until the list is empty, sending a separate removal notification
     * each time.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public Single getItem(int position) {
        return singleList.get(position);
    }

    @Override
    public SingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kitchen_single_item, parent, false);
        final SingleViewHolder singleViewHolder = new SingleViewHolder(view);
        singleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so it
                // stays correct after inserts or removals; clicks that get NO_POSITION or arrive
                // with no listener are dropped.
                int pos = singleViewHolder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onGridItemSelectedListener != null) {
                    onGridItemSelectedListener.onGridItemClick(singleViewHolder.itemView, pos);
                }
            }
        });
        return singleViewHolder;
    }

    @Override
    public void onBindViewHolder(SingleViewHolder holder, final int position) {
        Single single=singleList.get(position);



        // If the load fails, the no_image drawable is shown in place of the picture.
        Picasso.with(context).load(single.getImg())
                .error(context.getResources().getDrawable(R.drawable.no_image)).into(holder.img);
        holder.title.setText(single.getTitle());

    }

    @Override
    public int getItemCount() {
        return singleList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    public interface OnGridItemSelectedListener {
        void onGridItemClick(View v, int position);
    }

    /**
     * This is an inner class so it can reach the adapter's context for the font asset; the font is
     * applied once per holder, not on each bind.
     */
    public class SingleViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;

        public SingleViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "AnjaliOldLipi.ttf");
            title.setTypeface(typeface);


        }
    }

}

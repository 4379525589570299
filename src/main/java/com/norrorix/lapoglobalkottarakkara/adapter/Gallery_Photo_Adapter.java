/*
 * Shows one image per list entry by loading img[position] through Picasso into a freshly inflated
 * gallery row.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norrorix.lapoglobalkottarakkara.R;
import com.squareup.picasso.Picasso;

public class Gallery_Photo_Adapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] img;

	public Gallery_Photo_Adapter(Activity context, String[] web,
			String[] img) {
		// The web array passed to the superclass sets the item count, so img needs at least as
		// many entries as web or getView throws for the extra positions.
		super(context,R.layout.activity_mla_image_gallery_list_item, web);
		this.context = context;
		this.img = img;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// The recycled view argument is ignored, so every position inflates a new row.
		View rowView = inflater.inflate(R.layout.activity_mla_image_gallery_list_item, null,
				true);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.gallery_item);


		Picasso.with(context).load(img[position]).into(imageView);
		return rowView;

	}
}

/*
 * Builds gallery rows the same way as the photo adapter, but takes its image URLs from the image
 * array and loads image[position] with Picasso into a newly inflated row for every position.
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

public class Gallery_Video_Adapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] image;

	public Gallery_Video_Adapter(Activity context, String[] web,
			String[] image) {
		// The count comes from web, so image must be at least as long as web.
		super(context,R.layout.activity_mla_image_gallery_list_item, web);
		this.context = context;
		this.image = image;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.activity_mla_image_gallery_list_item, null,
				true);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.gallery_item);

		Picasso.with(context).load(image[position]).into(imageView);
		return rowView;

	}
}

/*
 * Supplies ViewPager pages, one for each URL in the given list. Each page inflates viewpager_item
 * and uses Picasso to load its URL into a stretched ImageView, showing no_image if loading fails.
 * The list is kept by reference. The inflated view itself serves as the page key: isViewFromObject
 * matches on it and destroyItem removes it.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.norrorix.lapoglobalkottarakkara.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Viewpager_Adapter extends PagerAdapter {
	Context context;
	LayoutInflater layoutInflater;
	public int currentimageindex = 0; 

	ArrayList<String> url_adimage = new ArrayList<String>();

	public Viewpager_Adapter(Context context, ArrayList<String> url_adimage) {

		this.context = context;
		this.url_adimage = url_adimage;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View itemView;
		
		// Inflating with attachToRoot false leaves adding the page to the container; the addView
		// below does that before the view is returned as the key.
		itemView = LayoutInflater.from(context).inflate(R.layout.viewpager_item, container, false);

		ImageView imageView = (ImageView) itemView.findViewById(R.id.img_viewpager);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Picasso.with(context)
		.load(url_adimage.get(position))
		.error(context.getResources().getDrawable(R.drawable.no_image))
		.into(imageView);

		container.addView(itemView);

		return itemView;
	}
	
	@Override
	public int getCount() {
		return url_adimage.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


}

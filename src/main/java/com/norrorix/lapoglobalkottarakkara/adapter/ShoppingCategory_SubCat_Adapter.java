/*
 * Lists shop or contact entries from string maps, each row showing a name, phone, place and a
 * Picasso-loaded image, with the row tinted yellow when its status contains "2". The rows
 * themselves are disabled, so interaction happens only through the call and share icons, whose
 * listeners are set again on every bind with that row's position. The call icon starts a call
 * intent only if CALL_PHONE is already granted. The share icon sends a plain-text summary through
 * ACTION_SEND.
 */
package com.norrorix.lapoglobalkottarakkara.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.norrorix.lapoglobalkottarakkara.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCategory_SubCat_Adapter extends BaseAdapter {

	TextView Name,Phone,Place;
	ImageView Image,share,call,premium;
	Context context;
	/**
	 * These strings are overwritten by whichever bind or listener ran last and serve only as
	 * scratch values inside those calls.
	 */
	String contactname,status,phonenumber,subcategoryname,v_place;
	LinearLayout ll_userlistadapter;


	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	public ShoppingCategory_SubCat_Adapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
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
	public boolean isEnabled(int position)
	{
		// Returning false for every position makes the list ignore row taps and selection, while
		// the icons inside each row still receive their own clicks.
		return false;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.catshopping_user_list, null);

		}
		Name = (TextView) itemView
				.findViewById(R.id.tv_shopping_contactname);
		Place = (TextView) itemView.findViewById(R.id.tv_shopping_contactplace);
		Phone = (TextView) itemView.findViewById(R.id.tv_shopping_contactphone);
		call = (ImageView) itemView.findViewById(R.id.iv_shopping_call);
		share = (ImageView) itemView.findViewById(R.id.iv_shopping_share);
		Image = (ImageView) itemView.findViewById(R.id.iv_shopping_image);
		ll_userlistadapter = (LinearLayout)itemView.findViewById(R.id.ll_userlistadaptr);




		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"AnjaliOldLipi.ttf");
		Name.setTypeface(typeface);
		Place.setTypeface(typeface);
		HashMap<String, String> resultp = data.get(position);




		Name.setText(resultp.get("name"));
		Phone.setText(resultp.get("phone"));
		Place.setText(resultp.get("place"));

		String imageUrl = resultp.get("image");
		Picasso.with(context).load(imageUrl)
				.error(context.getResources().getDrawable(R.drawable.no_image)).into(Image);
		status = resultp.get("status");

		// Highlight premium shops
		if(status.contains("2")){
			ll_userlistadapter.setBackgroundColor(Color.YELLOW);
		} else {
			ll_userlistadapter.setBackgroundColor(Color.TRANSPARENT);
		}

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {



				// The phone is read at click time, using the position captured when the row was
				// bound. FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity,
				// and starting an activity from a non-Activity context needs it.
				phonenumber = data.get(position).get("phone");
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callIntent.setData(Uri.parse("tel:" + phonenumber));
				// Without the permission the tap does nothing, and no permission request is made
				// here.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				context.startActivity(callIntent);



			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				phonenumber = data.get(position).get("phone");
				contactname = data.get(position).get("name");
				subcategoryname = data.get(position).get("subcategoryname");
				v_place = data.get(position).get("place");

				// With subcategoryname "Bakery", phone "123", name "X" and place "Y", the text has
				// four lines: "Bakery", "Name :X", "Phone :123", "Place :Y". A missing key puts
				// the text "null" in its place.
				String message = subcategoryname+"\nName :"+contactname+
						"\nPhone :"+phonenumber+"\nPlace :"+v_place;

				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Intent.EXTRA_TEXT, message);
				i.setType("text/plain");
				context.startActivity(i);



			}
		});


		return itemView;
	}
}

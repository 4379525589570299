/*
 * Hosts KitchenSingle in the activity's content area. When no fragment is found there, a new one
 * is added. When one is found, as after the system recreates the activity, it is attached again
 * rather than adding a second copy.
 */
package com.norrorix.lapoglobalkottarakkara.kitchen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norrorix.lapoglobalkottarakkara.R;

public class Kitchen_List extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitchen_list);
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				android.R.id.content);
		if (fragment == null) {
			KitchenSingle ba = KitchenSingle.newInstance();
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, ba, "").commit();
		} else {
			getSupportFragmentManager().beginTransaction().attach(fragment)
					.commit();
		}
	}

}

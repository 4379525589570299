/*
 * Hosts VisionSingle in the activity's content area, adding it only on a first start and
 * reattaching the one the FragmentManager restored after recreation.
 */
package com.norrorix.lapoglobalkottarakkara.Vision;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norrorix.lapoglobalkottarakkara.R;

public class Vision_List extends AppCompatActivity {
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kitchen_list);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment under this id; replacing it
        // again would create a second instance.
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        if(fragment == null){
            fragment = VisionSingle.newInstance();
            fm.beginTransaction()
                    .replace(android.R.id.content,fragment,"").commit();
        }else {
            fm.beginTransaction().attach(fragment).commit();
        }
    }
}

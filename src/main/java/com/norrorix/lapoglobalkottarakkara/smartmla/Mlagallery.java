/*
 * Shows the gallery as two swipeable pages: the ViewPager's adapter builds the photo fragment for
 * page 0 and the video fragment for every other page, and takes each page's count and title from
 * tabTitles.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.R;

/**
 * The MLA's gallery: a photo tab and a video tab. Both tabs read the MLA's id from Constants.
 */
public class Mlagallery extends FragmentActivity {
    ViewPager viewPager;
    /**
     * Its length is the page count, so page positions run 0 to 1 and getPageTitle never indexes
     * past the array.
     */
    String[] tabTitles = {"Photos", "Videos"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlagallery);
        viewPager = (ViewPager) findViewById(R.id.vp_gallery);
        // Only the page on screen is resumed; the page beside it is kept at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Tab_Photo() : new Tab_Video();
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
    }
}

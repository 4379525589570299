/*
 * Shows one health tip passed in through intent extras by Activity_HealthtipList and lets the user
 * share it as plain text. onCreate binds the views of the shared tourism layout, fills in the
 * title and description, loads the image with Picasso and installs the share button listener.
 */
package com.norrorix.lapoglobalkottarakkara.health_tip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrorix.lapoglobalkottarakkara.R;
import com.squareup.picasso.Picasso;

public class Activity_Healthtip_SingleView extends Activity {


    TextView tvtd_title, tvtd_description;

    FloatingActionButton bt_healthshare;

    String ID, HEALTHTITLE, HEALTHDESCRIPTION;

    ImageView img_healthtip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism);


            tvtd_title = (TextView) findViewById(R.id.tv_tourism_title);
            tvtd_description = (TextView) findViewById(R.id.tv_tourism_detail);
            bt_healthshare = (FloatingActionButton) findViewById(R.id.btn_tourism_share);
            img_healthtip = (ImageView) findViewById(R.id.img_tour_image);


            Intent i = getIntent();

            // These extra keys match the TAG_HEALTHTIP_* values the list screen sends; ID is read
            // but not displayed.
            ID = i.getStringExtra("tip_id");
            HEALTHTITLE = i.getStringExtra("tip_title");
            HEALTHDESCRIPTION = i.getStringExtra("tip_description");
            String image = i.getStringExtra("tip_image_url");


            tvtd_title.setText(HEALTHTITLE);


            tvtd_description.setText(HEALTHDESCRIPTION);

            // If the image fails to load, Picasso shows the no_image drawable instead.
            Picasso.with(getApplicationContext())
                    .load(image)
                    .error(this.getApplicationContext()
                            .getResources()
                            .getDrawable(R.drawable.no_image))

                    .into(img_healthtip);


            bt_healthshare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Joins the title and description with a newline; for example, "Drink water"
                    // and "Eight glasses a day" become two lines of shared text.
                    String shareBody = HEALTHTITLE + "\n" + HEALTHDESCRIPTION;

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    // Sent without a chooser, so the system resolves which app handles the
                    // text/plain send.
                    startActivity(sharingIntent);

                }
            });
        }


}

/*
 * Shows one MLA's name and description, passed as the "mladname" and "mlades" extras, above the
 * menu rows supplied by Mlacategory_Adapter, and opens a feature screen for the tapped row,
 * handing on the MLA id as the "mlaid" extra.
 */
package com.norrorix.lapoglobalkottarakkara.smartmla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.lapoglobalkottarakkara.R;
import com.norrorix.lapoglobalkottarakkara.adapter.Mlacategory_Adapter;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;

public class MlaCategory_List extends Activity {
    ListView mla_category;
    TextView mladesp;
    String mlaid;
    String mladname,mla_desp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlacatlist);
        // The id is taken from Constants, as set by MlaList, not from an intent extra, so it
        // depends on that value being stored before this screen opens.
        mlaid = Constants.getMlaid();
        mladesp = (TextView) findViewById(R.id.tv_mladescp);
        mla_category = (ListView)findViewById(R.id.lv_mlalist);

        Intent i = getIntent();
        mla_desp = i.getStringExtra("mlades");
        mladname = i.getStringExtra("mladname");

        // The name is bold and underlined with the description on the next line; Html.fromHtml
        // also parses any tags inside the description, and a missing extra shows as the word
        // "null".
        String mlad ="<b><u>"+mladname+" </u></b>"+"<br>"+mla_desp;
        mladesp.setText(Html.fromHtml(mlad));

        // The switch below maps row positions to screens, so the adapter's row order and this
        // switch must stay in the same order.
        mla_category.setAdapter(new Mlacategory_Adapter(getApplicationContext()));

        mla_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 opens MlaNews, 1 MlaTodaysProgramList, 2 MlaAppointment, 3
                // MlaSuggestion, 4 MlaDevelopmentInitiative and 5 Mlagallery; any other position
                // does nothing.
                switch (i){

                    case 0:
                        Intent newsIntent = new Intent(getApplicationContext(), MlaNews.class);
                        // Every branch passes the same id under the key "mlaid", which
                        // MlaAppointment and MlaDevelopmentInitiative read in their onCreate.
                        newsIntent.putExtra("mlaid",mlaid);
                        startActivity(newsIntent);

                        break;

                    case 1:
                        Intent intent = new Intent(getApplicationContext(), MlaTodaysProgramList.class);
                        intent.putExtra("mlaid",mlaid);
                        startActivity(intent);

                        break;

                    case 2:
                        Intent appointmentIntent = new Intent(getApplicationContext(), MlaAppointment.class);
                        appointmentIntent.putExtra("mlaid",mlaid);
                        startActivity(appointmentIntent);

                        break;

                    case 3:
                        Intent suggestionIntent = new Intent(getApplicationContext(), MlaSuggestion.class);
                        suggestionIntent.putExtra("mlaid",mlaid);
                        startActivity(suggestionIntent);

                        break;
                    case 4:
                        Intent developmentIntent = new Intent(getApplicationContext(), MlaDevelopmentInitiative.class);
                        developmentIntent.putExtra("mlaid",mlaid);
                        startActivity(developmentIntent);
                        break;


                    case 5:
                        Intent galleryIntent = new Intent(getApplicationContext(), Mlagallery.class);
                        galleryIntent.putExtra("mlaid",mlaid);
                        startActivity(galleryIntent);


                        break;


                    default:
                        break;
                }
            }
        });
    }
}

package com.norrorix.lapoglobalkottarakkara.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Health tip rows: the same title and picture rows, read from the keys "title" and "image".
 */
public class Activity_Tourism_BaseAdapter extends Activity_History_BaseAdapter {

    public Activity_Tourism_BaseAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
        // These keys are set right after super(), before the adapter can be attached, so every row
        // reads them.
        titleKey = "title";
        imageKey = "image";
    }
}

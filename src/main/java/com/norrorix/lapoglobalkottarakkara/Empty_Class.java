package com.norrorix.lapoglobalkottarakkara;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown in place of a list when the web service finds nothing.
 */
public class Empty_Class extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone is the whole screen; nothing is read from the intent.
        setContentView(R.layout.activity_empty);
    }
}

/*
 * Builds the dialog's content in code rather than from a layout: a single ImageView holding the
 * bitmap decoded from the byte-array argument.
 */
package com.norrorix.lapoglobalkottarakkara;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

/**
 * Popup advertisement: shows the PNG bytes passed under the argument "url".
 */
public class Popup_image extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's arguments must carry a byte array under the key "url"; despite the key's
        // name, it holds image bytes, not an address.
        byte[] image = getArguments().getByteArray("url");
        ImageView imageView = new ImageView(getActivity());
        // Lets the view resize itself to keep the bitmap's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        return imageView;
    }
}

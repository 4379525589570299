/*
 * Tests the news list, the two kinds of news screen it opens (photo and video), and the case with
 * no news. The list test reads headings and dates from the list view and waits for the image
 * slider's adapter, which is set later than the list. The photo and video tests follow a tap to
 * their screen, wait for its image to load and check the shared text. The video test also taps the
 * picture to open the player, then removes the camera folder so that the share goes out without a
 * picture. One test builds a photo screen by hand so that it can close the screen while the
 * loading dialog is still showing.
 */
package com.norrorix.lapoglobalkottarakkara;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.VideoActivity;
import com.norrorix.lapoglobalkottarakkara.news.NewsList;
import com.norrorix.lapoglobalkottarakkara.news.NewsPhoto;
import com.norrorix.lapoglobalkottarakkara.news.NewsVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class NewsTest extends AppTest {

    private ListView news(Activity screen) {
        return (ListView) screen.findViewById(R.id.lv_newslist);
    }

    @Test
    public void theListShowsTheServersNewsAndTheSliderTheKeptAds() throws Exception {
        NewsList list = launch(NewsList.class);
        assertEquals(asList("കൊട്ടാരക്കര ഉത്സവം തുടങ്ങി", "New bus stand opens", "Road works on MC Road"),
                column(news(list), R.id.news_list_heading));
        // Index 1 reads the date shown for the second news item.
        assertEquals("2026-12-09", column(news(list), R.id.news_list_date).get(1));

        ViewPager slider = (ViewPager) list.findViewById(R.id.news_image);
        // The slider's adapter appears later than the list rows, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> slider.getAdapter() != null);
        assertEquals(2, slider.getAdapter().getCount());  // the ads whose type ends in 2
    }

    @Test
    public void closingTheNewsListStopsItsSlideShow() throws Exception {
        assertClosingStopsTheSlideShow(NewsList.class);
    }

    @Test
    public void closingAPhotoNewsWhileItLoadsTakesItsDialogAndSlideShowAlong() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPhoto.class).putExtra("news_id", "1");
        // setup takes the screen to resumed while its loading dialog is still showing, which is
        // the state the rest of the test closes it in.
        ActivityController<NewsPhoto> photo = Robolectric.buildActivity(NewsPhoto.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // destroy must dismiss the dialog; a dialog left showing after its activity is gone would
        // fail the next assertion.
        photo.destroy();
        assertFalse(loading.isShowing());
        idle();  // the images' request ends after the screen has gone
        // The slide show must be stopped even though the image request finished after the screen
        // closed.
        assertTrue(stopped(timer(photo.get())));
    }

    @Test
    public void aPhotoNewsShowsItsTextAndImagesAndSharesThem() throws Exception {
        tap(news(launch(NewsList.class)), 0);
        Activity photo = follow();
        assertEquals(NewsPhoto.class, photo.getClass());
        assertEquals("കൊട്ടാരക്കര ഉത്സവം തുടങ്ങി", text(photo, R.id.news_title));
        assertEquals("2026-12-10", text(photo, R.id.news_date));
        assertEquals("ഗണപതി ക്ഷേത്രത്തിലെ ഉത്സവത്തിന് ഇന്ന് കൊടിയേറി.", text(photo, R.id.news_desc));
        ImageView image = (ImageView) photo.findViewById(R.id.news_image);
        waitFor(() -> image.getDrawable() != null);
        // The drawable must come from the loaded image, not from the no_image placeholder
        // resource.
        assertNotEquals(R.drawable.no_image, shadowOf(image.getDrawable()).getCreatedFromResId());

        assertTrue(sharedText(photo, R.id.fab).startsWith(
                "കൊട്ടാരക്കര ഉത്സവം തുടങ്ങി\nഗണപതി ക്ഷേത്രത്തിലെ ഉത്സവത്തിന് ഇന്ന് കൊടിയേറി."));
        // Sharing writes the picture to DCIM/Camera/image.jpg on external storage, and a non-empty
        // file there shows the image went out with the text.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/image.jpg").length() > 0);
    }

    @Test
    public void aVideoNewsOpensNewsVideoWhosePicturePlaysTheVideo() throws Exception {
        tap(news(launch(NewsList.class)), 1);
        Activity video = follow();
        assertEquals(NewsVideo.class, video.getClass());
        assertEquals("New bus stand opens", text(video, R.id.news_title));

        video.findViewById(R.id.news_image).performClick();
        Activity player = follow();
        assertEquals(VideoActivity.class, player.getClass());
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        // The player receives Constants.URL plus the video path, with no query appended.
        assertEquals(Constants.URL + "img/video1.mp4", shadowOf(view).getVideoURIString());

        ImageView picture = (ImageView) video.findViewById(R.id.news_image);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals("New bus stand opens\nThe new KSRTC bus stand at Kottarakkara opens to the public on Monday.",
                sharedText(video, R.id.fab));

        // Without a camera folder the picture cannot be written: the text is shared alone.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The file is deleted before the folder because File.delete removes a directory only when
        // it is empty.
        new File(camera, "image.jpg").delete();
        camera.delete();
        Intent share = shared(video, R.id.fab);
        // Without a picture, the share intent has no EXTRA_STREAM but keeps the same text.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("New bus stand opens\nThe new KSRTC bus stand at Kottarakkara opens to the public on Monday.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noNewsOpensEmptyClass() {
        // APP_ID is a static field shared by every test, so it is saved here and restored in
        // finally even if an assertion fails.
        String appId = Constants.APP_ID;
        Constants.APP_ID = "2";  // an app of the service that has no news
        try {
            Activity list = launch(NewsList.class);
            assertTrue(list.isFinishing());
            assertEquals(Empty_Class.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            Constants.APP_ID = appId;
        }
    }
}

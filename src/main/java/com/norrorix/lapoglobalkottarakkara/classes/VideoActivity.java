/*
 * Plays one video from the address in its launching intent, starting playback during onCreate.
 */
package com.norrorix.lapoglobalkottarakkara.classes;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.norrorix.lapoglobalkottarakkara.R;

/**
 * Plays the video whose address comes in the "video_url" extra.
 */
public class VideoActivity extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        String video_url = getIntent().getStringExtra("video_url");
        // The launching intent must carry "video_url". Calling start before the stream is prepared
        // is allowed, because VideoView begins playback once preparation completes.
        videoView.setVideoURI(Uri.parse(video_url));
        videoView.start();
    }
}

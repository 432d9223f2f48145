/*
 * Plays the stream whose address arrives in the extra urlCamera, titled with nomeCamera. Playback
 * starts right away in onCreate.
 */
package br.com.tallevel.somaseg;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the camera stream given in the extra urlCamera, titled with nomeCamera.
 */
public class CameraVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra("nomeCamera"));
        VideoView videoCamera = findViewById(R.id.video_camera);
        // Uri.parse throws on a null string, so every caller must pass urlCamera, as
        // GridCamerasActivity does.
        videoCamera.setVideoURI(Uri.parse(getIntent().getStringExtra("urlCamera")));
        videoCamera.start();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_camera_video;
    }
}

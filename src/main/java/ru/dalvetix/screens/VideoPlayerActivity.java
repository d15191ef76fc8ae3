/*
 * Plays one video full screen from a URL passed through launch, with a custom controller overlay,
 * a sound toggle and a close button. onCreate wires up the views, starts playback and registers
 * listeners. The prepared callback stores the MediaPlayer, and both the sound toggle and onRestart
 * rely on it.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import widget.media.video.controller.VideoControllerView;

public class VideoPlayerActivity extends BaseActivity {
    private static final String EXTRA_VIDEO_URL = "VideoPlayerActivity.EXTRA_VIDEO_URL";

    public VideoView videoView;
    public View closeButton;
    public ImageView soundButton;
    public ProgressBar progressBar;
    public MediaPlayer mediaPlayer;
    public boolean soundOn = true;

    /**
     * Callers go through this so the URL lands under the extra key that onCreate reads.
     */
    public static void launch(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoPath);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        videoView = (VideoView) findViewById(R.id.video);
        progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        closeButton = findView(R.id.close);
        soundButton = (ImageView) findView(R.id.sound);

        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });
        videoView.start();
        videoView.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });

        // The controller is attached to the content root so it overlays the video. Its seek steps
        // and auto-hide delay are all 5000 ms, and it is shown once at start for that timeout.
        VideoControllerView mediaController = new VideoControllerView(this);
        mediaController.attachTo((ViewGroup) findViewById(android.R.id.content));
        mediaController.setPlayer(videoView);
        mediaController.setEnabled(true);
        videoView.setMediaController(mediaController.getMediaControllerWrapper());
        mediaController.setFastForwardMs(5000);
        mediaController.setFastRewindMs(5000);
        mediaController.setShowTimeoutMs(5000);
        mediaController.show(mediaController.showTimeoutMs);
        videoView.setOnClickListener(view -> {
        });
        // This listener replaces the one set above. Besides hiding the spinner, it keeps the
        // MediaPlayer, and only then does the sound button get a click handler, so taps before
        // preparation do nothing.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                soundButton.setOnClickListener(view -> {
                    soundOn = !soundOn;
                    // Volume is all or nothing on both channels, and the icon shows the new state.
                    float volume = soundOn ? 1 : 0;
                    mediaPlayer.setVolume(volume, volume);
                    soundButton.setImageResource(soundOn ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
                });
                progressBar.setVisibility(View.GONE);
            }
        });

        mediaController.setOnVisibilityChangedListener(new VideoControllerView.OnVisibilityChangedListener() {
        });


        closeButton.setOnClickListener(view -> {
            finish();
        });

        logScreenStart();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Playback resumes when the screen comes back only if the video was prepared at least
        // once.
        if (mediaPlayer != null) {
            videoView.start();
        }
    }
}

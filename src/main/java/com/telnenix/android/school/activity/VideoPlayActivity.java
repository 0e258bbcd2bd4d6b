/*
 * Plays a server video whose path arrives in the launching Intent, closing itself when the extras
 * or path are missing or playback fails. getIntent packs the path and title; onCreate turns the
 * path into a full URL on the configured host, attaches a media controller and an error handler,
 * and starts playback.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.video.MediaController;
import com.telnenix.android.school.widget.video.VideoView;

public class VideoPlayActivity extends BaseActivity implements Consts {

    private VideoView mVideoView;
    private String video_url;
    private String video_title;
    
    private static final String VIDEO_TYPE = "mp4";
    private static final String VIDEO_URL = "videourl";
    private static final String VIDEO_TITLE = "videotitle";

    public static Intent getIntent(Context from,String videourl,String videotitle) {
        Intent intent = new Intent(from, VideoPlayActivity.class);
        intent.putExtra(VIDEO_URL, videourl);
        intent.putExtra(VIDEO_TITLE, videotitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            L.e(this, "extras is null");
            finish();
            return;
        }

        video_url = extras.getString(VIDEO_URL);
        video_title = extras.getString(VIDEO_TITLE);
        
        // Checked before setContentView, so a missing or empty path closes the screen without
        // inflating the layout.
        if(TextUtils.isEmpty(video_url)){
        	L.e(this, "video_url is null");
            finish();
            return;
        }
        setContentView(R.layout.videoplay);
        
        video_url="http://" + Consts.host() + ":4885/xyt"+video_url.replace("video", VIDEO_TYPE).replace("flv", VIDEO_TYPE);

        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Any playback error shows one toast and closes the screen; returning true reports
				// the error as handled.
				Toast.makeText(VideoPlayActivity.this,
		                  R.string.videoview_error_text_invalid_progressive_playback,
		                  Toast.LENGTH_SHORT).show();
				VideoPlayActivity.this.finish();
				return true;
			}
		});
        mVideoView.setTitle(video_title);
        mVideoView.setVideoURI(Uri.parse(video_url));
        mVideoView.start();
     }
}

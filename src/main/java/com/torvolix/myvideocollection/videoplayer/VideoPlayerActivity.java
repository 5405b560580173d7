/*
 * Plays the video whose URI arrives as the launching Intent's data. A VideoView with a
 * MediaController is the whole content view, and playback starts as soon as the activity is
 * created.
 */
package com.torvolix.myvideocollection.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VideoView videoView = new VideoView(this);
		setContentView(videoView);

		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}

}

package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.ui.DeviceScreenSize;

/**
 * The video of a video offer, centred on black, with a bar under it showing how far it has
 * played. The video cannot be skipped.
 */
public class ComplexVideoPlayerLayout extends RelativeLayout {
	public static final int ID_VIDEO = 7781;
	public static final int ID_PROGRESS = 7782;
	/**
	 * Milliseconds between progress updates.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	private VideoView video;
	private LinearProgressBar progress;

	private final Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// The duration is not positive until known, so no update is made then.
			if (video != null && video.getDuration() > 0) {
				// 100L keeps the product in long; in int it would overflow once the position
				// passes 21,474,836 ms. 30,000 of 60,000 ms gives 50.
				progress.setProgress((int) (100L * video.getCurrentPosition() / video.getDuration()));
			}
			// Reschedules itself until completion or release removes it.
			postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public ComplexVideoPlayerLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		setBackgroundColor(Color.BLACK);
		video = new VideoView(context);
		video.setId(ID_VIDEO);
		progress = new LinearProgressBar(context);
		progress.setId(ID_PROGRESS);
		// Small screens get a thinner bar.
		int barHeight = DensityManager.getDIP(context, screenSize != null && screenSize.getScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL ? 4 : 8);
		LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		progressParams.addRule(ALIGN_PARENT_BOTTOM);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Kept above the bar so the video never covers it.
		videoParams.addRule(ABOVE, ID_PROGRESS);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(video, videoParams);
		addView(progress, progressParams);
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				video.start();
				// Progress updates start only once the video is prepared.
				post(updateProgress);
			}
		});
	}

	/**
	 * Starts playing the video at the URL as soon as it is ready.
	 */
	public void setVideoUrl(String url) {
		video.setVideoURI(Uri.parse(url));
		video.requestFocus();
	}

	/**
	 * The listener hears when the video has played to its end.
	 */
	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Removed before setting 100 so a late update cannot lower the bar.
				removeCallbacks(updateProgress);
				progress.setProgress(100);
				listener.onCompletion(mp);
			}
		});
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		video.setOnErrorListener(listener);
	}

	public void release() {
		// After this the runnable skips its update, since video is null.
		removeCallbacks(updateProgress);
		if (video != null) {
			video.stopPlayback();
			video = null;
		}
	}
}

/*
 * Plays one audio file at a time through a single shared static MediaPlayer; each playSound
 * releases the previous player first.
 */
package com.iflytek.im.customView;

import android.media.MediaPlayer;

/**
 * 播放语音文件，同一时间只放一段
 */
public class MediaManager {
	private static MediaPlayer sPlayer;

	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		stop();
		sPlayer = new MediaPlayer();
		try {
			sPlayer.setDataSource(path);
			sPlayer.setOnCompletionListener(listener);
			sPlayer.prepare();
			sPlayer.start();
		} catch (Exception e) {
			// On any failure the player is released and cleared, so the completion listener is
			// never called.
			stop();
		}
	}

	public static void stop() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
		}
	}
}

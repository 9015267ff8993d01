/*
 * Records one voice clip at a time into a directory: prepareAudio starts a recorder on a new file,
 * getVoiceLevel samples its loudness, and release or cancel stop it, cancel also deleting the
 * file. The path stays readable after release so the caller can still use the recording.
 */
package com.iflytek.im.customView;

import android.media.MediaRecorder;

import com.iflytek.im.utils.SysCode;

import java.io.File;
import java.util.UUID;

/**
 * 录音：在给定目录下录一段AAC，准备好后回调wellPrepared
 */
public class AudioManager {
	public interface AudioStateListener {
		void wellPrepared();
	}

	private static AudioManager sInstance;
	private final String mDir;
	private MediaRecorder mRecorder;
	private String mCurrentFilePath;
	private AudioStateListener mListener;

	private AudioManager(String dir) {
		mDir = dir;
	}

	public static synchronized AudioManager getInstance(String dir) {
		// A call with a different directory replaces the singleton; a call with the same one
		// reuses it.
		if (sInstance == null || !sInstance.mDir.equals(dir)) {
			sInstance = new AudioManager(dir);
		}
		return sInstance;
	}

	public void setOnAudioStateListener(AudioStateListener listener) {
		mListener = listener;
	}

	public void prepareAudio() {
		try {
			File dir = new File(mDir);
			dir.mkdirs();
			File file = new File(dir, UUID.randomUUID().toString() + SysCode.RECORD_FORMAT);
			mCurrentFilePath = file.getAbsolutePath();
			mRecorder = new MediaRecorder();
			// MediaRecorder requires this order of source, format, encoder, file, prepare and
			// start; any other order throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mCurrentFilePath);
			mRecorder.prepare();
			mRecorder.start();
			if (mListener != null) {
				mListener.wellPrepared();
			}
		} catch (Exception e) {
			// On failure the recorder is released and wellPrepared is not called; the path may
			// then name an empty or absent file, which isEmptyFile reports.
			release();
		}
	}

	/** 当前音量，1到maxLevel */
	public int getVoiceLevel(int maxLevel) {
		if (mRecorder != null) {
			try {
				// getMaxAmplitude is 0 to 32767, so the result runs from 1 to maxLevel; with
				// maxLevel 7, an amplitude of 16384 gives 7 * 16384 / 32768 + 1 = 4.
				return maxLevel * mRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
			}
		}
		return 1;
	}

	public void release() {
		if (mRecorder != null) {
			try {
				// stop throws when nothing was recorded; the catch lets the release below still
				// run.
				mRecorder.stop();
			} catch (Exception e) {
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 放弃本次录音并删除文件 */
	public void cancel() {
		release();
		if (mCurrentFilePath != null) {
			new File(mCurrentFilePath).delete();
			mCurrentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return mCurrentFilePath;
	}

	public boolean isEmptyFile() {
		return mCurrentFilePath == null || new File(mCurrentFilePath).length() == 0;
	}
}

/*
 * The talk button's touch events are forwarded to onPressToSpeakBtnTouch: a down starts a
 * MediaRecorder session, moves update the hint, and an up either discards the file or stops it and
 * hands the path and length in seconds to the callback. mRecorder, mVoiceFilePath, mStartTime and
 * mRecording describe the one active session; stopRecoding ends it and releaseRecorder frees the
 * recorder. The overlay is visible only while a session runs.
 */
package com.ixvario.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * "Hold to talk" overlay: while the talk button is held it records the microphone to an AMR file
 * and shows a hint; sliding the finger above the button and releasing throws the recording away.
 * A recording shorter than one second counts as none.
 */
public class EaseVoiceRecorderView extends LinearLayout {

	private final TextView mHint;
	private MediaRecorder mRecorder;
	private String mVoiceFilePath;
	private long mStartTime;
	private boolean mRecording;

	public EaseVoiceRecorderView(Context context) {
		this(context, null);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 16 dp of padding, truncated to whole pixels; the hint sits half that below the
		// microphone icon.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setBackgroundColor(Color.parseColor("#99000000"));
		ImageView mic = new ImageView(context);
		mic.setImageResource(android.R.drawable.ic_btn_speak_now);
		addView(mic);
		mHint = new TextView(context);
		mHint.setTextColor(Color.WHITE);
		mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHint.setPadding(0, pad / 2, 0, 0);
		addView(mHint);
		setVisibility(View.INVISIBLE);
	}

	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				startRecording();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger is above the talk button's top edge, the cancel
				// zone, which also turns the hint red.
				mHint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
				mHint.setBackgroundColor(event.getY() < 0 ? Color.parseColor("#c0392b") : Color.TRANSPARENT);
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// Cancelling on release needs no mRecording check because discardRecording makes
				// it.
				if (event.getY() < 0) {
					discardRecording();
				} else if (mRecording) {
					int length = stopRecoding();
					if (length > 0) {
						if (callback != null) {
							callback.onVoiceRecordComplete(mVoiceFilePath, length);
						}
					} else {
						Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			default:
				v.setPressed(false);
				discardRecording();
				// Any other action, such as a cancel, throws the recording away and leaves the
				// event unconsumed.
				return false;
		}
	}

	private void startRecording() {
		// A session still running from an earlier press is stopped and its file deleted before a
		// new one starts.
		discardRecording();
		File dir = new File(getContext().getFilesDir(), "voice");
		dir.mkdirs();
		// The current time in milliseconds keeps file names apart between recordings.
		mVoiceFilePath = new File(dir, "voice" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoiceFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// A failure in setup or start frees the recorder and leaves mRecording false, so a
			// later release finds no session to stop.
			releaseRecorder();
			Toast.makeText(getContext(), "录音失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mRecording = true;
		mHint.setText("手指上滑，取消发送");
		mHint.setBackgroundColor(Color.TRANSPARENT);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the recording and returns its length in whole seconds; under one second the file is
	 * deleted and 0 is returned.
	 */
	public int stopRecoding() {
		if (!mRecording) {
			return 0;
		}
		mRecording = false;
		setVisibility(View.INVISIBLE);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing usable was captured; the length check below drops it
		}
		releaseRecorder();
		// Whole seconds, truncated: a 1.9 s hold gives 1, while a 0.9 s hold gives 0 and its file
		// is deleted.
		int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
		if (seconds < 1) {
			new File(mVoiceFilePath).delete();
			return 0;
		}
		return seconds;
	}

	private void discardRecording() {
		if (mRecording) {
			stopRecoding();
			// stopRecoding deletes only short files, so the file is deleted here to drop a
			// recording of any length.
			new File(mVoiceFilePath).delete();
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public boolean isRecording() {
		return mRecording;
	}

	public String getVoiceFilePath() {
		return mVoiceFilePath;
	}

	public interface EaseVoiceRecorderCallback {
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}
}

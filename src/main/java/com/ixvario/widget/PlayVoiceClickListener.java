/*
 * A click handler that starts or stops playback of one local voice file and shows an animated icon
 * while it plays. The playing state lives in static fields, so a click on any instance while audio
 * plays stops the listener that started it rather than its own file. playVoice checks that the
 * file exists, prepares a MediaPlayer on the ring stream through the speaker, records itself as
 * current and starts the animation. stopPlayVoice stops the animation, restores the icon, releases
 * the player and clears the shared state; it runs from a click and from the completion callback.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.ixvario.R;

import java.io.File;

/**
 * 语音播放事件监听
 */

public class PlayVoiceClickListener implements View.OnClickListener {
	private static final String TAG = "VoicePlayClickListener";
	/**
	 * Shared by all instances; set to true only after prepare succeeds.
	 */
	public static boolean isPlaying = false;
	public static String playMsgId;
	
	ImageView voiceIconView;


	Activity mActivity;

	String voiceLocalUrl;

	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * Listener whose clip is playing now; onClick uses it to stop playback from any instance.
	 */
	public static PlayVoiceClickListener currentPlayListener = null;

	public PlayVoiceClickListener(ImageView voiceIconView, String voiceLocalUrl,  Activity mActivity) {
		this.voiceIconView = voiceIconView;
		this.mActivity = mActivity;
		this.voiceLocalUrl = voiceLocalUrl;
	}

	public void stopPlayVoice() {
		// stop animation
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		// Restores the same static icon that PlayVoiceView sets during setup.
		voiceIconView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
		// stop play voice
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (IllegalStateException e) {
				//防止闪退
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.stop();
				mediaPlayer.release();
			}

		}

		//移除静态变量中的内容
		isPlaying = false;
		playMsgId = null;
	}

	public void playVoice(String filePath) {
		// A missing file returns silently and leaves every piece of state as it was.
		if (!(new File(filePath).exists())) {
			return;
		}
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		//修改播放模式
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released and nulled before stopPlayVoice, so that method skips
					// its own stop and release and only resets the icon and shared state.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice();
				}

			});
			// An exception from setDataSource or prepare skips these lines, leaving isPlaying
			// false and the icon still.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
		} catch (Exception e) {
			System.out.println();
		}
	}

	// show the voice playing animation
	private void showAnimation() {
		// play voice, and start animation
		voiceIconView.setImageResource(R.drawable.voice_from_icon);
		// The cast requires voice_from_icon to be an animation drawable.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {

		// A second click on the view that is playing stops it; the next click plays again.
		if (isPlaying) {
			currentPlayListener.stopPlayVoice();
		} else {
			playVoice(voiceLocalUrl);
		}

	}
}

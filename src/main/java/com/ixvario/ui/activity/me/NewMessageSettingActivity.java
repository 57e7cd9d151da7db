/*
 * Settings screen for new-message alerts, kept on the model from DemoHelper. The toggle writes the
 * sound flag at once. The voice-mode button opens a wheel dialog preset to the stored mode.
 * Scrolling the wheel plays a male or female sample from assets, and confirming stores 0 (male) or
 * 1 (female), updates the label and stops the sample. The single MediaPlayer is created lazily in
 * playSampleSound and released in onStop.
 */
package com.ixvario.ui.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.applib.model.HXSDKModel;
import com.ixvario.base.BaseActivity;
import com.ixvario.ui.activity.shopping.IM.servicer.DemoHelper;
import com.ixvario.widget.SelectSigleWheelDialog;

import java.io.FileDescriptor;

/**
 * Click handling for the back arrow, toggle and voice button is done by id in onClick; the dialog
 * callbacks are set up separately in onCreate.
 */
public class NewMessageSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tgb_voice_switch)
    private ToggleButton tgb_voice;

    @ViewInject(R.id.tv_voice_mode)
    private TextView tv_voice_mode;

    @ViewInject(R.id.btn_voice_mode)
    private Button btn_voice_mode;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    /**
     * Every read and write of the two settings goes through this model, so the screen holds no
     * copy of them.
     */
    private HXSDKModel model;
    /**
     * Null until the first sample plays and again after onStop.
     */
    private MediaPlayer mediaPlayer;
    private SelectSigleWheelDialog mDlgVoiceMode;

    /**
     * The player is released whenever the screen stops; playSampleSound then makes a new one.
     */
    @Override
    protected void onStop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmessage_setting);
        ViewUtils.inject(this);
        tv_title_center.setText(getResources().getString(R.string.btn_settings_newmessage));
        tv_title_center.setVisibility(View.VISIBLE);
        iv_title_left.setVisibility(View.VISIBLE);
        iv_title_left.setOnClickListener(this);
        // The toggle has no change listener; its new state is read in onClick.
        tgb_voice.setOnClickListener(this);

        // 语音播报模式
        btn_voice_mode.setOnClickListener(this);


        // Must be set before the settings are read below and before any callback can write to it.
        model = DemoHelper.getInstance().getModel();
        // 声音设置
        if (model.getSettingMsgSound()) {
            tgb_voice.setChecked(true);
        } else {
            tgb_voice.setChecked(false);
        }
        // 语音模式
        if (model.getSettingNotificationVoiceMode() == 1) {
            // Any stored value other than 1 is shown as the male voice, the same mapping the
            // dialog uses when saving.
            tv_voice_mode.setText(getResources().getString(R.string.female_voice));
        } else {
            tv_voice_mode.setText(getResources().getString(R.string.male_voice));
        }
        mDlgVoiceMode = new SelectSigleWheelDialog(this, "设置新消息语音模式");
        // list_voice_mode is an instance field initializer, so it is already filled when onCreate
        // runs even though it is declared at the end of the class.
        mDlgVoiceMode.init(list_voice_mode);
        mDlgVoiceMode.setSelectValue(new SelectSigleWheelDialog.SelectValueInterfacePeople() {

            @Override
            public void onClick(int index) {
                // Index 0 maps to mode 0 (male); every other index maps to mode 1 (female),
                // matching the order of list_voice_mode.
                if (index == 0) {
                    model.setSettingNotificationVoiceMode(0);
                    tv_voice_mode.setText(getResources().getString(R.string.male_voice));
                } else {
                    model.setSettingNotificationVoiceMode(1);
                    tv_voice_mode.setText(getResources().getString(R.string.female_voice));
                }
                // Stops a sample still playing from scrolling once the choice is confirmed.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
            }
        });
        mDlgVoiceMode.setWheelChanged(new SelectSigleWheelDialog.WheelChangedInterface() {

            @Override
            public void onChanged(int wheel, int index) {
                // The wheel number is ignored; only the highlighted index picks the sample file.
                playSampleSound(index);
            }
        });

    }

    /**
     * Index 0 plays the male sample and any other index plays the female one. The player is reused
     * across calls, and any error from opening or playing the asset is printed, leaving no sound.
     */
    private void playSampleSound(int index) {
        String strVoiceFileName = "";
        if (index == 0) {
            strVoiceFileName = "male_hongbao.mp3";
        } else {
            strVoiceFileName = "female_hongbao.mp3";
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to its idle state, which setDataSource requires;
            // without it a second scroll would fail.
            mediaPlayer.reset();
            LogUtils.e("strVoiceFileName" + strVoiceFileName);
            AssetFileDescriptor fileDescriptor = getAssets().openFd(strVoiceFileName);
            FileDescriptor mfileDescriptor = fileDescriptor.getFileDescriptor();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // An asset's descriptor points into the packaged file, so the start offset and length
            // are needed to play only this sound.
            mediaPlayer.setDataSource(mfileDescriptor, fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // Synchronous prepare blocks until the short asset is ready, so start can follow at
            // once.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_voice_mode:
                // Guards against stacking a second show while the dialog is open.
                if (!mDlgVoiceMode.isShowing()) {
                    // Presets the wheel to the stored mode, so opening the dialog starts from the
                    // current setting.
                    int item = model.getSettingNotificationVoiceMode();
                    mDlgVoiceMode.setSelect(item);
                    mDlgVoiceMode.show();
                }
                break;

            case R.id.tgb_voice_switch:
                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked is already the user's new choice.
                if (tgb_voice.isChecked()) {
                    model.setSettingMsgSound(true);
                } else {
                    model.setSettingMsgSound(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Alternative chooser using an AlertDialog single-choice list; it saves the same 0/1 values
     * and updates the label, but does not stop any sample.
     */
    private void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewMessageSettingActivity.this);
        int item = model.getSettingNotificationVoiceMode();
        // Any non-zero stored mode becomes item 1 so the preselected index stays within the
        // two-item list.
        if (item == 0) {
            item = 0;
        } else {
            item = 1;
        }
        builder.setSingleChoiceItems(new String[]{"男声", "女声"}, item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    model.setSettingNotificationVoiceMode(0);
                    tv_voice_mode.setText(getResources().getString(R.string.male_voice));
                } else {
                    model.setSettingNotificationVoiceMode(1);
                    tv_voice_mode.setText(getResources().getString(R.string.female_voice));
                }
            }
        });
        builder.show();
    }

    /**
     * The order must stay male then female, since indexes 0 and 1 map to modes 0 and 1 and to the
     * two sample files.
     */
    final String[] list_voice_mode = new String[]{"男声", "女声"};
}

/*
 * A compound view that shows a voice clip's length and a play icon, and is wired to a
 * PlayVoiceClickListener once a local file path is known. setVoicePathAndLength accepts an http
 * URL or a local path. A URL maps to a file in the voice directory named after the URL's last
 * segment; that file is reused if present, otherwise downloaded through RequestApi. Until a path
 * exists the view has no click listener, and the length label shows the download status. stopVoice
 * delegates to the current listener.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.util.PathUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.http.RequestApi;

import java.io.File;

public class PlayVoiceView extends LinearLayout {
// <com.ixvario.widget.PlayVoiceView
// android:layout_width="match_parent"
// android:layout_height="wrap_content" />

    private ImageView voiceImageView;
    private TextView voiceLengthView;
    /**
     * Empty until a path is resolved, and reset to empty while downloading or after a failure.
     */
    private String voiceLocalUrl="";
    private String voiceRemoteUrl;
    private PlayVoiceClickListener mListener;
    private Context mContext;
    private Activity mActivity;
    private int voiceLength;

    /**
     * 使用java代码来初始化控件
     */
    public PlayVoiceView(Context context) {
        super(context);
        mContext = context;
        // The cast requires an Activity context; the other constructors leave mActivity unset
        // until setVoicePathAndLength.
        mActivity = (Activity) mContext;
        init(context);
    }

    public PlayVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Inflated with attachToRoot true, so the layout's children go straight into this view.
        View  view = LayoutInflater.from(context).inflate(R.layout.view_voice_play, this,true);
        voiceImageView = (ImageView) view.findViewById(R.id.iv_voice);
        voiceLengthView = (TextView) view.findViewById(R.id.tv_length);
    }

    /**
     * remotePath must not be null. The passed activity replaces the field and is used for the
     * download and by the listener.
     */
    public void setVoicePathAndLength(String remotePath,int length,Activity mActivity){
        this.voiceRemoteUrl = remotePath;
        this.voiceLength = length;
        this.mActivity = mActivity;
        // The prefix test matches both http and https URLs.
        if (remotePath.startsWith("http")) {
            int l=voiceRemoteUrl.lastIndexOf('/');
            // The substring starts at the last '/', keeping the slash, so a URL ending in
            // "/v/123.amr" maps to the voice directory plus "//123.amr".
            String localPath= PathUtil.getInstance().getVoicePath()+"/"+voiceRemoteUrl.substring(l, voiceRemoteUrl.length());
            if (new File(localPath).exists()) {
                voiceLocalUrl = localPath;
                onSetUpView();
            } else {
                try {
                    RequestApi.downloadVoiceFile(mActivity, voiceRemoteUrl, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // On success the path comes from the saved file, and setup attaches
                            // the click listener.
                            voiceLocalUrl = responseInfo.result.getAbsolutePath();
                            LogUtils.e("voiceLocalUrl=" + voiceLocalUrl);
                            onSetUpView();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // On failure no listener is attached, so the view stays unclickable.
                            voiceLengthView.setText("下载语音失败");
                            voiceLocalUrl="";
                            LogUtils.e("downloadVoiceFile error" + s);
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            // Each progress callback clears the path and shows the downloading
                            // text until onSuccess runs.
                            voiceLengthView.setText("正在下载语音");
                            voiceLocalUrl="";
                            LogUtils.e("downloadVoiceFile error" + total);
                        }
                    });

                } catch (Exception exception) {
                    LogUtils.e("downloadVoiceFile" + exception.getStackTrace());
                }
            }
        } else {
            // Any path not starting with http is used as a local file without checking that it
            // exists; playVoice later skips missing files.
            voiceLocalUrl = remotePath;
            voiceRemoteUrl = "";
            onSetUpView();
        }

    }

    public String getVoiceLocalPath(){
        return voiceLocalUrl;
    }

    public int getVoiceLength(){
        return voiceLength;
    }
    public void onSetUpView() {
        // A positive length shows with a trailing quote mark, so 12 shows as 12". Zero or less
        // hides the label while keeping its space.
        if (getVoiceLength() > 0) {
            voiceLengthView.setText(getVoiceLength() + "\"");
            voiceLengthView.setVisibility(VISIBLE);
        } else {
            voiceLengthView.setVisibility(INVISIBLE);
        }
        voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        // Each setup builds a new listener that captures the current path and replaces any earlier
        // one.
        this.setOnClickListener(mListener = new PlayVoiceClickListener(voiceImageView, getVoiceLocalPath(), mActivity));
    }

    public void stopVoice(){
        // isPlaying is static and may reflect another view's playback; the stop call always acts
        // on this view's listener.
        if (mListener!=null && PlayVoiceClickListener.isPlaying){
            mListener.stopPlayVoice();
        }
    }

}

/*
 * Shows an app-update prompt and runs the APK download and install through the system
 * DownloadManager. After construction, init must be called with the release text, version name,
 * APK URL and force flag. It restores a download id saved in preferences and registers a content
 * observer on the downloads table. Observer callbacks and direct updateView calls read bytes and
 * status for that id and post them to MyHandler, which swaps the prompt for the progress panel and
 * marks the package as downloaded. The "now" button either starts a download or installs the
 * finished file, and the completion receiver installs it automatically.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.DownloadManagerPro;
import com.ixvario.utils.PreferencesUtils;

import java.io.File;
import java.text.DecimalFormat;

public class AppUpdateDialog extends Dialog implements android.view.View.OnClickListener{
	private DownloadManager mDlManager;
	private DownloadManagerPro mDlManagerPro;
	private DownloadCompleteReceiver mDlReceiver;
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;
	/**
	 * Preferences key under which the enqueued download id outlives the dialog, so a later dialog
	 * can pick up an earlier download or install it.
	 */
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	public static final String DOWNLOAD_FOLDER_NAME = "ixvario";
	public static final String DOWNLOAD_FILE_NAME = "ixvario.apk";
	private DownloadChangeObserver mDownloadChangeObserver;
	private Button btn_update_later,btn_update_now;
	private TextView tv_update_info,tv_update_title,tv_has_downloaded;
	private LinearLayout ll_update_frame;
	private RelativeLayout rl_downloading;
	private TextView tv_download_size,tv_download_percent,tv_download_info;
	private ProgressBar pb_download_progress;
	private Context mContext;
	private MyHandler mHandler;
	private String mStrUpdateInfo = "";
	private boolean mBlForceUpdate = false;
	private String mNewVersionName = "";
	private String mApkURL = "";
	/**
	 * Id of the download this dialog tracks. It is restored from preferences in init, replaced on
	 * enqueue, and compared against completion broadcasts.
	 */
	private long downloadId = 0;
	/**
	 * Set once a finished, non-empty file exists for downloadId. It turns the "now" button from
	 * starting a download into installing.
	 */
	private boolean mHasDownloaded = false;
	public OnDialogListener onDialogListener;
	/**
	 * Back-key and outside-touch cancelling are disabled, so the dialog closes only through the
	 * button paths. The layout is set before initView because findViewById needs it.
	 */
	public AppUpdateDialog(Context context) {
		super(context,R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(R.layout.dialog_update);
		initView();
	}
	
	/**
	 * Must run before the dialog is used, since it creates the manager wrapper, handler and
	 * observer that onClick, updateView and the receiver rely on. The handler is created here, so
	 * view updates run on the calling thread's looper.
	 */
	public void init(String strUpdateInfo,String newVersionName,String apkURL,boolean blForceUpdate){
		mStrUpdateInfo = strUpdateInfo;
		mBlForceUpdate = blForceUpdate;
		mNewVersionName = newVersionName;
		mApkURL = apkURL;
		mDlManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		mDlManagerPro = new DownloadManagerPro(mDlManager);
		mHandler = new MyHandler();
		mDownloadChangeObserver = new DownloadChangeObserver(mHandler);
		downloadId = PreferencesUtils.getLong(mContext, KEY_NAME_DOWNLOAD_ID);
		// Passing true also watches descendant URIs, so a change to any download row triggers
		// updateView, which then re-reads only downloadId.
		mContext.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, mDownloadChangeObserver);
		int downloadStatus = mDlManagerPro.getStatusById(downloadId);
		// A previous download that succeeded and left a non-empty file jumps straight to the
		// install state. updateView then posts a status message that relabels the button.
		if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
			String filepath = mDlManagerPro.getFileName(downloadId);
			File file = new File(filepath);
			if(file.length()>0&&file.exists()&&file.isFile()){
				mHasDownloaded =true;
				updateView();
			}
		}
		btn_update_later.setOnClickListener(this);
		btn_update_now.setOnClickListener(this);
		// Forced updates hide the "later" button, leaving installing as the only way out of the
		// dialog.
		if(mBlForceUpdate){
			btn_update_later.setVisibility(View.GONE);
		}else{
			btn_update_later.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(mStrUpdateInfo)){
			tv_update_info.setText(mStrUpdateInfo);
		}
		// The title asks whether to update to the given version name.
		tv_update_title.setText("是否更新到"+mNewVersionName+"版本?");
	}
	
	private void initView() {
		btn_update_later = (Button) findViewById(R.id.btn_update_later);
		btn_update_now = (Button) findViewById(R.id.btn_update_now);
		tv_update_info = (TextView) findViewById(R.id.tv_update_info);
		tv_update_title = (TextView) findViewById(R.id.tv_update_title);
		tv_has_downloaded = (TextView) findViewById(R.id.tv_has_downloaded);
		ll_update_frame = (LinearLayout) findViewById(R.id.ll_update_frame);
		rl_downloading = (RelativeLayout) findViewById(R.id.rl_downloading);
		tv_download_size = (TextView) findViewById(R.id.tv_download_size);
		tv_download_percent = (TextView) findViewById(R.id.tv_download_percent);
		pb_download_progress = (ProgressBar) findViewById(R.id.download_progress);
		tv_download_info = (TextView) findViewById(R.id.tv_download_info);
		// Starts on the prompt panel. The progress panel appears once a download starts or is
		// found in progress.
		ll_update_frame.setVisibility(View.VISIBLE);
		rl_downloading.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update_later:
			if(mDownloadChangeObserver!=null){
				mContext.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
			}
			if(onDialogListener!=null)
				onDialogListener.cancel("test");
			break;
		case R.id.btn_update_now:
			// Re-checks the status at click time instead of relying on mHasDownloaded alone. If
			// the download is no longer successful, nothing happens.
			if(mHasDownloaded){
				int downloadStatus = mDlManagerPro.getStatusById(downloadId);
				if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
					String filepath = mDlManagerPro.getFileName(downloadId);
					LogUtils.e("Downloadfile="+filepath);
					installPackage(mContext, filepath);
				}
			}else{
				downloadPackage(mApkURL);
			}
			break;
		default:
			break;
		}
	}
	
	public void setOnDialogListener(OnDialogListener onDialogListener){
		this.onDialogListener = onDialogListener;
	}

	/**
	 * The system notification and the downloads UI entry are turned off, so the dialog's own panel
	 * is the only progress shown. The id is saved before the receiver is registered, so a reopened
	 * dialog can find the same download.
	 */
	private void downloadPackage(String apkURL){
		ll_update_frame.setVisibility(View.GONE);
		rl_downloading.setVisibility(View.VISIBLE);
		mDlReceiver = new DownloadCompleteReceiver();
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkURL));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
			    | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		request.setVisibleInDownloadsUi(false);
		// The file always goes to the public Downloads directory under the same
		// DOWNLOAD_FILE_NAME.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FILE_NAME);
		downloadId = mDlManager.enqueue(request);
		PreferencesUtils.putLong(mContext, KEY_NAME_DOWNLOAD_ID, downloadId);
		updateView();
		mContext.registerReceiver(mDlReceiver, intentFilter);
	}
	
	/**
	 * Returns true only when the path is a non-empty regular file and the install activity was
	 * started. Both outcomes detach the observer and the receiver and then dismiss the dialog.
	 */
	public boolean installPackage(Context context,String filepath) {  
	       boolean result = false;  
	       Intent intent = new Intent(Intent.ACTION_VIEW); 
	       File file = new File(filepath);
	       if(file.length()>0&&file.exists()&&file.isFile()){
	    	   intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");  
		       // Needed because the context passed in may not be an activity, and starting an
		       // activity from such a context requires a new task.
		       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		       context.startActivity(intent);  
		       result = true;  
		       // Clearing the stored id means the next init no longer finds this finished
		       // download.
		       PreferencesUtils.putLong(mContext, KEY_NAME_DOWNLOAD_ID, 0);
		       if(mDownloadChangeObserver!=null){
					context.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
				}
				if(mDlReceiver!=null){
					mContext.unregisterReceiver(mDlReceiver);
				}
				dismiss();
	       }else{
	    	   // the downloaded package is missing: close the dialog and end the app
	    	   if(mDownloadChangeObserver!=null){
	    		   context.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
	    	   }
	    	   if(mDlReceiver!=null){
					mContext.unregisterReceiver(mDlReceiver);
	    		}
				dismiss();
				result = false;
				android.os.Process.killProcess(android.os.Process.myPid());
	       }
	       return result;  
	   }
	
	/**
	 * Packs the wrapper's three values into one message: index 0 as arg1 (bytes so far), index 1
	 * as arg2 (total bytes) and index 2 boxed as obj (status). This is the layout MyHandler reads.
	 * Posting it through the handler means observer callbacks and direct calls both touch views on
	 * the handler's thread.
	 */
	public void updateView() {
        int[] bytesAndStatus = mDlManagerPro.getBytesAndStatus(downloadId);
        mHandler.sendMessage(mHandler.obtainMessage(0, bytesAndStatus[0],
                bytesAndStatus[1], bytesAndStatus[2]));
    }

	/**
	 * Returns the absolute path of the named public external directory. It first creates the
	 * directory and any parents when it is missing or is not a directory.
	 */
	private String isFolderExist(String foldername){
		   File file = Environment.getExternalStoragePublicDirectory(foldername);
		   if (!file.exists()||!file.isDirectory()) {  
			   file.mkdirs();  
		   }
		   return file.getAbsolutePath();
	 }
	
	private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	// What 0 is the only message kind that updateView sends.
        	if(msg.what == 0){
        		int downloadStatus = (Integer) msg.obj;
                if (isDownloading(downloadStatus)) {
                	ll_update_frame.setVisibility(View.GONE);
                	rl_downloading.setVisibility(View.VISIBLE);
                	tv_download_info.setText(mContext.getResources().getString(R.string.Downloading));
                	pb_download_progress.setMax(0);
                	pb_download_progress.setProgress(0);
                	tv_download_size.setVisibility(View.VISIBLE);
                	tv_download_percent.setVisibility(View.VISIBLE);
                	// A negative total means the size is not known yet. The bar goes indeterminate
                	// and the text shows zeros.
                	if (msg.arg2 < 0) {
            			pb_download_progress.setIndeterminate(true);
            			tv_download_percent.setText("0%");
                    	tv_download_size.setText("0M/0M");
                	} else {
            			pb_download_progress.setIndeterminate(false);
            			pb_download_progress.setMax(msg.arg2);
                    	pb_download_progress.setProgress(msg.arg1);
                    	// For example, arg1 = 1048576 and arg2 = 4194304 show "25%" and "1M/4M".
                    	tv_download_percent.setText(getNotiPercent(msg.arg1,msg.arg2));
                    	tv_download_size.setText(getAppSize(msg.arg1)+"/"+getAppSize(msg.arg2));
                	}
                } else if(downloadStatus == DownloadManager.STATUS_FAILED){
               	    tv_download_info.setText(mContext.getResources().getString(R.string.DownloadFailed));
                    // On failure the download is removed and the stored id is cleared.
                    // mHasDownloaded stays false, so the next "now" click enqueues a fresh
                    // download.
                    mDlManager.remove(downloadId);
                    PreferencesUtils.putLong(mContext, KEY_NAME_DOWNLOAD_ID, 0);
                } else if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
                	tv_has_downloaded.setVisibility(View.VISIBLE);
                	btn_update_now.setText(mContext.getResources().getString(R.string.InstallNow));
                	mHasDownloaded = true;
                }else{
                	tv_has_downloaded.setVisibility(View.GONE);
                }
        	}
        }
    }

    /**
     * The pattern "0.##" keeps up to two decimals and drops trailing zeros, so 1.50 prints as 1.5.
     */
    final static DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
    /**
     * Picks the largest unit the size reaches, using 1024-based steps. For example, 1536 bytes
     * gives "1.5K", 3670016 gives "3.5M" and 500 gives "500B". Zero or a negative size gives "0M".
     */
    public static CharSequence getAppSize(long size) {
    if (size <= 0) {
        return "0M";
    }
    if (size >= MB_2_BYTE) {
        StringBuilder sb = new StringBuilder(16);
        sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE));
        sb.append("M");
        return sb;
    } else if (size >= KB_2_BYTE) {
        StringBuilder sb = new StringBuilder(16);
        sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE));
        sb.append("K");
        return sb;
    } else {
        return String.valueOf(size) + "B";
    }
	}
    
    /**
     * Truncates instead of rounding, so 999 of 1000 shows "99%". Progress past max is capped at
     * 100, and a zero or negative input gives "0%".
     */
    public static String getNotiPercent(long progress, long max) {
        int percent = 0;
        if (progress > 0 && max > 0) {
            if (progress > max) {
                percent = 100;
            } else {
                percent = (int) ((double) progress / (double) max * 100);
            }
        }
        return new StringBuilder(16).append(percent).append("%").toString();
    }
    
    /**
     * Pending and paused both count as in progress, so the progress panel stays up while the
     * download waits.
     */
    public static boolean isDownloading(final int status) {
        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED
                || status == DownloadManager.STATUS_PENDING) {
            return true;
        }
        return false;
    }
    
    /**
     * Ignores which row changed and always refreshes the tracked id through updateView.
     */
    class DownloadChangeObserver extends ContentObserver {   
        public DownloadChangeObserver(Handler handler) { 
        	super(handler);
        }   
        
        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }
    
    public  class DownloadCompleteReceiver extends BroadcastReceiver {   
        @Override
        public void onReceive(Context context, Intent intent) {
        	long completeDownloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        	// The completion action is broadcast for other downloads as well, so only the tracked
        	// id is handled. A completed status other than success is not acted on here.
        	if(completeDownloadId == downloadId){
        		int downloadStatus = mDlManagerPro.getStatusById(downloadId);
        		if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
        			String filepath = mDlManagerPro.getFileName(downloadId);
					LogUtils.e("Downloadfile="+filepath);
					installPackage(context, filepath);
        		}
            }
        }
    }
}

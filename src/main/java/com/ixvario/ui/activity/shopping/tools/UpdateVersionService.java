/*
 * Downloads an APK from a given URL while showing a progress dialog, then hands the file to the
 * system installer. downloadApk runs on the main thread: it builds a dialog the user cannot
 * dismiss and starts downloadApkThread. That thread streams the response into download/shaohuo.apk
 * on external storage, writes the shared progress field and posts Integer codes to the handler.
 * The handler refreshes the bar, or on the finish code calls installAPK. The context must be a
 * MainActivity, because the dialog setup and the cancel button cast it.
 */
package com.ixvario.ui.activity.shopping.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.MainActivity;
import com.ixvario.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateVersionService {

	// 下载状态
	private final static int DOWN_FINISH = 0;
	/**
	 * These codes travel in Message.obj as boxed Integers, not in msg.what, and the handler
	 * unboxes them.
	 */
	private final static int DOWN=1;

	private String fileSavePath;
	private ProgressBar progressBar;
	private Dialog downLoadDialog;
	private Context context;
	private String loadUrl;
	/**
	 * The dialog's cancel button sets this on the main thread, and the download loop checks it
	 * after each chunk is written.
	 */
	private boolean cancelUpdate = false;
	private TextView tvProgress;
	/**
	 * The download thread writes this percentage, and the handler reads it when a DOWN message
	 * arrives.
	 */
	private int progress;

	public UpdateVersionService(String loadUrl, Context context) {
		this.loadUrl = loadUrl;
		this.context = context;
	}

	// 外部接口让主Activity调用
	public void downloadApk() {

		//自定义下载的对话框
		LayoutInflater inflater = LayoutInflater.from(context);
		View textEntryView = inflater.inflate(R.layout.downloaddialog, null);
		progressBar = (ProgressBar) textEntryView.findViewById(R.id.updateProgress);
		TextView cancel = (TextView)textEntryView.findViewById(R.id.tvCancel);
		tvProgress = (TextView)textEntryView.findViewById(R.id.tvProgress);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadDialog.dismiss();
				// After a cancel, the loop stops without sending the finish code, so the partial
				// file is never installed.
				cancelUpdate =true;
				((MainActivity) context).exitApp1();
			}
		});

		//下载的对话框
		downLoadDialog = new Dialog(context, R.style.dialog_submit);
		downLoadDialog.setContentView(textEntryView);
		Window dialogWindow = downLoadDialog.getWindow();
		DisplayMetrics d = new DisplayMetrics(); // 获取屏幕尺寸
		((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(d);
		// 宽度为屏幕宽度减去60dp
		dialogWindow.setLayout(d.widthPixels - CommonUtil.dp2px(context, 60), LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		downLoadDialog.show();
		// Back presses cannot close the dialog, so only the cancel text or a finished download
		// dismisses it.
		downLoadDialog.setCancelable(false);

		// 主线程(UI线程)负责更新进度条，所以我们需要启动线程来下载apk
		new downloadApkThread().start();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this service, so the
	 * service must be created on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch ((int)msg.obj) {
			
			case DOWN_FINISH:
				Toast.makeText(context, "文件下载完成,正在安装更新", Toast.LENGTH_SHORT).show();
				installAPK();
				break;
			case DOWN:
				progressBar.setProgress(progress);
				tvProgress.setText(progress+"%");
				break;
			
			}
		}
	};

	public class downloadApkThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// 判断sd卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					fileSavePath = sdpath + "download";
					URL url = new URL(loadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(fileSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(fileSavePath, "shaohuo.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					while (true) {
						int numread = is.read(buf);
						// The percentage is count divided by length as a float, then truncated, so
						// 512 of 2048 gives 25. At end of stream read returns -1, so count drops
						// by one before the finish check: 2048 becomes 2047 and the final update
						// shows 99. If there is no Content-Length, length is -1 and the percentage
						// is negative.
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						System.out.println("进来了获取到的路径是" + progress);
						// 更新进度
						Message msg = new Message();
						msg.obj=DOWN;
						handler.sendMessage(msg);

						if (numread <= 0) {
							// 下载完成
							downLoadDialog.dismiss();
							msg = new Message();
							msg.obj = DOWN_FINISH;
							handler.sendMessage(msg);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
						if (cancelUpdate)
							break;
					}
					fos.close();
					is.close();
				}

			} catch (MalformedURLException e) {
				// Failures are only printed and no message is sent, so nothing is installed and
				// the dialog stays open.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 安装
	private void installAPK() {
		downLoadDialog.dismiss();
		File apkfile = new File(fileSavePath, "shaohuo.apk");
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//7.0以上
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(context,
					"com.ixvario.fileProvider", apkfile);
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			// Older versions use a plain file URI, and NEW_TASK is set on the intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);
		// The app's own process is killed right after the installer starts, so nothing after this
		// line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/**
	 * 卸载程序
	 */
	public void uninstallAPK(){
		//创建URI
		Uri uri = Uri.parse("package:"+ CommonUtil.getPackageName(context));
		//创建Intent意图
		Intent intent = new Intent(Intent.ACTION_DELETE,uri);
		//执行卸载程序
		context.startActivity(intent);
	}

	
}

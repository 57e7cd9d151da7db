/*
 * Asks the server for the latest app version. When that version code is above the installed one,
 * it shows an AppUpdateDialog built from the download link, update notes, version name and force
 * flag in the response. The installed version code is read once, in the constructor, and the
 * response values are stored in fields before the dialog is built. checkUpdateInfo(true) suits a
 * check the user started: it shows the shared loading dialog and reports an up-to-date result by
 * toast, while false checks silently.
 */
package com.ixvario.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.bean.CheckVersionBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.widget.AppUpdateDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
    private Context mContext;
    // 下载地址
    private String mApkUrl = "";
    // 是否强制更新
    private boolean mBlForceUpdate = false;
    // 更新信息
    private String mStrUpdateInfo = "";
    //当前版本
    private int mCurrentVersionCode = 0;
    //最新版本
    private String mNewVersionName = "";

    private AppUpdateDialog mDlgAppUpdate;
    public UpdateManager(Context cxt) {
        this.mContext = cxt;
        mCurrentVersionCode = getVersionCode(cxt);
        LogUtils.e("mCurrentVersion = " + mCurrentVersionCode);
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version_code then counts as
     * newer; for example, 0 < 12 shows the update dialog.
     */
    public static int getVersionCode(Context cxt) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void checkUpdateInfo(boolean forVersionResult) {
        try {
            if(forVersionResult){
                ToastUtils.showLoadingDialog(mContext);
            }

            Map<String,Object> params = new HashMap<>();
            params.put("app_type", 2);
            // When forVersionResult is set, the error callbacks below and the newer-version path
            // close the loading dialog before anything else is shown.
            RequestApi.getLastVersion(mContext, Constant.URL.GOODS_COMMON_GETLASTVERSION, params, new SimpleResultListener<CheckVersionBean>() {
                @Override
                public void onSuccess(CheckVersionBean item) {
                    if(item != null){
                        // A plain integer comparison: installed 5 against server 6 shows the
                        // dialog, while 6 against 6, or 7 against 6, goes to the up-to-date
                        // branch.
                        if (mCurrentVersionCode < item.version_code) {
                            if(forVersionResult){
                                ToastUtils.cancelLoadingDialog();
                            }
                            mApkUrl = item.file_url;
                            // Any nonzero force_update means forced, so both 1 and 2 give true.
                            mBlForceUpdate = item.force_update == 0 ? false : true;
                            mNewVersionName = item.version_name;
                            mStrUpdateInfo = item.update_info;
                            mDlgAppUpdate = new AppUpdateDialog(mContext);
                            mDlgAppUpdate.init(mStrUpdateInfo,mNewVersionName,mApkUrl,mBlForceUpdate);
                            // Both dialog outcomes only close the dialog; nothing here reacts
                            // further to the user's choice.
                            mDlgAppUpdate.setOnDialogListener(new OnDialogListener() {
                                @Override
                                public void dialog(Bundle bundle) {
                                    mDlgAppUpdate.dismiss();
                                }

                                @Override
                                public void cancel(String errmsg) {
                                    mDlgAppUpdate.dismiss();
                                }
                            });
                            mDlgAppUpdate.show();

                        } else {
                            if (forVersionResult) {
                                ToastUtils.showTextToast(mContext, "己经是最新版本");
                                ToastUtils.cancelLoadingDialog();
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if(forVersionResult)
                        ToastUtils.cancelLoadingDialog();
                }

                @Override
                public void onFailure(String errorMsg) {
                    if(forVersionResult)
                        ToastUtils.cancelLoadingDialog();
                }

                @Override
                public void onException(String msg) {
                    if(forVersionResult)
                        ToastUtils.cancelLoadingDialog();
                }
            },new CheckVersionBean());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

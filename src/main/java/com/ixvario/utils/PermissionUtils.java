/*
 * Checks Android runtime permissions (screen overlay, location, camera with storage, phone calls,
 * storage writes, contacts, microphone) for a caller given as an Activity or a Fragment. When a
 * permission is missing, it either asks the system for it or shows a dialog that cannot be
 * cancelled and whose button opens a settings screen. Each check returns true only when the
 * permission is already held. False means a request or dialog was started, and any answer arrives
 * later through onRequestPermissionsResult or onActivityResult with one of the request codes
 * below. Fragments are resolved to their host Activity for the check itself. Only the overlay and
 * microphone checks route a result back through the Fragment.
 */
package com.ixvario.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lidroid.xutils.util.LogUtils;

public class PermissionUtils {
    /**
     * Request codes passed to startActivityForResult or requestPermissions. The caller's
     * onActivityResult or onRequestPermissionsResult matches on them, so they must stay distinct
     * from one another and from other codes handled in the same callbacks.
     */
    public static final int PERMISSION_SETTING_REQ_CODE = 1002;
    public static final int PERMISSION_LOCATION_REQ_CODE = 1003;
    public static final int PERMISSION_CALLPHON_REQ_CODE = 1004;
    public static final int PERMISSION_CAMERA_REQ_CODE = 1005;
    public static final int PERMISSION_TAKEPHOTO_REQ_CODE = 1006;
    public static final int PERMISSION_CONTACTS_REQ_CODE = 1007;
    public static final int PERMISSION_MICPHONE_REQ_CODE = 1008;
    public static final int PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE = 1009;
    /**
     * Prefixed to the package name to build a package:<name> Uri, which the settings intents use
     * to open this app's own entry.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * Checks the overlay ("draw over other apps") permission. cxt must be an Activity or a
     * Fragment; anything else throws a RuntimeException. In the Activity branch, the return from
     * the settings screen reaches the Activity's onActivityResult with
     * PERMISSION_SETTING_REQ_CODE.
     */
    public static boolean checkSettingAlertPermission(Object cxt) {
        if (cxt instanceof Activity) {
            if (!Settings.canDrawOverlays(((Activity) cxt).getBaseContext())) {
                showMessageOkCancel(((Activity) cxt), "需要您开启顶层窗口提醒以收到新订单提醒",
                        "去设置", "", (DialogInterface dialog, int which) -> {
                            // The package Uri makes the overlay settings screen open on this app's
                            // toggle rather than on the list of all apps.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse(PACKAGE_URL_SCHEME + ((Activity) cxt).getPackageName()));
                            ((Activity) cxt).startActivityForResult(intent, PERMISSION_SETTING_REQ_CODE);
                        });
                return false;
            }
        } else if (cxt instanceof Fragment) {
            // The host Activity is used as the Context, so the Fragment must be attached;
            // getActivity() is null otherwise.
            if (!Settings.canDrawOverlays(((Fragment) cxt).getActivity())) {
                LogUtils.e("Setting not permission");
                Fragment fragment = (Fragment) cxt;
                showMessageOkCancel(fragment.getActivity(), "需要您开启顶层窗口提醒以收到新订单提醒",
                        "去设置", "", (DialogInterface dialog, int which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    ToastUtils.showTextToast(fragment.getActivity(), "要启动订单提醒功能,请重启应用设置");
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse(PACKAGE_URL_SCHEME + ((Fragment) cxt).getActivity().getPackageName()));
                                    // Starting through the Fragment routes the result to the
                                    // Fragment's own onActivityResult instead of the host
                                    // Activity's.
                                    fragment.startActivityForResult(intent, PERMISSION_SETTING_REQ_CODE);
                                    break;
                            }
                        });
            }
        } else {
            throw new RuntimeException("cxt is not a activity or fragment");
        }
        return true;
    }

    /**
     * Checks fine location. Both branches show the same message; they differ only in where the
     * button leads: straight to the system prompt when a rationale is due, otherwise to the app's
     * settings page. shouldShowRequestPermissionRationale is false both before the first request
     * and after the user chose not to be asked again, so a first-time check also lands in the
     * settings branch.
     */
    public static boolean checkLocationPermission(Object cxt) {
        Activity activity = null;
        // A Fragment is resolved to its host Activity, and every check and request below then runs
        // on that Activity.
        if (cxt instanceof Activity) {
            activity = (Activity) cxt;
        } else if (cxt instanceof Fragment) {
            activity = ((Fragment) cxt).getActivity();
        }
        //定位
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.e("Location permission disabled");
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Copied into a new local because a lambda can only capture effectively final
                // variables, and activity is assigned more than once above.
                Activity finalActivity = activity;
                showMessageOkCancel(activity, "揽货想获取您的位置信息，是否允许？", "去设置", "", (DialogInterface dialog, int which) -> {
                    //to change settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                    intent.setData(uri);
                    // Uses startActivityForResult, so returning from settings reaches
                    // onActivityResult with PERMISSION_LOCATION_REQ_CODE. The request branch uses
                    // the same code for onRequestPermissionsResult.
                    finalActivity.startActivityForResult(intent, PERMISSION_LOCATION_REQ_CODE);
                });
                return false;
            } else {
                Activity finalActivity = activity;
                // Here the button opens the system permission prompt, and the grant or denial
                // comes back in the Activity's onRequestPermissionsResult.
                showMessageOkCancel(activity, "揽货想获取您的位置信息，是否允许？", "去允许", "", (DialogInterface dialog, int which) -> {
                    //to request permission
                    finalActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_LOCATION_REQ_CODE);
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a dialog with one button: only btnPositive receives the listener. With both cancel
     * flags off, neither the Back key nor a tap outside closes it, so that button is the user's
     * only way out. An AlertDialog button closes the dialog after its listener runs.
     */
    public static void showMessageOkCancel(Context context, String message, String btnPositive, String btnNegative, DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(btnPositive, onClickListener)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Needs both CAMERA and READ_EXTERNAL_STORAGE, so missing either one fails the check. The
     * system prompt is shown directly only when a rationale is due for both permissions. Every
     * other case, including a first-time check, gets the settings dialog. Settings is opened with
     * startActivity, so no result is delivered and the permission has to be checked again later.
     */
    public static boolean checkTakePhotoPermission(Object cxt) {
        Activity activity = null;
        if (cxt instanceof Activity) {
            activity = (Activity) cxt;
        } else if (cxt instanceof Fragment) {
            activity = ((Fragment) cxt).getActivity();
        }
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.e("Location permission disabled");
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Asks for both permissions in one prompt, so onRequestPermissionsResult receives
                // both under PERMISSION_TAKEPHOTO_REQ_CODE.
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, PERMISSION_TAKEPHOTO_REQ_CODE);
                return false;
            } else {
                Activity finalActivity = activity;
                showMessageOkCancel(activity, "要上传照片揽货需要读取您的相册!", "去设置", "", (DialogInterface dialog, int which) -> {
                    //to change settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                    intent.setData(uri);
                    finalActivity.startActivity(intent);
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the phone-call permission. When a rationale is due it requests CALL_PHONE at once,
     * with no dialog; otherwise it shows the settings dialog. False is returned either way, and
     * only the direct request produces a callback, under PERMISSION_CALLPHON_REQ_CODE.
     */
    public static boolean checkCallPhonePermission(Object cxt) {
        Activity activity = null;
        if (cxt instanceof Activity) {
            activity = (Activity) cxt;
        } else if (cxt instanceof Fragment) {
            activity = ((Fragment) cxt).getActivity();
        }
        if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                Activity finalActivity = activity;
                showMessageOkCancel(activity, "应用程序需要开启拔打电话权限!", "去设置", "", (DialogInterface dialog, int which) -> {
                    //to change settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                    intent.setData(uri);
                    finalActivity.startActivity(intent);
                });
                return false;
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALLPHON_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks storage writes, following the same pattern as the phone-call check but with
     * PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE.
     */
    public static boolean checkWriteExternalStoragePermission(Object cxt) {
        Activity activity = null;
        if (cxt instanceof Activity) {
            activity = (Activity) cxt;
        } else if (cxt instanceof Fragment) {
            activity = ((Fragment) cxt).getActivity();
        }
        // Below API 23, permissions are granted at install time and checkSelfPermission does not
        // exist, so older devices get true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Activity finalActivity = activity;
                    showMessageOkCancel(activity, "应用程序需要开启访问存储权限!", "去设置", "", (DialogInterface dialog, int which) -> {
                        //to change settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                        intent.setData(uri);
                        finalActivity.startActivity(intent);
                    });
                    return false;
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERAL_STORAGE_REQ_CODE);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Checks contacts: a direct request when a rationale is due, the settings dialog otherwise,
     * and false in both cases.
     */
    public static boolean checkContactsPermission(Object cxt) {
        Activity activity = null;
        if (cxt instanceof Activity) {
            activity = (Activity) cxt;
        } else if (cxt instanceof Fragment) {
            activity = ((Fragment) cxt).getActivity();
        }
        if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                Activity finalActivity = activity;
                showMessageOkCancel(activity, "揽货需要读取你的通讯录!", "去设置", "", (DialogInterface dialog, int which) -> {
                    //to change settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                    intent.setData(uri);
                    finalActivity.startActivity(intent);
                });
                return false;
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the microphone, keeping the Activity and Fragment paths apart so the Fragment case
     * can request through the Fragment itself. A cxt that is neither returns false without a
     * dialog or request, which a caller cannot tell apart from a pending request.
     */
    public static boolean checkMicPhonePermission(Object cxt) {
        Activity activity = null;
        LogUtils.e("checkMicPhonePermission ");

        if (cxt instanceof Activity) {
            Activity finalActivity = (Activity) cxt;
            if (finalActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (!finalActivity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showMessageOkCancel(finalActivity, "揽货需要启动麦克风录音功能发送语音消息!", "去设置", "", (DialogInterface dialog, int which) -> {
                        //to change settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                        intent.setData(uri);
                        finalActivity.startActivity(intent);
                    });
                    return false;
                } else {
                    // The request goes through the Activity, so its onRequestPermissionsResult
                    // receives PERMISSION_MICPHONE_REQ_CODE.
                    finalActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_MICPHONE_REQ_CODE);
                    return false;
                }
            }
            return true;
        } else if (cxt instanceof Fragment) {
            activity = ((Fragment) cxt).getActivity();
            Fragment fragment = (Fragment) cxt;
            if (fragment.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Activity finalActivity = ((Fragment) cxt).getActivity();
                    showMessageOkCancel(activity, "揽货需要启动麦克风录音功能发送语音消息!", "去设置", "", (DialogInterface dialog, int which) -> {
                        //to change settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + finalActivity.getPackageName());
                        intent.setData(uri);
                        finalActivity.startActivity(intent);
                    });
                    return false;
                } else {
                    Fragment finalFragment = fragment;
                    LogUtils.e("require permissions");
                    // Requesting through the Fragment delivers the outcome to the Fragment's
                    // onRequestPermissionsResult, not the Activity's.
                    finalFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_MICPHONE_REQ_CODE);
                    return false;
                }
            }
            return true;
        } else
            return false;

    }

}

/*
 * Requests Android runtime permissions from a fragment or an activity, asking only for those not
 * yet granted. When the host is a BaseFragment or BaseTrackActivity and setCallback is true, a
 * PermissionResultCallback is stored on the host before the request, and the host's existing
 * callback doubles as a marker that a request is still pending. That callback checks the request
 * code, collects the labels of the denied permission groups, and shows a dialog that leads to the
 * app's settings page or finishes the activity, clearing the host's callback along the way.
 * checkPermissionMode separately reads an AppOps mode by reflection on API 18 to 22.
 */
package com.dravilix.topvideo.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseTrackActivity;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    public static final int CODE_FIRST = 26;
    public static final int CODE_SECOND = 27;
    private static final String PACKAGE_PREFIX = "package:";
    /**
     * @param setCallback 是否设置PermissionResultCallback, 已设置过时直接返回true
     */
    public static boolean requestPermissions(Fragment fragment, int requestCode, boolean setCallback, String... permissions) {
        // Returns true when a request was sent or one is already pending, and false when nothing
        // is missing, permissions is null, or any step throws; an empty array counts as nothing
        // missing.
        if (permissions == null) {
            return false;
        }
        BaseFragment bfragment = null;
        try {
            // A stored callback means an earlier request has not been settled, so the method
            // returns true without checking or asking again. With setCallback false this check is
            // skipped and no callback is stored.
            if (fragment instanceof BaseFragment && setCallback) {
                bfragment = (BaseFragment) fragment;
                if (bfragment.getPermissionCallback() != null) {
                    return true;
                }
            }
            List<String> requests = new ArrayList<String>();
            // Only permissions not yet granted are kept: asking for CAMERA and RECORD_AUDIO with
            // CAMERA already granted requests RECORD_AUDIO alone.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = ContextCompat.checkSelfPermission(fragment.getActivity(), permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requests.add(permission);
                }
            }
            Log.i(TAG, requests.toString());
            if (!requests.isEmpty()) {
                // The callback is stored before the request is sent, so it is already in place
                // when the result comes back.
                if (bfragment != null) {
                    bfragment.setPermissionCallback(new PermissionResultCallback(bfragment.getActivity(), bfragment, requestCode));
                }
                String[] missingPermissions = requests.toArray(new String[requests.size()]);
                fragment.requestPermissions(missingPermissions, requestCode);
                Log.e(TAG, "requestPermissions requests=" + Arrays.toString(missingPermissions));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * @param setCallback 是否设置PermissionResultCallback, 已设置过时直接返回true
     */
    public static boolean requestPermissions(Activity activity, int requestCode, boolean setCallback, String... permissions) {
        if (permissions == null) {
            return false;
        }
        // Same flow as the fragment variant, but the stored callback has no fragment and the
        // request goes through ActivityCompat, so the result is delivered to the activity.
        BaseTrackActivity dActivity = null;
        try {
            if (activity instanceof BaseTrackActivity && setCallback) {
                dActivity = (BaseTrackActivity) activity;
                if (dActivity.getPermissionCallback() != null) {
                    return true;
                }
            }
            List<String> requests = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = ContextCompat.checkSelfPermission(activity, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requests.add(permission);
                }
            }
            Log.i(TAG, requests.toString());
            if (!requests.isEmpty()) {
                if (dActivity != null) {
                    dActivity.setPermissionCallback(new PermissionResultCallback(dActivity, null, requestCode));
                }
                ActivityCompat.requestPermissions(activity, requests.toArray(new String[requests.size()]), requestCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Bound to one request code; the activity supplies the PackageManager, strings and dialog
     * context, and the fragment, when present, is the host whose callback is cleared afterwards.
     */
    private static class PermissionResultCallback implements ActivityCompat.OnRequestPermissionsResultCallback {
        private BaseFragment fragment;
        private int requestCode;
        private Activity activity;

        private PermissionResultCallback(Activity activity, BaseFragment fragment, int requestCode) {
            this.activity = activity;
            this.fragment = fragment;
            this.requestCode = requestCode;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // A result carrying another request code is ignored completely, and the host's
            // callback stays set.
            if (this.requestCode == requestCode) {
                final PackageManager pm = activity.getPackageManager();
                boolean shouldShowRequestPermissionRationale = false;
                StringBuffer permissionGroup = new StringBuffer();
                // Builds a slash-joined list of group labels for the denied permissions: two
                // denials from groups labelled A and B give "A/B". Labels are not deduplicated, so
                // two denials from one group repeat its label.
                for (int i = 0; i < grantResults.length; i++) {
                    int result = grantResults[i];
                    String permission = permissions[i];
                    try {
                        if (PackageManager.PERMISSION_GRANTED == result) {

                        } else {
                            // The flag is raised before the lookups, so the dialog still appears
                            // when a lookup throws and its label is missing from the list.
                            shouldShowRequestPermissionRationale = true;
                            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                            PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);
                            permissionGroup.append(permissionGroup.length() == 0 ? "" : "/");
                            permissionGroup.append(permissionGroupInfo.loadLabel(pm).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "unGrantPermission:" + permissionGroup.toString());

                // One denial is enough to show the dialog; when everything was granted, the host's
                // callback is simply cleared so a later request can store a new one.
                if (shouldShowRequestPermissionRationale) {
                    // 有权限被拒绝时，弹出dialog，告诉用户到设置页打开权限
                    final DialogHelper.DialogParams dialogParams = new DialogHelper.DialogParams();
                    // From API 23 the dialog offers cancel and go-to-settings; on older versions
                    // it has a single acknowledge button that finishes the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dialogParams
                                .setMessage(activity.getString(R.string.yf_rc_goto_appsetting1, permissionGroup.toString()))
                                .setNegativeText(activity.getString(R.string.cancel))
                                .setPositiveText(activity.getString(R.string.go_to_setting))
                                .setDismissOnClick(true)
                                .setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (fragment != null) {
                                            fragment.setPermissionCallback(null);
                                        }
                                        if (activity instanceof BaseTrackActivity) {
                                            ((BaseTrackActivity) activity).setPermissionCallback(null);
                                        }
                                        // The listener tells the buttons apart by view id: the
                                        // positive one opens the settings page and the negative
                                        // one finishes the activity.
                                        switch (which) {
                                            case R.id.btn_positive:
                                                // ACTION_APPLICATION_DETAILS_SETTINGS with a
                                                // "package:" URI opens the system detail page for
                                                // this app, where the user can grant the
                                                // permissions.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.setData(Uri.parse(PACKAGE_PREFIX + activity.getPackageName()));
                                                activity.startActivity(intent);
                                                break;
                                            case R.id.btn_negative:
                                                activity.finish();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        dialogParams.setMessage(activity.getString(R.string.yf_rc_goto_appsetting2, permissionGroup.toString()))
                                .setPositiveText(activity.getString(R.string.i_know))
                                .setDismissOnClick(true)
                                .setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (fragment != null) {
                                            fragment.setPermissionCallback(null);
                                        }
                                        if (activity instanceof BaseTrackActivity) {
                                            ((BaseTrackActivity) activity).setPermissionCallback(null);
                                        }
                                        switch (which) {
                                            case R.id.btn_positive:
                                                activity.finish();
                                                break;
                                        }
                                    }
                                });
                    }
                    // Cancelling the dialog finishes the activity without clearing the stored
                    // callbacks.
                    dialogParams.setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                    try {
                        DialogHelper.create(activity, dialogParams);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (fragment != null) {
                        fragment.setPermissionCallback(null);
                    }
                    if (activity instanceof BaseTrackActivity) {
                        ((BaseTrackActivity) activity).setPermissionCallback(null);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 outside API 18 to 22 or when the reflective call fails, and otherwise the
     * AppOpsManager mode for operation code op, checked against this app's uid and package name.
     */
    public static int checkPermissionMode(Context context, int op) {
        Log.d(TAG, "checkPermissionMode api level=" + Build.VERSION.SDK_INT);
        int mode = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT > 22) {
            return mode;
        }
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is not public API, so it is looked up with
            // getDeclaredMethod and made accessible before being invoked.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            method.setAccessible(true);
            mode = (Integer) method.invoke(appOpsManager, op, android.os.Process.myUid(), context.getPackageName());
            Log.d(TAG, "checkPermissionMode mode=" + mode + " api level=" + Build.VERSION.SDK_INT);
            return mode;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

}

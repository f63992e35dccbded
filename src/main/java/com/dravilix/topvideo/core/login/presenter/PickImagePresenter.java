/*
 * Lets the user take or pick a photo, crops it to a square and uploads it as the avatar or home
 * image. The host Activity must forward its results to onActivityResult, which chains the steps: a
 * camera or gallery result goes to cropImage, and the crop result to uploadImage through
 * onCropDone. imageKey, set before picking, labels the upload and every callback, and cropUri
 * carries the crop target from cropImage to onCropDone, so one instance must live across the whole
 * flow. Upload outcomes reach the UploadCallback on the main looper, and a successful avatar
 * upload also updates LoginManager.
 */
package com.dravilix.topvideo.core.login.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.web.WebUtils2;
import com.dravilix.topvideo.core.web.upload.FileInfo;
import com.dravilix.topvideo.core.web.upload.FileUploader;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PickImagePresenter {
    /**
     * The camera writes the temp file and cropImage reads from it; avatar.jpg is the crop output
     * that gets uploaded.
     */
    private static final String TEMP_AVATAR_FILE = "avatar_tmp.jpg";
    private static final String AVATAR_FILE = "avatar.jpg";
    public static final String PICK_IMAGE_PRESENTER_TAG = "PickImagePresenter";
    /**
     * Width and height in pixels requested from the crop activity.
     */
    private static final int CROP_SIZE = 640;
    private Activity activity;
    private Handler mainHandler;
    private String userId;
    /**
     * Expected to be AVATAR_KEY or HOME_IMG_KEY; it is sent encrypted as the FILETYPE header, only
     * AVATAR_KEY triggers LoginManager.updateAvatar, and it is read when results arrive rather
     * than when picking starts.
     */
    private String imageKey;
    public static final String AVATAR_KEY = "avatar";
    public static final String HOME_IMG_KEY = "home_img";
    /**
     * Set by cropImage and read by onCropDone; it is a file URI, so uri.getPath() in uploadImage
     * yields a filesystem path.
     */
    private Uri cropUri;
    private UploadCallback listener;

    public PickImagePresenter(Activity activity) {
        this.activity = activity;
        this.mainHandler = new Handler(activity.getMainLooper());
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void clearListener() {
        listener = null;
    }

    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pickFile = new File(AppPaths.IMAGES_DIR, TEMP_AVATAR_FILE);
        Uri imageUri;
        // From Android N on, the camera gets a content URI from the FileProvider authority plus a
        // write grant; older versions get the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(activity, "com.dravilix.topvideo.fileprovider", pickFile);
        } else {
            imageUri = Uri.fromFile(pickFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // camera request
        activity.startActivityForResult(intent, 2454);
    }

    public void pickFromGallery() {
        // Before KitKat an ACTION_GET_CONTENT chooser is started with request 2456; from KitKat on
        // ACTION_PICK on external images uses 2455. onActivityResult sends both to cropImage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(
                    Intent.createChooser(intent, activity.getString(R.string.yf_pick_avatar_title)),
                    2456);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, 2455);
        }
    }

    public void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Crop output always goes to avatar.jpg, even for a home image; the file is created first
        // if it does not exist.
        File pickFile = new File(AppPaths.IMAGES_DIR, AVATAR_FILE);
        if (!pickFile.exists()) {
            FileUtils.createFile(pickFile.getAbsolutePath());
        }
        cropUri = Uri.fromFile(pickFile);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("output", cropUri);
        // Read and write grants let the crop activity read a content URI from the camera or
        // gallery and write its output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Requests a 1:1 crop scaled to CROP_SIZE on each side, so 640 by 640, written to cropUri
        // as JPEG instead of returned in the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // crop request
        activity.startActivityForResult(intent, 2457);
    }

    /**
     * JSON body of the USERINFO header; Jackson writes the public field names as the keys.
     */
    public static class UpdateImgUserInfo implements BaseJsonData {
        public String user_id;
        public String uid;
        public String ch;
        public String ver;
        public String pt;
    }

    /**
     * Decrypted upload response; img is the value passed to LoginManager.updateAvatar for avatar
     * uploads.
     */
    public static class UploadImgResult implements BaseJsonData {
        public String img;
    }

    /**
     * Collects the user id from setUserId plus device id, channel and app version name, with
     * platform fixed to android, and serializes them with Jackson; uploadImage encrypts the
     * result.
     */
    private String buildUserInfoJson() {
        UpdateImgUserInfo userInfo = new UpdateImgUserInfo();
        userInfo.user_id = userId;
        userInfo.uid = DeviceUtils.getUuid(activity);
        userInfo.ch = ChannelUtils.getChannel(activity);
        userInfo.ver = DisplayUtils.getVersionName(activity);
        userInfo.pt = "android";
        String json = JacksonUtils.shareJacksonUtils().parseObj2Json(userInfo);
        Log.d(PICK_IMAGE_PRESENTER_TAG, "generateUserInfoJson = " + json);
        return json;
    }

    /**
     * The result intent is ignored because the crop writes to cropUri; this relies on cropImage
     * having run on this same instance.
     */
    private void onCropDone(Intent data) {
        uploadImage(cropUri, imageKey);
    }

    /**
     * onUploadStart fires on the calling thread before the upload begins; every later callback is
     * posted to the main looper and reports the imageKey field as it is then, not the key
     * argument.
     */
    private void uploadImage(final Uri uri, String key) {
        FileInfo info = new FileInfo();
        info.filePath = uri.getPath();
        Map<String, String> headers = new HashMap<>();
        // USERINFO and FILETYPE are encrypted with CryptConfig.secretKey1002; FILEMD5 comes from
        // WebUtils2.encryptFileContent on the same file path.
        headers.put("USERINFO", EncryptUtils.encrypt(buildUserInfoJson(), CryptConfig.secretKey1002));
        headers.put("FILEMD5", WebUtils2.encryptFileContent(uri.getPath()));
        headers.put("FILETYPE", EncryptUtils.encrypt(key, CryptConfig.secretKey1002));
        info.headers = headers;
        info.url = ApiConfig.UPLOAD_IMG_URL;
        if (null != listener) {
            listener.onUploadStart();
        }
        FileUploader fileUploader = new FileUploader();
        fileUploader.upload(info, new FileUploader.UploadCallback() {
            @Override
            public void onResult(int status, final String response) {
                // Only HTTP 200 with a non-empty body is parsed; any other status or an empty body
                // goes straight to onUploadFailed.
                if (status == 200 && !StringUtils.isEmpty(response)) {
                    final BaseResult result = JacksonUtils.shareJacksonUtils().parseJson2Obj(response, BaseResult.class);
                    // A body that fails to parse or has ok false also ends in onUploadFailed,
                    // logging the server reason when there is one.
                    if (result != null && result.ok) {
                        Log.d(PICK_IMAGE_PRESENTER_TAG, "onUploadFinish data = " + result.data);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Decryption and parsing run on the main thread inside the posted
                                // task.
                                String data = EncryptUtils.decrypt(result.data, CryptConfig.secretKey1002);
                                UploadImgResult uploadImgResult = JacksonUtils.shareJacksonUtils().parseJson2Obj(data, UploadImgResult.class);
                                // Passes the returned URL to updateAvatar only for the avatar key.
                                if (AVATAR_KEY.equals(imageKey)) {
                                    LoginManager.getInstance(
                                            activity.getApplicationContext()).updateAvatar(uploadImgResult.img);
                                }
                                // The listener gets the local cropped file URI, not the uploaded
                                // image value.
                                if (listener != null) {
                                    listener.onUploadSuccess(imageKey, uri);
                                }
                            }
                        });
                    } else {
                        Log.d(PICK_IMAGE_PRESENTER_TAG, " onUploadFinish fail reason = " + (result != null ? result.reason : "result is null"));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.onUploadFailed(imageKey);
                                }
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onUploadFailed(imageKey);
                            }
                        }
                    });
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is reported as onPickCancelled whatever the request
        // code, a cancelled crop included; an OK result with an unknown code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // camera
                case 2454: {
                    // The camera result is read from the same temp file launchCamera targeted,
                    // with the URI built the same way per Android version, rather than from data.
                    File pickFile = new File(AppPaths.IMAGES_DIR, TEMP_AVATAR_FILE);
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(activity, "com.dravilix.topvideo.fileprovider", pickFile);
                    } else {
                        imageUri = Uri.fromFile(pickFile);
                    }

                    cropImage(imageUri);
                    break;
                }
                // gallery pick (API 19+)
                case 2455:
                    // Gallery results carry the picked image URI in data, which goes straight to
                    // the crop step.
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                // gallery chooser (below API 19)
                case 2456:
                    cropImage(data.getData());
                    break;
                // crop
                case 2457:
                    // Finishing the crop starts the upload at once.
                    onCropDone(data);
                    break;
                default:
                    break;
            }
        } else {
            if (listener != null) {
                listener.onPickCancelled(imageKey);
            }
        }
    }
}

/*
 * Lets the user see and replace their profile picture. initView builds a bottom sheet whose album
 * and camera entries open PictureSelector with a UCrop crop engine. The picked image's cropped
 * path is compressed by Luban into the cache directory and passed to uploadAvatarFile. That method
 * shows the local file at once, posts it as multipart data and, on success, writes the returned
 * avatar URL into the loaded userInfo and the local database. A second route runs through
 * onActivityResult: request codes 1 and 2 lead into startCrop's system crop intent, whose output
 * comes back under code 3 and is uploaded the same way.
 */
package com.altavan.sportdv.ui.profile;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.basic.IBridgeViewLifecycle;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.CommDialog;
import com.altavan.commlib.utils.Glide4Engine;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.MediaFileUtils;
import com.altavan.user.bean.UserInfo;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AvatarActivity extends BaseActivity {

    public ImageView leftButton;
    public Button modifyAvatarButton;
    public ImageView avatarView;
    public CommDialog modifyDialog;
    public TextView fromAlbumView;
    public TextView fromCameraView;
    public TextView cancelView;
    /**
     * Set by CameraCaptureConsumer to a FileProvider Uri just before it starts the camera under
     * request code 2; onActivityResult hands it to startCrop.
     */
    public Uri cameraUri;
    /**
     * Written by startCrop before the crop intent starts and read back under request code 3. It is
     * a new MediaStore row on Android 10 and later, and a cache file Uri on older versions.
     */
    public Uri cropOutputUri;
    /**
     * Loaded in initView and dereferenced without a null check, so a stored user row must exist before
     * this screen opens.
     */
    public UserInfo userInfo;
    public TextView titleView;

    /**
     * Layout for this screen; it must contain the ids looked up in initViews and the cl_avatar
     * root used for insets in initView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_avatar;
    }

    /**
     * Both clicks go to onViewClicked, which tells them apart by id, so the ids there must match
     * these.
     */
    private void initViews() {
        leftButton = findViewById(R.id.iv_left_button);
        modifyAvatarButton = findViewById(R.id.btn_modify_avatar);
        avatarView = findViewById(R.id.iv_avatar);
        titleView = findViewById(R.id.tv_title);
        leftButton.setOnClickListener(this::onViewClicked);
        modifyAvatarButton.setOnClickListener(this::onViewClicked);
    }

    /**
     * Starts the screen without extras; the avatar shown comes from the local database, not from
     * the intent.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AvatarActivity.class));
    }

    /**
     * Sets up the screen in this order: views and immersive status bar, navigation-bar padding,
     * the picker sheet and its listeners, then the stored avatar. One UCrop options object is
     * built here and captured by both crop engines, so album and camera crops look and behave the
     * same.
     */
    @Override
    public void initView() {
        initViews();
        setImmersiveStatusBar();
        titleView.setText(R.string.profile_avatar);
        // Pads the root by the navigation bar only, so the bottom content clears the system bar
        // while the top stays under the immersive status bar. The insets are returned unconsumed,
        // so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_avatar), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // Inflated with no parent because CommDialog hosts the view. The three entries are
        // therefore found on this view rather than on the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_avatar, null, false);
        // Gravity.BOTTOM makes the sheet slide up from the screen bottom.
        modifyDialog = new CommDialog(view, Gravity.BOTTOM);
        fromAlbumView = view.findViewById(R.id.tv_from_album);
        fromCameraView = view.findViewById(R.id.tv_from_camera);
        cancelView = view.findViewById(R.id.tv_cancel);
        // Uses a circular dimmed layer with the frame hidden to preview a round avatar. Free-style
        // cropping lets the user resize the area, the bottom controls are hidden, and GIF and WebP
        // sources are not offered for cropping.
        UCrop.Options options = new UCrop.Options();
        options.isUseCustomLoaderBitmap(true);
        options.isForbidCropGifWebp(true);
        options.isDarkStatusBarBlack(true);
        options.setCircleDimmedLayer(true);
        options.setFreeStyleCropEnabled(true);
        options.setHideBottomControls(true);
        options.setShowCropFrame(false);
        options.setToolbarColor(ContextCompat.getColor(asContext(), R.color.black));
        options.setToolbarWidgetColor(ContextCompat.getColor(asContext(), R.color.white));
        options.setStatusBarColor(Color.BLACK);
        options.setToolbarTitle(getString(com.altavan.picture.R.string.picture_s_4));
        // Picks exactly one image in single-select mode, with no camera tile and no preview, crops
        // it with UCrop, then compresses and uploads it.
        fromAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 相册
                PictureSelector.create(AvatarActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setMaxSelectNum(1)
                        .setImageEngine(Glide4Engine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isPreviewImage(false)
                        .isDisplayCamera(false)
                        .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                            // UCrop is started from the picker's fragment with the picker's
                            // request code, so the crop result returns to PictureSelector and then
                            // reaches onResult below.
                            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                            uCrop.withOptions(options);
                            uCrop.start(fragment.requireActivity(), fragment, requestCode);
                        })
                        .setAttachViewLifecycle(new IBridgeViewLifecycle() {
                            @Override
                            public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
                                // Pads the picker's fragment_container by the navigation bar. A
                                // missing view is skipped, and any exception, such as a detached
                                // activity, is only printed so the picker still opens.
                                try {
                                    View v = fragment.getActivity().findViewById(com.luck.picture.lib.R.id.fragment_container);
                                    if (v != null) {
                                        ViewCompat.setOnApplyWindowInsetsListener(v, (container, insets) -> {
                                            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                                            container.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                                            return insets;
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDestroy(Fragment fragment) {

                            }
                        })
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // A null list, a null first item or a missing real path shows the
                                // failure toast, and nothing is compressed or uploaded.
                                if (result == null || result.get(0) == null || result.get(0).getRealPath() == null) {
                                    ToastUtil.showToast(asContext(), getString(R.string.preview_set_fail));
                                } else {
                                    // Compresses the cropped file from getCutPath, not the
                                    // original real path, into the app cache directory. Only
                                    // onSuccess goes on to the upload, passing the compressed
                                    // file's path.
                                    Luban.with(asContext())
                                            .load(result.get(0).getCutPath())
                                            .setTargetDir(asContext().getCacheDir().toString())
                                            .setCompressListener(new OnCompressListener() {
                                                @Override
                                                public void onStart() {
                                                    // Logs the original file's size in bytes, so it can
                                                    // be compared with the size logged after
                                                    // compression.
                                                    LogUtil.logVerbose("开始压缩" + new File(result.get(0).getRealPath()).length());
                                                }

                                                @Override
                                                public void onSuccess(File file) {
                                                    uploadAvatarFile(file.getAbsolutePath());
                                                    LogUtil.logVerbose("开始压缩" + file.length());
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A compression failure shows the same toast as a
                                                    // bad pick, and nothing is uploaded.
                                                    ToastUtil.showToast(asContext(), getString(R.string.preview_set_fail));
                                                }
                                            }).launch();
                                }
                            }

                            // Backing out of the picker leaves the current avatar as it is.
                            @Override
                            public void onCancel() {

                            }
                        });
                // The sheet closes as soon as the picker is launched; the result callbacks do not
                // use it.
                modifyDialog.dismiss();

            }
        });

        // Takes one photo with the picker's camera and crops it with the same UCrop options. It
        // then follows the same compress-and-upload route as the album entry.
        fromCameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PictureSelector.create(AvatarActivity.this)
                        .openCamera(SelectMimeType.ofImage())
                        .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                            uCrop.withOptions(options);
                            uCrop.start(fragment.requireActivity(), fragment, requestCode);
                        })
                        .setSandboxFileEngine(new UriToFileTransformEngine() {
                            @Override
                            public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                                if (call != null) {
                                    // Copies the captured file into the app sandbox and reports
                                    // the source path with its sandbox path back to the picker.
                                    // With a null callback, no copy is made.
                                    call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                                }
                            }
                        })
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // Same guard as the album route: a missing result or path only
                                // shows the failure toast.
                                if (result == null || result.get(0) == null || result.get(0).getRealPath() == null) {
                                    ToastUtil.showToast(asContext(), getString(R.string.preview_set_fail));
                                } else {
                                    Luban.with(asContext())
                                            .load(result.get(0).getCutPath())
                                            .setTargetDir(asContext().getCacheDir().toString())
                                            .setCompressListener(new OnCompressListener() {
                                                @Override
                                                public void onStart() {
                                                    LogUtil.logVerbose("开始压缩" + new File(result.get(0).getRealPath()).length());
                                                }

                                                @Override
                                                public void onSuccess(File file) {
                                                    // Uploads the compressed copy from the cache
                                                    // directory, not the camera file.
                                                    uploadAvatarFile(file.getAbsolutePath());
                                                    LogUtil.logVerbose("开始压缩" + file.length());
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    ToastUtil.showToast(asContext(), getString(R.string.preview_set_fail));
                                                }
                                            }).launch();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                modifyDialog.dismiss();

            }
        });
        // Closes the sheet without starting a picker.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyDialog.dismiss();
            }
        });
        // Reads the stored user row that uploadAvatarFile later updates. Its avatar URL is drawn
        // with a circular crop, with the default drawable shown while it loads.
        userInfo = LocalDataBase.getInstance().getUserInfoDAO().get();
        Glide.with(asContext()).load(userInfo.getAvatar()).placeholder(R.drawable.default_avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);

    }

    /**
     * Left empty because all click listeners are attached in initViews and initView.
     */
    @Override
    public void setListeners() {

    }

    /**
     * Asks a system crop activity for a 1:1, 500 by 500 JPEG. return-data is false, so the result
     * is written to cropOutputUri rather than returned as a bitmap, and onActivityResult reads it
     * back under request code 3.
     */
    public void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        // Both output names start with the current time in milliseconds, so crops made one after
        // another get different names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + "_example_crop_avatar.jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            cropOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            cropOutputUri = Uri.fromFile(MediaFileUtils.getCacheFile(System.currentTimeMillis() + "_example_crop_avatar.jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing handles the crop action, the method returns without starting anything. On
        // Android 10 and later it first deletes the MediaStore row it has just inserted.
        if (resolveInfos.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cropOutputUri != null) {
                getContentResolver().delete(cropOutputUri, null, null);
            }
            return;
        }
        // Grants read and write on the output Uri to each resolving package and points the intent
        // at that component. A grant that throws skips that candidate, so the last candidate
        // granted becomes the explicit target.
        for (ResolveInfo resolveInfo : resolveInfos) {
            try {
                grantUriPermission(resolveInfo.activityInfo.packageName, cropOutputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                continue;
            }
            intent.setAction(null);
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        }
        // Request code 3 is handled in onActivityResult, which uploads the cropped image.
        startActivityForResult(intent, 3);
    }

    /**
     * Acts only on RESULT_OK; cancelled results for any code are ignored. Code 1 carries a picked
     * image Uri in data, code 2 means the camera wrote to cameraUri, and both continue into
     * startCrop. Code 3 is the crop output.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    if (uri != null) {
                        startCrop(uri);

                    }

                    break;
                case 2:
                    startCrop(cameraUri);
                    break;
                case 3:
                    // On Android 10 and later, the MediaStore content Uri is copied into the
                    // sandbox to get a readable file path. Older versions use the file Uri's path
                    // directly. A null path skips the upload.
                    String cropPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? SandboxTransformUtils.copyPathToSandbox(asContext(), cropOutputUri.toString(), "image/jpeg")
                            : cropOutputUri.getPath();
                    if (cropPath != null) {
                        uploadAvatarFile(cropPath);
                    }
                    break;

                default:


            }
        }
    }

    /**
     * 上传图片
     */

    public final void uploadAvatarFile(String path) {
        // Shows the local file straight away, then posts it on an IO scheduler. handleDataResult
        // unwraps the response into the new avatar URL, and autoDispose(this) ends the request
        // with this activity's lifecycle.
        File file = new File(path);
        // The form field name is file and the sent filename is always avatar.jpg, whatever the
        // local file is called.
        MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("file", "avatar.jpg", RequestBody.create(MediaType.parse("image/*"), file));
        Glide.with(asContext()).load(file).placeholder(R.drawable.default_avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
        HttpMethods.getInstance().getCnestApi().uploadUserHeadImg(avatarPart)
                .compose(RxUtils.composeIoScheduler())
                .compose(RxUtils.handleDataResult())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onNext(String avatar) {
                        // Preloads the server URL into Glide's cache so later loads of it can come
                        // from the cache.
                        Glide.with(asContext()).load(avatar).preload();
                        Glide.with(asContext()).load(file).placeholder(R.drawable.default_avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                        // Stores the new URL on the same userInfo row read in initView and writes
                        // it to the database, where other readers of the DAO will find it.
                        userInfo.setAvatar(avatar);
                        LocalDataBase.getInstance().getUserInfoDAO().update(userInfo);
                    }

                    @Override
                    public void onErrorMsg(int code, String errMsg) {
                        // Errors appear only as a toast; the preview set before the request stays
                        // on screen.
                        AvatarActivity.this.showToast(errMsg);
                    }
                });
    }


    /**
     * The back arrow finishes the screen, and the modify button shows the sheet under the tag
     * modifyAvatar.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_left_button) {
            finish();
        } else if (id == R.id.btn_modify_avatar) {
            modifyDialog.show(getSupportFragmentManager(), "modifyAvatar");
        }

    }
}

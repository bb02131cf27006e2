/*
 * Shows the signed-in user's profile, including nickname, email, id and avatar, and links to
 * renaming, password change, account deletion and logout. onResume loads the profile every time
 * the screen returns, from the local copy or else from the server. Changing the avatar runs in a
 * chain: a chooser dialog, then a permission check through PermissionsUtils, then the camera or
 * gallery, then a square crop, and finally updateUserInfo. updateUserInfo saves a JPEG named after
 * the user id, uploads it, and writes the returned picture key into the profile. mTakePhotoUri and
 * mPersonInfoBean are shared across these steps: the first carries the camera target into
 * onActivityResult, and the second supplies the id and fields that the upload sends back.
 */
package com.dorritro.lms.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.listener.IPersonCallback;
import com.dorritro.lms.sdk.utils.FileUtil;
import com.dorritro.lms.sdk.utils.ImageUtil;
import com.dorritro.lms.sdk.utils.KeyboardUtils;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.PermissionsUtils;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.utils.TLog;
import com.dorritro.lms.sdk.weiget.LmsChooseDialog;
import com.dorritro.lms.sdk.weiget.LmsClassicDialog;
import com.dorritro.lms.sdk.weiget.LmsLoadDialog;
import com.dorritro.lms.sdk.weiget.TToast;
import org.xutils.image.ImageOptions;
import org.xutils.x;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class LmsUserInfoActivity extends LmsBaseActivity {
    /**
     * Request code for the camera result; CHOOSE_PHOTO is the gallery code and must differ from it
     * and from the crop code checked in onActivityResult.
     */
    public static final int TAKE_PHOTO = 1;

    private LinearLayout mLlNick;
    private LinearLayout mLlHead;

    private TextView mTvNick;
    private TextView mTvEmail;
    private TextView mLlPass;
    private TextView mLlDelUser;
    private ImageView mIvHead;

    private LmsClassicDialog mDialog;

    private Uri mTakePhotoUri;
    public ScrollView mSvView;

    private PersonInfoBean mPersonInfoBean;  // 用户信息

    private TextView mTvDorritroId; // 用户id
    /**
     * mLastClickTime marks the start of the current tap series on the id row and mClickCount
     * counts taps in it; both drive the debug version dialog.
     */
    private long mLastClickTime = 0;
    private int mClickCount = 1;

    /**
     * Text shown by the hidden debug dialog after repeated taps on the id row.
     */
    private String mSdkVer = "SDK Version: V3.12.05";

    private LmsLoadDialog mLoadDialog;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LmsUserInfoActivity.class);
        // NEW_TASK lets the screen be opened from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final int CHOOSE_PHOTO = 2;

    private String[] readWritePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 获取存储权限
     */
    private String[] getNeedPermissions() {
        // Below Android 13 the gallery needs the external storage permissions; from 13 on, reading
        // images needs only READ_MEDIA_IMAGES.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        }
    }

    private LinearLayout mLlDorritroId;

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_userinfo;
    }

    @Override
    public void initView() {
        setTitle(R.string.lms_setting_person);
        mDialog = new LmsClassicDialog(mContext);
        mLoadDialog = new LmsLoadDialog(mContext);
        mSvView = findViewById(R.id.sv_view);
        mTvNick = findViewById(R.id.tv_lms_nick);
        mTvEmail = findViewById(R.id.tv_email);
        mLlNick = findViewById(R.id.ll_lms_nick);
        mLlHead = findViewById(R.id.ll_lms_head);
        mIvHead = findViewById(R.id.iv_lms_head);
        mLlPass = findViewById(R.id.ll_lms_pass);
        mLlDelUser = findViewById(R.id.ll_del_user);
        mTvDorritroId = findViewById(R.id.tv_topdonid);
        mLlDorritroId = findViewById(R.id.ll_topdonid);
    }

    @Override
    public void setListener() {
        super.setListener();
        mLlNick.setOnClickListener(this);
        mLlHead.setOnClickListener(this);
        findViewById(R.id.btn_lms_logout).setOnClickListener(this);
        mLlPass.setOnClickListener(this);
        mLlDelUser.setOnClickListener(this);
        mLlDorritroId.setOnClickListener(this);
        mSvView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll area hides the soft keyboard before the activity's own
                // touch handling decides the result.
                KeyboardUtils.hideSoftInput(mContext, v);
                return onTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_lms_nick) {
            LMS.getInstance().activityModifyName();
        } else if (id == R.id.ll_lms_head) {
            // The chooser only starts a permission check; camera or gallery opens from
            // cameraResult or galleryResult once permission is granted.
            LmsChooseDialog dialog = new LmsChooseDialog(mContext);
            dialog.setCameraListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionsUtils.getInstance().chekPermissions(LmsUserInfoActivity.this, cameraPermissions, cameraResult, getString(R.string.lms_camera_permission_tips));
                    dialog.dismiss();
                }
            });
            dialog.setGalleryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionsUtils.getInstance().chekPermissions(LmsUserInfoActivity.this, getNeedPermissions(), galleryResult, getString(R.string.lms_storage_permission_tips));
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.btn_lms_logout) {
            mDialog.setMessage(R.string.lms_login_logout_tip);
            mDialog.setRightListener(R.string.lms_app_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout runs only after the user confirms; the cancel button just closes the
                    // dialog.
                    LMS.getInstance().logout();
                    finish();
                }
            });
            mDialog.setLeftListener(R.string.lms_app_cancel, null);
            mDialog.show();
        } else if (id == R.id.ll_lms_pass) {
            LMS.getInstance().activityModifyPass();
        } else if (id == R.id.ll_del_user) {
            startActivity(new Intent(mContext, LmsDelUserActivity.class));
        } else if (id == R.id.ll_topdonid) {
            // Works only in debug builds. The 3000 ms window starts at the first tap of a series
            // and is not renewed per tap: taps at 0, 0.3, … 2.7 s reach a count of 10 and show the
            // version, while a tap at 3.1 s starts a new series at 1.
            if (!TLog.isDebug) {
                return;
            }
            if (System.currentTimeMillis() - mLastClickTime > 3000) {
                mLastClickTime = System.currentTimeMillis();
                mClickCount = 1;
            } else {
                mClickCount++;
                if (mClickCount >= 10) {
                    mClickCount = 0;
                    mDialog.setMessage(mSdkVer, Gravity.CENTER);
                    mDialog.setRightListener(R.string.lms_app_ok, null);
                    mDialog.setCancelable(false);
                    mDialog.show();
                    mClickCount = 1;
                }
            }
        }
    }

    @Override
    public void initData() {
        // Cached profile data is shown first; the network is used only when there is no local
        // copy, and a failed request shows the message for its error code and leaves the views as
        // they were.
        LMS.getInstance().getLocalUserInfo(new IPersonCallback() {
            @Override
            public void callback(PersonInfoBean personInfoBean) {
                if (personInfoBean != null) {
                    setView(personInfoBean);
                } else {
                    // 本地没有数据刷新数据
                    LMS.getInstance().getUserInfo(new ICommonCallback() {
                        @Override
                        public void callback(CommonBean entity) {
                            if (LMS.SUCCESS != entity.code) {
                                Toast.makeText(mContext, StringUtils.getResString(mContext, entity.code), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            PersonInfoBean personInfoBean = JSONObject.parseObject(entity.data, PersonInfoBean.class);
                            setView(personInfoBean);
                        }
                    });
                }
            }
        });
    }

    private void setView(PersonInfoBean personInfoBean) {
        // A null profile, such as one parsed from empty data, leaves the screen unchanged.
        if (personInfoBean == null)
            return;
        mPersonInfoBean = personInfoBean;
        mTvNick.setText(personInfoBean.getUserName());
        mTvEmail.setText(personInfoBean.getEmail());
        mTvDorritroId.setText(String.valueOf(personInfoBean.getDorritroId()));
        // The cached avatar is named "<dorritroId>_avatar.jpeg"; it is used only if the id before
        // the first "_" matches the current user, so another account's image is never shown.
        if (FileUtil.fileIsExists(personInfoBean.getHeadLocalPath())) {
            File file = new File(personInfoBean.getHeadLocalPath());
            // For "12345_avatar.jpeg" the split yields "12345" in head[0]; a file saved with a
            // timestamp name never matches, so the server URL is used.
            String[] head = file.getName().split("_");
            // 判断图片名字中的topdonid是否一致
            if (TextUtils.equals(mPersonInfoBean.getDorritroId(), head[0])) {
                loadHead(personInfoBean.getHeadLocalPath());
            } else {
                loadHead(personInfoBean.getUrl());
            }
        } else {
            loadHead(personInfoBean.getUrl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume refreshes the nickname and avatar after returning from the
        // rename or password screens; a logged-out user is sent to login and this screen closes.
        if (LMS.getInstance().isLogin()) {
            initData();
        } else {
            LMS.getInstance().activityLogin();
            finish();
        }
    }

    private void loadHead(String info) {
        TLog.i("bcf", "loadHead path: " + info);
        if (TextUtils.isEmpty(info)) {
            mIvHead.setImageResource(R.mipmap.ic_lms_default_head);
            return;
        }
        // Only http(s) URLs and absolute file paths are passed to the loader; anything else, like
        // an empty value, shows the default head.
        if (!info.startsWith("http") && !info.startsWith("/")) {
            mIvHead.setImageResource(R.mipmap.ic_lms_default_head);
            return;
        }
        ImageOptions imageOptions = new ImageOptions.Builder()
                // 不忽略GIF格式的图片
                .setIgnoreGif(false)
                // 加载圆形图片
                .setCircular(true)
                .setUseMemCache(false)
                // 下载失败显示的图片
                .setFailureDrawableId(R.mipmap.ic_lms_default_head)
                // 下载中显示的图片
                .setLoadingDrawableId(R.mipmap.ic_lms_default_head)
                .build();
        x.image().bind(mIvHead, info, imageOptions);
    }

    PermissionsUtils.IPermissionsResult galleryResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissions() {
            // Runs only when the storage or media permission is granted; a refusal does nothing.
            openAlbum();
        }

        @Override
        public void forbidPermission() {
        }
    };
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    PermissionsUtils.IPermissionsResult cameraResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissions() {
            // Runs only after the camera permission is granted; a refusal does nothing.
            takePhoto();
        }

        @Override
        public void forbidPermission() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TAKE_PHOTO == requestCode) {
            if (resultCode == RESULT_OK) {
                // The camera writes to the URI given as EXTRA_OUTPUT, so the saved mTakePhotoUri
                // is cropped rather than the returned intent.
                startCrop(mTakePhotoUri);
            }
        } else if (CHOOSE_PHOTO == requestCode) {
            if (resultCode == RESULT_OK) {
                // The gallery returns the picked image's content URI in the result intent.
                startCrop(data.getData());
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // 裁剪成功
            Uri resultUri = UCrop.getOutput(data);
            // The crop result is opened as a stream and decoded to a bitmap; a decode that yields
            // null is rejected inside updateUserInfo.
            try (InputStream stream = getContentResolver().openInputStream(resultUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);  // 转换成Bitmap
                updateUserInfo(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // 裁剪失败
            TToast.shortToast(mContext, R.string.http_code999);
        }
    }

    private void openAlbum() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PHOTO); // 打开相册
    }

    private void takePhoto() {
        // 创建File对象，用于存放拍照的图片
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Each capture overwrites the same "photo.jpg" in the external cache directory.
            mTakePhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(FileUtil.getExternalCachePath(this), "photo.jpg"));
        } else {
            mTakePhotoUri = Uri.fromFile(new File(FileUtil.getExternalCachePath(this), "photo.jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        startActivityForResult(intent, TAKE_PHOTO); // 启动相机程序
    }

    public void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        // The crop output always overwrites "uCrop.jpg" in the external cache; onActivityResult
        // reads it back through UCrop.getOutput.
        Uri destinationUri = Uri.fromFile(new File(FileUtil.getExternalCachePath(mContext), "uCrop.jpg"));
        //设置裁剪图片可操作的手势
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.NONE);
        //设置toolbar标题
        options.setToolbarTitle("crop");
        //设置网格线宽度
        options.setCropGridStrokeWidth(1);//单位dp
        //设置边框线宽度
        options.setCropFrameStrokeWidth(2);//单位dp
        //设置最大缩放比例
        options.setMaxScaleMultiplier(6);
        //设置是否隐藏底部容器，默认显示
        options.setHideBottomControls(true);
        //设置是否展示矩形网格
        options.setShowCropGrid(true);
        //设置是否显示边框
        options.setShowCropFrame(true);
        //设置工具条文字颜色
        options.setToolbarWidgetColor(Color.WHITE);
        //设置暗淡层颜色
        options.setDimmedLayerColor(ContextCompat.getColor(mContext, R.color.lms_trans_black_66));
        //设置工具条颜色
        options.setToolbarColor(Color.BLACK);
        //设置状态栏颜色
        options.setStatusBarColor(Color.BLACK);
        //设置网格线颜色
        options.setCropGridColor(ContextCompat.getColor(mContext, R.color.lms_trans_white_99));
        //设置边框颜色
        options.setCropFrameColor(Color.WHITE);

        // A 1:1 ratio keeps the avatar square and matches the 512-pixel height check in
        // updateUserInfo.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1) // 裁剪比例
                .withOptions(options)
                .start(Objects.requireNonNull(this));
    }

    /**
     * @desc: 调用裁剪后的文件上传
     */
    private void updateUserInfo(final Bitmap bitmaps) {
        TLog.w("bcf", "调用裁剪后的文件上传");
        // Network and null-bitmap checks run before the loading dialog opens, so the dialog is
        // never left showing after an early return.
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        if (bitmaps == null) {
            TToast.shortToast(mContext, R.string.http_code999);
            return;
        }
        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();
        Bitmap bitmap;
        // Only the height is tested, since the crop asks for a square; for example, a 1080-pixel
        // crop goes to zoomBitmap with 512×512, while a 400-pixel one is kept as is.
        if (bitmaps.getHeight() > 512) {
            bitmap = ImageUtil.zoomBitmap(bitmaps, 512, 512, true);
        } else {
            bitmap = bitmaps;
        }
        final String fileName;
        if (mPersonInfoBean != null) {
            // The file name carries the dorritroId so setView can later tell whether the cached head
            // belongs to the current user.
            fileName = mPersonInfoBean.getDorritroId() + "_avatar.jpeg";
        } else {
            // Without a loaded profile the name is a timestamp, so setView later prefers the
            // server URL over this file.
            fileName = System.currentTimeMillis() + "_avatar.jpeg";
        }
        final String imagePath = mContext.getCacheDir() + File.separator + fileName;
        ImageUtil.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG);
        final File headImgFile = new File(mContext.getCacheDir() + File.separator + fileName);
        // Both bitmaps are released once the JPEG is on disk; the upload reads headImgFile rather
        // than the bitmap.
        ImageUtil.releaseBitmap(bitmaps);
        ImageUtil.releaseBitmap(bitmap);
        LMS.getInstance().uploadFile(headImgFile, 0, 6, 20, new ICommonCallback() {
            @Override
            public void callback(CommonBean entity) {
                if (LMS.SUCCESS == entity.code) {
                    final JSONObject jsonObject = JSONObject.parseObject(entity.data);
                    if (mPersonInfoBean == null) {
                        mPersonInfoBean = new PersonInfoBean(); // the profile never loaded: the picture alone is sent
                    }
                    // The uploaded file's "fileSecret" becomes the profile picture value, and the
                    // whole profile bean is then sent with setUserInfo.
                    mPersonInfoBean.setProfilePicture(jsonObject.getString("fileSecret"));
                    // The local path is stored before setUserInfo is sent, so a later setView can
                    // show the file without downloading it.
                    LMS.getInstance().setLocalHeadPath(headImgFile.getAbsolutePath());
                    LMS.getInstance().setUserInfo(mPersonInfoBean, new ICommonCallback() {
                        @Override
                        public void callback(CommonBean entity) {
                            if (entity.code == LMS.SUCCESS) {
                                // The new avatar is shown from the local file only after the
                                // profile update succeeds.
                                loadHead(headImgFile.getAbsolutePath());
                                TToast.shortToast(mContext, R.string.lms_person_update_success);
                            } else {
                                TToast.shortToast(mContext, StringUtils.getResString(mContext, entity.code));
                            }
                        }
                    });
                } else {
                    String resString = StringUtils.getResString(mContext, entity.code);
                    // An error code with no matching text falls back to the generic request-failed
                    // message.
                    TToast.shortToast(mContext, TextUtils.isEmpty(resString) ? getString(R.string.lms_request_fail) : resString);
                }
                // Dismissed at the end of the upload callback in both the success and failure
                // branches.
                mLoadDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so PermissionsUtils can call passPermissions or forbidPermission
        // on the result object given to chekPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null)
            mDialog.dismiss();
        super.onDestroy();
    }
}

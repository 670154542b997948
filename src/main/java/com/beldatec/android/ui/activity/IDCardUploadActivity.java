/*
 * Lets the user pick a front and a back ID-card photo, either by camera capture or by a single
 * gallery pick, then compresses each one and shows a preview. showPickDialog's type (0 front, 1
 * back) decides which Uri, path field and ImageView are filled. Camera results come back through
 * onActivityResult with request codes 100 and 200, and gallery results come through the
 * GalleryFinal callback. The title bar's right button returns both compressed paths only when both
 * sides are set. onDestroy drops pending handler messages and deletes the camera files.
 */
package com.beldatec.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.beldatec.R;
import com.beldatec.android.event.TestEvent;
import com.beldatec.android.network.FileUploader;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.ImageCompressor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传身份证
 */
public class IDCardUploadActivity extends ZBaseActivity implements View.OnClickListener {

    /**
     * Created with the activity and holding it only weakly, so queued messages do not strongly
     * reference the activity. onDestroy clears its queue.
     */
    private final UploadHandler uploadHandler = new UploadHandler(this);
    /**
     * These hold the paths returned by ImageCompressor.compressImage, not the original photo
     * paths. Both must be non-empty before the result can be returned.
     */
    private String frontPath;
    private String backPath;
    /**
     * Camera output file Uris, kept as fields because onActivityResult needs them to locate the
     * captured file. deleteTempImages also uses them to remove the files. Each new capture for a
     * side overwrites the stored Uri.
     */
    private Uri frontUri;
    private Uri backUri;
    private TitleLayout titleLayout;
    private ImageView positiveImageView;
    private ImageView negativeImageView;

    @Override public void onEventMainThread(TestEvent event) {

    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_upload);
        initViews();
    }

    //初始化视图
    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        positiveImageView = (ImageView) findViewById(R.id.positiveIv);
        negativeImageView = (ImageView) findViewById(R.id.negativeIv);
        positiveImageView.setOnClickListener(this);
        negativeImageView.setOnClickListener(this);
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override public void onTitleItemClick(int index) {
                switch (index) {
                case LEFT_FIRST:
                    finish();
                    break;
                case RIGHT_SECOND:
                    // Both sides are required; if either is missing, a toast is shown and the
                    // screen stays open.
                    if (TextUtils.isEmpty(frontPath) || TextUtils.isEmpty(backPath)) {
                        CommonUtils.showToast(IDCardUploadActivity.this, "请选择照片");
                    }
                    else {
                        // The caller reads iv1Path for the front image and iv2Path for the back
                        // image; both are compressed paths.
                        Intent i = new Intent();
                        i.putExtra("iv1Path", frontPath);
                        i.putExtra("iv2Path", backPath);
                        setResult(RESULT_OK, i);
                        finish();

                    }
                    break;
                }
            }
        });


    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.positiveIv:
            pickFrontImage();
            break;
        case R.id.negativeIv:
            pickBackImage();
            break;

        }
    }

    //开始选择图片
    private void pickFrontImage() {
        showPickDialog(0);
    }

    private void pickBackImage() {
        showPickDialog(1);
    }

    /**
     * type 0 targets the front image and type 1 the back image. For any other value the camera
     * branch creates a file but starts nothing, and the gallery callback changes nothing.
     */
    public void showPickDialog(final int type) {
        final Dialog dialog = new Dialog(this, R.style.DialogCustom);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_head_image, null);
        TextView photoTv = (TextView) view.findViewById(R.id.photoTv);
        TextView albumTv = (TextView) view.findViewById(R.id.albumTv);
        photoTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is named by the current time in milliseconds inside the app's own
                // pictures directory, so repeated captures get distinct names.
                File photo = new File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis() + ".jpg");
                try {
                    // If pre-creating the file fails, the error is only printed and the camera is
                    // still launched with that Uri.
                    if (!photo.exists()) {
                        photo.createNewFile();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (type == 0) {
                    // The Uri is stored before the camera starts so onActivityResult can find the
                    // file. The request code (100 front, 200 back) tells which side the result
                    // belongs to.
                    frontUri = Uri.fromFile(photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, frontUri);
                    startActivityForResult(intent, 100);
                } else if (type == 1) {
                    backUri = Uri.fromFile(photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, backUri);
                    startActivityForResult(intent, 200);
                }
                dialog.dismiss();
            }
        });
        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Request code 300 identifies this gallery request; the result arrives in the
                // callback rather than in onActivityResult.
                GalleryFinal.openGallerySingle(300, new GalleryFinal.OnHanlderResultCallback() {
                    @Override public void onHanlderSuccess(int i, List<PhotoInfo> list) {
                        if (type == 0) {
                            // Only the first photo in the list is used, so the code assumes a
                            // non-empty list. The compressed path is stored, but the preview loads
                            // the original file.
                            frontPath = ImageCompressor.compressImage(list.get(0).getPhotoPath(), 400, 300);
                            loadImage(list.get(0).getPhotoPath(), positiveImageView);
                        } else if (type == 1) {
                            backPath = ImageCompressor.compressImage(list.get(0).getPhotoPath(), 400, 300);
                            loadImage(list.get(0).getPhotoPath(), negativeImageView);
                        }

                    }

                    @Override public void onHanlderFailure(int i, String msg) {
                        ;
                    }
                });
                // The dialog closes as soon as the gallery opens, before any result arrives.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Glide loads into a SimpleTarget that sets the drawable itself. The default_head placeholder
     * shows while loading.
     */
    private void loadImage(String url, final ImageView iv) {
        Glide.with(this).load(url).placeholder(R.mipmap.default_head).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                iv.setImageDrawable(resource);
            }
        });
    }


    /**
     * Only RESULT_OK is handled. A cancelled capture leaves the previous path and preview
     * unchanged, although the stored Uri already points to the new file.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (frontUri != null) {
                // The Uri comes from Uri.fromFile, so getPath gives the file system path that the
                // compressor and Glide read.
                frontPath = ImageCompressor.compressImage(frontUri.getPath(), 400, 300);
                loadImage(frontUri.getPath(), positiveImageView);
            }

        } else if (requestCode == 200
                && resultCode == RESULT_OK) {
            if (backUri != null) {
                backPath = ImageCompressor.compressImage(backUri.getPath(), 400, 300);
                loadImage(backUri.getPath(), negativeImageView);
            }
        }
    }


    private void uploadImages(List<String> paths) {
        new FileUploader().uploadImages(paths, new FileUploader.UploadImageCallback() {
            @Override public void onSuccess(Call call, String response) {
                try {
                    Message msg = new Message();
                    msg.obj = new JSONObject(response).optJSONObject("data").toString();
                    msg.what = 1;
                    uploadHandler.sendMessage(msg);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    uploadHandler.sendEmptyMessage(2);
                }
            }

            @Override public void onError(Exception error) {
                uploadHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Pending messages are removed before super.onDestroy so UploadHandler does not act on a
     * closing activity.
     */
    @Override protected void onDestroy() {
        if (uploadHandler != null) {
            uploadHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        deleteTempImages();
    }

    /**
     * Deletes only the camera files currently referenced by frontUri and backUri. Gallery
     * originals and compressor outputs are left alone, and any failure is printed and ignored.
     */
    private void deleteTempImages() {
        try {
            if (frontUri != null && !TextUtils.isEmpty(frontUri.getPath())) {
                File file = new File(frontUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }

            if (backUri != null && !TextUtils.isEmpty(backUri.getPath())) {
                File file = new File(backUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, holding the activity through a WeakReference. If the activity has been collected,
     * every message is dropped.
     */
    private static class UploadHandler extends Handler {

        private final WeakReference<IDCardUploadActivity> activityRef;

        public UploadHandler(IDCardUploadActivity activity) {
            activityRef = new WeakReference<IDCardUploadActivity>(activity);
        }

        @Override public void handleMessage(Message msg) {
            IDCardUploadActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                // msg.obj must be the JSON text of the response's data object with a pics array of
                // at least two entries. pics[0] becomes iv1url and pics[1] becomes iv2url. Any
                // parse or index error is printed, and the activity stays open.
                case 1:
                    try {
                        activity.hideLoading();
                        CommonUtils.showToast(activity, "图片上传成功");
                        JSONObject obj = new JSONObject((String) msg.obj);
                        JSONArray pics = obj.optJSONArray("pics");
                        Intent i = new Intent();
                        i.putExtra("iv1url", pics.get(0).toString());
                        i.putExtra("iv2url", pics.get(1).toString());
                        i.putExtra("iv1Path", activity.frontPath);
                        i.putExtra("iv2Path", activity.backPath);
                        activity.setResult(RESULT_OK, i);
                        activity.finish();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 2 signals a failed or unparseable upload; it shows a failure toast and
                // hides the loading view.
                case 2:
                    CommonUtils.showToast(activity, "图片上传失败");
                    activity.hideLoading();
                    break;

                default:
                    break;
                }
            }
        }
    }
}

/*
 * Uploads local files to the server as one multipart POST per call, either as PNG images to the
 * face-image endpoint or as generic form parts to the file endpoint. Each method builds a fresh
 * multipart body from a list of paths, naming the parts upload0, upload1 and so on. It hands back
 * the raw reply body or the exception through its callback interface, on an OkHttp worker thread.
 */
package com.beldatec.android.network;

import com.beldatec.android.api.AppSettings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * FileUploader PicUploader
 */
public class FileUploader {

    private static final String appKey = "YOUR_APP_KEY";
    private OkHttpClient client = null;//请求客户端
    /**
     * Reassigned at the start of every upload, so a builder never carries parts from an earlier
     * call.
     */
    private MultipartBody.Builder multipartBuilder = null;
    private static final MediaType pngType = MediaType.parse("image/png");
    public FileUploader() {
        init();
        client = new OkHttpClient();
    }

    private void init() {

    }

    // Upload Image Callback
    public interface UploadImageCallback {
        void onSuccess(Call call, String response);
        void onError(Exception e);
    }

    /**
     * upload Images
     * @param paths paths
     * @param callback callback
     */
    public void uploadImages(List<String> paths, final UploadImageCallback callback) {
        multipartBuilder = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"));
        // An empty list leaves the body with no parts, and MultipartBody.Builder.build then throws
        // IllegalStateException in the caller rather than reaching the callback.
        for (int i = 0;i<paths.size();i++) {
            // Takes the text after the last '/', so /sdcard/pic/a.png gives a.png; a path with no
            // '/' is used whole because lastIndexOf returns -1.
            String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1, paths.get(i).length()) ;
            // Every file is sent with the image/png type whatever its real format.
            multipartBuilder.addFormDataPart("upload"+i,fileName , RequestBody.create(pngType, new File(paths.get(i) )));
        }
        MultipartBody multipartBody = multipartBuilder.build();
        Request request = new Request.Builder()
                .url(AppSettings.serverUrl + "upload/faceImgk")
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is passed on for any HTTP status, so a 500 reply with a body still
                    // reaches onSuccess.
                    callback.onSuccess(call, response.body().string());
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    //Upload file callback
    public interface UploadFileCallback {
        void onSuccess(Call call, String response);
        void onError(Exception e);
    }
    public void uploadFiles(List<String> paths, final UploadFileCallback callback) {
        multipartBuilder = new MultipartBody.Builder();
        for (int i=0;i<paths.size();i++) {
            String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1, paths.get(i).length()) ;
            // Naming works as in uploadImages, but each part and the whole body use FORM as their
            // type.
            multipartBuilder.addFormDataPart("upload"+i,fileName, RequestBody.create(MultipartBody.FORM, new File(paths.get(i))));
        }
        // The same empty-list case as in uploadImages makes this build throw before any request is
        // sent.
        MultipartBody multipartBody = multipartBuilder.setType(MultipartBody.FORM).build();
        Request request = new Request.Builder()
                .url(AppSettings.serverUrl + "upload/fileUpload")
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onSuccess(call,response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }
        });
    }


}

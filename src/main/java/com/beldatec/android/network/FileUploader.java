package com.beldatec.android.network;

import b.ab;
import b.ac;
import b.ad;
import b.e;
import b.f;
import b.w;
import b.x;
import b.y;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * FileUploader PicUploader
 */
public class FileUploader {

    private static final String appKey = "YOUR_APP_KEY";
    private y client = null;//请求客户端
    /**
     * Replaced at the start of each upload call, so parts from one call never carry into the next.
     */
    private x.a_2 multipartBuilder = null;
    private static final w pngType = w.a("image/png");
    public FileUploader() {
        init();
        // Built with no timeout settings, unlike the client in ApiClient.
        client = new y();
    }

    private void init() {

    }

    // Upload Image Callback
    public interface UploadImageCallback {
        void onSuccess(e call, String response);
        void onError(Exception e);
    }

    /**
     * upload Images
     * @param paths paths
     * @param callback callback
     */
    public void uploadImages(List<String> paths, final UploadImageCallback callback) {
        multipartBuilder = new x.a_2()
                .a(w.a("multipart/form-data"));
        for (int i = 0;i<paths.size();i++) {
            // The file name is the text after the last '/'. For example, "/sdcard/a/pic.png" gives
            // "pic.png", and a path with no '/' is used whole.
            String names = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1, paths.get(i).length()) ;
            // Parts are named upload0, upload1 and so on by list position. Every file is typed
            // image/png whatever its extension.
            multipartBuilder.a("upload"+i,names , ac.a(pngType, new File(paths.get(i) )));
        }
        x multipartBody = multipartBuilder.a();
        ab request = new ab.a_2()
                .a("https://upload.example/faceImgk")
                .a(multipartBody)
                .d();
        client.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void a(e call, ad response) throws IOException {
                try {
                    // The body text is passed on unchecked. An exception from onSuccess itself
                    // also reaches onError, so both can fire.
                    callback.onSuccess(call, response.h().g());
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    //Upload file callback
    public interface UploadFileCallback {
        void onSuccess(e call, String response);
        void onError(Exception e);
    }
    public void uploadFiles(List<String> paths, final UploadFileCallback callback) {
        multipartBuilder = new x.a_2();
        for (int i=0;i<paths.size();i++) {
            String names = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1, paths.get(i).length()) ;
            // Naming works as in uploadImages, but each part and the whole body use x.e as their
            // type.
            multipartBuilder.a("upload"+i,names, ac.a(x.e, new File(paths.get(i))));
        }
        x multipartBody = multipartBuilder.a(x.e).a();
        ab request = new ab.a_2()
                .a("https://upload.example/fileUpload")
                .a(multipartBody)
                .d();
        client.a(request).a(new f() {
            @Override
            public void a(e call, ad response) throws IOException {
                try {
                    callback.onSuccess(call,response.h().g());
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in uploadImages, onError can follow an onSuccess that threw.
                    callback.onError(e);
                }
            }

            @Override
            public void a(e call, IOException e) {
                callback.onError(e);
            }
        });
    }


}

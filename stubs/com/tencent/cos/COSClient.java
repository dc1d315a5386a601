// Stand-in for the object storage SDK's client: uploads go to a local store under the app's files dir.
package com.tencent.cos;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {

    private final Context mContext;

    private final String mAppId;

    public COSClient(Context context, String appid, COSConfig config, String persistenceId) {
        // The config's end point and the persistence id are ignored, and nothing contacts the
        // storage service.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appid;
    }

    /**
     * Runs on a background thread; the listener is called there.
     */
    public void putObjectAsyn(final PutObjectRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                putObject(request);
            }
        }, "cos-upload").start();
    }

    private void putObject(PutObjectRequest request) {
        IUploadTaskListener listener = request.getListener();
        // The sign is only checked to be non-empty, not verified as the service would.
        if (TextUtils.isEmpty(request.getSign())) {
            fail(request, listener, -1, "sign is empty");
            return;
        }
        if (TextUtils.isEmpty(request.getBucket()) || TextUtils.isEmpty(request.getCosPath())) {
            fail(request, listener, -2, "bucket or cos path is empty");
            return;
        }
        File src = request.getSrcPath() == null ? null : new File(request.getSrcPath());
        if (src == null || !src.isFile()) {
            fail(request, listener, -3, "source file not found: " + request.getSrcPath());
            return;
        }
        String path = request.getCosPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // The object is copied under files/cos/<appid>/<bucket>/<path> in the app's storage, and
        // the returned urls are built from that path.
        File target = new File(mContext.getFilesDir(),
                "cos/" + mAppId + "/" + request.getBucket() + "/" + path);
        if ("1".equals(request.getInsertOnly()) && target.exists()) {
            fail(request, listener, -4, "object already exists: " + path);
            return;
        }
        // The slice flag is ignored and onCancel is never called here.
        try {
            copy(request, listener, src, target);
        } catch (IOException e) {
            fail(request, listener, -5, "store failed: " + e.getMessage());
            return;
        }
        PutObjectResult result = new PutObjectResult();
        result.code = 0;
        result.msg = "SUCCESS";
        result.resource_path = "/" + mAppId + "/" + request.getBucket() + "/" + path;
        result.access_url = "http://" + request.getBucket() + "-" + mAppId + ".cos.local/" + path;
        result.source_url = result.access_url;
        result.url = "http://cos.local" + result.resource_path;
        if (listener != null) {
            listener.onSuccess(request, result);
        }
    }

    /**
     * Copies the file, reporting progress about every quarter.
     */
    private void copy(PutObjectRequest request, IUploadTaskListener listener, File src, File target)
            throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = src.length();
        long step = Math.max(1, total / 4);
        long copied = 0;
        long nextReport = step;
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
                if (listener != null && (copied >= nextReport || copied == total)) {
                    listener.onProgress(request, copied, total);
                    nextReport = copied + step;
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void fail(PutObjectRequest request, IUploadTaskListener listener, int code, String msg) {
        if (listener == null) {
            return;
        }
        COSResult result = new COSResult();
        result.code = code;
        result.msg = msg;
        listener.onFailed(request, result);
    }
}

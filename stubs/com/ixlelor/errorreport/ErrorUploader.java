// Stand-in for the instalment-pay SDK's error uploader com.ixlelor.errorreport.ErrorUploader (a server connection): the
// error records (JSON texts) are posted as one JSON array to the SDK's error-upload address (NetUtils TYPE_ERROR_UPLOAD,
// which goes to the backend address setting) on a thread of its own; the listener hears how many were sent and whether
// the upload failed.
package com.ixlelor.errorreport;

import com.ixlelor.net.core.NetUtils;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ErrorUploader {

    public interface UploadListener {
        void onFinished(int uploadSize, boolean failed);

        void onResult(boolean failed);
    }

    private UploadListener listener;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void upload(List<String> errors, final int uploadSize, final boolean immediate) {
        final List<String> batch = new ArrayList<>(errors);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = !post(batch);
                UploadListener l = listener;
                if (l != null) {
                    if (immediate) {
                        l.onResult(failed);
                    } else {
                        l.onFinished(uploadSize, failed);
                    }
                }
            }
        }, "Ixlelor-ErrorUpload").start();
    }

    private static boolean post(List<String> batch) {
        try {
            JSONArray array = new JSONArray();
            for (String s : batch) {
                array.put(s);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(NetUtils.getUrl(NetUtils.TYPE_ERROR_UPLOAD)).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }
}

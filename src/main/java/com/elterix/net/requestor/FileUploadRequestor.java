/*
 * Builds a multipart form POST carrying string params and files, tagged with the given tag.
 * buildRequest adds one form-data part per param with a non-empty key, then one part per
 * FileWrapper whose body is a CountingRequestBody sized by the file. It then stores the whole
 * body's length in total and resets count. The shared listener adds each reported size to count
 * and posts message code 3 with {count, total} to the handler.
 */
package com.elterix.net.requestor;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okio.BufferedSink;

public final class FileUploadRequestor extends AbsRequestor {

    /**
     * Each wrapper supplies a part name via getKey and a file path via getFile.
     */
    public FileWrapper[] mFiles;

    public interface OnProgressListener {
        public void onTransferred(long size);
    }

    OnProgressListener mOnProgressListener;

    /**
     * Running sum of sizes reported to the listener; buildRequest sets it back to zero.
     */
    long count;
    /**
     * Length of the most recently built multipart body, sent as the second value of each progress
     * message.
     */
    long total;

    private Handler mHandler;

    public FileUploadRequestor(String url, Map params, FileWrapper[] files, Object tag, Handler handler) {
        super(url, params, tag);
        setmFiles(files);
        // The listener is created once here, so every CountingRequestBody built later reports into
        // the same count.
        setOnProgressListener();
        mHandler = handler;
    }

    public FileUploadRequestor(String url, FileWrapper[] files, Object tag, Handler handler) {
        this(url, null, files, tag, handler);
    }

    void setOnProgressListener() {
        mOnProgressListener = new OnProgressListener() {

            @Override
            public void onTransferred(long size) {
                count += size;
                //发送消息通知上传进度
                mHandler.sendMessage(mHandler.obtainMessage(
                        3, new long[]{count,total}));
            }
        };
    }

    /**
     * @return the files
     */
    public FileWrapper[] getFiles() {
        return mFiles;
    }

    /**
     * @param files the files to set
     */
    public void setmFiles(FileWrapper[] files) {
        mFiles = files;
    }

    @Override
    public Request buildRequest() {
        //1. 准备 requestBody
        MultipartBuilder multipartBuilder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        //1.1 添加 参数
        HashMap params = (HashMap) getParams();
        // Params arrive as a raw Map and are cast to HashMap above, so another Map type throws
        // ClassCastException; each value becomes a part created with a null media type.
        if (params != null) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (!TextUtils.isEmpty(entry.getKey())) {
                    multipartBuilder
                            .addPart(Headers.of(
                                            "Content-Disposition",
                                            "form-data; name=\""
                                                    + entry.getKey() + "\""),
                                    RequestBody.create(null,
                                            entry.getValue()));
                }
            }
        }

        //1.2 添加 文件
        FileWrapper[] fileWrappers = getFiles();
        if (fileWrappers != null) {
            // The loop reads mFiles directly, while the null check above goes through getFiles,
            // which returns the same array. The path string given by the wrapper becomes both the
            // File and the filename in the header.
            for (FileWrapper wrapper : mFiles) {
                String fileName = wrapper.getFile();
                File file = new File(fileName);
                CountingRequestBody countingRequestBody = new CountingRequestBody(
                        MediaType.parse(getMimeType(fileName)), file, mOnProgressListener);
                multipartBuilder
                        .addPart(Headers.of("Content-Disposition",
                                        "form-data; name=\"" + wrapper.getKey() + "\"; filename=\"" + fileName + "\""),
                                countingRequestBody);
            }
        }

        //完成 requestBody 的准备
        RequestBody requestBody = multipartBuilder.build();
        // 准备进度通知
        count = 0;
        try {
            // If contentLength throws, the exception is printed and total keeps whatever value it
            // had before.
            total = requestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 2. Add file + params to post
        return new Request.Builder()
                .url(getUrl())
                .post(requestBody)
                .tag(getTag())
                .build();
    }

    /**
     * Body for one file: its declared length is the file's current size and its media type is
     * fixed when it is constructed.
     */
    public class CountingRequestBody extends RequestBody {

        private static final int SEGMENT_SIZE = 2048;

        private MediaType contentType;
        private File file;
        private OnProgressListener mOnProgressListener;

        public CountingRequestBody(MediaType contentType, File file, OnProgressListener listener) {
            this.contentType = contentType;
            this.file = file;
            this.mOnProgressListener = listener;
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // 不写出任何内容
        }

    }

    /**
     * Looks the type up from the file name through the JDK's URLConnection file-name map; any name
     * the map does not recognise gets application/octet-stream.
     */
    String getMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String content_typ = fileNameMap.getContentTypeFor(fileName);
        if (content_typ == null) {
            content_typ = "application/octet-stream";
        }
        return content_typ;
    }

}

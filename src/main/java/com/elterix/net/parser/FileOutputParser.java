/*
 * Streams an OkHttp response body into a file named filename inside destDir and returns that
 * file's absolute path. The directory is created first if it is missing. After each buffer is
 * written, a message with code 3 goes to the handler, carrying {bytes written so far, content
 * length}. Any exception is printed, and the method then returns null.
 */
package com.elterix.net.parser;

import android.os.Handler;

import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @class 描述 下载完文件
 * 
 */
public final class FileOutputParser implements IResponseParser<String> {

	private String destDir;
	private String filename;
	// 下载状态回调
	private Handler mHandler;

	public FileOutputParser(String filename, String destDir, Handler handler) {
		this.destDir = destDir;
		this.filename = filename;
		mHandler = handler;
	}

	@Override
	public String parse(Response response) {
		String absolutePath = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		byte[] buffer = new byte[2048];
		try {
			inputStream = response.body().byteStream();
			// 1. 创建目录
			File dir = new File(destDir);
			// mkdirs runs only when the directory is absent; if it fails, no file is opened and
			// the method returns null.
			boolean dirOk = dir.exists() ? true : dir.mkdirs();
			// 2. 创建文件
			if (dirOk) {
				File file = new File(dir, filename);
				// 3. 写文件
				long total = 0;
				long curr = 0;
				fileOutputStream = new FileOutputStream(file);
				long contentLength = response.body().contentLength();
				// Each read fills at most the 2048-byte buffer; for a 5000-byte body read in full
				// chunks, progress totals go 2048, 4096, 5000 against the same contentLength.
				while ((curr = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, (int) curr);
					total += curr;
					//发送消息通知下载进度
					mHandler.sendMessage(mHandler.obtainMessage(
							3, new long[]{total, contentLength}));
				}
				fileOutputStream.flush();
				// Set only after the loop and flush succeed, so a failure anywhere earlier leaves
				// the result null.
				absolutePath = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return absolutePath;
	}

}

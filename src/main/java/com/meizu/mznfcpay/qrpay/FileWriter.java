/*
 * One-method contract taking a QR link, a target file and a watermark flag, returning a boolean.
 */
package com.meizu.mznfcpay.qrpay;

import java.io.File;

/**
 * 文件处理公共接口
 */
public interface FileWriter {
    boolean writeFile(String qrLink, File f, boolean addWaterMark);
}

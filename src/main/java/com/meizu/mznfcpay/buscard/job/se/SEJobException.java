/*
 * Checked exception for SE job failures; CardQueryJob retries on it.
 */
package com.meizu.mznfcpay.buscard.job.se;

public class SEJobException extends Exception {
    public SEJobException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Logging class for the card pages, adding nothing to MzPayLog.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import com.mzpay.log.MzPayLog;

public class CardLog extends MzPayLog {
}

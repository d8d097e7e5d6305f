/*
 * Queries the secure element for a Dcep wallet's state. If the security domain for the aid is
 * installed, it only reports whether the applet is installed. Otherwise it sends a fixed APDU to
 * the wallet; when the response ends in status 9000, it decodes fixed-width hex fields into a
 * DcepCardItem, which becomes the result data. Jobs for the same aid share a queue group and need
 * no network.
 */
package com.meizu.mznfcpay.dcep.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.tsmagent.se.SEManager;

import com.meizu.mznfcpay.util.CardUtils;
import log.Logger2;

public class DcepSEQueryJob extends AbsSeAccessJob {
    private static final String TAG = "DcepSEQueryJob";
    private static final String APDU = "8022000000";
    private String aid;

    public DcepSEQueryJob(String aid, JobCallback<Result> callback) {
        super(new Params(JobConfig.PRIORITY_FOREGROUND).setRequiresNetwork(false).groupBy(TAG + aid), callback);
        this.aid = aid;
    }

    @Override
    public String getTag() {
        return "DcepSEQueryJob";
    }

    @Override
    public void doInBackground() throws Throwable {
        Result ret = Result.newFailure();
        // A non-null wallet id override from CardUtils is the APDU target; without one, the aid
        // itself is used.
        String walletId = CardUtils.getWalletId()!=null? CardUtils.getWalletId():aid;

        if (CardUtils.isSsdInstalled(aid)) {
            // The code from isAppInstalled is kept as the error code; only 1 counts as success,
            // and no card data is attached on this path.
            int code = SEManager.getInstance().isAppInstalled(aid);
            ret.setErrCode(code);
            if (1 == code) {
                ret.setSuccess(true);
            }
            t = ret;
            deliverResponse();
            return;
        }

        int retCode = SEManager.getInstance().invokeAPDU(walletId , APDU, ret);
        Logger2.warn(TAG, "resultCode: " + retCode);
        if (retCode == 0) {
            String respData = (String) ret.getData();
            if (respData != null) {
                respData = respData.toLowerCase();
                String walletIdInSSD;
                if (!TextUtils.isEmpty(CardUtils.getWalletId())) {
                    // fixed sample response used while a wallet id override is set
                    final String fakeData = "0081000000245003 0081900006056066 000000000064 000000030D40 0000000000005100 01 0C 5F05 02 DCDF 9000";
                    // Spaces are stripped so that the substring offsets below count only hex
                    // characters.
                    respData = fakeData.replace(" ", "");
                    Logger2.debug(TAG, "dbg respData: " + respData);
                } else {
                    Logger2.debug(TAG, "respData: " + respData);
                }
                // Offsets count hex characters, two per byte: 0–16 header, 16–32 wallet id, 32–44
                // balance, 44–56 maximum balance, 56–72 region, 72–74 licence version, 74–76
                // country code. The response must be at least 76 characters long before the status
                // word.
                if (respData.endsWith("9000")) {
                    String header = respData.substring(0, 16);
                    walletIdInSSD = respData.substring(16,32);
                    // Parsed as hex with 0 as the fallback, e.g. "0000000003e8" gives 1000; the
                    // int cast below keeps only the low 32 bits.
                    long blance = NumberUtils.parseLong(respData.substring(32, 44), 16, 0L);
                    long maxBalance = NumberUtils.parseLong(respData.substring(44, 56), 16, 0L);
                    String region = respData.substring(56,72);
                    String licenceVer = respData.substring(72,74);
                    String countryCode = respData.substring(74,76);

                    DcepCardItem cardItem = new DcepCardItem();
                    cardItem.setCardAid(aid);
                    cardItem.setWalletId(walletIdInSSD);
                    cardItem.setCardBalance((int)blance);
                    // The two-character country-code field is parsed as hex and stored as the
                    // available count, with -1 if it is unparsable; e.g. "0c" gives 12.
                    cardItem.setAvailableCount(NumberUtils.parseIntOrDefaultRadix(countryCode,16, -1));

                    ret.setSuccess(true);
                    ret.setData(cardItem);
                }
            }
        } else if (retCode == 400907) {
            ret.setSuccess(!DebugFlags.FAIL_ON_SE_CONNECT_ERROR);
            ret.setData(null);
        }
        t = ret;
        deliverResponse();
    }


}

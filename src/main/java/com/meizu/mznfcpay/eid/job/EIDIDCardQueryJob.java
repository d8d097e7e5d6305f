/*
 * Reads the holder's identity from the eID through EIDManager and stores the name, card number and
 * a processed photo in the shared EIDCardHolder singleton. It reports only success or failure
 * through a Result on the UI thread and needs no network.
 */
package com.meizu.mznfcpay.eid.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.ixlano.eidapi.EidCard;

import java.util.List;

public class EIDIDCardQueryJob extends AbsSeAccessJob<Result> {

    private static final String TAG = "EIDIDCardQueryJob";

    public EIDIDCardQueryJob(JobCallback<Result> callback) {
        super(new Params(JobConfig.PRIORITY).groupBy("EIDIDCardQueryJob").setRequiresNetwork(false), callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        List<BaseCardItem> baseCardItems = CardDatabase.getCardsByTypes(51);
        // local debug card: fill placeholder holder data
        if (1 == CollectionUtils.size(baseCardItems) && baseCardItems.get(0).isLocalCard()) {
            EIDManager.EIDCardHolder.getInstance().setName("\u5f20\u5927\u54aa");
            EIDManager.EIDCardHolder.getInstance().setCardNo("22222219***2022020");
            t = Result.newSuccess();
            deliverResponseOnUiThread();
            return;
        }
        // t stays a failure unless getIdCard returns a card; a null card leaves the holder
        // untouched.
        t = Result.newFailure();
        EidCard idCard = EIDManager.getInstance().getIdCard(1);
        if (idCard != null) {
            EIDManager.EIDCardHolder.getInstance().setName(idCard.getName());
            EIDManager.EIDCardHolder.getInstance().setCardNo(idCard.getCardNo());
            byte[] picBytes = idCard.getPhotoBytes();
            if (picBytes != null && picBytes.length > 0) {
                // Every pixel whose red, green and blue all exceed 220 is set to 0xffffff, so
                // (230, 240, 225) is replaced but (230, 219, 250) is kept. The pixels form a new
                // ARGB_8888 bitmap, and the decoded original is recycled.
                Bitmap bitmapOrg = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
                int width = bitmapOrg.getWidth();
                int height = bitmapOrg.getHeight();
                int[] pixels = new int[width * height];
                bitmapOrg.getPixels(pixels, 0, width, 0, 0, width, height);
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int i = 0; i < pixels.length; i++) {
                    red = Color.red(pixels[i]);
                    green = Color.green(pixels[i]);
                    blue = Color.blue(pixels[i]);
                    if (red > 220 && green > 220 && blue > 220) {//may be not 220 for id card.
                        pixels[i] = 0xffffff;
                    }
                }
                Bitmap photo = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                EIDManager.EIDCardHolder.getInstance().setPicture(photo);
                bitmapOrg.recycle();
            }
            // Success depends only on reading the card, so a missing or empty photo still succeeds
            // without setting a picture.
            t.setSuccess(true);
        }

        deliverResponseOnUiThread();
    }
}

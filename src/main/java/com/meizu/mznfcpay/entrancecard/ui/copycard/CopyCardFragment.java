/*
 * Shows the door card read for copying: onViewCreated writes its UID into the layout's UID line,
 * formatted by a string resource, when cardArgs holds a CopyCardUtil.CardInfo.
 */
package com.meizu.mznfcpay.entrancecard.ui.copycard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.BottomBarFragment;

/**
 * Page 2: the door card that was read (passed as its CardInfo); the button goes on to the user
 * agreement.
 */
public class CopyCardFragment extends BottomBarFragment {

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getName() {
        return "ep_copy_card";
    }

    @Override
    public int getTitleRes() {
        return R.string.entranceCard_copy_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entrance_card_copy_card;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView uidView = (TextView) view.findViewById(R.id.copy_card_uid);
        // The instanceof check also rejects null, so a page opened without a CardInfo keeps the
        // layout's own text.
        if (cardArgs instanceof CopyCardUtil.CardInfo) {
            uidView.setText(getString(R.string.entranceCard_copy_card_uid, ((CopyCardUtil.CardInfo) cardArgs).uid));
        }
    }
}

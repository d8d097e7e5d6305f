/*
 * Card view for a DCEP wallet: it fills its parent, shows the masked wallet id, and shows the
 * balance or a "****" mask. bindCard reads the balance-hidden flag from CardUtils. The click
 * listener flips that flag and updates the toggle state, the balance text and the accessibility
 * description together. Because the flag lives in CardUtils and not in the view, every view that
 * reads it sees the same choice.
 */
package com.meizu.mznfcpay.dcep.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.CardUtils;
import com.meizu.mznfcpay.util.MapEncoder;

import com.meizu.mznfcpay.dcep.model.DcepCardItem;

public class DcepCardView extends FrameLayout {

    public TextView balanceToggle;
    public TextView balanceText;
    public TextView walletIdText;
    public View toggleView;

    public DcepCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Assumes the parent gave MarginLayoutParams; both dimensions are then forced to
        // MATCH_PARENT whatever the XML declared.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);

        balanceToggle = (TextView) findViewById(R.id.dcep_balance_toggle);
        balanceText = (TextView) findViewById(R.id.dcep_balance);
        walletIdText = (TextView) findViewById(R.id.dcep_wallet_id);
        toggleView = findViewById(R.id.dcep_balance_toggle_area);
    }

    public void bindCard(final DcepCardItem cardItem) {
        boolean hideBalance = CardUtils.isBalanceHidden();
        // Activated means the balance is visible, so it is the inverse of the hidden flag.
        balanceToggle.setActivated(!hideBalance);
        // When the toggle is disabled for this card aid, the area is hidden and balanceText is
        // left as it was.
        if (CardUtils.isBalanceToggleDisabled(cardItem.getCardAid())) {
            toggleView.setVisibility(GONE);
        } else {
            toggleView.setVisibility(VISIBLE);
            toggleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read again at click time, not captured at bind time, so a change
                    // made elsewhere since binding is respected.
                    boolean hideBalance = CardUtils.isBalanceHidden();
                    DcepCardView.getBalanceToggle(DcepCardView.this).setActivated(hideBalance);
                    CardUtils.setBalanceHidden(!hideBalance);
                    DcepCardView.getBalanceText(DcepCardView.this).
                            setText(hideBalance ? MapEncoder.formatCentsAsYuan(cardItem.getCardBalance()) : "****");
                    String desc;
                    // The description names the action now available, so after revealing the
                    // balance it offers to hide it again.
                    if (hideBalance) {
                        desc = "隐藏数字人民币余额";
                    } else {
                        desc = "显示数字人民币余额";
                    }
                    v.setContentDescription(desc);
                }
            });
            balanceText.setText(hideBalance ? "****" : MapEncoder.formatCentsAsYuan(cardItem.getCardBalance()));
        }
        walletIdText.setText(CardUtils.formatWalletId(getContext(), cardItem.getWalletIdWithMask()));
    }

    public static TextView getBalanceToggle(DcepCardView view) {
        return view.balanceToggle;
    }

    public static TextView getBalanceText(DcepCardView view) {
        return view.balanceText;
    }
}

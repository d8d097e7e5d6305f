package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp.Value.IssuerInfo;
import com.meizu.mznfcpay.bankcard.BankCardTypes;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The card types one issuer offers (debit, credit or both, from its card attribute). Picking one
 * returns it to the issuer list: the issuer id, card attribute and web address for that type.
 */
public class BankCardTypeListActivity extends AbsMeizuPayActivity {

    public static Intent createIntent(Context context, IssuerInfo issuerInfo) {
        return new Intent(context, BankCardTypeListActivity.class).putExtra("issuerInfo", issuerInfo);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IssuerInfo issuer = getIntent().getParcelableExtra("issuerInfo");
        // Without an issuer the screen closes with no result set, so the caller gets
        // RESULT_CANCELED.
        if (issuer == null) {
            finish();
            return;
        }
        setTitle(issuer.bankName);
        final List<String> attrs = new ArrayList<>();
        // An attribute that is neither credit nor debit, null included, offers both types, debit
        // first.
        if (!IssuerInfo.CARD_ATTR_CREDIT.equals(issuer.cardAttr)) {
            attrs.add(IssuerInfo.CARD_ATTR_DEBIT);
        }
        if (!IssuerInfo.CARD_ATTR_DEBIT.equals(issuer.cardAttr)) {
            attrs.add(IssuerInfo.CARD_ATTR_CREDIT);
        }
        // Names are built in the same order as attrs, so a clicked position picks its attribute
        // straight from attrs.
        List<String> names = new ArrayList<>();
        for (String attr : attrs) {
            names.add(BankCardTypes.getCardTypeName(
                    IssuerInfo.CARD_ATTR_CREDIT.equals(attr) ? BankCardTypes.CREDIT : BankCardTypes.DEBIT));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String attr = attrs.get(position);
            Intent data = new Intent()
                    .putExtra("bankName", issuer.getBankName())
                    .putExtra("cardAttr", attr)
                    .putExtra("issuerId", issuer.getIssuerId(attr))
                    .putExtra("webUrl", issuer.getWebUrl(attr));
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        setContentView(list);
    }
}

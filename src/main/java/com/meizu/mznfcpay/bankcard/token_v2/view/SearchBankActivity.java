package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp.Value.IssuerInfo;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.ArrayList;

/**
 * Searches the issuer list by bank name. Picking a bank opens its card types (request 6), and
 * their result goes back to the issuer list as it came.
 */
public class SearchBankActivity extends AbsMeizuPayActivity {
    /**
     * Holds the shown banks in list order, so a clicked position indexes it directly. filter
     * refills it together with the adapter, keeping the two aligned.
     */
    private final ArrayList<IssuerInfo> matches = new ArrayList<>();
    private ArrayList<IssuerInfo> issuers;
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, ArrayList<IssuerInfo> issuers) {
        return new Intent(context, SearchBankActivity.class).putParcelableArrayListExtra("issuerList", issuers);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issuers = getIntent().getParcelableArrayListExtra("issuerList");
        // A missing list gives an empty search instead of a crash.
        if (issuers == null) {
            issuers = new ArrayList<>();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setSingleLine(true);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivityForResult(BankCardTypeListActivity.createIntent(this, matches.get(position)), 6));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are dropped, so " abc " matches like "abc".
                filter(s.toString().trim());
            }
        });
        root.addView(search);
        root.addView(list);
        setContentView(root);
        // An empty text matches every named bank, so the full list shows before anything is typed.
        filter("");
    }

    /** Banks whose name holds the text; all of them for an empty text. */
    private void filter(String text) {
        matches.clear();
        ArrayList<String> names = new ArrayList<>();
        for (IssuerInfo info : issuers) {
            // This is a case-sensitive substring match. Banks without a name never show, not even
            // for an empty text.
            if (info.bankName != null && info.bankName.contains(text)) {
                matches.add(info);
                names.add(info.bankName);
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled type list leaves the search open so another bank can be picked. An OK result
        // goes on unchanged.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}

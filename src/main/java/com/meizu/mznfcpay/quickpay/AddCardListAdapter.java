/*
 * Builds the add-card list with the base AddCardAdapter, passing it the Glide request manager, but
 * inflates each row from list_item_add_card.
 */
package com.meizu.mznfcpay.quickpay;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.adapter.AddCardAdapter;

public class AddCardListAdapter extends AddCardAdapter {

    public AddCardListAdapter(RequestManager glideRequests) {
        super(glideRequests);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.list_item_add_card;
    }

}

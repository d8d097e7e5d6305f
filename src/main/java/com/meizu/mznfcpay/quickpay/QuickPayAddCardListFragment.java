/*
 * Add-card list used in the quick-pay flow, built on AddCardListFragment with its own layout and
 * an AddCardListAdapter whose Glide requests follow this fragment's lifecycle. Its main work is in
 * updateHeader. It either labels a header row by card class or, when there is no title, resets the
 * list padding. In both cases it pushes the content below the action bar and status bar.
 */
package com.meizu.mznfcpay.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.AddCardListFragment;
import com.meizu.mznfcpay.cardlist.adapter.AddCardAdapter;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.ui.ScreenMetrics;

public class QuickPayAddCardListFragment extends AddCardListFragment {

    @Override
    protected AddCardAdapter createAdapter() {
        return new AddCardListAdapter(Glide.with(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void updateHeader() {
        if (showTitle) {
            View header = cardAdapter.getHeaderView();
            // Reuses the adapter's header when present, so repeated calls relabel it instead of
            // stacking headers; inflating with recyclerView as parent gives correct layout params
            // without attaching the view.
            if (header == null) {
                header = LayoutInflater.from(getContext()).inflate(R.layout.list_item_add_card_head, recyclerView, false);
            }
            TextView title = header.findViewById(R.id.text);
            // Class 0 picks one of two NFC summaries depending on entrance-card support, class 2
            // picks the bus-code summary, and every other class, including 1, gets the pay-code
            // summary.
            switch (cardClass) {
                case 0:
                    if (EntranceCardUtil.isEntranceCardSupported()) {
                        title.setText(R.string.add_card_list_header_nfc_summary);
                    } else {
                        title.setText(R.string.add_card_list_header_nfc_summary_no_entrance);
                    }
                    break;
                case 2:
                    title.setText(R.string.add_card_list_header_buscode_summary);
                    break;
                default:
                    title.setText(R.string.add_card_list_header_paycode_summary);
                    break;
            }
            // Set only after the first inflate, because a reused header is already in the adapter.
            if (cardAdapter.getHeaderView() == null) {
                cardAdapter.setHeaderView(header);
            }
        } else {
            //Reset padding
            recyclerView.setPaddingRelative(recyclerView.getPaddingStart(),
                    getResources().getDimensionPixelSize(R.dimen.add_card_list_padding_top),
                    recyclerView.getPaddingEnd(),
                    getResources().getDimensionPixelSize(R.dimen.list_item_round_rect_shadow_size));
        }
        // Runs in both branches, and is skipped while getView is null. Example: a 56 px action bar
        // and a 24 px status bar give 80 px of top padding.
        final View root = getView();
        if (root != null) {
            root.setPaddingRelative(root.getPaddingStart(), ScreenMetrics.actionBarHeight + ScreenMetrics.statusBarHeight, root.getPaddingEnd(), root.getPaddingBottom());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_card_list_quickpay;
    }


    @Override
    public String getPageName() {
        return "QuickPayAddCardListFragment";
    }
}

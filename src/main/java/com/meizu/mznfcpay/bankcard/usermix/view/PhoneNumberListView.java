/*
 * Shows phone-number items as a column of checked rows and lets a tap move the selection to the
 * tapped row. setData throws away every child row and inflates one per item, so the view always
 * mirrors the list it was last given. Each row's click handler edits the selected flags of the
 * caller's list in place, calls setData again with that same list to redraw, and tells the
 * listener only when the tapped item has just become selected.
 */
package com.meizu.mznfcpay.bankcard.usermix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

import unionview.PhoneNumberItem;

import java.util.ArrayList;

public class PhoneNumberListView extends LinearLayout {

    public OnItemClickListener itemClickListener;

    public PhoneNumberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setData(final ArrayList<PhoneNumberItem> items) {
        // A null list returns early, so the rows already shown stay as they are.
        if (null == items) {
            return;
        }

        // Rows are rebuilt from nothing on each call, so the redraw after a click does not add a
        // second copy of the rows.
        this.removeAllViews();
        int size =  items.size();
        for(int index = 0; index < size; index++) {
            PhoneNumberItem phoneNumberItem = items.get(index);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.immersive_list_checked_item, this, false);
            CheckedTextView checkBox = (CheckedTextView) v.findViewById(android.R.id.checkbox);
            // Only the first row gets the head background and a 26 dp top padding. Each later row
            // keeps the layout's own padding and gets the middle background.
            if(index == 0) {
                v.setBackground(this.getResources().getDrawable(R.drawable.immersive_item_bkg_head));
                v.setPadding(v.getPaddingLeft(), DensityUtils2.dp2px(26.0F), v.getPaddingRight(), v.getPaddingBottom());
            } else {
                v.setBackground(this.getResources().getDrawable(R.drawable.immersive_item_bkg_middle));
            }
            TextView textView = (TextView) v.findViewById(android.R.id.text1);
            // INVISIBLE rather than GONE keeps the check mark's space, so the text sits in the
            // same place whether or not the row is selected.
            checkBox.setVisibility(phoneNumberItem.selected ? View.VISIBLE : View.INVISIBLE);
            textView.setTextColor(phoneNumberItem.selected ? ThemeUtils.getThemeColor() : getResources().getColor(R.color.fd_sys_color_on_surface_default));
            textView.setText(StringUtils.formatPhoneNumber(phoneNumberItem.phoneNumber));
            textView.setSelected(phoneNumberItem.selected);
            this.addView(v);
            // The loop index is not effectively final, so it is handed to the listener's
            // constructor and read back as position.
            v.setOnClickListener(new IndexClickListener(index) {
                @Override
                public void onClick(View v) {
                    PhoneNumberItem item = null;
                    boolean changed = false;
                    // One pass selects the tapped item and clears every other item. changed
                    // records whether any flag flipped. For example, with [A selected, B], tapping
                    // B clears A, selects B, sets item to B and triggers a redraw.
                    for(int i = 0; i < items.size(); i++) {
                        PhoneNumberItem phoneNumberItem = items.get(i);
                        if(i == this.position) {
                            if(phoneNumberItem.selected) {
                                // Tapping a row that is already selected leaves item null. If
                                // another row was also selected, it is cleared and the view
                                // redraws, but the listener is not called.
                                continue;
                            } else {
                                phoneNumberItem.selected = true;
                                item = phoneNumberItem;
                            }
                        } else {
                            if(phoneNumberItem.selected) {
                                phoneNumberItem.selected = false;
                            } else {
                                continue;
                            }
                        }
                        changed = true;
                    }
                    if(changed) {
                        // The rebuild reads the flags that were just changed on the shared list.
                        PhoneNumberListView.this.setData(items);
                        if(null != itemClickListener && null != item) {
                            itemClickListener.onItemSelected(item);
                        }
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Carries the row index into the anonymous click handler.
     */
    public abstract static class IndexClickListener implements View.OnClickListener {
        public int position;
        public IndexClickListener(int position) {
            this.position = position;
        }
    }

    /**
     * Receives only an item that was not selected before the tap.
     */
    public interface OnItemClickListener {
        void onItemSelected(PhoneNumberItem item);
    }

}

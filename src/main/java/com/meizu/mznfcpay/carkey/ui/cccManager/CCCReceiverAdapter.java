/*
 * setReceivers copies the given list into the adapter's own list and redraws every row. Each bound
 * row takes its texts from the receiver at that position, choosing one status text by a fixed
 * precedence. A tap passes the receiver captured at bind time to whichever listener is set when
 * the tap happens.
 */
package com.meizu.mznfcpay.carkey.ui.cccManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CCCReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the car-key manager screen: one per person a key is shared with (name, masked phone,
 * state and expiry). A tap on a row opens its detail.
 */
public class CCCReceiverAdapter extends RecyclerView.Adapter<CCCReceiverAdapter.ReceiverHolder> {

    public interface OnReceiverClickListener {
        void onReceiverClick(CCCReceiverInfo receiver);
    }

    /**
     * getReceivers returns this live list, so a caller's changes to it appear on screen only after
     * the next redraw.
     */
    private final List<CCCReceiverInfo> receivers = new ArrayList<>();
    private OnReceiverClickListener listener;

    public void setReceivers(List<CCCReceiverInfo> list) {
        receivers.clear();
        // A null list clears the rows instead of failing.
        if (list != null) {
            receivers.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<CCCReceiverInfo> getReceivers() {
        return receivers;
    }

    public int getReceiverCount() {
        return receivers.size();
    }

    public void setOnReceiverClickListener(OnReceiverClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReceiverHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReceiverHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ccc_receiver, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiverHolder holder, int position) {
        CCCReceiverInfo receiver = receivers.get(position);
        holder.name.setText(receiver.getName());
        holder.phone.setText(receiver.getPhoneStr());
        // Session error beats overdue, and overdue beats received. For example, a receiver that is
        // both overdue and received shows the overdue text, and one with none of the three flags
        // shows unreceived.
        holder.status.setText(receiver.isSessionError() ? R.string.ccc_receiver_status_error
                : receiver.isOverdue() ? R.string.ccc_receiver_status_overdue
                : receiver.isReceived() ? R.string.ccc_receiver_status_received
                : R.string.ccc_receiver_status_unreceived);
        holder.expire.setText(receiver.getExpiredStr());
        // The listener is read at tap time, so setting or clearing it after binding takes effect
        // without a rebind. With no listener, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReceiverClick(receiver);
            }
        });
    }

    @Override
    public int getItemCount() {
        return receivers.size();
    }

    /**
     * Each inflated row looks up its four text views once, and every later bind of that row reuses
     * them.
     */
    static final class ReceiverHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;
        final TextView status;
        final TextView expire;

        ReceiverHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.ccc_receiver_name);
            phone = itemView.findViewById(R.id.ccc_receiver_phone);
            status = itemView.findViewById(R.id.ccc_receiver_status);
            expire = itemView.findViewById(R.id.ccc_receiver_expire);
        }
    }
}

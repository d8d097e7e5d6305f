/*
 * setCards copies the cards and the list type; binding then reads each card's name and icon URL,
 * and isChosen decides the check from the list type. setCards does not notify the adapter, so the
 * caller must notify after it. A partial bind with the payload sets only the check, so the name
 * and icon already drawn stay as they are.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a card choice list: icon, name and a check on the chosen card. List type 0 and 2
 * (default card, plain or smart selection) check the default card, type 1 the quick-pay card.
 * The payload "only_change_selected" redraws only the checks.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardHolder> {
    private final RequestManager glide;
    private final List<BaseCardItem> cards = new ArrayList<>();
    private int listType;

    public CardListAdapter(RequestManager glide) {
        this.glide = glide;
    }

    /**
     * A null list leaves the adapter empty; the copy keeps later changes to the caller's list out
     * of the rows.
     */
    public void setCards(List<BaseCardItem> cards, int listType) {
        this.cards.clear();
        if (cards != null) {
            this.cards.addAll(cards);
        }
        this.listType = listType;
    }

    /**
     * Out-of-range positions give null instead of throwing, and isChosen counts null as not
     * chosen.
     */
    public BaseCardItem getItem(int position) {
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h2_default_card_list_item, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload equal to the string takes the light path; any other payload falls back to
        // the full bind.
        if (payloads.contains("only_change_selected")) {
            holder.check.setChecked(isChosen(getItem(position)));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        BaseCardItem card = getItem(position);
        holder.name.setText(card.getCardName());
        holder.check.setChecked(isChosen(card));
        String icon = card.getCardIconUrl();
        // No load is started without a Glide manager or with an empty URL.
        if (glide != null && !TextUtils.isEmpty(icon)) {
            glide.load(icon).into(holder.icon);
        }
    }

    private boolean isChosen(BaseCardItem card) {
        if (card == null) {
            return false;
        }
        // Only type 1 uses the quick-pay flag; every other type, for example 2, checks
        // isDefaultCard.
        return listType == 1 ? card.isQuickPayCard() : card.isDefaultCard();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckedTextView check;

        CardHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.h2_card_icon);
            name = view.findViewById(R.id.h2_card_name);
            check = view.findViewById(R.id.h2_card_check);
        }
    }
}

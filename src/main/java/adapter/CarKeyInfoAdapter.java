package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.sp.bean.CarKeyInfoListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the car-key information page. A row of type 4 is a group title; the others (0 first,
 * 1 middle, 2 last row of a group) show a title and a value, the value in the warning colour when
 * the row has a warning, and a divider under the row when it asks for one.
 */
public class CarKeyInfoAdapter extends RecyclerView.Adapter<CarKeyInfoAdapter.Holder> {
    public static final int TYPE_GROUP_TITLE = 4;
    private final List<CarKeyInfoListBean> items = new ArrayList<>();

    /**
     * Copies the list, so later changes to the caller's list do not show until the next call. A
     * null list clears the rows.
     */
    public void setItems(List<CarKeyInfoListBean> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's itemType is the view type, so onCreateViewHolder picks the layout from it.
        return items.get(position).itemType;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 4 gets the title layout. Every other type, including unknown ones, gets the
        // row layout.
        int layout = viewType == TYPE_GROUP_TITLE ? R.layout.item_car_key_info_title : R.layout.item_car_key_info_row;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CarKeyInfoListBean bean = items.get(position);
        holder.title.setText(bean.title);
        // A layout without info_value or info_divider leaves that field null, and that part is
        // skipped.
        if (holder.value != null) {
            holder.value.setText(bean.value);
            holder.value.setTextColor(holder.itemView.getResources().getColor(
                    bean.hasWaring ? R.color.car_key_info_warning : R.color.car_key_info_value, null));
        }
        if (holder.divider != null) {
            holder.divider.setVisibility(bean.hasDivider ? View.VISIBLE : View.GONE);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final View divider;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.info_title);
            value = itemView.findViewById(R.id.info_value);
            divider = itemView.findViewById(R.id.info_divider);
        }
    }
}

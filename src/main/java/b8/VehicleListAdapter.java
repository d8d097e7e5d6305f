/*
 * setVehicles copies the list and redraws every item; binding reads each vehicle's key item for
 * the name and the vehicle's own selected flag. A tap only reports the vehicle, so the screen must
 * change the flags and pass the list again to move the mark.
 */
package b8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarVehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * The my-vehicle screen's strip of vehicles: one item per vehicle showing its key's card name,
 * the selected one marked. Tapping an item reports that vehicle to the selection listener.
 */
public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.Holder> {

    public interface OnVehicleSelectedListener {
        void onVehicleSelected(CarVehicle vehicle);
    }

    private final Context context;
    private final List<CarVehicle> vehicles = new ArrayList<>();
    private OnVehicleSelectedListener listener;

    public VehicleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The listener is read when a tap happens, so setting it after binding still works; null makes
     * taps do nothing.
     */
    public void setOnVehicleSelectedListener(OnVehicleSelectedListener listener) {
        this.listener = listener;
    }

    /** Copies the list: the screen may clear its own list while this one is shown. */
    public void setVehicles(List<CarVehicle> list) {
        vehicles.clear();
        if (list != null) vehicles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_my_vehicle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CarVehicle vehicle = vehicles.get(position);
        // A vehicle with no key item shows an empty name.
        CarKeyItem item = vehicle.getCarKeyItem();
        holder.name.setText(item != null ? item.getCardName() : "");
        holder.itemView.setSelected(vehicle.isSelected());
        // Each bind replaces the click listener, so a recycled view reports the vehicle now bound
        // to it.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onVehicleSelected(vehicle);
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.vehicle_name);
        }
    }
}

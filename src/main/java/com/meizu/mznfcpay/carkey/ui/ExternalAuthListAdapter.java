/*
 * The constructor takes the key's stored status, or a fresh ExternalAuthStatus when none is
 * stored, and keeps it as one shared object for all rows. setData turns the car maker's AuthServer
 * flags into an ordered list of ability codes and redraws the list. Each bound row maps its code
 * to a title and a switch state. A switch change writes that one field, serializes the whole
 * status to JSON on the key and saves the key through CarKeyUtils. Until setData is called the
 * list has no rows.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.ExternalAuthStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the external-authorization page: one row with a switch for each car function the
 * key's car maker lets the owner open to outside apps (find the car, over-the-air update, scene
 * assistant, voice control). A switch shows and sets the key's stored ExternalAuthStatus; each
 * change is saved on the key at once.
 */
public class ExternalAuthListAdapter extends RecyclerView.Adapter<ExternalAuthListAdapter.Holder> {
    /**
     * These codes are only positions in this adapter's list. titleOf, isOn and setOn switch on
     * them, and their default branch covers VOICE_CONTROL.
     */
    public static final int FIND_CAR = 0;
    public static final int OTA_UPGRADE = 1;
    public static final int SCENE_ASSISTANT = 2;
    public static final int VOICE_CONTROL = 3;

    private final CarKeyItem carKeyItem;
    private final List<Integer> abilities = new ArrayList<>();
    /**
     * All rows share this single object and the whole of it is saved on every change, so toggling
     * one ability keeps the other abilities' stored values in the JSON.
     */
    private ExternalAuthStatus status;

    public ExternalAuthListAdapter(CarKeyItem carKeyItem) {
        this.carKeyItem = carKeyItem;
        status = carKeyItem.getExternalAuthStatus();
        if (status == null) status = new ExternalAuthStatus();
    }

    /** Shows a row for each ability the car maker offers; none for a null set. */
    public void setData(DKVehicleOem.Brand.AuthServer server) {
        // Rows always come in the order find car, OTA, scene, voice. For example, a server with
        // only otaUpgrade and voiceControl set gives the list [1, 3], which shows two rows.
        abilities.clear();
        if (server != null) {
            if (server.findCar) abilities.add(FIND_CAR);
            if (server.otaUpgrade) abilities.add(OTA_UPGRADE);
            if (server.sceneAssistant) abilities.add(SCENE_ASSISTANT);
            if (server.voiceControl) abilities.add(VOICE_CONTROL);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return abilities.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_external_auth, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int ability = abilities.get(position);
        holder.title.setText(titleOf(ability));
        // A recycled holder still carries the listener of the row it showed before. Clearing it
        // first stops setChecked from firing that listener, which would write this state into the
        // earlier row's ability and save the key.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(isOn(ability));
        holder.toggle.setOnCheckedChangeListener((CompoundButton b, boolean on) -> {
            setOn(ability, on);
            // The key stores its status as a JSON string, so every toggle serializes the full
            // object again before the key is updated.
            carKeyItem.setExternalAuthStatus(new Gson().toJson(status));
            CarKeyUtils.updateCarKeyItem(carKeyItem);
        });
    }

    private static int titleOf(int ability) {
        switch (ability) {
            case FIND_CAR: return R.string.external_auth_find_car;
            case OTA_UPGRADE: return R.string.external_auth_ota_upgrade;
            case SCENE_ASSISTANT: return R.string.external_auth_scene_assistant;
            default: return R.string.external_auth_voice_control;
        }
    }

    private boolean isOn(int ability) {
        switch (ability) {
            case FIND_CAR: return status.findCar;
            case OTA_UPGRADE: return status.otaUpgrade;
            case SCENE_ASSISTANT: return status.sceneAssistant;
            default: return status.voiceControl;
        }
    }

    private void setOn(int ability, boolean on) {
        switch (ability) {
            case FIND_CAR: status.findCar = on; break;
            case OTA_UPGRADE: status.otaUpgrade = on; break;
            case SCENE_ASSISTANT: status.sceneAssistant = on; break;
            default: status.voiceControl = on; break;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final CompoundButton toggle;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.external_auth_title);
            toggle = itemView.findViewById(R.id.external_auth_switch);
        }
    }
}

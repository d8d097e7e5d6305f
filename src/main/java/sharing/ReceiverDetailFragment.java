/*
 * Shows one share receiver's fields and ends the share through a job on SeJobManager's queue. The
 * receiver and key come in as fields set by show(). The delete button stays disabled while the job
 * runs. The callback either posts the "delete" event and closes the page, or re-enables the button
 * with a failure toast.
 */
package sharing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.eventbus.DkShareFlashEvent;
import com.meizu.mznfcpay.carkey.job.DKShareDeleteJob;
import com.meizu.mznfcpay.carkey.model.CCCReceiverInfo;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.job.JobCallback;

/**
 * Detail of one person a car key is shared with (car-key manager screen): name, phone, rights,
 * expiry and access code, and the button that ends the share (DKShareDeleteJob). When the share
 * is gone the page closes and the manager list reloads.
 */
public class ReceiverDetailFragment extends Fragment {

    private static final String TAG = "ReceiverDetailFragment";
    private static final String ARG_KEY = "CARD_ITEM";
    private static final String ARG_RECEIVER = "RECEIVER";

    private CarKeyItem keyItem;
    private CCCReceiverInfo receiver;

    /**
     * Replaces the container's content and goes on the back stack under TAG, so the later
     * popBackStack calls return to the page that opened it.
     */
    public static void show(FragmentManager fm, int containerId, CarKeyItem keyItem, CCCReceiverInfo receiver) {
        ReceiverDetailFragment fragment = new ReceiverDetailFragment();
        fragment.keyItem = keyItem;
        fragment.receiver = receiver;
        fm.beginTransaction().replace(containerId, fragment, TAG).addToBackStack(TAG).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccc_receiver_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no receiver there is nothing to show or delete, so the page pops itself before any
        // field is read.
        if (receiver == null) {
            getParentFragmentManager().popBackStack();
            return;
        }
        ((TextView) view.findViewById(R.id.ccc_detail_name)).setText(receiver.getName());
        ((TextView) view.findViewById(R.id.ccc_detail_phone)).setText(receiver.getPhoneStr());
        ((TextView) view.findViewById(R.id.ccc_detail_ability)).setText(receiver.getAbilityStr());
        ((TextView) view.findViewById(R.id.ccc_detail_expire)).setText(receiver.getExpiredStr());
        ((TextView) view.findViewById(R.id.ccc_detail_pin)).setText(receiver.getPinCode());
        view.findViewById(R.id.ccc_detail_delete).setOnClickListener(v -> deleteShare());
    }

    private void deleteShare() {
        // The callback captures the button found here, so that same view is re-enabled on failure;
        // it is null when the page has no view.
        View delete = getView() == null ? null : getView().findViewById(R.id.ccc_detail_delete);
        if (delete != null) {
            delete.setEnabled(false);
        }
        SeJobManager.getInstance().addJob(new DKShareDeleteJob(receiver, true, new JobCallback<Boolean>() {
            @Override
            public void onResponse(Boolean deleted) {
                // The job may answer after the page has left, and getParentFragmentManager and
                // requireContext would throw then.
                if (!isAdded()) {
                    return;
                }
                // Boolean.TRUE.equals treats a null answer as a failed delete.
                if (Boolean.TRUE.equals(deleted)) {
                    DkShareFlashEvent.postResult("delete");
                    getParentFragmentManager().popBackStack();
                } else {
                    if (delete != null) {
                        delete.setEnabled(true);
                    }
                    Toast.makeText(requireContext(), R.string.ccc_share_delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }
}

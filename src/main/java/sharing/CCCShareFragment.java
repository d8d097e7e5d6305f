/*
 * Collects a friend's details from a form, asks the digital-key helper for a sharing session,
 * hands that session to a backend job, and then either closes the page or re-enables the form. A
 * volatile flag covers the time from the confirm tap to the result, and only onShared clears it.
 */
package sharing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.eventbus.DkShareFlashEvent;
import com.meizu.mznfcpay.carkey.job.DKShareCreateJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.velnevio.digitalkey.DigitalKeySharingSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import config.AbilityFlags;

/**
 * Shares a car key with a friend (car-key manager screen): the friend's name and phone and an
 * optional access code; the digital-key framework opens a sharing session for the key, and the
 * share is registered with the car-key backend (DKShareCreateJob). The share lasts 7 days and
 * gives the digital-key right. When it is registered the page closes and the list reloads.
 */
public class CCCShareFragment extends Fragment {

    private static final String TAG = "CCCShareFragment";
    /**
     * Added to the tap time in share(): 7 days is 604,800,000 ms.
     */
    private static final long SHARE_DAYS = 7;

    private CarKeyItem keyItem;
    /** True while a share is being made (session requested, backend not answered yet). */
    private volatile boolean sharing;

    /**
     * The key is set on the new instance's field before the transaction. The page replaces the
     * container's content and goes on the back stack under TAG, so popBackStack in onShared
     * returns to the page below.
     */
    public static void show(FragmentManager fm, int containerId, CarKeyItem keyItem) {
        CCCShareFragment fragment = new CCCShareFragment();
        fragment.keyItem = keyItem;
        fm.beginTransaction().replace(containerId, fragment, TAG).addToBackStack(TAG).commit();
    }

    /**
     * True from a valid confirm tap until onShared runs.
     */
    public boolean isReady() {
        return sharing;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccc_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ccc_share_confirm).setOnClickListener(v -> share());
    }

    /**
     * Trims the field's text; requireView throws if the view is gone.
     */
    private String text(int id) {
        return ((EditText) requireView().findViewById(id)).getText().toString().trim();
    }

    private void share() {
        String name = text(R.id.ccc_share_name);
        String phone = text(R.id.ccc_share_phone);
        String pin = text(R.id.ccc_share_pin);
        // Name and phone are required, but an empty access code is passed on as an empty string.
        if (keyItem == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            Toast.makeText(requireContext(), R.string.ccc_share_input_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        sharing = true;
        // A disabled button takes no taps, so a second session cannot start while one is pending.
        requireView().findViewById(R.id.ccc_share_confirm).setEnabled(false);
        long expireMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(SHARE_DAYS);
        // Local time with no zone: a tap at time t gives the instant t + 604,800,000 ms, written
        // as year-month-dayThour:minute:second.
        String expire = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(expireMillis));
        CCCCarKeyHelper.requestSharing(keyItem.getCarKeyId(), new ResultCallback() {
            @Override
            public void onResult(Object o) {
                DigitalKeySharingSession session = (DigitalKeySharingSession) o;
                JobManager.getInstance().addJob(new DKShareCreateJob(session, phone, name, expire,
                        AbilityFlags.ABILITY_DIGITAL_KEY, pin, keyItem, new JobCallback<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        // A null result counts as a failed share.
                        onShared(result != null && result.isSuccess());
                    }
                }));
            }

            @Override
            public void onError(String error) {
                // onShared touches views, so the error is moved to the UI thread. With no activity
                // the runnable is dropped and the flag stays set.
                runOnUi(() -> onShared(false));
            }
        });
    }

    private void runOnUi(Runnable r) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(r);
        }
    }

    private void onShared(boolean success) {
        // Cleared before the isAdded check, so the flag resets even after the page has left.
        sharing = false;
        if (!isAdded()) {
            return;
        }
        // On success the "share" event is posted for the list to reload and this page is popped;
        // on failure the button comes back for another try.
        if (success) {
            DkShareFlashEvent.postResult("share");
            getParentFragmentManager().popBackStack();
        } else {
            requireView().findViewById(R.id.ccc_share_confirm).setEnabled(true);
            Toast.makeText(requireContext(), R.string.ccc_share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}

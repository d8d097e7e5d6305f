package com.meizu.mznfcpay.bankcard.usermix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserBindDeviceJob;
import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserBindPNJob;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;

/**
 * The union-pay user step the user still has to do, from the UnionUserState in its arguments:
 * nextAction 1 binds the phone number (the first one the union offers), 2 binds this device to
 * the user's number. Done ends the host with RESULT_OK; a failure shows the reason and lets the
 * user try again. Request 2001 is the card network's real-name screen: its result ends the host.
 */
public class AuthFragment extends Fragment {
    protected UnionUserState userState;
    protected TextView messageView;
    protected Button confirmButton;

    public static AuthFragment newInstance(FragmentManager fragmentManager, UnionUserState userState,
            String title, String target) {
        return withArguments(new AuthFragment(), userState, title, target);
    }

    /**
     * Subclasses pass their own instance, so they get the same arguments and keep their own type.
     */
    protected static <F extends AuthFragment> F withArguments(F fragment, UnionUserState userState,
            String title, String target) {
        Bundle args = new Bundle();
        args.putParcelable("userState", userState);
        args.putString("title", title);
        args.putString("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_union_user_auth, container, false);
        // Without arguments userState stays null. confirm then binds the device with an empty
        // number.
        userState = getArguments() == null ? null : getArguments().getParcelable("userState");
        TextView titleView = view.findViewById(R.id.auth_title);
        String title = getArguments() == null ? null : getArguments().getString("title");
        // A missing or empty title falls back to the default auth title.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.union_user_auth_title) : title);
        messageView = view.findViewById(R.id.auth_message);
        TextView phoneView = view.findViewById(R.id.auth_phone);
        phoneView.setText(phoneNumber());
        confirmButton = view.findViewById(R.id.auth_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        return view;
    }

    /** The number to bind: the first the union offers for an unbound user, else the user's own. */
    protected String phoneNumber() {
        if (userState == null) {
            return "";
        }
        // With nextAction 1 but no offered phones, the user's own number is used instead.
        if (userState.nextAction == 1 && userState.phones != null && userState.phones.length > 0) {
            return userState.phones[0];
        }
        return userState.getPhoneNo() == null ? "" : userState.getPhoneNo();
    }

    protected void confirm() {
        // The button stays disabled while the job runs, so a second tap cannot start a second
        // bind. Only a failed step enables it again.
        confirmButton.setEnabled(false);
        messageView.setText("");
        JobCallback<Result> callback = new JobCallback<Result>() {
            @Override
            public void onResponse(Result result) {
                onStepDone(result);
            }
        };
        // A null state takes the device-binding branch.
        if (userState != null && userState.nextAction == 1) {
            JobManager.getInstance().addJob(new UnionUserBindPNJob(phoneNumber(), callback));
        } else {
            JobManager.getInstance().addJob(new UnionUserBindDeviceJob(phoneNumber(), callback));
        }
    }

    protected void onStepDone(Result result) {
        Activity activity = getActivity();
        // An answer that arrives after the host has gone or is finishing is dropped, and no views
        // are touched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null result counts as a failure and shows the generic failed message.
        if (result != null && result.isSuccess()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            confirmButton.setEnabled(true);
            String message = result == null ? null : result.getMessage();
            messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.union_user_auth_failed) : message);
        }
    }

    /**
     * The request code is not checked. Every result, canceled included, ends the host with that
     * code and data passed through.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    /** The fragment never keeps the back key: back leaves the step undone. */
    public boolean consumeBackPress() {
        return false;
    }
}

package com.meizu.mznfcpay.entrancecard.ui.copycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.eventbus.CardDetectedEvent;
import com.meizu.mznfcpay.entrancecard.ui.BaseCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Page 1: asks the user to hold the physical door card to the phone and reads it through
 * CopyCardHelper. A card that is ready is posted as a CardDetectedEvent; errors are shown on the
 * page.
 */
public class CopyCardDefaultFragment extends BaseCardFragment implements CopyCardHelper.CopyCardCallback {
    private TextView statusView;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getName() {
        return "ep_copy_card_default";
    }

    @Override
    public int getTitleRes() {
        return R.string.entranceCard_copy_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also done in prepare(), so the SDK can be readied before this page is created.
        CopyCardHelper.initSdk();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout type 2 is the detecting page with icon, texts and a link button (bank card reader).
        View rootView = inflater.inflate(getLayoutType() == 2 ? R.layout.copy_card_detecting_page
                : R.layout.entrance_card_copy_reading, container, false);
        statusView = (TextView) rootView.findViewById(R.id.copy_status);
        return rootView;
    }

    /**
     * The activity calls onShown when it adds the page, before the page is attached; reading then
     * starts once the activity is there.
     */
    @Override
    protected void onShown() {
        super.onShown();
        // Before the page is attached, getActivity() is null, so onActivityCreated starts reading
        // instead.
        if (getActivity() != null) {
            startDetecting();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A hidden page waits for onShown; a visible one starts reading here.
        if (!isHidden()) {
            startDetecting();
        }
    }

    /** Which page layout onCreateView shows: 1 the door card page, 2 the detecting page. */
    protected int getLayoutType() {
        return 1;
    }

    /** Readies the reader SDK before the page is shown. */
    public void prepare() {
        CopyCardHelper.initSdk();
    }

    /** Starts reading the card held to the phone. */
    public void startDetecting() {
        CopyCardHelper helper = CopyCardHelper.getInstance();
        // The helper is shared with CopyCardUtil, so each start binds it again to this page's
        // activity and callback.
        helper.init(getActivity());
        helper.setCallback(this);
        helper.onStartReader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android allows foreground dispatch only for a resumed activity, hence this onResume and
        // onPause pair.
        CopyCardHelper.getInstance().enableForegroundDispatch(getActivity());
    }

    @Override
    public void onPause() {
        CopyCardHelper.getInstance().disableForegroundDispatch(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Ends the shared helper's work when the page goes for good.
        CopyCardHelper.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * A card tag delivered to the activity by foreground dispatch starts the reader again.
     */
    public void handleNewIntent(Intent intent) {
        CardLog.log(getName(), "handleNewIntent " + intent);
        CopyCardHelper.getInstance().onStartReader();
    }

    @Override
    public void onCopyRetry() {
        showStatus(getString(R.string.entranceCard_copy_read_hint));
    }

    @Override
    public void onCardReady() {
        CopyCardUtil.CardInfo cardInfo = CopyCardHelper.getInstance().getCardInfo();
        CardLog.log(getName(), "onCardReady " + cardInfo);
        // CardCopyActivity receives this event and moves to page 2 with the CardInfo.
        EventBus.getDefault().post(new CardDetectedEvent(cardInfo));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // The message is shown as given, without mapping errCode.
        showStatus(errMsg);
    }

    private void showStatus(final String text) {
        // Callbacks may come off the main thread, so the text is set through post(). Before
        // onCreateView, statusView is null and the status is dropped.
        final TextView view = statusView;
        if (view != null) {
            view.post(() -> view.setText(text));
        }
    }
}

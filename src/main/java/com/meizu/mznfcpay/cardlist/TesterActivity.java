/*
 * Builds a debug screen entirely in code: a vertical list of buttons that either start fixed
 * activities with set extras or call NFC, payment-feedback and test-card helpers directly.
 * onCreate refreshes ScreenMetrics first so the top padding can clear the action and status bars.
 * initScreenState then lets the screen appear over the lock screen. The ScreenOffStatusManager it
 * may register is unregistered in onDestroy, and ScreenPolicy is destroyed on every onStop.
 */
package com.meizu.mznfcpay.cardlist;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Toast;

import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.common.util.NfcModeManager;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.common.util.ScreenPolicy;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.AppInfoRegistry;
import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.quickpay.PayTransitionActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.ui.MultiClickGuard;
import com.meizu.mznfcpay.ui.ScreenMetrics;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;

public class TesterActivity extends AppCompatActivity {

    /**
     * Created in initScreenState and set back to null in onDestroy once unregistered.
     */
    ScreenOffStatusManager screenOffManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the padding is set, because the padding reads actionBarHeight and
        // statusBarHeight from ScreenMetrics.
        ScreenMetrics.updateMetrics(TesterActivity.this);

        initScreenState();

        final LinearLayout layout = new LinearLayout(this);
        layout.setPadding(0, ScreenMetrics.actionBarHeight + ScreenMetrics.statusBarHeight, 0, 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        // An anonymous ScrollView subclass whose instance initializer adds the button layout as
        // its single child.
        setContentView(new ScrollView(this) {{
                addView(layout);
            }});

        // These four buttons open AllCardListActivity with card_class values 0 to 3, each chosen
        // in the intent at build time.
        addIntentButton(layout, "刷卡",
                new Intent(TesterActivity.this, AllCardListActivity.class)
                        .putExtra("card_class", 0));

        addIntentButton(layout, "付款码",
                new Intent(TesterActivity.this, AllCardListActivity.class)
                        .putExtra("card_class", 1));

        addIntentButton(layout, "乘车码",
                new Intent(TesterActivity.this, AllCardListActivity.class)
                        .putExtra("card_class", 2));


        addIntentButton(layout, "扫码",
                new Intent(TesterActivity.this, AllCardListActivity.class)
                        .putExtra("card_class", 3));

        // These buttons open ManageCardsActivity with the card_type values 0, 1, 4, 5 and 31.
        addIntentButton(layout, "卡片管理-银行卡",
                new Intent(TesterActivity.this, ManageCardsActivity.class)
                        .putExtra("card_type", 0));

        addIntentButton(layout, "卡片管理-交通卡",
                new Intent(TesterActivity.this, ManageCardsActivity.class)
                        .putExtra("card_type", 1));

        addIntentButton(layout, "卡片管理-门卡",
                new Intent(TesterActivity.this, ManageCardsActivity.class)
                        .putExtra("card_type", 4));

        addIntentButton(layout, "卡片管理-付款码",
                new Intent(TesterActivity.this, ManageCardsActivity.class)
                        .putExtra("card_type", 5));

        addIntentButton(layout, "卡片管理-乘车码",
                new Intent(TesterActivity.this, ManageCardsActivity.class)
                        .putExtra("card_type", 31));

        // WebActivity.createIntent takes the page address and the title shown for it.
        addIntentButton(layout, "第三方服务-贷款", WebActivity.createIntent("http://www.baidu.com", "欢乐贷T"));

        addIntentButton(layout, "第三方服务-借钱", WebActivity.createIntent("http://www.vendor.example", "快乐借T"));

        // Loads a page bundled in the app's assets instead of a remote one.
        addIntentButton(layout, "Test H5 Request", WebActivity.createIntent("file:///android_asset/test_h5_req.html", "Test H5 Request"));
        addIntentButton(layout, "设置", new Intent(TesterActivity.this, SettingsActivity.class));
        // The action string is set on the intent so PayTransitionActivity receives it through
        // getIntent().
        addIntentButton(layout, "快捷支付", new Intent(TesterActivity.this, PayTransitionActivity.class)
                .setAction("com.meizu.mznfcpay.KEYGUARD_QUICK_PAY_ACTION"));
        // Each of these feedback buttons changes a FeedbackUtils state and then plays the payment
        // sound with true or false. The Progress button only enables mode A and plays nothing.
        addClickButton(layout, "震动-OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.releaseModeB();
                FeedbackUtils.playPaymentSound(true);
            }
        });
        addClickButton(layout, "震动-Success", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.resetFeedbackState();
                FeedbackUtils.playPaymentSound(true);
            }
        });
        addClickButton(layout, "震动-Failue", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.releaseModeA();
                FeedbackUtils.playPaymentSound(false);
            }
        });
        addClickButton(layout, "震动-Progress", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.enableModeA();
            }
        });

        addClickButton(layout, "Enable NFC Reader", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener overrides only onReaderStateChanged, logs every change, and shows a
                // toast only when the reader reports open.
                NfcUtils.enableReaderWithListener(getApplicationContext(), new NfcModeManager.StateListener() {
                    @Override
                    public void onReaderStateChanged(boolean open) {
                        Log.d("Tester", "Enable NFC Reader， onNfcReaderStateChange " + open);
                        if (open) {
                            Toast.makeText(getApplicationContext(), "Enable NFC Reader， OK", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        addClickButton(layout, "Enable NFC Emulation", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener unregisters itself in its first emulation callback, so it reports
                // only one state change per tap.
                NfcUtils.openNfcWithListener(getApplicationContext(), new NfcModeManager.StateListener() {
                    @Override
                    public void onCardEmulationStateChanged(boolean on) {
                        Log.d("Tester", "Enable NFC Emulation， onNfcCardEmulationStateChange " + on);
                        if (on) {
                            Toast.makeText(getApplicationContext(), "Enable NFC Emulation， OK", Toast.LENGTH_SHORT).show();
                        }
                        NfcUtils.unregisterNfcListener(this);
                    }
                });
            }
        });

        addClickButton(layout, "Disable NFC Reader", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcUtils.disableReader(getApplicationContext());
            }
        });

        addClickButton(layout, "Disable NFC Emulation", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcUtils.disableNfc(getApplicationContext());
            }
        });

        addClickButton(layout, "Enable NFC", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcUtils.enableNfcWithListener(getApplicationContext(), new NfcModeManager.StateListener() {
                    @Override
                    public void onReaderStateChanged(boolean open) {
                        Log.d("Tester", "Enable NFC， onNfcReaderStateChange " + open);
                        if (open) {
                            Toast.makeText(getApplicationContext(), "Enable NFC， OK", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        addClickButton(layout, "Disable NFC", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcUtils.isNfcAvailable(getApplicationContext());
            }
        });

        addClickButton(layout, "Restart NFC", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting null to RestartCallback picks that overload of restart at compile time.
                NfcUtils.restart(getApplicationContext(), (NfcUtils.RestartCallback) null);
            }
        });

        addClickButton(layout, "门卡++", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiClickGuard.getInstance().tryClick(v);
                addTestCard();
            }
        });
    }

    /**
     * When AppInfoRegistry.prepareOpenCard returns null, no card is created and the failure toast
     * is shown. Otherwise its instanceID and cardUID are copied into the extra info.
     * Integer.parseInt throws NumberFormatException if getUid is not a decimal integer, and it
     * fails on a null uid.
     */
    private void addTestCard() {
        SnbSeCardInfo.ExtraInfo cardInfo = new SnbSeCardInfo.ExtraInfo();
        AppInfo ai = AppInfoRegistry.prepareOpenCard();
        if (ai != null) {
            cardInfo.instanceID = ai.instanceID;
            cardInfo.cardUID = ai.cardUID;
            cardInfo.flymeID = Integer.parseInt(FlymeEnviroment.getInstance().getUid());
            EntranceCardOpenHelper.createCard(getApplicationContext(), cardInfo);
            Toast.makeText(this, "OK", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "最多10张", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ScreenPolicy.destroy runs on every stop, not only when the activity finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ScreenPolicy.destroy();
    }

    /**
     * The intent is captured when the button is built, so every tap starts the same intent. Each
     * button is followed by a 1x1 Space, and setAllCaps(false) keeps the title's case as written.
     */
    private void addIntentButton(LinearLayout layout, final String title, final Intent intent) {
        layout.addView(new Button(this) {{
                setAllCaps(false);
                setText(title);
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                    }
                });
            }});
        layout.addView(new Space(this), new LinearLayout.LayoutParams(1, 1));
    }

    /**
     * Same layout as addIntentButton, but the supplied listener runs on tap and setAllCaps is not
     * changed.
     */
    private void addClickButton(LinearLayout layout, final String title, final View.OnClickListener listener) {
        layout.addView(new Button(this) {{
                setText(title);
                setOnClickListener(listener);
            }});
        layout.addView(new Space(this), new LinearLayout.LayoutParams(1, 1));
    }

    /**
     * Only a locked screen triggers showWhenLocked and register(true). The window preparation is
     * posted to the decor view so it runs after the current message. The isFinishing and
     * isDestroyed check stops it from touching an activity that has already closed.
     */
    private void initScreenState() {
        // Screen handling while the device is locked
        screenOffManager = new ScreenOffStatusManager(this);
        boolean isScreenLocked = DeviceUtils.isScreenLocked(getApplicationContext());
        if (isScreenLocked) {
            ActivityUtils2.showWhenLocked(this);
            screenOffManager.register(true);
        }

        // Despite its name, turnScreenOn is simply true when the screen is not off; the posted
        // preparation runs only for a locked screen that is off.
        boolean turnScreenOn = !DeviceUtils.isScreenOff(getApplicationContext());
        if (isScreenLocked && !turnScreenOn && getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing() && !isDestroyed()) {
                        ActivityUtils2.prepareScreenOffWindow(TesterActivity.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes a second pass through this block unregister nothing.
        if (screenOffManager != null) {
            screenOffManager.unregister();
            screenOffManager = null;
        }
    }
}

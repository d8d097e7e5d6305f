// Stand-in for the face/ID-card scan SDK's liveness screen base (a device-level SDK): no detection runs here, so once
// shown it reports "liveness detection not available" through the LivenessCallback.
package com.ixlelor.facerecognition.face;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlelor.fql_pay.R;

public class BaseFaceLivenessActivity extends Activity {
    protected View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new ProgressBar(this);
        loadingView.setVisibility(View.GONE);
        setContentView(loadingView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof LivenessCallback) {
            ((LivenessCallback) this).onError(R.string.ixlelor_liveness_not_available);
        }
    }

    protected String getIntentString(String key) {
        String value = getIntent() == null ? null : getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    protected void applyStartTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.ixlelor_start_enter, R.anim.ixlelor_start_exit);
    }

    protected void showErrorTip(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.app.LitePopupActivity (not served by any
 * registry): a half-screen popup activity; here the fork's AppCompatActivity (AndroidX) whose new intents
 * are handed to onIntentReceived.
 */
package flyme.support.v7.app;

import android.content.Intent;

public class LitePopupActivity extends AppCompatActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onIntentReceived(intent);
    }

    /** Called with each new intent delivered to the popup. */
    public void onIntentReceived(Intent intent) {
    }
}

package com.meizu.mznfcpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

import log.Logger2;

/**
 * Opens the page an action string of the home config names:
 * "activity://&lt;class&gt;?key=value" starts that activity of this app with the query values as
 * extras (digits-only values as ints), "intent://&lt;action&gt;" or "intent://scheme/host/path"
 * starts an intent, http(s) opens the web page, and anything else is tried as an intent uri.
 */
public class UriRouter {

    private static final String TAG = "UriRouter";

    private final Context context;
    /**
     * These extras go on every intent this router builds.
     */
    private final Bundle extras = new Bundle();
    private String uri;

    public UriRouter(Context context) {
        this.context = context;
    }

    public UriRouter putExtra(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public UriRouter setUri(String uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Starts the page and returns its intent, or null when the uri names no page that can be
     * opened. The cards travel along as the "card_list" extra.
     */
    public Intent open(Activity activity, List<BaseCardItem> cards) {
        Intent intent = buildIntent();
        if (intent == null) {
            Logger2.info(TAG, "open: no page for " + uri);
            return null;
        }
        // Added after the uri's own values, so a key set with putExtra replaces a query value of
        // the same name.
        intent.putExtras(extras);
        if (cards != null) {
            // Copied because the extra needs an ArrayList of Parcelable.
            intent.putParcelableArrayListExtra("card_list", new ArrayList<Parcelable>(cards));
        }
        try {
            activity.startActivity(intent);
            return intent;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger2.info(TAG, "open: " + uri + " failed: " + e);
            return null;
        }
    }

    private Intent buildIntent() {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("activity://")) {
            Uri parsed = Uri.parse(uri);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), parsed.getHost());
            for (String key : parsed.getQueryParameterNames()) {
                String value = parsed.getQueryParameter(key);
                // At most nine digits always fits an int, so parseInt cannot overflow: "123456789"
                // becomes an int, "1234567890" stays a string.
                if (value != null && value.matches("-?\\d{1,9}")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
            return intent;
        }
        if (uri.startsWith("intent://")) {
            String rest = uri.substring("intent://".length());
            int slash = rest.indexOf('/');
            if (slash < 0) {
                return new Intent(rest);
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(rest.substring(0, slash) + "://" + rest.substring(slash + 1)));
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // The title_name extra given with putExtra becomes the page title.
            return WebActivity.createIntent(uri, extras.getString("title_name"));
        }
        try {
            // An unparsable uri gives null, so open reports that there is no page.
            return Intent.parseUri(uri, 0);
        } catch (Exception e) {
            return null;
        }
    }
}

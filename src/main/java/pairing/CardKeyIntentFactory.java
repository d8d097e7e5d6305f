/*
 * The constructor parses a pairing link into public fields, and the static builders make links
 * from a brand and a code. isValid decides whether the parsed link can be used. setModelName
 * derives pairingData, the link handed on, from pairingUrl. The fields are public and mutable, so
 * callers can read or change them after parsing.
 */
package pairing;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A digital-key pairing link, as a car maker's app, a message or the pairing-code dialog hands it
 * over, and as the add-key page (touching the car) takes it:
 * {@code dkpair://pairing?brand=<brand id>&pwd=<pairing code>[&name=..&color=..&vkey=..&uwb=1&param=..&model=..]}.
 * The link is valid with a brand id above 0 and a pairing code.
 */
public class CardKeyIntentFactory {

    private static final String SCHEME = "dkpair";
    private static final String HOST = "pairing";

    /** The link as given. */
    public final String pairingUrl;
    /** The link handed on to the add-key page (with the chosen model, once set). */
    public String pairingData;
    /** The car maker's own pairing parameters carried in the link (param=), or null. */
    public String pairingParam;
    public int brandId;
    public String pairingCode;
    public String carName;
    public String vehicleColor;
    public String vehicleKey;
    public String modelName;
    public boolean uwbSupported;
    /** The small picture of the car the link names (its "icon" address), for the new key. */
    public String smallIconUrl;

    public CardKeyIntentFactory(String pairingUrl) {
        this.pairingUrl = pairingUrl;
        // pairingData starts as the link itself, so an unparsed, invalid or model-less link is
        // handed on unchanged.
        this.pairingData = pairingUrl;
        if (TextUtils.isEmpty(pairingUrl)) {
            return;
        }
        Uri uri = Uri.parse(pairingUrl);
        // An empty link, another scheme or an opaque URI leaves every parsed field at its default
        // (brandId 0), so isValid is false. The host is not checked.
        if (!SCHEME.equals(uri.getScheme()) || !uri.isHierarchical()) {
            return;
        }
        try {
            // A missing brand gives parseInt(null), which also throws NumberFormatException, so
            // both a missing and a non-numeric brand become 0.
            brandId = Integer.parseInt(uri.getQueryParameter("brand"));
        } catch (NumberFormatException e) {
            brandId = 0;
        }
        pairingCode = uri.getQueryParameter("pwd");
        carName = uri.getQueryParameter("name");
        vehicleColor = uri.getQueryParameter("color");
        vehicleKey = uri.getQueryParameter("vkey");
        pairingParam = uri.getQueryParameter("param");
        modelName = uri.getQueryParameter("model");
        // Only the exact value "1" turns UWB on; "true" or "01" do not.
        uwbSupported = "1".equals(uri.getQueryParameter("uwb"));
        smallIconUrl = uri.getQueryParameter("icon");
    }

    /** The link for a brand and a pairing code (typed in, or a test code). */
    public static String buildUrl(int brandId, String pairingCode) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST)
                .appendQueryParameter("brand", String.valueOf(brandId))
                .appendQueryParameter("pwd", pairingCode == null ? "" : pairingCode)
                .build().toString();
    }

    /** Same as {@link #buildUrl}: a link from a message's brand and code. */
    public static String buildPairingUrl(int brandId, String pairingCode) {
        return buildUrl(brandId, pairingCode);
    }

    public boolean isValid() {
        // A brand id of 0 or below fails here, including the 0 set for a bad brand.
        return brandId > 0 && !TextUtils.isEmpty(pairingCode);
    }

    public int getBrandId() {
        return brandId;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleKey() {
        return vehicleKey;
    }

    public boolean isUwbSupported() {
        return uwbSupported;
    }

    /** Puts the chosen model into the link handed on (no change for an invalid link or no model). */
    public void setModelName(String modelName) {
        // The field is set even when pairingData stays unchanged.
        this.modelName = modelName;
        if (isValid() && !TextUtils.isEmpty(modelName)) {
            Uri uri = Uri.parse(pairingUrl);
            // The builder starts from pairingUrl, not from pairingData, so each call rebuilds from
            // the original link and a later model replaces an earlier one.
            Uri.Builder builder = uri.buildUpon();
            // A model the link already carries is replaced, so the link holds one model only.
            if (uri.getQueryParameter("model") != null) {
                builder.clearQuery();
                // Every other parameter is put back with all its values; only the model entries
                // are dropped.
                for (String name : uri.getQueryParameterNames()) {
                    if (!"model".equals(name)) {
                        for (String value : uri.getQueryParameters(name)) {
                            builder.appendQueryParameter(name, value);
                        }
                    }
                }
            }
            pairingData = builder
                    .appendQueryParameter("model", modelName).build().toString();
        }
    }
}

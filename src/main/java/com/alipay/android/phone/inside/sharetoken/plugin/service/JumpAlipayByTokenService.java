/*
 * Opens the link that the share-token check last stored, but only for the token that was stored
 * with it. A call passes a Bundle with "token". The service compares it with the token and link
 * kept in encrypted preferences, then asks a wallet status service for its answer. If that answer
 * is "SUCCESS" and the link has an http, https or alipays scheme, the link goes through openLink;
 * otherwise an activity is started on the raw link. openLink wraps web links into a startapp URI
 * and launches only if the URI carries an appId, which parseQueryParams and queryParamNames read
 * from its query.
 */
package com.alipay.android.phone.inside.sharetoken.plugin.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.common.util.StringUtils;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class JumpAlipayByTokenService extends AbstractInsideService {

    @Override
    public Object startForResult(Object object) throws Exception {
        // The caller must pass a Bundle; any other object fails this cast with ClassCastException.
        Bundle param = (Bundle) object;
        return jumpByToken(param);
    }

    private static Bundle jumpByToken(Bundle param) throws Exception {
        Bundle result = new Bundle();
        String token = param.getString("token");
        // Token and link are the pair ShareTokenService writes after a valid route consult. An
        // empty token, an empty link or a token that differs from the stored one yields
        // success=false without launching anything.
        String lastToken = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_LAST_TOKEN", "");
        String link = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_LAST_LINK", "");
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(link) || !token.equals(lastToken)) {
            result.putBoolean("success", false);
            return result;
        }
        String needUpdateStr = "";
        try {
            Bundle b = new Bundle();
            b.putInt("minVersionCode", 128);
            // On any exception needUpdateStr stays "", which sends the link down the raw-intent
            // branch below.
            needUpdateStr = (String) ServiceExecutor.startServiceForResult("WALLET_PLUGIN_ALIPAY_STATUS_SERVICE", b);
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
        }

        if ("SUCCESS".equals(needUpdateStr)
                && (link.indexOf("http://") == 0 || link.indexOf("https://") == 0 || link.indexOf("alipays://") == 0)) {
            // http/https/alipays:scheme jump directly
            openLink(link);
        } else {
            // otherwise open the link as it is
            Intent intent = new Intent();
            // A status other than "SUCCESS", or a link with another scheme, starts an implicit
            // intent on the link exactly as stored.
            intent.setData(Uri.parse(link));
            LauncherApplication.getContext().startActivity(intent);
        }
        // success is true once the token matched, whatever openLink returns.
        result.putBoolean("success", true);
        return result;
    }

    /**
     * Returns false for an empty input or for a URI whose query has no appId; otherwise returns
     * true.
     */
    private static boolean openLink(String appscheme) {
        boolean isAppSchemeValid = false;
        if (!TextUtils.isEmpty(appscheme)) {
            if (appscheme.indexOf("http://") == 0 || appscheme.indexOf("https://") == 0) {
                String urlHost = "20000067";
                // A web link becomes a startapp URI that carries the fixed appId, the original
                // link URL-encoded in url so its own ? and & stay inside one parameter, and
                // startMultApp=YES.
                String scheme = "alipays://platformapi/startapp?appId=" + urlHost + "&url=" + encodeUrl(appscheme) + "&startMultApp=YES";
                appscheme = scheme;
            }

            try {
                Uri sUri = Uri.parse(appscheme);
                Bundle bundle = parseQueryParams(sUri);
                String appId = bundle.getString("appId");
                // a scheme without appId is not opened
                if (TextUtils.isEmpty(appId)) {
                    return isAppSchemeValid;
                }
                Intent intent = new Intent();
                intent.setData(Uri.parse(appscheme));
                LauncherApplication.getContext().startActivity(intent);
            } catch (Exception e) {
                LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
            }
            isAppSchemeValid = true;
        }

        return isAppSchemeValid;
    }

    /**
     * URL 编码。当前只对 url 进行 urlEncode 的操作
     */
    private static String encodeUrl(String unencodedUrl) {
        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(unencodedUrl, "utf-8");
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
        }

        return encodedUrl;
    }

    /**
     * Maps each query name to its first decoded value through Uri.getQueryParameter.
     */
    private static Bundle parseQueryParams(Uri sUri) {
        Bundle bundle = new Bundle();
        Set<String> qNames = queryParamNames(sUri);
        Iterator<String> nameIterator = qNames.iterator();

        while (nameIterator.hasNext()) {
            String name = nameIterator.next();
            String value = sUri.getQueryParameter(name);
            bundle.putString(name, value);
        }

        return bundle;
    }

    /**
     * Splits the raw query on '&' and takes the text before the first '=' in each piece, decoded.
     * A LinkedHashSet keeps first-seen order and drops duplicates. Example: "appId=1&url=x&flag"
     * has pieces ending at 7, 13 and 18, giving the names appId, url and flag.
     */
    private static Set<String> queryParamNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        } else {
            Set<String> names = new LinkedHashSet();
            int start = 0;

            do {
                int next = query.indexOf('&', start);
                int end = next == -1 ? query.length() : next;
                int separator = query.indexOf('=', start);
                // An '=' found beyond end belongs to a later piece, and a piece without '=' has
                // none, so in both cases the whole piece becomes the name.
                if (separator > end || separator == -1) {
                    separator = end;
                }

                String name = query.substring(start, separator);
                names.add(Uri.decode(name));
                start = end + 1;
            } while (start < query.length());

            return Collections.unmodifiableSet(names);
        }
    }
}

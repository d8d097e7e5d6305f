/*
 * Converts one coordinate pair through a remote geoconv service synchronously: the parameters go
 * to BaiduGeoSigner.buildGeoconvUrl, that URL is fetched with a GET, and the JSON reply is parsed
 * into a longitude, latitude array. Every throwable, from networking, HTTP status or JSON content,
 * is caught in convertCoordinates and turned into null, so callers only test for null. The call
 * blocks its thread for up to 5 s to connect and 5 s to read.
 */
package com.ixlelor.lbs;

import android.text.TextUtils;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.tools.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCoordinateConverter {

    // 服务器做坐标转换接口
    //返回值，经度，纬度
    protected static double[] convertCoordinates(int fromType, int toType, double x, double y) {
        double[] rz;
        try {
            // LinkedHashMap keeps insertion order, so buildGeoconvUrl receives coords, from, to
            // and output in exactly this order; coords is x and y joined by a comma.
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            paramsMap.put("coords", StringUtil.formatDecimal(x, 10) + "," + StringUtil.formatDecimal(y, 10));
            paramsMap.put("from", String.valueOf(fromType));
            paramsMap.put("to", String.valueOf(toType));
            paramsMap.put("output", "json");

            String snUrl = BaiduGeoSigner.buildGeoconvUrl(paramsMap);

            SdkLogger.info("FqlPaySDK-LBS", "requestLngLat snUrl=" + snUrl);

            final HttpURLConnection conn = (HttpURLConnection) new URL(snUrl).openConnection();

            //初始化设置连接属性
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setConnectTimeout(5000);   //5秒连接
            conn.setReadTimeout(5000);      //5秒 读取
            conn.setUseCaches(false);

            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");

            conn.connect();//连接
            //请求结果
            final int responseCode = conn.getResponseCode();//读取返回码
            if (responseCode >= 200 && responseCode < 300) {//成功
                String responseStr = readResponseBody(conn);
                SdkLogger.info("FqlPaySDK-LBS", "requestLngLat responseStr=" + responseStr);
                rz = parseConvertResult(responseStr);
            } else {//其它失败
                // A non-2xx status is thrown so that it shares the catch path and the method
                // returns null.
                throw new IOException("BDConvertHttp responseCode=" + responseCode);
            }
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("FqlPaySDK-LBS", "requestLngLat", e);
            rz = null;
        }
        return rz;
    }


    private static double[] parseConvertResult(final String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        // A missing status defaults to -1 and counts as an error.
        final int status = jsonObject.optInt("status", -1);
        if (status == 0) {
            JSONArray resultArray = jsonObject.optJSONArray("result");
            if (resultArray != null && resultArray.length() > 0) {
                JSONObject resultObj = resultArray.optJSONObject(0);
                if (resultObj != null) {
                    // Example: {"status":0,"result":[{"x":116.4,"y":39.9}]} yields [116.4, 39.9];
                    // a missing x or y defaults to 0.0, which FqlLocation.isValid treats as unset.
                    double x = resultObj.optDouble("x", 0.0);
                    double y = resultObj.optDouble("y", 0.0);
                    return new double[]{x, y};
                } else {
                    throw new IOException("BDConvertHttp result array index 0 is null");
                }
            } else {
                throw new IOException("BDConvertHttp result is empty");
            }

        } else {
            // The server's message is preferred for the error text; the numeric status appears
            // only when the message is empty.
            final String message = jsonObject.optString("message", null);
            if (!TextUtils.isEmpty(message)) {
                throw new IOException("BDConvertHttp " + message);
            } else {
                throw new IOException("BDConvertHttp status=" + status);
            }
        }
    }

    //从 HttpConnection，获取内容，, 支持gzip
    private static String readResponseBody(HttpURLConnection conn) throws Exception {
        InputStream is = conn.getInputStream();

        // Decompresses only when the server declares gzip in Content-Encoding.
        boolean bGzip = "gzip".equalsIgnoreCase(conn.getContentEncoding());
        if (bGzip) {
            is = new GZIPInputStream(is);
        }

        StringBuilder resultBuilder = new StringBuilder();
        final BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));//字符集用UTF-8
        String line;
        // readLine drops line breaks, so multi-line JSON is joined without them, which does not
        // change its parsed value.
        while ((line = br.readLine()) != null) {
            resultBuilder.append(line);
        }

        String content = resultBuilder.toString();
        br.close();
        is.close();

        //去掉BOM
        if (content.startsWith("\uFEFF")) { //注意本句不要弄乱
            content = content.substring(1);
        }

        return content;
    }


}

/*
 * Checks that RequestParamsWrapper.wrapParams folds the field map of a RequestParams into one
 * requestParam entry, whose value is a JSON text of those fields.
 */
package com.meizu.tsmagent.buscard.snbutils;

import static org.junit.Assert.assertEquals;

import com.elterix.net.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** A transit-card request's form fields, sent to the card server as one JSON text. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsWrapperTest {

    @Test
    public void fieldsAreSentAsTheirOwnJsonText() throws Exception {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("card_no", "31000012");
        // The quotes and the backslash check that values are escaped in the JSON and read back
        // unchanged.
        fields.put("remark", "Gate \"B\" at C:\\Station");
        RequestParams params = new RequestParams();
        params.setParams(fields);

        HashMap sent = RequestParamsWrapper.wrapParams(params).getParams();
        JSONObject request = new JSONObject((String) sent.get("requestParam"));
        assertEquals("31000012", request.getString("card_no"));
        assertEquals("Gate \"B\" at C:\\Station", request.getString("remark"));
        // Exactly two keys are present, so the wrapper adds no fields of its own to the JSON text.
        assertEquals(2, request.length());
    }
}

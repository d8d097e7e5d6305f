package com.meizu.cardwallet.buscard;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.buscard.utils.ITaskCallback;
import com.meizu.cardwallet.data.snbdata.TokenData;
import com.elterix.net.OnResponseListener;

class BusCardSnb$9 implements OnResponseListener<String> {
ITaskCallback callback;
BusCardSnb card;

@Override
public void onSuccess(String result) {
	if (Constants.debug) {
		Log.d(card.logTag, "getTokenFromSever OK, response = " + result);
	}
	
	card.setCardStatus("3003");
	card.tokenData = JsonUtil.fromJson(result, TokenData.class);
	callback.onResult(0, result);
}

@Override
public void onFailure(int errorCode, String failedRespBody) {
	Log.w(card.logTag, "getTokenFromSever failed, code = " + errorCode + ", message = " + failedRespBody);
	card.setCardStatus("2004");
	callback.onResult(errorCode, failedRespBody);
}
}

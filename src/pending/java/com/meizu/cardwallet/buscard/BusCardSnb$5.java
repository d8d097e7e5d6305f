package com.meizu.cardwallet.buscard;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.buscard.utils.ITaskCallback;
import com.elterix.net.OnResponseListener;

class BusCardSnb$5 implements OnResponseListener<String>  {
ITaskCallback callback;
BusCardSnb card;

@Override
public void onFailure(int errorCode, String failedRespBody) {
	if (Constants.debug) {
		Log.d(card.logTag, "getCardfeeAndPromotionInfo failed, code = " + errorCode + ", message = " + failedRespBody);
	}
	
	callback.onResult(errorCode, failedRespBody);
}

@Override
public void onSuccess(String result) {
	if (Constants.debug) {
		Log.d(card.logTag, "getCardfeeAndPromotionInfo success, response = " + result);
	}
	
	card.handleCardFeeResponse(result, callback);
}
}

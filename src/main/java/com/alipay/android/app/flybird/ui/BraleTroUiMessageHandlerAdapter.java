/*
 * Routes payment UI messages by their code, with each message's bizId selecting a window manager
 * from BraleTroTradeUiManager. Code 2000 registers a manager and may show a first loading frame.
 * Codes 2005 and 2009 turn incoming frame data, a String or a Map, into a frame, push it onto that
 * manager's frame stack and update the matching Trade. Codes 2006 and 2007 work out a result
 * string, record bind-card statistics, then unregister and dispose the manager, while 1014 and
 * 2008 hand an exception to it.
 */
package com.alipay.android.app.flybird.ui;

import android.text.TextUtils;

import com.alipay.android.app.base.BaseWindowManager;
import com.alipay.android.app.base.message.IMessageHandlerAdapter;
import com.alipay.android.app.base.message.MsgSubject;
import com.alipay.android.app.base.message.MspMessage;
import com.alipay.android.app.base.model.PayResult;
import com.alipay.android.app.base.trade.Trade;
import com.alipay.android.app.base.trade.TradeManager;
import com.alipay.android.app.flybird.ui.data.FlybirdFirstWindowFrame;
import com.alipay.android.app.flybird.ui.data.FlybirdFrameFactory;
import com.alipay.android.app.flybird.ui.data.FlybirdWindowFrame;
import com.alipay.android.app.framework.encrypt.Base64;
import com.alipay.android.app.helper.MspConfig;
import com.alipay.android.app.logic.util.ExternalinfoUtil;
import com.alipay.android.app.pay.ResultStatus;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.statistic.cache.StatisticCache;
import com.alipay.android.app.sys.GlobalContext;
import com.alipay.android.app.util.LogUtils;

import java.util.Map;

public class BraleTroUiMessageHandlerAdapter implements IMessageHandlerAdapter{

    /**
     * Static, so one listener is shared by every adapter instance; execute never reads it, only
     * the two accessors below touch it.
     */
    private static BraleTroPayProgressListener mPayProgressListener = null;
    
	@Override
	public void execute(MspMessage msg) throws Throwable {
		LogUtils.record(4, "phonecashiermsp#braletro", "BraleTroUiMessageHandlerAdapter.execute", 
				 this.getClass().getSimpleName()+"exe msg,detail:"+msg.toString());
		
		BraleTroTradeUiManager manager = BraleTroTradeUiManager.getInstance();
		// Null when no manager is registered for this bizId, for example before its 2000 message;
		// the branches check it before use.
		BaseWindowManager baseUiManager = manager.getWindowManager(msg.bizId);
		
    	switch(msg.what){
    	case 2005://数据
    		// msg.obj must be a String for this code; any other type makes the cast throw out of
    		// execute.
    		FlybirdWindowFrame frame = new FlybirdFrameFactory().convertFrameData((String)msg.obj);
	    	if(frame == null){
	    		LogUtils.record(4, "phonecashiermsp#braletro", "BraleTroUiMessageHandlerAdapter.execute", "frame == null");
	    	}else{
	    		if(baseUiManager == null){
	    			LogUtils.record(4, "phonecashiermsp#braletro", "BraleTroUiMessageHandlerAdapter.execute", "manager == null");
	    		}else{
	    			// A no-back frame empties the stack first, so it becomes the only entry and
	    			// earlier pages cannot be returned to.
	    			if(frame.isNoBack()){
	    				baseUiManager.getFrameStack().clearDataStack();
	    			}
	    			frame.setmBizId(msg.bizId);
	    			baseUiManager.getFrameStack().pushFrame(frame);
	    			
	    	        Trade trade = TradeManager.getInstance().getTradeByBizId(msg.bizId);
	    			if(trade != null){ 
	    				// Goes through updateResult so that a result already marked successful is
	    				// kept.
	    				updateResult(frame.getEndCode(), frame.getMemo(), frame.getResult(), trade);
	    				GlobalContext.getInstance().setUserId( frame.getUserId());
	    				// 设置优先键盘模式
	    				if( frame.getKeyboardStatus()!=-1)
	    					trade.setPayMode( frame.getKeyboardStatus());
	    			}
				}
	    	}
    		break;
		case 2009:
			// Same handling as 2005, except the frame data arrives as a Map and its template id
			// can raise the inside bind-card flag.
			FlybirdWindowFrame frameOfStatus = new FlybirdFrameFactory().convertFrameData((Map<String, Object>)msg.obj);
	    	if(frameOfStatus == null){
	    		LogUtils.record(4, "phonecashiermsp#braletro", "BraleTroUiMessageHandlerAdapter.execute", "frame == null");
	    	}else {
				String tpId = frameOfStatus.getmTpId();
				if (TextUtils.equals("QUICKPAY@afterpay-guide-flex", tpId)) {
					// Stored under key -1, the same key read back when the flow ends with 2006 or
					// 2007.
					StatisticCache.putValue(-1, "InsideBindCard",Boolean.valueOf(true));// 绑卡了
				}
				if (baseUiManager == null) {
					LogUtils.record(4, "phonecashiermsp#braletro", "BraleTroUiMessageHandlerAdapter.execute",
							"manager == null");
				} else {
					if (frameOfStatus.isNoBack()) {
						baseUiManager.getFrameStack().clearDataStack();
					}
					frameOfStatus.setmBizId(msg.bizId);
					baseUiManager.getFrameStack().pushFrame(frameOfStatus);

					Trade trade = TradeManager.getInstance().getTradeByBizId(msg.bizId);
					if (trade != null) {
						updateResult(frameOfStatus.getEndCode(), frameOfStatus.getMemo(),
								frameOfStatus.getResult(), trade);
						GlobalContext.getInstance().setUserId(frameOfStatus.getUserId());
						// 设置优先键盘模式
						if (frameOfStatus.getKeyboardStatus() != -1)
							trade.setPayMode(frameOfStatus.getKeyboardStatus());
					}

				}
	    	}
			break;
    	case 2006://返回数据
    	case 2007://返回finish
    		if(baseUiManager != null){
    			String result = null;
    			// For 2007 the caller passes the final result string; for 2006 it is formatted
    			// from the frame on top of the stack.
    			if(msg.what == 2007){
    				result = (String)msg.obj;
    			}else{
    				FlybirdWindowFrame frameWindow = baseUiManager.getFrameStack().peekFrame();
    				if (frameWindow != null) {
    					result = frameWindow.formatResult();
    				}
    				// With an empty stack or an empty formatted result, a canceled result is built
    				// from the configured prefix instead.
    				if (TextUtils.isEmpty(result)) {
        				result = FlybirdWindowFrame.getCallResult(MspConfig.getInstance().getResultPrefix(), ResultStatus.CANCELED.getStatus() + "",
        						"");
    				}
    			}
				boolean isInsideBind = StatisticCache.getBoolean(-1, "InsideBindCard");
				boolean innerSuccess = StatisticCache.getBoolean(-1, "InsideBindCardSuccess");
				// The success event is recorded only together with the bind-card event, never on
				// its own.
				if (isInsideBind) {
					StatisticManager.recordEvent("auth", "InsideBindCard", "");
					if (innerSuccess) {
						StatisticManager.recordEvent("auth", "InsideBindCardSuccess", "");
					}
				}
    			// Unregistered before dispose, so later messages for this bizId get a null manager
    			// and skip their UI work.
    			BraleTroTradeUiManager.getInstance().removeWindowManager(msg.bizId);
				baseUiManager.dispose(msg.bizId, msg.what, result, 12);
    		}
    		break;
    	case 2000://创建
			String appid = (String) msg.obj;
    		// Registration happens once per bizId; a repeated 2000 keeps the existing manager and
    		// its appid.
    		if(!manager.hasWindowManager(msg.bizId)){
    			BraletroWindowManager windowManager = new BraletroWindowManager(msg.bizId, appid);
        		manager.addWindowManager(msg.bizId, windowManager);
    		}
    		
    		// When the check fails, this same message object is changed to type 11 and code 2001
    		// and sent out again, and execution still goes on to the loading frame below.
    		if (!ExternalinfoUtil.checkExternalInfo(msg.bizId)) {
    			msg.type = 11;
    			msg.what = 2001;
    			MsgSubject.getInstance().distributeMessage(msg); 
    		}
        	Trade trade = TradeManager.getInstance().getTradeByBizId(msg.bizId);
        	// A loading frame is shown only when a trade exists for this bizId and it is not
        	// marked as no-loading.
        	if (trade != null && !trade.isNoLoading()) {
				FlybirdWindowFrame firstFrame = new FlybirdFirstWindowFrame();
				manager.getWindowManager(msg.bizId).onFrameChanged(firstFrame);
        	}
    		break;
    	case 1014:
    	case 2008:
    		Throwable throwable = (Throwable)msg.obj;
    		if(baseUiManager != null){
    			baseUiManager.onException(throwable);
    		}
    	default:
    		break;
    	
    	}
	}
	
	/**
	 * Replaces the listener for all adapters at once, since the field is static.
	 */
	public static void setPayProgressListener(BraleTroPayProgressListener _listener) {
		mPayProgressListener = _listener;
	}
	
	public static BraleTroPayProgressListener getPayProgressListener() {
		return mPayProgressListener;
	}

    /**
     * 统一更新支付结果，防止成功后被错误结果覆盖
     */
    private void updateResult( String endCode, String memo, String result, Trade trade) {
        LogUtils.record(4, "phonecashiermsp#braletro", "BraleTroUiMessageHandlerAdapter.updateResult", endCode + " " + memo + " " + result);
        if(trade != null){
            PayResult payResult = trade.getPayResult();

            if( payResult != null){
                // Once the result is successful, later end codes, memos and results are ignored
                // and only an event carrying the Base64 of the order info is recorded.
                if( payResult.isSuccess()){
                    LogUtils.log(4, "BraletroUiMessageHandlerAdapter::updateResult", "pay result is already success, don't set.");
                    StatisticManager.recordEvent( "payresult", "PayResultAlreadySuccess",
                            Base64.encode( trade.getOrderInfo().getBytes()));
                }else{
                    // Each field is set only when non-empty; with endCode "x" and an empty memo
                    // and result, only the end code changes.
                    if( !TextUtils.isEmpty( endCode)){
                        payResult.setEndCode( endCode);
                    }
                    if( !TextUtils.isEmpty( memo)){
                        payResult.setMemo( memo);
                    }
                    if( !TextUtils.isEmpty( result)){
                        payResult.setResult( result);
                    }
                }
            }
        }
    }
}

/*
 * Plain holder with public fields sp_id, cplc, event, infoId and timeStamp, and no accessors.
 */
package com.meizu.cardwallet.data.mzserverdata;

public class TsmLibDataPushData {
	public String sp_id;
	public String cplc;
	public String event;
	public String infoId;
	public String timeStamp;
}

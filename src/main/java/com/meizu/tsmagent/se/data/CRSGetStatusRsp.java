package com.meizu.tsmagent.se.data;

import com.meizu.tsmagent.se.SEManager;

/**
 * Holds one response entry's values keyed by tag. The accessors are named after the tag number and
 * the fields after its meaning.
 */
public class CRSGetStatusRsp {
	/**
	 * Has no setter of its own. It is derived in setTag4F and stays null until that is called.
	 */
	private String instanceId;
	//tag 4F
	private byte[] aid;
	
	//tag 9F70
	private byte[] appLifecyleState;
	
	//tag 7F20
	private byte[] displayControl;
	
	//tag 80
	private int appUpdateCounter;//-1-65535
	
	//tag 81
	private byte selectionPriority;
	
	//tag A2
	private byte[] appGroupHead;
	
	//tag A3
	private byte[] appGroupMembers;
	
	//tag A4
	private byte[] CREAidList;

	//tag A5
	private byte[] appPolicyRestricted;
	
	//tag A6
	private byte[] appDiscretionaryData;
	
	//tag 87
	private byte[] appFamily;
	
	//Tag 88
	private byte[] displayRequiredIndicator;

	//Tag 8C
	private byte[] implicitProtocolsSelection;
	
	//Tag 8A
	private byte[] continuousProcessing;
	
	//Tag 8B
	private byte[] implicitAlgorithmSelection;

    public final String getInstanceId() {
        return this.instanceId;
    }
    /**
	* @return the aid
	*/
	public final byte[] getTag4F() {
		// Returns the stored array itself, as every byte[] getter here does, so changes made by
		// the caller show up in this object.
		return aid;
	}
	
	/**
	* @param aid the aid to set
	*/
	public final void setTag4F(byte[] aid) {
		// Sets the AID and its string form together; set the AID only through this method so the
		// two agree.
		this.aid = aid;
        this.instanceId = SEManager.ByteArrayToString(aid, 0);
	}
	
	/**
	* @return the appLifecyleState
	*/
	public final byte[] getTag9F70() {
		return appLifecyleState;
	}
	
	/**
	* @param appLifecyleState the appLifecyleState to set
	*/
	public final void setTag9F70(byte[] appLifecyleState) {
		this.appLifecyleState = appLifecyleState;
	}

    @Override
    public String toString() {
        String info = "{";
        info += "instanceId=" + this.instanceId;
        // Only tags 4F and 9F70 are printed; instanceId and tag4F show the same conversion of aid.
        info += ", tag4F=" + SEManager.ByteArrayToString(this.aid, 0);
        info += ", tag9F70=" + SEManager.ByteArrayToString(this.appLifecyleState, 0);
        info += "}";

        return info;
    }
    /**
	* @return the displayControl
	*/
	public final byte[] getTag7F20() {
		return displayControl;
	}
	
	/**
	* @param displayControl the displayControl to set
	*/
	public final void setTag7F20(byte[] displayControl) {
		this.displayControl = displayControl;
	}
	
	
	
	public final int getTag80() {
		return this.appUpdateCounter;
	}
	
	// Two big-endian bytes; any other input gives -1
	public final void setTag80(byte[] appUpdateCounter) {
		// Example: {0x01, 0x2C} gives 0x012C = 300, and {0xFF, 0xFF} gives 65535. Null or any
		// length other than 2 gives -1, so the range is -1..65535.
		if(appUpdateCounter !=null && appUpdateCounter.length == 2){
            // Reset first, because the field may still hold an earlier value or -1 before the
            // bytes are OR-ed in.
            this.appUpdateCounter=0;
			// The 0xff mask stops sign extension. Without it a byte such as 0x80 would turn the
			// counter negative.
			this.appUpdateCounter |= (appUpdateCounter[0] & 0xff);
			this.appUpdateCounter <<=8;
			this.appUpdateCounter |= (appUpdateCounter[1] & 0xff); 
			}
		else{
			this.appUpdateCounter = -1;
			}
	}
	
	/**
	* @return the selectionPriority
	*/
	public final byte getTag81() {
		// Is 0 until setTag81 is called.
		return selectionPriority;
	}
	
	/**
	* @param selectionPriority the selectionPriority to set
	*/
	public final void setTag81(byte selectionPriority) {
		this.selectionPriority = selectionPriority;
	}
	
	/**
	* @return the appGroupHead
	*/
	public final byte[] getTagA2() {
		return appGroupHead;
	}
	
	/**
	* @param appGroupHead the appGroupHead to set
	*/
	public final void setTagA2(byte[] appGroupHead) {
		this.appGroupHead = appGroupHead;
	}
	
	/**
	* @return the appGroupMembers
	*/
	public final byte[] getTagA3() {
		return appGroupMembers;
	}
	
	/**
	* @param appGroupMembers the appGroupMembers to set
	*/
	public final void setTagA3(byte[] appGroupMembers) {
		this.appGroupMembers = appGroupMembers;
	}
	
	/**
	* @return the CREAidList
	*/
	public final byte[] getTagA4() {
		return CREAidList;
	}
	
	/**
	* @param CREAidList the CREAidList to set
	*/
	public final void setTagA4(byte[] CREAidList) {
		this.CREAidList = CREAidList;
	}
	
	
	/**
	* @return the appPolicyRestricted
	*/
	public final byte[] getTagA5() {
		return appPolicyRestricted;
	}
	
	/**
	* @param appPolicyRestricted the appPolicyRestricted to set
	*/
	public final void setTagA5(byte[] appPolicyRestricted) {
		this.appPolicyRestricted = appPolicyRestricted;
	}
	
	/**
	* @return the appDiscretionaryData
	*/
	public final byte[] getTagA6() {
		return appDiscretionaryData;
	}
	
	/**
	* @param appDiscretionaryData the appDiscretionaryData to set
	*/
	public final void setTagA6(byte[] appDiscretionaryData) {
		this.appDiscretionaryData = appDiscretionaryData;
	}
	
	/**
	* @return the appFamily
	*/
	public final byte[] getTag87() {
		return appFamily;
	}
	
	/**
	* @param appFamily the appFamily to set
	*/
	public final void setTag87(byte[] appFamily) {
		this.appFamily = appFamily;
	}
	
	/**
	* @return the displayRequiredIndicator
	*/
	public final byte[] getTag88() {
		return displayRequiredIndicator;
	}
	
	/**
	* @param displayRequiredIndicator the displayRequiredIndicator to set
	*/
	public final void setTag88(byte[] displayRequiredIndicator) {
		this.displayRequiredIndicator = displayRequiredIndicator;
	}


    /**
	* @return the implicitProtocolsSelection
	*/
	public final byte[] getTag8C() {
		return implicitProtocolsSelection;
	}
	
	/**
	* @param implicitProtocolsSelection the implicitProtocolsSelection to set
	*/
	public final void setTag8C(byte[] implicitProtocolsSelection) {
		this.implicitProtocolsSelection = implicitProtocolsSelection;
	}
	
	/**
	 * @return the continuousProcessing
	 */
	public final byte[] getTag8A(){
		return this.continuousProcessing;
	}

	/**
	 * @param continuousProcessing the continuousProcessing to set
	 */
	public final void setTag8A(byte[] continuousProcessing){
		this.continuousProcessing = continuousProcessing;
	}

	/**
	* @return the implicitAlgorithmSelection
	*/
	public final byte[] getTag8B() {
		return implicitAlgorithmSelection;
	}
	
	/**
	* @param implicitAlgorithmSelection the implicitAlgorithmSelection to set
	*/
	public final void setTag8B(byte[] implicitAlgorithmSelection) {
		this.implicitAlgorithmSelection = implicitAlgorithmSelection;
	}
}

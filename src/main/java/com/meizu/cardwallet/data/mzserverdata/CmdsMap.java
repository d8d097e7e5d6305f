package com.meizu.cardwallet.data.mzserverdata;

import java.util.HashMap;

/**
 * Holds a public map from string keys to TsmLibDataDetailResp entries; it is null until assigned.
 */
public class CmdsMap {
	public HashMap<String, TsmLibDataDetailResp> downloadCmdsMap;
}

/*
 * Declares the secure-element service operations: default-card reading and setting, CPLC
 * retrieval, available memory, reader lookup bounded by a try count, card-info and trading-record
 * queries, and hasSD per bus id.
 */
package com.meizu.tsmagent.se.service;

import org.simalliance.openmobileapi.Reader;

public interface ISEManagerService {

    /**
     * 获取默认卡
     * @return int
     */
    int getDefaultCard(String[] errMsg);

    /**
     * 设置默认卡
     */
    int setDefaultCard(String instanceId);

    /**
     * 获取CPLC
     * @return String
     */
    String getCplc();

    int getAvailableMemory();

    Reader getSEReader(int maxTry);

    String queryCardInfo(String inputParams);

    String queryTradingRecords(String inputParams);

    int hasSD(String busId);
}

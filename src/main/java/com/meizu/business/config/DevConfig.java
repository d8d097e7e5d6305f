/*
 * Lists one environment's service addresses, each TSM entry appending a path to url_request; field
 * initializers run in declaration order, so url_request must stay first.
 */
package com.meizu.business.config;

import androidx.annotation.Keep;

@Keep
public class DevConfig {
    @Keep
    private String url_request = "http://172.17.21.83:8082";
    @Keep
    private String url_tsm_2_ota = url_request + "/ota";
    @Keep
    private String url_tsm_2_cards_status = url_request + "/tsm2/cardsStatus";
    @Keep
    private String url_tsm_2_deleteTsmData = url_request + "/deleteTsmData";
    @Keep
    private String url_tsm_2_tsmCommonOta = url_request + "/tsmCommonOta";
}

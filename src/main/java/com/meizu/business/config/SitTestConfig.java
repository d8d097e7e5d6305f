/*
 * Lists three addresses as literal strings rather than from url_request, without the deleteTsmData
 * and tsmCommonOta entries.
 */
package com.meizu.business.config;

import androidx.annotation.Keep;

@Keep
public class SitTestConfig {

    @Keep
    private String url_request = "https://203.0.113.61";

    @Keep
    private String url_tsm_2_ota = "http://192.168.1.190:8080/SEI_TSM/ota";

    @Keep
    private String url_tsm_2_cards_status = "https://203.0.113.61/tsm2/cardsStatus";

}

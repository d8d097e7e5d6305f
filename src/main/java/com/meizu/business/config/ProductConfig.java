/*
 * Lists the same five keys as DevConfig with another url_request; the four TSM entries append the
 * same paths, so changing url_request moves them all.
 */
package com.meizu.business.config;

import androidx.annotation.Keep;

@Keep
public class ProductConfig {
    @Keep
    private String url_request = "https://nfctsm.example";
    @Keep
    private String url_tsm_2_ota = url_request + "/ota";
    @Keep
    private String url_tsm_2_cards_status = url_request + "/tsm2/cardsStatus";
    @Keep
    private String url_tsm_2_deleteTsmData = url_request + "/deleteTsmData";
    @Keep
    private String url_tsm_2_tsmCommonOta = url_request + "/tsmCommonOta";
}

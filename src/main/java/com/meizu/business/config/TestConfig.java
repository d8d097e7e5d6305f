/*
 * Builds each TSM address from url_request in declaration order; ota, deleteTsmData and
 * tsmCommonOta sit under an extra SEI_TSM segment, while cardsStatus does not.
 */
package com.meizu.business.config;

import androidx.annotation.Keep;

@Keep
public class TestConfig {
    @Keep
    private String url_request = "http://test-tsm-nfc.example:2111";
    @Keep
    private String url_tsm_2_ota = url_request + "/SEI_TSM/ota";
    @Keep
    private String url_tsm_2_cards_status = url_request + "/tsm2/cardsStatus";
    @Keep
    private String url_tsm_2_deleteTsmData = url_request + "/SEI_TSM/deleteTsmData";
    @Keep
    private String url_tsm_2_tsmCommonOta = url_request + "/SEI_TSM/tsmCommonOta";
}

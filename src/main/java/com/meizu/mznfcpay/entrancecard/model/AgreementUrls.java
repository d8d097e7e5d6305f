/*
 * Holds the agreement page addresses as public, non-final static fields, so other code can read or
 * replace them at run time; the backup starts equal to the main address.
 */
package com.meizu.mznfcpay.entrancecard.model;

public class AgreementUrls {
    public  static String entranceCardAgreementUrl = "https://static.example/resources/nfc/html/agreement/entrance-card.html";
    public static String agreementUrl = "https://wallet.example/resources/agreement.html";
    public static String agreementUrlBackup = "https://wallet.example/resources/agreement.html";

}

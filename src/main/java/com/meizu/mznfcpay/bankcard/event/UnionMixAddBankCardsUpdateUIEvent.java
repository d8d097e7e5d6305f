package com.meizu.mznfcpay.bankcard.event;

/**
 * Posted when the saved adding statuses changed while the add-cards screen may be showing, so it
 * reads them again.
 */
public class UnionMixAddBankCardsUpdateUIEvent {
}

package com.meizu.mznfcpay.bankcard.model;

import androidx.annotation.Keep;

/**
 * Value of a bank-card (UnionPay) server reply that carries no data of its own; callers only read
 * the success flag of the enclosing ResultModel.
 */
@Keep
public class BaseUpayModel {
}

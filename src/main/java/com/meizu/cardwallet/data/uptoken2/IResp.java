/*
 * Status contract shared by BaseResp and BaseValue: a numeric code, a message and a success test.
 */
package com.meizu.cardwallet.data.uptoken2;

public interface IResp {
    int getCode();
    String getMessage();
    boolean isSuccess();
}

// Stand-in for the smart access-card (door-card copy) SDK: result callback of an asynchronous SDK call.
package com.elterix.smartAC.common;

public interface SmartAccessCardCallback<T> {
    void onSuccess(T t);

    void onFail(SmartAccessCardException e);
}

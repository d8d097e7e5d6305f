/*
 * Observes an Android lifecycle and writes the owner's create, resume and destroy transitions to
 * the warning log under one fixed tag. Every callback first runs the interface's default method.
 * The class holds no fields, so one instance can observe any number of owners once it is added to
 * their Lifecycle.
 */
package com.meizu.mznfcpay.util;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Callbacks arrive only after an instance is passed to a Lifecycle's addObserver. The owner text
 * in each message comes from the owner's toString.
 */
public class LifecycleFragmentManager implements DefaultLifecycleObserver {
    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        Log.w("MeizuPay>[LifeCycle-F]", "onResume: " + owner);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        Log.w("MeizuPay>[LifeCycle-F]", "onCreate: " + owner);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        String message = "onPause: " + owner;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        Log.w("MeizuPay>[LifeCycle-F]", "onDestroy: " + owner);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        String message = "onStart: " + owner;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        String message = "onStop: " + owner;
    }
}

/*
 * Empty common supertype of AdConfigModel and HomeConfigModel, adding no state.
 */
package com.meizu.mznfcpay.homepage.model;

public class BaseConfigModel{
}

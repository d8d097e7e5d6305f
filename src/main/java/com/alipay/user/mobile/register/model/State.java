/*
 * Holds one registration page's state: the RPC response or exception, scene, page route, type,
 * status, token, an extra Bundle and the user's account (area code, phone number, area name). Only
 * the three-string updateAccount schedules a save, through StateUtils.update, which later writes
 * the account to preferences. edit() gives a separate copy that does not share the account or
 * bundle objects.
 */
package com.alipay.user.mobile.register.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobileapp.biz.rpc.unifyregister.vo.pb.UnifyRegisterAllResPb;
import com.alipay.user.mobile.register.Account;

/**
 * 页面State
 *
 */
public class State {
	public static final String SWITCH_NEW = "1";
	public static final String SWITCH_OLD = "2";
	public static final String SWITCH_ALL = "3";
	public static final String SWITCH_OFF = "0";
	public static final String SWITCH_KEY = "reg_entry";

	/* 注册入口开关控制 */
	public static String REG_ENTRY_SWITCH = SWITCH_OFF;

	/* 响应数据 */
	public UnifyRegisterAllResPb res = null;
	/* RPC异常 */
	public RpcException exception;
	/* 注册场景 */
	public String scene;
	/* 页面路由 */
	public String page;
	/* 注册类型 */
	public volatile int type = 0;
	/* 页面状态：-2 表示 RPC 结果已到（res 或 exception） */
	public volatile int status = 0;
	/* 用户账号：区号、手机号、地区名 */
	private Account account;
	/* 令牌 */
	public String token;

	/* 附加数据bundle */
	public Bundle bundle;

	/**
	 * Creates the account on first use and otherwise updates it in place. Either way it then asks
	 * StateUtils for a delayed save of the current state.
	 */
	public void updateAccount(String areaCode, String phoneNumber, String areaName) {
		if (account == null) {
			account = new Account(areaCode, phoneNumber, areaName);
		} else {
			account.update(areaCode, phoneNumber, areaName);
		}
		StateUtils.update();
	}

	/**
	 * Stores a copy of the given account, so later changes to the argument do not reach this
	 * state. Unlike the three-string form, it schedules no save.
	 */
	public void updateAccount(Account account) {
		this.account = new Account(account);
	}

	/**
	 * The copy takes res, scene, token, page and type. It leaves out exception and status, so the
	 * copy's status starts at 0. A null account becomes an empty Account, so the copy always has
	 * one.
	 */
	public synchronized State edit() {
		State state = new State();
		state.type = type;
		state.res = res;
		state.scene = scene;
		state.token = token;
		state.page = page;
		if (account == null) {
			state.account = new Account();
		} else {
			state.account = new Account(account);
		}
		if (bundle != null) {
			state.bundle = new Bundle(bundle);
		}

		return state;
	}

	public Account getAccount() {
		return account;
	}

	/**
	 * exception and status are not checked, so a state holding only an exception still counts as
	 * empty.
	 */
	public boolean isEmpty() {
		return res == null && TextUtils.isEmpty(scene) && TextUtils.isEmpty(page) && type == 0
				&& TextUtils.isEmpty(token) && (bundle == null || bundle.isEmpty()) && (account == null || account.isEmpty());
	}

	@Override
	public String toString() {
		return super.toString() + " " + type + " " + scene + " " + page + " " + (res == null ? "" : res.resultStatus);
	}
}

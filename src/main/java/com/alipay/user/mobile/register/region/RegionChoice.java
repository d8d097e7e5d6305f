/*
 * Shows a region (country calling code) picker. On first use it fetches the country code list
 * through UserRegisterService and flattens it into a RegionViewModel of rows plus a letter index.
 * It caches that model and starts AliUserRegisterChoiceRegionActivity, which receives the
 * callback. getViewModel hands the cached model out once and clears it, so a later chooseRegion
 * fetches again. The callback hears preRpc and postRpc around the fetch, and onFail when the
 * response is missing or unsuccessful.
 */
package com.alipay.user.mobile.register.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.context.AliuserLoginContext;
import com.alipay.user.mobile.register.ui.AliUserRegisterChoiceRegionActivity;
import com.alipay.user.mobile.rpc.vo.mobilegw.register.CountryCodeInfo;
import com.alipay.user.mobile.rpc.vo.mobilegw.register.CountryCodeRes;
import com.alipay.user.mobile.rpc.vo.mobilegw.register.RegMixRes;
import com.alipay.user.mobile.security.ui.R;
import com.alipay.user.mobile.service.UserRegisterService;
import com.alipay.user.mobile.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionChoice {
	/**
	 * Created lazily in getInstance. The field is not volatile.
	 */
	private static RegionChoice instance;

	private final UserRegisterService userRegisterService = AliuserLoginContext.getUserRegisterService();
	private RegionViewModel viewModel;

	/**
	 * postRpc comes first whenever a callback is given. Success needs status 200 and a non-null
	 * list. If it succeeds but yields no rows, nothing opens and no callback fires. A null
	 * response reports -1 with "system error".
	 */
	private void handleRegResponse(Context ctx, RegMixRes regRes, RegionCallback callback) {
		if (callback != null) {
			callback.postRpc();
		}

		if (regRes != null && regRes.resultStatus == 200 && regRes.countryCodeResList != null) {
			viewModel = buildViewModel(regRes.countryCodeResList);
			if (hasRegions()) {
				openRegionPicker(ctx, callback);
			}
		} else {
			if (callback != null) {
				if (regRes != null) {
					callback.onFail(regRes.resultStatus, regRes.memo);
				} else {
					callback.onFail(-1, "system error");
				}
			}
		}
	}

	/**
	 * Example: group A with 2 entries and group B with 1 give rows 0, 1 and 2, with letterMap A→0,
	 * B→2 and letterList [A, B]. A "#" group's first row shows the shortcut string. Its index is
	 * also rewritten to "★" in the response object itself, so it is keyed and listed as ★. Its
	 * later rows carry "★" as mCharacter.
	 */
	private RegionViewModel buildViewModel(List<CountryCodeRes> countryCodeResList) {
		ArrayList<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
		Map<String, Integer> letterMap = new HashMap<String, Integer>();
		List<String> letterList = new ArrayList<String>();
		int k = 0;
		for (int i = 0, sz = countryCodeResList.size(); i < sz; i++) {
			CountryCodeRes codeRes = countryCodeResList.get(i);
			List<CountryCodeInfo> infoList = codeRes.countryCodeList;
			for (int j = 0, jsz = infoList.size(); j < jsz; j++) {
				CountryCodeInfo codeInfo = infoList.get(j);

				RegionInfo regionInfo = new RegionInfo();

				if ("#".equals(codeRes.index)) {
					regionInfo.mCharacter = ResourceUtil.getString(R.string.alipay_choice_region_shortcut);
					codeRes.index = "★";
				} else {
					regionInfo.mCharacter = codeRes.index;
				}

				if (j == 0) {
					regionInfo.isDisplayLetter = true;
					letterMap.put(codeRes.index, k);
					letterList.add(codeRes.index);
				} else {
					regionInfo.isDisplayLetter = false;
				}
				regionInfo.mRegionName = codeInfo.country;
				// The numeric code is turned into a string by concatenating it with "".
				regionInfo.mRegionNumber = codeInfo.countryCode + "";
				regionInfo.mDomain = codeInfo.domain;
				regionInfo.mRegularExpression = codeInfo.regular;
				k++;
				regionInfos.add(regionInfo);
			}
		}

		RegionViewModel viewModel = new RegionViewModel();
		viewModel.setRegionInfos(regionInfos);
		viewModel.setLetterList(letterList);
		viewModel.setLetterMap(letterMap);
		return viewModel;
	}

	/**
	 * The callback is stored on the activity's static setter before launch. A context that is not
	 * an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	private void openRegionPicker(Context ctx, RegionCallback callback) {
		AliUserRegisterChoiceRegionActivity.setRegionCallback(callback);
		Intent intent = new Intent(ctx, AliUserRegisterChoiceRegionActivity.class);
		boolean isActivityContext = ctx instanceof Activity;
		if (!isActivityContext) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (isActivityContext) {
			((Activity) ctx).overridePendingTransition(R.anim.alipay_anim_choice_enter, 0);
		}
		ctx.startActivity(intent);
	}

	private boolean hasRegions() {
		return viewModel != null && !viewModel.isEmpty();
	}

	private RegionChoice() {}

	/**
	 * Double-checked locking, so only the first callers synchronize.
	 */
	public static RegionChoice getInstance() {
		if (instance == null) {
			synchronized (RegionChoice.class) {
				if (instance == null) {
					instance = new RegionChoice();
				}
			}
		}

		return instance;
	}

	/**
	 * 选择区号
	 * @param ctx       必选
	 * @param callback  可选
	 * @throws RpcException
	 */
	public void chooseRegion(Context ctx, RegionCallback callback) throws RpcException {

		// A cached model is reused with no RPC. Otherwise the fetch runs on the calling thread. If
		// it throws RpcException, the exception propagates and postRpc is not called.
		if (hasRegions()) {
			openRegionPicker(ctx, callback);
		} else {

			if (callback != null) {
				callback.preRpc();
			}

			RegMixRes regRes = userRegisterService.countryCodeRes();
			handleRegResponse(ctx, regRes, callback);
		}
	}

	/**
	 * The finally block clears the field after the return value is taken, so each model is handed
	 * out once.
	 */
	public RegionViewModel getViewModel() {
		try {
			return viewModel;
		} finally {
			viewModel = null;
		}
	}

	/**
	 * This class calls only preRpc, postRpc and onFail. onSelect is not invoked here.
	 */
	public interface RegionCallback {
		void onSelect(RegionInfo region);

		void onFail(int resultStatus, String memo);

		void preRpc();

		void postRpc();
	}
}

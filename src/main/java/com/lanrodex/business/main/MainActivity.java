/*
 * Hosts the four bottom tabs of the main screen and runs two startup requests. Startup builds tab
 * buttons with ids 0 to 3, and onCheckedChanged switches on those ids to show one fragment and
 * hide the rest, reusing fragments by tag. Meanwhile getAllArea refreshes the local region
 * database when the server returns regions, and checkUpdate may show an update dialog that starts
 * DownloadFileService. The back key must be pressed twice within two seconds to leave.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnRadioGroupCheckedChange;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.android.library.view.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AreaBean;
import com.lanrodex.business.addr.DbHelper;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.contract.DownloadFileService;
import com.lanrodex.business.contract.UpdateBean;
import com.lanrodex.business.store.StoreMainActivity;
import com.lanrodex.business.util.SharedUtil;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.buttom_content)
	RadioGroup mRadioGroup;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setHeaderVisibility(View.GONE);
		addView(R.layout.activity_main);
		// Injection has to happen before addButtom, which reads mRadioGroup and checks the first
		// tab.
		ViewUtils.inject(this);
		addButtom();
		// 检查更新
		checkUpdate();
		getAllArea();
	}

	private void addButtom() {
		mRadioGroup.removeAllViews();
		LayoutInflater mInflater = getLayoutInflater();
		String[] groupNames = getResources().getStringArray(R.array.group_buttom_names);
		// Exactly four buttons are built, so R.array.group_buttom_names needs at least four
		// entries. Each button's id is its index, which onCheckedChanged relies on, and equal
		// weights of 1.0 split the row evenly.
		for (int i = 0; i < 4; i++) {
			RadioButton radioButton = (RadioButton) mInflater.inflate(
					R.layout.layout_buttom_radiobutton, null);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.MATCH_PARENT, 1.0F);
			radioButton.setLayoutParams(layoutParams);
			radioButton.setId(i);
			radioButton.setText(groupNames[i]);
			switch (i) {
			case 0:
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.main_selector, 0, 0);
				// Checking the first button makes the home tab the starting selection once the
				// button is added to the group.
				radioButton.performClick();
				break;
			case 1:
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.store_selector, 0, 0);
				break;
			case 2:
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.business_selector, 0, 0);
				break;
			case 3:
				radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.mine_selector, 0, 0);
				break;
			}
			mRadioGroup.addView(radioButton);
		}
	}

	@OnRadioGroupCheckedChange(R.id.buttom_content)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction mTransaction = fm.beginTransaction();
		Fragment mFragment = null;
		// Each case looks up its fragment by tag, adds it only on first use and hides the other
		// three, so a tab's fragment and its state survive switching. The shared show and commit
		// after the switch complete the change.
		switch (checkedId) {
		case 0:
			mFragment = fm.findFragmentByTag("main");
			if (mFragment == null) {
				mFragment = new BusinessFragment();
				mTransaction.add(R.id.fragment_content, mFragment, "main");
			}
			if (fm.findFragmentByTag("mine") != null) {
				mTransaction.hide(fm.findFragmentByTag("mine"));
			}
			if (fm.findFragmentByTag("store") != null) {
				mTransaction.hide(fm.findFragmentByTag("store"));
			}
			if (fm.findFragmentByTag("business") != null) {
				mTransaction.hide(fm.findFragmentByTag("business"));
			}
			break;
		case 1:
			mFragment = fm.findFragmentByTag("store");
			if (mFragment == null) {
				mFragment = new StoreFragment();
				mTransaction.add(R.id.fragment_content, mFragment, "store");
			}
			if (fm.findFragmentByTag("main") != null) {
				mTransaction.hide(fm.findFragmentByTag("main"));
			}
			if (fm.findFragmentByTag("mine") != null) {
				mTransaction.hide(fm.findFragmentByTag("mine"));
			}
			if (fm.findFragmentByTag("business") != null) {
				mTransaction.hide(fm.findFragmentByTag("business"));
			}
			break;
		case 2:
			// This condition reads the static Constant.mineBean, so that value must be set before
			// this tab is chosen. Matching org types leave the business tab: the first tab is
			// re-selected, which commits its own transaction through this same handler, and
			// StoreMainActivity is launched. The return then skips committing this transaction.
			if ((Constant.mineBean.OrgType == 1 && Constant.mineBean.OrgStatus == 3)
					|| Constant.mineBean.OrgType == 2 || Constant.mineBean.OrgType == 3) {
				mRadioGroup.getChildAt(0).performClick();
				Intent mIntent = new Intent(this, StoreMainActivity.class);
				startActivity(mIntent);
				return;
			} else {
				mFragment = fm.findFragmentByTag("business");
				if (mFragment == null) {
					mFragment = new BusinessEmptyFragment();
					mTransaction.add(R.id.fragment_content, mFragment,
							"business");
				}
				if (fm.findFragmentByTag("main") != null) {
					mTransaction.hide(fm.findFragmentByTag("main"));
				}
				if (fm.findFragmentByTag("store") != null) {
					mTransaction.hide(fm.findFragmentByTag("store"));
				}
				if (fm.findFragmentByTag("mine") != null) {
					mTransaction.hide(fm.findFragmentByTag("mine"));
				}
			}

			break;
		case 3:
			mFragment = fm.findFragmentByTag("mine");
			if (mFragment == null) {
				mFragment = new MineFragment();
				mTransaction.add(R.id.fragment_content, mFragment, "mine");
			}
			if (fm.findFragmentByTag("main") != null) {
				mTransaction.hide(fm.findFragmentByTag("main"));
			}
			if (fm.findFragmentByTag("store") != null) {
				mTransaction.hide(fm.findFragmentByTag("store"));
			}
			if (fm.findFragmentByTag("business") != null) {
				mTransaction.hide(fm.findFragmentByTag("business"));
			}
			break;
		}
		mTransaction.show(mFragment);
		mTransaction.commit();
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at zero.
	 */
	long mLastExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long mCurrentExitTime = System.currentTimeMillis();
			// Example: after a hint at 9000 ms, a press at 10000 ms is within 2000 ms and exits. A
			// press at 12000 ms would instead show the hint again and record 12000.
			if (mCurrentExitTime - mLastExitTime > 2000) {
				mLastExitTime = mCurrentExitTime;
				ToastUtil.show(this, "再按一次退出");
			} else {
				clearExit();
				finish();
			}
			// Returning true consumes the back key, so the first press does not close the activity
			// through the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getAllArea() {
		RequestParams params = new RequestParams();
		// Sends the stored time of the last region update, or an empty string before any time has
		// been stored.
		params.put("Ut", SharedUtil.getInstance(this)
				.getString(Constant.LAST_GET_AREA, ""));
		HttpUtil.getInstance().get(this,
				"https://api.shop.example/api/Region/GetAllBaiduRegionList",
				params, new RequestListener<JSONObject>() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						if (response.optJSONArray("Data") != null) {
							Gson gson = new Gson();
							List<AreaBean> result = gson.fromJson(
									response.optJSONArray("Data")
											.toString(),
									new TypeToken<List<AreaBean>>() {
									}.getType());
							// The time stamp is written and the database updated only when the
							// server returns at least one region. An empty or missing Data array
							// leaves the previous stamp in place.
							if (result != null && result.size() > 0) {
								SharedUtil.getInstance(mContext).putString(
										Constant.LAST_GET_AREA,
										NumberUtil.timeFormat(
												"yyyy-MM-dd HH:mm:ss",
												System.currentTimeMillis()));
								DbHelper dbHelper = new DbHelper(
										MainActivity.this);
								dbHelper.updateArea(result);
							}
						}
					}

					@Override
					public void onFailed(int errorcode, Throwable e,
							JSONObject errorResponse) {

					}
				});
	}

	private void checkUpdate() {
		RequestParams mParams = new RequestParams();
		mParams.put("Type", 1);
		HttpUtil.getInstance().get(mContext,
				"https://api.shop.example/api/Version/Checkver", mParams,
				new RequestListener<JSONObject>() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// The whole response is mapped onto UpdateBean, so its Status, Content and
						// Downurl fields come from top-level keys.
						final UpdateBean mUpdateBean = new Gson().fromJson(response.toString(),
								new TypeToken<UpdateBean>() {
								}.getType());
						if (mUpdateBean != null) {
							showUpdate(mUpdateBean);
						}
					}

					@Override
					public void onFailed(int errorcode, Throwable e,
							JSONObject errorResponse) {
					}
				});
	}

	private void showUpdate(final UpdateBean mUpdateBean) {
		// Status: 1 no update, 2 optional update, 3 forced update
		if (mUpdateBean.Status != 1) {
			// Any status other than 1 shows the dialog. The second text reads 更新 for status 2 and
			// 强制更新 for any other status.
			final NormalDialog dialog = new NormalDialog(this, mUpdateBean.Content, 
					mUpdateBean.Status == 2 ? "更新" : "强制更新");
			// A forced update gets no later button and cannot be cancelled, so the dialog can only
			// be left through the download. Optional updates get a later button that just
			// dismisses it.
			if (mUpdateBean.Status == 3) {
				dialog.setCancelable(false);
			} else {
				dialog.setNegativeButton(R.string.update_later, new NormalDialog.DialogOnClickListener() {
					
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});
			}
			dialog.setPositiveButton(R.string.update_now, new NormalDialog.DialogOnClickListener() {
				
				@Override
				public void onClick() {
					dialog.dismiss();
					// The download URL is passed to DownloadFileService, so the download runs in a
					// service rather than in this activity.
					Intent intent = new Intent(mContext, DownloadFileService.class);
					intent.putExtra(DownloadFileService.DOWNLOAD_URL, mUpdateBean.Downurl);
					startService(intent);
				}
			});
			
			dialog.show();
		}
	}

}

/*
 * Lists bank cards for either a user account or an organisation account, chosen by the "userType"
 * extra, in a swipe-menu list whose rows offer a "default" action and a "delete" action. The base
 * list class loads rows from getRequestUrl, onReponseSuccess turns the reply into BankCardBean
 * objects, and getHolderView draws each one. Setting a default or deleting posts the card's CardId
 * to the endpoint matching the account type, then reloads the list or drops the row. Adding a card
 * opens an add screen with request code 1000, and a RESULT_OK return reloads the list.
 */
package com.lanrodex.business.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.library.base.BaseSwipListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.util.ToastUtil;
import com.android.library.view.refresh.PullToRefreshBase;
import com.android.library.view.refresh.SwipeMenuItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.unionbusiness.BankCardBean;
import com.lanrodex.business.util.ButtomMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BankCardListActivity extends BaseSwipListActivity<BankCardBean> {

	/**
	 * True selects the user endpoints and the single add-user-bank screen. False selects the
	 * organisation endpoints, the two-choice add menu and tap-to-edit rows.
	 */
	private boolean mUserType = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is already set for any work the base class does
		// while creating the screen.
		mUserType = getIntent().getBooleanExtra("userType", false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void addViewIntoContent(Bundle bundle) {
		super.addViewIntoContent(bundle);
		// Only a pull down from the top of the list triggers a refresh. Pull-up from the end is
		// not enabled.
		mAdapter.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public List<SwipeMenuItem> getSwipMenuItems() {
		setTitle("我的银行卡");
		setRightDrawable(R.drawable.icon_add);
        // The order of the items matters: onMenuItemClick treats index 0 as the green "default"
        // item and every other index as the red "delete" item.
        List<SwipeMenuItem> menuItemList = new ArrayList<SwipeMenuItem>();
        // create "open" item
        SwipeMenuItem defaultItem = new SwipeMenuItem(this);
        // set item background
        defaultItem.setBackground(new ColorDrawable(Color.parseColor("#20c820")));
        // set item width
        defaultItem.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
        // set item title
        defaultItem.setTitle("默认");
        // set item title fontsize
        defaultItem.setTitleSize(getResources().getDimension(R.dimen.font_32px));
        // set item title font color
        defaultItem.setTitleColor(getResources().getColor(R.color.white));
        // add to menu
        menuItemList.add(defaultItem);

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(new ColorDrawable( getResources().getColor(R.color.red)));
        // set item width
        deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
        deleteItem.setTitle("删除");
        // set item title fontsize
        deleteItem.setTitleSize(getResources().getDimension(R.dimen.font_32px));
        // set item title font color
        deleteItem.setTitleColor(getResources().getColor(R.color.white));
        // add to menu
        menuItemList.add(deleteItem);
		return menuItemList;
	}

	@Override
	public boolean onMenuItemClick(final int position, int index) {

		// The position selects the swiped row in the adapter, and the index selects which of the
		// two menu items was tapped.
		BankCardBean item = mAdapter.getItem(position);
		if (index == 0) {//默认
			// Only Status 2, which getHolderView shows as approved, may become the default. Any
			// other status gets a "card not approved" toast.
			if (item.Status == 2) {
				setDefaultBank(item);
			} else {
				ToastUtil.show(mContext, "银行卡未通过审核");
			}
		} else {//删除
			// A card with IsDefault 1 is refused with a toast, so another card has to be made
			// default before this one can be deleted.
			if (item.IsDefault == 1) {//默认卡不能删除
				ToastUtil.show(mContext, "默认银行卡不能删除");
			} else {
				deleteBank(item, position);
			}
		}	

		return false;
	}

	/**
	 * 删除银行卡
	 */
	private void deleteBank(BankCardBean item, final int position) {
		
		showProgressDialog(false, true);
		RequestParams params = new RequestParams();
		params.put("CardId", item.CardId);
	
		// Posts only the CardId. The list is not reloaded, and a failure just closes the progress
		// dialog and leaves the row in place.
		HttpUtil.getInstance().post(this, mUserType ? "https://api.shop.example/api/UserBank/Delete" : "https://api.shop.example/api/OrgBank/Delete", params, new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				
				closeProgressDialog();
				// Removes the row at the position captured when the menu was swiped, changing only
				// the local list.
				mAdapter.removeItem(position);
			}

			@Override
			public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
				
				closeProgressDialog();
			}
			
		});
	}

	/**
	 * 设置默认银行卡
	 */
	private void setDefaultBank(BankCardBean item) {

		showProgressDialog(false, true);
		RequestParams params = new RequestParams();
		params.put("CardId", item.CardId);
	
		// Setting a default changes two rows, because the old default loses its flag, so success
		// reloads the whole list rather than editing one item.
		HttpUtil.getInstance().post(this, mUserType ? "https://api.shop.example/api/UserBank/SetDefault" : "https://api.shop.example/api/OrgBank/SetDefault", params, new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				
				closeProgressDialog();
				mAdapter.doRefresh();
			}

			@Override
			public void onFailed(int errorcode, Throwable throwable, JSONObject response) {

				closeProgressDialog();
			}
			
		});
	}

	@Override
	public void onItemClick(int position, BankCardBean bean) {

		// Only organisation cards open an edit screen on tap. CardType 1 goes to the owner-card
		// screen, any other type goes to the other-card screen, and both receive the CardId.
		if (!mUserType) {
			Intent intent = new Intent();
			if (bean.CardType == 1) {
				intent.setClass(mContext, AddOwnerBankCardActivity.class);
			} else {
				intent.setClass(mContext, AddOtherBankCardActivity.class);
			}
			intent.putExtra("CardId", bean.CardId);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.right_content)
	public void onClick(View view) {
		// In user mode the add screen opens directly. In organisation mode a bottom menu is built
		// from add_bank_card_array, where position 0 adds an owner card and position 1 adds an
		// other card.
		if (mUserType) {
			startActivityForResult(new Intent(mContext, AddUserBankActivity.class), 1000);
		} else {
			final ButtomMenu buttomMenu = new ButtomMenu(this);
			buttomMenu.setMenu(R.array.add_bank_card_array);
			buttomMenu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
				
				@Override
				public void OnItemClick(int position) {
					buttomMenu.dismiss();
					switch (position) {
					case 0:
						startActivityForResult(new Intent(mContext, AddOwnerBankCardActivity.class), 1000);
						break;
					case 1:
						startActivityForResult(new Intent(mContext, AddOtherBankCardActivity.class), 1000);
						break;
					default:
						break;
					}
				}
			});
			buttomMenu.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a return from one of the add screens (request 1000) that reports RESULT_OK reloads
		// the list.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			mAdapter.doRefresh();
		}
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_bank_card_item;
	}

	@Override
	public void getHolderView(BaseViewHolder holder, BankCardBean bean) {
		
		SimpleDraweeView simpleDraweeView = holder.getView(R.id.bank_logo);
		simpleDraweeView.setImageURI(bean.Logo);
		holder.setText(R.id.bank_card_number, bean.BankNo);
		TextView status = holder.getView(R.id.bank_card_status);
		View convertView = holder.getView(R.id.bank_card_content);
		// Default cards show the default label and icon on the approved background, as only an
		// approved card can be made the default.
		if (bean.IsDefault == 1) {
			status.setText("默认");
			status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_default, 0, 0, 0);
			convertView.setBackgroundResource(R.drawable.bank_card_passed_bg);
		} else {
			// The icon is cleared here so that a row which earlier showed a default card does not
			// keep the default icon.
			status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Status 1 shows "under review" on the failed background, Status 2 shows no label on
			// the approved background, and every other value is shown as failed.
			switch (bean.Status) {
			case 1://待审核
				status.setText("审核中");
				convertView.setBackgroundResource(R.drawable.bank_card_failed_bg);
				break;
			case 2://审核通过
				status.setText("");
				convertView.setBackgroundResource(R.drawable.bank_card_passed_bg);
				break;
			default://审核失败
				convertView.setBackgroundResource(R.drawable.bank_card_failed_bg);
				status.setText("审核失败");
				break;
			}
		}
	}

	@Override
	public RequestParams getRequestParam() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		// The list endpoint follows mUserType in the same way as the delete and set-default
		// endpoints.
		return mUserType ? "https://api.shop.example/api/UserBank/GetBankAccountList" : "https://api.shop.example/api/OrgBank/GetBankAccountList";
	}

	@Override
	public List<BankCardBean> onReponseSuccess(String list, String data) {
		// Only the list string is parsed into BankCardBean objects; the data string is ignored.
		return new Gson().fromJson(list, new TypeToken<List<BankCardBean>>() {}.getType());
	}

}

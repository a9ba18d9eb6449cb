/*
 * Collects proof of a bank transfer for an order and submits it as a payment. The order code comes
 * from the launching intent. The user enters a transfer number and payer name, then captures or
 * picks a voucher image. That image is compressed and uploaded first, and the parsed response is
 * kept in mPicture. The pay request then sends its PictureId with PayType 3. On success the screen
 * opens TransferResultActivity with the entered values and closes itself.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.contract.Constant;
import com.lanrodex.business.R;
import com.lanrodex.business.unionbusiness.PictureBean;
import com.lanrodex.business.util.ButtomMenu;
import com.lanrodex.business.util.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class BankTransferActivity extends BaseActivity {
	@ViewInject(R.id.upload_pic)
	SimpleDraweeView simpleDraweeView;
	@ViewInject(R.id.text_upload_pic)
	TextView mTvUpload;
	@ViewInject(R.id.account_number)
	EditText mEtNumber;
	@ViewInject(R.id.transfer_name)
	EditText mEtName;
	/**
	 * Target file for a camera capture. It is saved in onSaveInstanceState and restored in
	 * addViewIntoContent, so onActivityResult can still find the photo if the activity was
	 * recreated while the camera was in front.
	 */
	private String picPath;
	private String orderCode;
	/**
	 * Null until an upload succeeds. The submit branch refuses to pay while it is null, and pay
	 * reads its PictureId.
	 */
	private PictureBean mPicture;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		setTitle("银行转账");
		addView(R.layout.activity_bank_transfer);
		// Sent unchanged as OrderCode in the pay request.
		orderCode = getIntent().getStringExtra("OrderCode");
		if (savedInstanceState != null) {
			picPath = savedInstanceState.getString("picPath");
		}
		setLineText();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picPath", picPath);
	}

	/**
	 * Underlines the whole upload label by spanning from index 0 to the text's length.
	 */
	private void setLineText() {
		String content = mTvUpload.getText().toString();
		SpannableString spanString = new SpannableString(content);
		UnderlineSpan span = new UnderlineSpan();
		spanString.setSpan(span, 0, content.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mTvUpload.setText(spanString);
	}

	@OnClick({ R.id.text_upload_pic, R.id.upload_pic, R.id.sure, R.id.btn_cancel })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_upload_pic:
		case R.id.upload_pic:
			showMenu();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.sure:
			String transferNo = mEtNumber.getText().toString().trim();
			String payerName = mEtName.getText().toString().trim();
			// Checks run in order (transfer number, payer name, uploaded picture), and the first
			// failure shows a toast and stops before any request.
			if (TextUtils.isEmpty(transferNo)) {
				ToastUtil.show(this, "请输入转账单号");
				return;
			}
			if (TextUtils.isEmpty(payerName)) {
				ToastUtil.show(this, "请输入转账人姓名");
				return;
			}
			if (mPicture == null) {
				ToastUtil.show(this, "请上传转账凭证");
				return;
			}
			pay(transferNo, payerName);
			break;
		}
	}

	/**
	 * Bottom menu positions follow R.array.pic_select_array: 0 launches the camera and 1 launches
	 * the gallery picker.
	 */
	private void showMenu() {
		final ButtomMenu menu = new ButtomMenu(this);
		menu.setMenu(R.array.pic_select_array);
		menu.setOnItemClickListener(new ButtomMenu.OnItemClickListener() {
			@Override
			public void OnItemClick(int position) {
				menu.dismiss();
				switch (position) {
				case 0:
					// Builds a unique file name from the current time inside the external cache
					// directory. The camera writes its photo there through a FileProvider content
					// URI.
					picPath = getExternalCacheDir().getAbsolutePath() + "/"
							+ System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(picPath)));
					// Request codes 1002 (camera) and 1001 (gallery) are matched in
					// onActivityResult.
					startActivityForResult(intent, 1002);
					break;
				case 1:
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, 1001);
					break;
				default:
					break;
				}
			}
		});
		menu.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelled picks or captures are ignored.
		if (resultCode == RESULT_OK) {
			File file = null;
			switch (requestCode) {
			case 1001:
				// A gallery result is resolved to a file path through FileUtils. If no file exists
				// at that path, nothing happens and no message is shown.
				Uri uri = data.getData();
				if (uri != null) {
					String path = FileUtils
							.getPath(BankTransferActivity.this, uri);
					file = new File(path);
					if (file.exists()) {
						uploadPic(file);
					}
				} else {
					ToastUtil.show(mContext, "无法获取图片");
				}
				break;
			case 1002:
				if (resultCode == RESULT_OK) {
					// A camera result carries no data here, so the photo is read from picPath,
					// which was set before the camera was launched.
					file = new File(picPath);
					if (file.exists()) {
						uploadPic(file);
					}
				}
				break;
			}
		}
	}

	/**
	 * Scales the image to at most 800 wide and 1280 high, then posts it as the "file" part while a
	 * progress dialog is shown.
	 */
	private void uploadPic(File file) {
		showProgressDialog(false, true);
		RequestParams params = new RequestParams();
		try {
			params.put("file",
					new Compressor(this).setMaxHeight(1280).setMaxWidth(800)
							.compressToFile(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtil.getInstance().post(this,
				"https://api.shop-backend.example/api/Picture/Upload", params,
				new RequestListener<JSONObject>() {

					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<PictureBean>() {
						}.getType();
						// The whole response is parsed into a PictureBean, which unlocks
						// submission. The preview uses PictureUrl plus a size suffix built from
						// R.string.picture_size with 440 and 400.
						mPicture = gson
								.fromJson(result.toString(), type);
						simpleDraweeView.setImageURI(result.optString("PictureUrl")
								+ getString(R.string.picture_size, 440, 400));
					}

					@Override
					public void onFailed(int errorcode, Throwable error,
							JSONObject response) {
						// On failure mPicture is left as it was, so an earlier successful upload
						// remains usable.
						closeProgressDialog();
					}
				});
	}


	/**
	 * Called only after the click handler has confirmed that mPicture is non-null.
	 */
	private void pay(final String transferNo, final String payerName) {
		showProgressDialog(false, true);
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		params.put("PayType", 3);
		params.put("TransferNo", transferNo);
		params.put("PayerName", payerName);
		params.put("PictureId", mPicture.PictureId);
		HttpUtil.getInstance().post(
				this, "https://api.shop-backend.example/api/OrgOrder/GoPay",
				params, new RequestListener<JSONObject>() {
					@Override
					public void onSuccess(int statusCode,
							JSONObject result) {
						closeProgressDialog();
						// Passes the entered number and name on to the result screen, then
						// finishes so that Back does not return to this form.
						Intent intent = new Intent(mContext, TransferResultActivity.class);
						intent.putExtra("number", transferNo);
						intent.putExtra("name", payerName);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailed(int errorcode,
							 Throwable error, JSONObject response) {
						closeProgressDialog();
					}
				});
	}
}

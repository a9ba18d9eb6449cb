/*
 * Screen for viewing and saving one delivery address, in two modes chosen by the isBusiness intent
 * extra: a business address with a second phone, or a user address without it. The address comes
 * from the addr extra when present, otherwise from the server (business lookup or the user's
 * list), and setAddr copies it into addrDetailBean and the fields. The area picker writes
 * province, city and district codes into that same bean, the save button validates the inputs, and
 * a successful save returns the updated bean to the caller as the addr extra with RESULT_OK.
 */
package com.lanrodex.business.addr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.goodsmgr.AddrDetailBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddrActivity extends BaseActivity {
    @ViewInject(R.id.et_name)
    EditText mEtName;
    @ViewInject(R.id.et_phone)
    EditText mEtPhone;
    @ViewInject(R.id.et_phone2)
    EditText mEtPhone2;
    @ViewInject(R.id.et_addr)
    TextView mTvAddr;
    @ViewInject(R.id.et_addr_detail)
    EditText mEtAddrDetail;

    /**
     * The bean being edited; setAddr assigns it in both branches, so it is non-null after any
     * setAddr call, and both the area picker and the save requests read and write it.
     */
    AddrDetailBean addrDetailBean;
    List<AreaBean> mListArea;

    /**
     * Defaults to true when the extra is absent, so callers must pass false explicitly for the
     * user-address mode.
     */
    boolean isBusiness = true;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_addr);

        setTitle("收货地址");

        isBusiness = getIntent().getBooleanExtra("isBusiness", true);
        if (!isBusiness) {
            findViewById(R.id.phone2_content).setVisibility(View.GONE);
        }
        // An address handed in by the caller takes priority over any network fetch.
        if (getIntent().getSerializableExtra("addr") != null) {
            setAddr((AddrDetailBean) getIntent().getSerializableExtra("addr"));
        } else if (isBusiness) {
            getAddr();
        } else {
            getAddrList();
        }
    }

    /**
     * 请求商家地址信息
     */
    private void getAddr() {
        showProgress(false, false);

        RequestParams params = new RequestParams();
        params.put("AddressCode", 0);

        HttpUtil.getInstance().get(this, "https://api.store.example/api/OrgAddress/GetDeliveryAddress", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                closeProgress();
                if (jsonObject != null) {
                    // A null body leaves addrDetailBean as it was, so on a first load setAddr
                    // receives null and starts a blank address.
                    addrDetailBean = new Gson().fromJson(jsonObject.toString(), new TypeToken<AddrDetailBean>() {
                    }.getType());
                }
                setAddr(addrDetailBean);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject jsonObject) {
                // On failure the failed view replaces the content, and tapping it repeats this
                // same request.
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getAddr();
                    }
                });
            }
        });
    }

    /**
     * 获取用户地址列表
     */
    private void getAddrList() {
        showProgress(false, false);

        HttpUtil.getInstance().get(this, "https://api.store.example/api/UserAddress/GetUserAddressList", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                closeProgress();
                // Only the first entry of Data is shown and edited; a null body or a missing or
                // empty array starts a blank address.
                JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray("Data");
                if (array == null || array.length() <= 0) {
                    setAddr(null);
                } else {
                    List<AddrDetailBean> list = new Gson().fromJson(jsonObject.optJSONArray("Data").toString(), new TypeToken<List<AddrDetailBean>>() {
                    }.getType());
                    if (list.size() > 0) {
                        setAddr(list.get(0));
                    } else {
                        setAddr(null);
                    }
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject jsonObject) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getAddrList();
                    }
                });
            }
        });
    }

    /**
     * A null address creates an empty bean and leaves the input fields untouched; otherwise every
     * field, including the second phone even when its row is hidden, is filled from the bean.
     */
    private void setAddr(AddrDetailBean addr) {
        if (addr == null) {
            addrDetailBean = new AddrDetailBean();
        } else {
            addrDetailBean = addr;
            mEtName.setText(addr.ContactName);
            mEtPhone.setText(addr.ContactTel);
            mEtPhone2.setText(addr.ContactTel2);
            // Province, city and district are joined with tabs, the same format showAreaPicker
            // writes, for example "A\tB\tC".
            mTvAddr.setText(addr.Province + "\t" + addr.City + "\t" + addr.District);
            mEtAddrDetail.setText(addr.Address);
        }
    }

    /**
     * Handles both the area field, which opens the picker, and the save button.
     */
    @OnClick({R.id.et_addr, R.id.btn_save})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_addr:
                showAreaPicker();
                break;
            case R.id.btn_save:
                // Inputs are trimmed first, so text made only of spaces counts as empty in the
                // checks below.
                final String name = mEtName.getText().toString().trim();
                final String phone = mEtPhone.getText().toString().trim();
                // The second phone is optional and never validated; an empty value is left out of
                // the business request.
                String phone2 = mEtPhone2.getText().toString().trim();
                final String addrDetail = mEtAddrDetail.getText().toString().trim();

                // Checks run in the order name, phone, area, street, and the first failure shows
                // its toast and stops.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入收货人姓名");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "请输入联系电话");
                    return;
                }
                // A zero code means no area was chosen; codes are set only by the picker or by a
                // loaded address, so a blank address cannot be saved until the user picks one.
                if (addrDetailBean.ProvinceCode == 0l || addrDetailBean.CityCode == 0l || addrDetailBean.DistrictCode == 0l) {
                    ToastUtil.show(this, "请输入选择省市区");
                    return;
                }
                if (TextUtils.isEmpty(addrDetail)) {
                    ToastUtil.show(this, "请输入街道地址");
                    return;
                }

                if (isBusiness) {
                    submitAddr(name, phone, phone2, addrDetail);
                } else {
                    // The user-address request has no second phone, so phone2 is dropped in this
                    // mode.
                    submitUserAddr(name, phone, addrDetail);
                }
                break;
        }
    }

    private void showAreaPicker() {
        AreaPicker areaPicker = new AreaPicker(this);
        areaPicker.setOnSelectedListener(new AreaPicker.OnSelectedListener() {
            @Override
            public void onSelected(AreaBean first, AreaBean second, AreaBean third) {
                // RegionId values from the picker become the codes sent on save; the names are
                // kept for display.
                addrDetailBean.Province = first.Name;
                addrDetailBean.ProvinceCode = first.RegionId;
                addrDetailBean.City = second.Name;
                addrDetailBean.CityCode = second.RegionId;
                addrDetailBean.District = third.Name;
                addrDetailBean.DistrictCode = third.RegionId;
                mTvAddr.setText(first.Name + "\t" + second.Name + "\t" + third.Name);
            }
        });
        areaPicker.show();
    }

    /**
     * 提交用户地址
     */
    private void submitUserAddr(final String name, final String phone, final String addrDetail) {
        // Sends the bean's current AddressCode and area codes together with the validated text
        // inputs.
        showProgressDialog(false, true);

        RequestParams params = new RequestParams();
        params.put("AddressCode", addrDetailBean.AddressCode);
        params.put("ContactName", name);
        params.put("ContactTel", phone);
        params.put("Address", addrDetail);
        params.put("ProvinceCode", addrDetailBean.ProvinceCode);
        params.put("CityCode", addrDetailBean.CityCode);
        params.put("DistrictCode", addrDetailBean.DistrictCode);

        HttpUtil.getInstance().post(this, "https://api.store.example/api/UserAddress/SaveAddress", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                closeProgressDialog();
                // The bean is only updated after the server accepts the save, so a failed request
                // leaves it and the screen unchanged for another try.
                addrDetailBean.ContactName = name;
                addrDetailBean.ContactTel = phone;
                addrDetailBean.Address = addrDetail;
                // The returned AddressCode replaces the old one; a response without that key sets
                // it to 0.
                addrDetailBean.AddressCode = jsonObject.optLong("AddressCode", 0l);
                Intent intent = new Intent();
                intent.putExtra("addr", addrDetailBean);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject jsonObject) {
                // Failure only dismisses the dialog; the activity stays open with the entered
                // values so the user can save again.
                closeProgressDialog();
            }
        });
    }

    /**
     * 提交商家地址
     */
    private void submitAddr(final String name, final String phone, final String phone2, final String addrDetail) {
        showProgressDialog(false, true);

        RequestParams params = new RequestParams();
        params.put("AddressCode", addrDetailBean.AddressCode);
        params.put("ContactName", name);
        params.put("ContactTel", phone);
        // ContactTel2 is sent only when non-empty, though the bean receives phone2 either way
        // after success.
        if (!TextUtils.isEmpty(phone2)) {
            params.put("ContactTel2", phone2);
        }
        params.put("Address", addrDetail);
        params.put("ProvinceCode", addrDetailBean.ProvinceCode);
        params.put("CityCode", addrDetailBean.CityCode);
        params.put("DistrictCode", addrDetailBean.DistrictCode);

        HttpUtil.getInstance().post(this, "https://api.store.example/api/OrgAddress/SaveAddress", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                closeProgressDialog();
                addrDetailBean.ContactName = name;
                addrDetailBean.ContactTel = phone;
                addrDetailBean.ContactTel2 = phone2;
                addrDetailBean.Address = addrDetail;
                addrDetailBean.AddressCode = jsonObject.optLong("AddressCode", 0l);
                Intent intent = new Intent();
                intent.putExtra("addr", addrDetailBean);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject jsonObject) {
                closeProgressDialog();
            }
        });
    }
}

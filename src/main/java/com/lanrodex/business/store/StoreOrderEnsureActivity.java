/*
 * Confirms a single-product order before payment. The product arrives as the "product" extra and
 * is rendered first. Next the address list loads, and once that succeeds the nearby shop list
 * loads; the first entry of each becomes the default. A radio group switches between postal
 * delivery (post_type) and store pickup, which changes the visible sections and whether postage
 * counts in the total. Results from the address and store pickers replace those defaults, and
 * submitOrder posts the order and passes the order codes, total and product to UserPayActivity.
 */
package com.lanrodex.business.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.OnRadioGroupCheckedChange;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.goodsmgr.AddrDetailBean;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.unionbusiness.ShopInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreOrderEnsureActivity extends BaseActivity {

    @ViewInject(R.id.goods_image)
    SimpleDraweeView mImageGoods;
    @ViewInject(R.id.goods_name)
    TextView mTvGoodsName;
    @ViewInject(R.id.goods_spec)
    TextView mTvGoodsSpec;
    @ViewInject(R.id.goods_number)
    TextView mTvGoodsNumber;
    @ViewInject(R.id.goods_price)
    TextView mTvGoodsPrice;
    @ViewInject(R.id.recieve_name)
    TextView mTvName;
    @ViewInject(R.id.recieve_phone)
    TextView mTvPhone;
    @ViewInject(R.id.recieve_address)
    TextView mTvAddr;
    @ViewInject(R.id.addr_content)
    LinearLayout addrContent;
    @ViewInject(R.id.post_money)
    TextView mTvPostMoney;
    @ViewInject(R.id.order_money)
    TextView mTvOrderMoney;
    @ViewInject(R.id.give_money)
    TextView mTvGiveMoney;
    @ViewInject(R.id.store_name)
    TextView mTvStoreName;
    @ViewInject(R.id.store_addr)
    TextView mTvStoreAddr;
    @ViewInject(R.id.store_phone)
    TextView mTvStorePhone;
    @ViewInject(R.id.no_addr_content)
    LinearLayout noAddrContent;
    @ViewInject(R.id.no_addr_tip)
    TextView mTvNoAddrTip;
    @ViewInject(R.id.post_type)
    RadioButton mPostType;
    @ViewInject(R.id.store_phone_content)
    LinearLayout storePhoneContent;
    @ViewInject(R.id.post_money_content)
    RelativeLayout postMoneyContent;

    /**
     * The product being ordered; every price calculation, shop lookup and order request below
     * reads it.
     */
    ProductBean productBean;
    /**
     * The chosen delivery address; it stays null until setAddr receives a non-null bean, and
     * postal orders cannot be submitted while it is null.
     */
    AddrDetailBean addrDetailBean;
    /**
     * The chosen shop; it is null until setNearByShop receives a shop, and submission is refused
     * in either delivery mode while it is null.
     */
    ShopInfoBean shopInfoBean;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {

        setTitle("确认订单");

        addView(R.layout.activity_store_order_ensure);

        // There is no null check here. A missing extra fails in setProduct.
        productBean = (ProductBean) getIntent().getSerializableExtra("product");

        setProduct();

        // setAddrText underlines the no-address tip, and getAddrList then starts the chain of the
        // address request followed by the shop request.
        setAddrText();
        getAddrList();
    }

    private void setProduct() {
        // Only the first picture is shown; with no pictures the image is left unset.
        if (productBean.Pictures != null && productBean.Pictures.size() > 0)
            mImageGoods.setImageURI(productBean.Pictures.get(0) + getString(R.string.picture_size, 180, 180));
        mTvGoodsName.setText(productBean.ProductName);
        mTvGoodsSpec.setText("规格：" + productBean.ProductSpec);
        mTvGoodsNumber.setText("数量：" + productBean.TransQty);
        mTvGoodsPrice.setText("售价：¥ " + NumberUtil.formatTwo(productBean.UnitPrice));
        // Postage of exactly 0.0 shows a fixed label; any other value is charged per unit, e.g.
        // Postage 5 and TransQty 3 give 15 before formatting.
        mTvPostMoney.setText(productBean.Postage == 0.0 ? "包邮" : "¥ " + NumberUtil.formatTwo(productBean.Postage * productBean.TransQty));
        // 0.3 times the per-unit margin times the quantity: UnitPrice 20, CostPrice 12 and
        // TransQty 2 give (8 × 2) × 0.3 = 4.8 before formatting.
        mTvGiveMoney.setText("¥ " + NumberUtil.formatTwo((productBean.UnitPrice - productBean.CostPrice) * productBean.TransQty * 0.3));
        setTotal();
    }

    /**
     * Postage is added per unit only while postal delivery is checked: UnitPrice 20, Postage 5 and
     * TransQty 2 give 50 by post and 40 for pickup. submitOrder repeats this formula for
     * totalMoney, so the two must change together.
     */
    private void setTotal() {
        if (mPostType.isChecked()) {
            mTvOrderMoney.setText(Html.fromHtml(getString(R.string.pay_money, NumberUtil.formatTwo((productBean.UnitPrice + productBean.Postage) * productBean.TransQty))));
        } else {
            mTvOrderMoney.setText(Html.fromHtml(getString(R.string.pay_money, NumberUtil.formatTwo(productBean.UnitPrice * productBean.TransQty))));
        }
    }

    private void getAddrList() {
        // The only closeProgress call in this class is in getNearByShop's success path, so the
        // progress view stays up across both requests.
        showProgress(false, false);
        HttpUtil.getInstance().get(StoreOrderEnsureActivity.this, "https://api.mall.example/api/UserAddress/GetUserAddressList", new RequestListener<JSONObject>() {
            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getAddrList();
                    }
                });
            }

            @Override
            public void onSuccess(int statuscode, JSONObject data) {

                JSONArray jsonArray = data.optJSONArray("Data");
                // A missing or empty Data array shows the add-address prompt in place of the
                // address block.
                if (jsonArray == null || jsonArray.length() == 0) {
                    noAddrContent.setVisibility(View.VISIBLE);
                    addrContent.setVisibility(View.GONE);
                } else {
                    Gson gson = new Gson();
                    List<AddrDetailBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<AddrDetailBean>>() {
                    }.getType());
                    if (list.size() > 0) {
                        // The first address in the list becomes the default choice.
                        setAddr(list.get(0));
                    } else {
                        noAddrContent.setVisibility(View.VISIBLE);
                        addrContent.setVisibility(View.GONE);
                    }
                }

                // The shop lookup runs only after the address request succeeds, whether or not an
                // address was found.
                getNearByShop();
            }
        });
    }

    private void getNearByShop() {
        RequestParams params = new RequestParams();
        // Nearby shops are requested for this product's spec code.
        params.put("ProductSpecCode", productBean.ProductSpecCode);
        HttpUtil.getInstance().get(StoreOrderEnsureActivity.this, "https://api.mall.example/api/Mall/GetNearbyShopList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statuscode, JSONObject data) {

                closeProgress();

                JSONArray jsonArray = data.optJSONArray("Data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    List<ShopInfoBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ShopInfoBean>>() {
                    }.getType());
                    if (list.size() > 0) {
                        // The first shop becomes the default; an empty or missing list passes null
                        // instead.
                        setNearByShop(list.get(0));
                    } else {
                        setNearByShop(null);
                    }
                } else {
                    setNearByShop(null);
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        // A shop-list failure retries from getAddrList, so the address request
                        // runs again before the shop request.
                        getAddrList();
                    }
                });
            }
        });
    }

    private void setNearByShop(ShopInfoBean shop) {

        if (shop != null) {
            shopInfoBean = shop;
            mTvStoreName.setText(shop.OrgName);
            mTvStoreAddr.setText(shop.Address);
            mTvStorePhone.setText(shop.Tel);
            // The shop phone row is shown only in pickup mode.
            storePhoneContent.setVisibility(mPostType.isChecked() ? View.GONE : View.VISIBLE);
        } else {
            // For a null shop only the name text changes; shopInfoBean and the other shop fields
            // keep their earlier values, so a shop set earlier still passes the submit check.
            mTvStoreName.setText("附近没有此商品对应的专卖店");
        }
    }

    private void setAddrText() {
        String name = mTvNoAddrTip.getText().toString();
        SpannableString spannableString = new SpannableString(name);
        //设置下划线文字
        spannableString.setSpan(new UnderlineSpan(), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置文字内容
        mTvNoAddrTip.setText(spannableString);
    }

    /**
     * Each mode switch recomputes the total at the end, because postage counts only for post_type.
     */
    @OnRadioGroupCheckedChange(R.id.product_type)
    public void onCheckedChange(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Postal delivery: the postage rows show and the shop phone hides, and either the
            // address block or the add-address prompt shows, depending on whether an address has
            // been chosen.
            case R.id.post_type:
                //邮寄
                mTvPostMoney.setVisibility(View.VISIBLE);
                storePhoneContent.setVisibility(View.GONE);
                postMoneyContent.setVisibility(View.VISIBLE);
                if (addrDetailBean == null) {
                    noAddrContent.setVisibility(View.VISIBLE);
                    addrContent.setVisibility(View.GONE);
                } else {
                    noAddrContent.setVisibility(View.GONE);
                    addrContent.setVisibility(View.VISIBLE);
                }
                break;
            // Pickup: postage and both address sections hide, and the shop phone row shows only
            // when a shop is known.
            case R.id.shop_type:
                //上门自提
                postMoneyContent.setVisibility(View.GONE);
                mTvPostMoney.setVisibility(View.GONE);
                if (shopInfoBean != null) {
                    storePhoneContent.setVisibility(View.VISIBLE);
                } else {
                    storePhoneContent.setVisibility(View.GONE);
                }
                noAddrContent.setVisibility(View.GONE);
                addrContent.setVisibility(View.GONE);
                break;
        }

        setTotal();
    }

    @OnClick({R.id.no_addr_content, R.id.addr_content, R.id.store_content, R.id.store_phone, R.id.submit_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_addr_content:
            case R.id.addr_content:
                // Both address rows open the picker and pass the current address if there is one;
                // the picker's result returns to onActivityResult under request code 1000.
                Intent intent = new Intent(StoreOrderEnsureActivity.this, AddrActivity.class);
                if (addrDetailBean != null) {
                    intent.putExtra("addr", addrDetailBean);
                }
                intent.putExtra("isBusiness", false);
                startActivityForResult(intent, 1000);
                break;
            case R.id.store_content:
                //选择商超
                intent = new Intent(mContext, NearByStoreActivity.class);
                // The store picker receives the product's spec code and returns its result under
                // request code 1001.
                intent.putExtra("ProductSpecCode", productBean.ProductSpecCode);
                startActivityForResult(intent, 1001);
                break;
            case R.id.store_phone:
                //打电话
                if (shopInfoBean != null && !TextUtils.isEmpty(shopInfoBean.Tel)) {
                    // The call is made only when a shop with a non-empty phone is known.
                    NormalUtil.call(mContext, shopInfoBean.Tel);
                }
                break;
            // Postal orders need an address and every order needs a shop; the first check that
            // fails shows a toast and nothing is sent.
            case R.id.submit_order:
                //提交订单
                if (mPostType.isChecked() && addrDetailBean == null) {
                    ToastUtil.show(mContext, "请选择或添加收货地址");
                } else if (shopInfoBean == null) {
                    ToastUtil.show(mContext, "附近没有此商品对应的专卖店，请重新选择商品");
                } else {
                    submitOrder();
                }
                break;
        }
    }

    private void submitOrder() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        // Type is always 1. Post sends the chosen AddressCode with ExchangeType 0, and pickup
        // sends AddressCode 0 with ExchangeType 1.
        params.put("Type", 1);
        if (mPostType.isChecked()) {
            params.put("AddressCode", addrDetailBean.AddressCode);
            params.put("ExchangeType", 0);
        } else {
            params.put("AddressCode", 0);
            params.put("ExchangeType", 1);
        }
        // shopInfoBean is non-null here because onClick checks it before calling submitOrder.
        params.put("OrgCode", shopInfoBean.OrgCode);

        try {
            // Products is a one-element array holding this product's codes and quantity.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ProductCode", productBean.ProductCode);
            jsonObject.put("ProductSpecCode", productBean.ProductSpecCode);
            jsonObject.put("TransQty", productBean.TransQty);
            jsonArray.put(jsonObject);

            params.put("Products", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().post(StoreOrderEnsureActivity.this, "https://api.mall.example/api/UserOrder/SubmitOrder", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statuscode, JSONObject data) {
                closeProgressDialog();
                // The pay screen receives OrderCode and ExchangeCode (0 when absent, per optLong),
                // a QR flag that is true for pickup, the same total as setTotal, and the product
                // wrapped in a one-item list.
                Intent intent = new Intent(mContext, UserPayActivity.class);
                intent.putExtra("OrderCode", data.optLong("OrderCode"));
                intent.putExtra("ExchangeCode", data.optLong("ExchangeCode"));
                intent.putExtra("isShowQrContent", !mPostType.isChecked());
                double money;
                if (mPostType.isChecked()) {
                    money = (productBean.UnitPrice + productBean.Postage) * productBean.TransQty;
                } else {
                    money = productBean.UnitPrice * productBean.TransQty;
                }
                intent.putExtra("totalMoney", money);
                List<ProductBean> list = new ArrayList<>();
                list.add(productBean);
                intent.putExtra("product", (Serializable) list);
                startActivity(intent);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                // On failure only the dialog closes, so the user stays here and can submit again.
                closeProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are used, and a picker that returns no bean leaves the current
        // choice unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (data.getSerializableExtra("addr") != null) {
                        setAddr((AddrDetailBean) data.getSerializableExtra("addr"));
                    }
                    break;
                case 1001:
                    if (data.getSerializableExtra("store") != null) {
                        // A store picked here replaces the nearby default and updates the shop
                        // rows.
                        setNearByShop((ShopInfoBean) data.getSerializableExtra("store"));
                    }
                    break;
            }
        }
    }

    /**
     * A non-null bean becomes the chosen address and fills the block, with Province, City,
     * District and Address joined without separators. A null bean only shows the prompt and keeps
     * any earlier addrDetailBean.
     */
    private void setAddr(AddrDetailBean bean) {
        if (bean == null) {
            noAddrContent.setVisibility(View.VISIBLE);
            addrContent.setVisibility(View.GONE);
        } else {
            addrDetailBean = bean;
            noAddrContent.setVisibility(View.GONE);
            addrContent.setVisibility(View.VISIBLE);
            mTvName.setText(bean.ContactName);
            mTvPhone.setText(bean.ContactTel);
            mTvAddr.setText(bean.Province + bean.City + bean.District + bean.Address);
        }
    }
}

/*
 * Lists shops from GetShopList, with a custom header for filtering by area. The header's "筛选"
 * button opens an AreaPicker, and the selection replaces the request params with province, city
 * and district codes; "默认" resets to empty params. When the list is empty, a view offers to apply
 * for a store and passes on the current DistrictCode if one is set. Tapping a shop opens its
 * detail in view mode, keyed by OrgCode.
 */
package com.lanrodex.business.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.base.BaseListFragment;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AreaBean;
import com.lanrodex.business.addr.AreaPicker;
import com.lanrodex.business.store.ApplyStoreActivity;
import com.lanrodex.business.store.StoreDetailActivity;
import com.lanrodex.business.unionbusiness.ShopInfoBean;

import java.util.List;

public class StoreFragment extends BaseListFragment<ShopInfoBean> {
    @Override
    public View getHeader() {
        View view = View.inflate(mContext, R.layout.app_head, null);
        // Each tap builds a new picker, so no picker state carries over between selections.
        view.findViewById(R.id.right_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AreaPicker picker = new AreaPicker(mContext);
                picker.setOnSelectedListener(new AreaPicker.OnSelectedListener() {
                    @Override
                    public void onSelected(AreaBean province, AreaBean city, AreaBean county) {
                        // The RegionId of each of the three picked levels becomes the filter.
                        setArea(province.RegionId, city.RegionId, county.RegionId);
                    }
                });
                picker.show();
            }
        });
        // The left image is hidden because the left text serves as the reset button.
        view.findViewById(R.id.left_image).setVisibility(View.GONE);
        view.findViewById(R.id.right_content).setVisibility(View.VISIBLE);
        TextView center = (TextView) view.findViewById(R.id.middle_view);
        center.setText("专卖店");
        center.setVisibility(View.VISIBLE);
        TextView right = (TextView) view.findViewById(R.id.right_view);
        right.setText("筛选");
        right.setVisibility(View.VISIBLE);
        TextView left = (TextView) view.findViewById(R.id.left_text);
        left.setText("默认");
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty params object clears the area filter and brings back the unfiltered
                // list.
                mAdapter.setRequestParam(new RequestParams());
            }
        });
        // The header spans the full width, with its height taken from the px90 dimension.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px90)));
        return view;
    }

    @Override
    public void onCreateViewSuccess() {
        View view = View.inflate(mContext, R.layout.layout_store_empty, null);
        view.findViewById(R.id.apply_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ApplyStoreActivity.class);
                // DistrictCode exists only after setArea has run; after a reset no code extra is
                // sent. The Integer cast expects the value that setArea stored.
                if (mAdapter.getParams().has("DistrictCode") && mAdapter.getParams().get("DistrictCode") != null) {
                    intent.putExtra("code", ((Integer) mAdapter.getParams().get("DistrictCode")).intValue());
                }
                startActivity(intent);
            }
        });
        // The empty view is set only once the fragment's view has been created, when mAdapter is
        // available.
        mAdapter.setEmptyView(view);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_nearby_shop_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, ShopInfoBean shopInfoBean) {
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.shop_image);
        simpleDraweeView.setImageURI(shopInfoBean.LogoUrl + getString(R.string.picture_size, 200, 200));
        holder.setText(R.id.shop_name, shopInfoBean.OrgName);
        holder.setText(R.id.shop_addr, shopInfoBean.Address);
    }

    @Override
    public RequestParams getRequestParam() {
        // No params for the first request, so the shop list starts unfiltered.
        return null;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.merchant.example/api/Mall/GetShopList";
    }

    @Override
    public List<ShopInfoBean> onReponseSuccess(String list, String paging) {
        // Only the list JSON is parsed into shops; the paging string is ignored.
        return new Gson().fromJson(list, new TypeToken<List<ShopInfoBean>>() {
        }.getType());
    }

    /**
     * All three codes are replaced together in a new params object, so any earlier filter or reset
     * is discarded.
     */
    public void setArea(int province, int city, int county) {
        RequestParams params = new RequestParams();
        params.put("ProvinceCode", province);
        params.put("CityCode", city);
        params.put("DistrictCode", county);
        mAdapter.setRequestParam(params);
    }

    @Override
    public void onItemClick(int tag, ShopInfoBean item) {
        Intent intent = new Intent(mContext, StoreDetailActivity.class);
        intent.putExtra("OrgCode", item.OrgCode);
        // The shop's detail screen also receives isView set to true.
        intent.putExtra("isView", true);
        startActivity(intent);
    }
}

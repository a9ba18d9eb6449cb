/*
 * Lists alliance merchants through BaseListActivity. A header offers a near-by toggle and a
 * category pop-up that both filter the list. onCreate seeds categoryBeanList with an "all" entry
 * of Id 0, then loads industry categories from the server and appends them; showCategory displays
 * that list. The toggle and a category pick each build fresh RequestParams from the shared fields
 * mCategoryCode and isNearBy and pass them to mAdapter.setRequestParam, so each filter keeps the
 * other's current value. Tapping a row opens BusinessActivity for that shop's OrgCode.
 */
package com.lanrodex.business.unionbusiness;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.view.SupportPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.applybusiness.IndustryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessListActivity extends BaseListActivity<ShopInfoBean> {
    /**
     * The first entry is always the 全部 (all) item with Id 0. Server categories are appended after
     * it.
     */
    List<IndustryBean> categoryBeanList;
    /**
     * The header's category label, assigned in getItemLayout. showCategory anchors the pop-up to
     * it.
     */
    TextView category;
    /**
     * The Id of the selected category. Its start value, 0, matches the all entry and the
     * IndustryId that getRequestParam sends at first.
     */
    int mCategoryCode = 0;
    /**
     * Flipped by each tap on the header's near-by label and sent as SortByNear.
     */
    private boolean isNearBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The all item is added before getCategory is called, so addAll always places server
        // categories after it.
        categoryBeanList = new ArrayList<>();
        IndustryBean categoryBean = new IndustryBean();
        categoryBean.Name = "全部";
        categoryBean.Id = 0;
        categoryBeanList.add(categoryBean);
        getCategory();
    }

    private void showCategory() {
        // onCreate always adds the all entry, so this check passes even when the server returned
        // no categories. In that case the pop-up offers only 全部.
        if (categoryBeanList != null && categoryBeanList.size() > 0) {
            View view = getLayoutInflater().inflate(R.layout.layout_category_window, null);
            // The pop-up fills the screen. A tap on its bg_buttom area dismisses it.
            final SupportPopupWindow popupWindow = new SupportPopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            view.findViewById(R.id.bg_buttom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            ListView listView = (ListView) view.findViewById(R.id.category_list);
            BaseListAdapter adapter = new BaseListAdapter<IndustryBean>(this, categoryBeanList, R.layout.layout_category_item) {
                @Override
                public void getView(BaseViewHolder holder, IndustryBean item) {
                    ImageView selected = holder.getView(R.id.selected_image);
                    TextView name = holder.getView(R.id.category_name);
                    name.setText(item.Name);
                    // Only the row whose Id equals mCategoryCode shows the tick and red text. All
                    // other rows are hidden-tick and black_light.
                    if (item.Id == mCategoryCode) {
                        selected.setVisibility(View.VISIBLE);
                        name.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        selected.setVisibility(View.GONE);
                        name.setTextColor(getResources().getColor(R.color.black_light));
                    }
                }

            };
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // The chosen Id replaces mCategoryCode before the params are built. Picking
                    // the already-selected category still sends new params.
                    mCategoryCode = ((IndustryBean) parent.getItemAtPosition(position)).Id;
                    RequestParams params = new RequestParams();
                    params.put("IndustryId", mCategoryCode);
                    params.put("SortByNear", isNearBy);
                    mAdapter.setRequestParam(params);
                }
            });
            listView.setAdapter(adapter);
            // A background drawable is set so that setOutsideTouchable works, letting a touch
            // outside the window dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(category);
        }
    }

    private void getCategory() {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("ParentId", 0);
        HttpUtil.getInstance().get(this, "https://api.merchant-platform.example/api/Industry/GetIndustryCategoryList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // The categories come from the "Data" array. If that array is missing or empty,
                // the list keeps only the all entry.
                JSONArray jsonArray = response.optJSONArray("Data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<IndustryBean> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<IndustryBean>>() {
                    }.getType());
                    categoryBeanList.addAll(list);
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                showFailedView(new BaseActivity.OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getCategory();
                    }
                });
            }
        });
    }

    @Override
    public int getItemLayout() {
        // Besides returning the row layout, this sets the title, builds the header, wires its two
        // listeners and adds it to the list. These side effects run whenever the base class calls
        // it.
        setTitle("联盟商家");
        View headerView = getLayoutInflater().inflate(R.layout.layout_business_list_header, null);
        final TextView nearBy = (TextView) headerView.findViewById(R.id.type_near_by);
        category = (TextView) headerView.findViewById(R.id.type_category);
        nearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap turns isNearBy from false to true, colours the label red
                // and sends SortByNear true with the current category. A second tap reverses all
                // three.
                isNearBy = !isNearBy;
                if (isNearBy) {
                    nearBy.setTextColor(getResources().getColor(R.color.red));
                } else {
                    nearBy.setTextColor(getResources().getColor(R.color.black_light));
                }
                RequestParams params = new RequestParams();
                params.put("IndustryId", mCategoryCode);
                params.put("SortByNear", isNearBy);
                mAdapter.setRequestParam(params);
            }
        });
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory();
            }
        });
        addHeaderView(headerView);
        return R.layout.layout_nearby_shop_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, ShopInfoBean item) {
        SimpleDraweeView shopImage = holder.getView(R.id.shop_image);
        // The list reads item.Logo with a 200x200 suffix, while the info screen reads LogoUrl.
        shopImage.setImageURI(item.Logo+getString(R.string.picture_size, 200, 200));
        holder.setText(R.id.shop_name, item.OrgName);
        holder.setText(R.id.shop_addr, item.Address);
        holder.setText(R.id.shop_distance, item.DistanceStr);
        TextView category = holder.getView(R.id.shop_category);
        // Visibility is set on every bind, so a recycled row always shows the category.
        category.setVisibility(View.VISIBLE);
        category.setText(item.Industry);
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        // The first load uses IndustryId 0 and SortByNear false, the same values the fields start
        // with.
        params.put("IndustryId", 0);
        params.put("SortByNear", false);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.merchant-platform.example/api/Mall/GetMerchantList";
    }

    @Override
    public List<ShopInfoBean> onReponseSuccess(String list, String response) {
        // The list argument holds the JSON array of shops. The response argument is not read here.
        return new Gson().fromJson(list, new TypeToken<List<ShopInfoBean>>() {
        }.getType());
    }

    @Override
    public void onItemClick(int position, ShopInfoBean item) {
        Intent intent = new Intent(mContext, BusinessActivity.class);
        // The target screen receives the shop under the "OrgCode" extra.
        intent.putExtra("OrgCode", item.OrgCode);
        startActivity(intent);
    }
}

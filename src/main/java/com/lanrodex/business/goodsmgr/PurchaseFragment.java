/*
 * Shows purchase-application products as a refreshable list in which each row can show a selection
 * checkbox. The owning activity sets the Type sent with the list request, switches selection mode
 * on and off through setEditable, and reads beanMap to act on the chosen rows. Checkbox clicks
 * fill beanMap, keyed by row position. Leaving selection mode or loading a new list clears it.
 */
package com.lanrodex.business.goodsmgr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.android.library.base.AbsRefreshAdapter;
import com.android.library.base.BaseListFragment;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class PurchaseFragment extends BaseListFragment<ProductBean> {

    private boolean isEditable = false;

    private int mType;

    /**
     * Selected rows keyed by adapter position. It is created in onCreate, so setEditable and row
     * binding need onCreate to have run first. The positions only hold for the list that is
     * currently loaded.
     */
    protected Map<Integer, ProductBean> beanMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beanMap = new HashMap<>();
    }

    public void setType(Integer type) {
        this.mType = type;
    }

    public void setEditable(boolean editable, boolean isRemoveSelected) {
        if(!editable) {
            if (isRemoveSelected && beanMap.size() > 0) {
                // Removes rows in descending position order so each removal leaves the remaining
                // keys pointing at the same rows. With {1, 3} selected, row 3 goes first and then
                // row 1. In ascending order, removing 1 would shift the list and the next removal
                // would hit what was row 4.
                for (Integer key : new TreeSet<>(beanMap.keySet()).descendingSet()) {
                    mAdapter.removeItem(key.intValue());
                }
            }
            beanMap.clear();
        }
        // Redraws every visible row so its checkbox visibility and checked state follow the new
        // mode.
        this.isEditable = editable;
        ((AbsRefreshAdapter) mListView.getRefreshableView().getAdapter()).notifyDataSetChanged();

    }

    public boolean getEditable() {
        return isEditable;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_purchase_item;
    }

    @Override
    public void getHolderView(final BaseViewHolder holder, final ProductBean bean) {
        SimpleDraweeView img = holder.getView(R.id.goods_image);
        img.setImageURI(bean.PictureUrl + getString(R.string.picture_size, 200, 200));
        holder.setText(R.id.goods_name, bean.ProductName);
        holder.setText(R.id.goods_spec, "规格：" + bean.ProductSpec);
        holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(bean.StockPrice));
        holder.setText(R.id.goods_purchase_spec, "进货单位：" + bean.StockSpec);
        holder.setText(R.id.goods_purchase_number, "x " + bean.TransQty);

        final CheckBox checkBox = holder.getView(R.id.checkbox_select);

        if (isEditable) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Rows are recycled, so each bind sets the checked state from beanMap rather than relying
        // on what the view last showed.
        if (beanMap.containsKey(holder.getPosition()) && beanMap.get(holder.getPosition()) != null) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    beanMap.put(holder.getPosition(), bean);
                } else {
                    beanMap.remove(holder.getPosition());
                }
            }
        });
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type",mType);
        return requestParams;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/OrgProduct/GetStockApplyList";
    }

    @Override
    public List<ProductBean> onReponseSuccess(String responseStr, String allJson) {
        // A new list makes the stored positions meaningless, so the selection is dropped before
        // parsing.
        beanMap.clear();
        return  new Gson().fromJson(responseStr, new TypeToken<List<ProductBean>>(){}.getType());
    }
}

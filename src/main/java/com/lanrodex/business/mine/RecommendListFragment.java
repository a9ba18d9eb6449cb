/*
 * Lists referred users of the type given by setType. Each RecommendBean row shows avatar, name and
 * phone. The request sends mType as "Type" (0 until setType is called), and the returned list
 * string is parsed by Gson into RecommendBean objects.
 */
package com.lanrodex.business.mine;

import com.android.library.base.BaseListFragment;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.List;

public class RecommendListFragment extends BaseListFragment<RecommendBean>{

    int mType;

    public void setType(Integer type){
        mType = type;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_recommend_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, RecommendBean bean) {
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.user_image);
        simpleDraweeView.setImageURI(bean.Avatar);
        holder.setText(R.id.user_name,bean.Name);
        holder.setText(R.id.user_phone,bean.Phone);
    }

    @Override
    public RequestParams getRequestParam() {
        RequestParams params = new RequestParams();
        params.put("Type",mType);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/UserInfo/GetRecommandList";
    }

    @Override
    public List<RecommendBean> onReponseSuccess(String list, String data) {
        return new Gson().fromJson(list,new TypeToken<List<RecommendBean>>(){}.getType());
    }
}

/*
 * Builds the merchant home tab. When the view is created it underlines the "more" label, loads the
 * index data and checks for unread messages. The index response carries three parts: Amount fills
 * an endlessly paging two-page banner, News fills a flipping headline strip, and FuncArea fills a
 * row of menu items. The banner and the two radio-button dots stay in step through pagerListener,
 * which maps each page position to a dot with position % 2.
 */
package com.lanrodex.business.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.library.base.BaseFragment;
import com.android.library.base.HeaderData;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.inject.ViewUtils;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.android.library.view.ScrollerViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.List;

import org.json.JSONObject;

public class BusinessFragment extends BaseFragment{

    @ViewInject(R.id.main_top_banner) ScrollerViewPager mViewPager;
    @ViewInject(R.id.point_content) RadioGroup mPointContent;
    @ViewInject(R.id.menu_content) LinearLayout mMenuContent;
    @ViewInject(R.id.news_flipper) ViewFlipper mNewsFliper;
    @ViewInject(R.id.news_content) LinearLayout mNewsContent;
    @ViewInject(R.id.more) TextView mTvMore;
    @ViewInject(R.id.new_msg_image) ImageView mIvNewMsg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_business, null);
        ViewUtils.inject(this, view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        mViewPager.setOnPageChangeListener(pagerListener);
        setMoreText();
        getMainData();
        getNewMsg();

        return view;
    }

    private void getNewMsg() {
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/OrgMsg/Count", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The new-message marker is only ever made visible here when TotalCount is above
                // zero; this code never hides it.
                if (response != null && response.optInt("TotalCount") > 0)
                    mIvNewMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {

            }
        });
    }

    private void setMoreText() {
        String text = mTvMore.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMore.setText(spannableString);
    }

    private void getMainData() {
        HttpUtil.getInstance().get(mContext, "https://api.shop.example/api/OrgHome/GetIndex", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The reply can arrive after the fragment has been detached, and the setters below
                // use getResources and the fragment's views, so they run only while the fragment
                // is attached. optString turns each nested JSON value into its JSON text, or
                // returns an empty string when the key is absent, and each setter skips empty
                // input.
                if (isAdded()){
                    setBanner(response.optString("Amount"));
                    setNews(response.optString("News"));
                    setMenu(response.optString("FuncArea"));
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                ToastUtil.show(mContext, "获取数据失败");
            }
        });
    }

    /**
     * "Amount": {
     * "OrgYdayAmt": 0,
     * "OrgAmt": 0,
     * "ShopYdayAmt": 0,
     * "ShopAmt": 0
     * }
     * @param amount
     */
    private void setBanner(String amount) {
        if (TextUtils.isEmpty(amount))
            return;
        Gson gson = new Gson();
        MainBannerBean banners = gson.fromJson(amount, new TypeToken<MainBannerBean>() {
        }.getType());

        if (banners != null){
            // Exactly two dots, because AdAdapter alternates between a totals page and a yesterday
            // page.
            addPoints(2);
            mViewPager.setAdapter(new AdAdapter(mContext, banners));
            mViewPager.startAutoScroll();
        }

    }

    /**
     * @param news
     */
    private void setNews(String news) {
        if (TextUtils.isEmpty(news)) {
            // A missing or empty News list hides the whole news strip rather than leaving an empty
            // flipper.
            mNewsContent.setVisibility(View.GONE);
        } else {
            Gson gson = new Gson();
            List<NewsBean> newsList = gson.fromJson(news, new TypeToken<List<NewsBean>>() {
            }.getType());

            if (null != newsList && newsList.size() > 0) {
                mNewsContent.setVisibility(View.VISIBLE);
                // Clears earlier headlines so that loading the data again does not add duplicate
                // views.
                mNewsFliper.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = (int)getResources().getDimension(R.dimen.px20);
                // Each headline becomes one single-line, 14sp, vertically centred TextView, and
                // the flipper cycles through them.
                for (int i = 0; i < newsList.size(); i++){
                    TextView textView = new TextView(getActivity());
                    textView.setSingleLine(true);
                    textView.setTextColor(getResources().getColor(R.color.black_light));
                    textView.setSingleLine();
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setText(newsList.get(i).Message);
                    mNewsFliper.addView(textView, params);
                }

                mNewsFliper.startFlipping();
            } else {
                mNewsContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "FuncArea": [ "Name": "string", "Image": "string", "Event": "string" } ]
     *
     * @param menu
     */
    private void setMenu(String menu) {
        if (TextUtils.isEmpty(menu))
            return;

        // Old menu views are removed first, so the menu is rebuilt rather than appended. When the
        // menu data is empty the method returns before this, leaving any earlier items in place.
        mMenuContent.removeAllViews();
        Gson gson = new Gson();
        List<MenuBean> menuList = gson.fromJson(menu, new TypeToken<List<MenuBean>>() {
        }.getType());
        if (menuList != null && menuList.size() > 0){
            // Each item takes a quarter of the screen width, and the icon is scaled from 120 px on
            // a 720 px-wide screen. On 720 px that gives 180 px items with 120 px icons; on 1080
            // px it gives 270 px items with 180 px icons. Multiplying before dividing keeps the
            // integer math exact.
            int width = HeaderData.SCREEN_WIDTH / 4;
            ViewGroup.LayoutParams menuParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            int imageWidth = HeaderData.SCREEN_WIDTH * 120/720;
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            for (final MenuBean menuBean : menuList){
                View view = View.inflate(mContext, R.layout.layout_business_menu, null);
                view.setLayoutParams(menuParams);
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.menu_image);
                TextView name = (TextView) view.findViewById(R.id.menu_name);
                image.setLayoutParams(imageParams);
                image.setImageURI(menuBean.Image);
                name.setText(menuBean.Name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Event holds the class name of the activity to open
                        try {
                            // If the name cannot be resolved, the exception is only printed and
                            // the tap does nothing.
                            Class<?> activity = Class.forName(menuBean.Event);
                            if (activity != null)
                                startActivity(new Intent(mContext, activity));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mMenuContent.addView(view);
            }
        }


    }

    @OnClick({R.id.msg_content, R.id.news_content})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.msg_content:
                startActivity(new Intent(mContext, MessageListActivity.class));
                break;

            case R.id.news_content:
                startActivity(new Intent(mContext, NewsListActivity.class));
                break;
        }
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps any page index to one of the two dots; for example, page 7 selects dot 1.
            setPointPosition(position%2);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    class AdAdapter extends PagerAdapter {
        LayoutInflater inflater;
        MainBannerBean data;

        public AdAdapter(Context context, MainBannerBean data) {
            this.data = data;
            this.inflater = LayoutInflater.from(context);

        }

        // Endless paging that alternates between the two banner pages
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // compared directly.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View convertView = inflater.inflate(R.layout.layout_banner, null);
            TextView businessName = (TextView) convertView.findViewById(R.id.business_name);
            TextView businessSales = (TextView) convertView.findViewById(R.id.business_total);
            TextView shopName = (TextView) convertView.findViewById(R.id.shop_name);
            TextView shopSales = (TextView) convertView.findViewById(R.id.shop_total);
            TextView title = (TextView)convertView.findViewById(R.id.title);
            // Even positions show overall totals (ShopAmt, OrgAmt) and odd positions show
            // yesterday's (ShopYdayAmt, OrgYdayAmt), each formatted by NumberUtil.formatTwo.
            // Position 3, for example, shows yesterday's page.
            if (position%2 == 0) {
                title.setText("消费王国消费总额");
                businessName.setText("专卖店消费总额(元)");
                businessSales.setText(NumberUtil.formatTwo(data.ShopAmt));
                shopName.setText("联盟商家消费总额(元)");
                shopSales.setText(NumberUtil.formatTwo(data.OrgAmt));
            }
            else{
                title.setText("消费王国昨日消费总额");
                businessName.setText("专卖店昨日消费总额(元)");
                businessSales.setText(NumberUtil.formatTwo(data.ShopYdayAmt));
                shopName.setText("联盟商家昨日消费总额(元)");
                shopSales.setText(NumberUtil.formatTwo(data.OrgYdayAmt));
            }
            container.addView(convertView);

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, so off-screen pages do not pile up
            // in the pager.
            if (container != null)
                container.removeView((View) object);
        }

    }

    /**
     * Rebuilds the indicator from scratch with one inflated radio button per page, then selects
     * the first.
     */
    private void addPoints(int count){
        mPointContent.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) View.inflate(mContext, R.layout.layout_point, null);
            mPointContent.addView(radioButton);
        }

        setPointPosition(0);
    }

    private void setPointPosition(int position){
        // Clicking the child checks it inside the RadioGroup, which unchecks the other dot. An
        // index with no child is ignored.
        if (mPointContent.getChildAt(position) != null)
            mPointContent.getChildAt(position).performClick();
    }

}

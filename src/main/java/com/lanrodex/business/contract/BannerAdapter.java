/*
 * Pages a list of image addresses into a ViewPager, each page a new SimpleDraweeView filling the
 * pager and removed again when the pager drops it. The view itself is the page key, which
 * isViewFromObject checks by identity.
 */
package com.lanrodex.business.contract;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 图片轮播。多于一张时无限循环，页码按 position % size 取图片。
 */
public class BannerAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mList;

    public BannerAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // With two or more images the count is effectively endless and instantiateItem wraps the
        // position, so with 3 images page 7 shows image 1; an empty list gives 0 pages.
        return mList.size() > 1 ? Integer.MAX_VALUE : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView imageView = new SimpleDraweeView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageURI(mList.get(position % mList.size()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

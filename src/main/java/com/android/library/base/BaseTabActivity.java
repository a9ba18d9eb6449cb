/*
 * Builds a tab screen from a TabLayout bound to a ViewPager in the layout that the base activity
 * adds. addViewIntoContent inflates that layout, links tab taps and page swipes, and then calls
 * the subclass's init, which should call addFragment to install the pager adapter. The adapter
 * builds page fragments by reflection and applies optional per-page arguments through named
 * one-argument methods. It caches every fragment it builds or restores in mFragmentList by
 * position. onPageSelected records the current and previous positions and passes the new one to
 * onPagerChanged for subclasses.
 */
package com.android.library.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.library.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseTabActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Fragments keyed by page position, filled by createNewFragment and instantiateItem and read
     * by getItem, getCurrentFragment and getFragment; it is null until addViewIntoContent runs.
     */
    private Map<Integer, Fragment> mFragmentList;
    private TabLayout mIndicator;
    protected ViewPager mPager;
    /**
     * Set only in onPageSelected, so it stays 0 until the first selection event arrives.
     */
    private int mCurrentPosition;
    /**
     * Position held before the latest onPageSelected, so subclasses can compare old and new pages
     * in onPagerChanged.
     */
    protected int mLastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        this.addView(R.layout.activity_base_tab);
        // Created before init runs, because init normally calls addFragment, whose adapter writes
        // into this map.
        mFragmentList = new HashMap<Integer, Fragment>();
        mIndicator = (TabLayout) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.pager);
        // The activity itself receives page events so it can track positions; the link from pager
        // to tabs comes later from setupWithViewPager in addFragment.
        mPager.setOnPageChangeListener(this);
        mIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the same index.
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        findViewById(R.id.left_view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });
        // Called last, once the pager and indicator exist, so subclass code can call addFragment
        // or setPosition.
        init();
    }

    protected abstract void init();

    protected final void addFragment(String[] resArray,
                                     List<Class<? extends Fragment>> fragmentList) {
        // No per-page arguments, so each fragment is only constructed.
        addFragment(resArray, fragmentList, null);
    }


    /**
     * Turns a list of fragment classes into pages titled by the matching entries of mTitles;
     * classes and titles must line up index by index.
     */
    class TabPageIndicatorAdapter<T> extends FragmentPagerAdapter {

        private String[] mTitles;
        private List<Class<? extends Fragment>> mList;
        /**
         * Optional arguments by page position: each inner map pairs a public method name with the
         * single value passed to it.
         */
        Map<Integer, Map<String, T>> argList;

        public TabPageIndicatorAdapter(FragmentManager fm,
                                       List<Class<? extends Fragment>> list, String[] titles,
                                       Map<Integer, Map<String, T>> argList) {
            super(fm);
            mList = list;
            mTitles = titles;
            this.argList = argList;

        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused first, so a page is built at most once while its entry
            // stays in the map.
            Fragment child = mFragmentList.get(position);
            if (child == null) {
                // A page with no entry in argList gets null args and is only constructed.
                child = createNewFragment(position, mList.get(position),
                        argList == null ? null : argList.get(position));
            }
            return child;
        }

        /**
         * 利用反射获取特定的函数
         */
        private <T> Fragment createNewFragment(int position,
                                               Class<? extends Fragment> cls, Map<String, T> args) {
            Fragment fragment = null;
            try {
                // Needs a public no-argument constructor; if construction fails, the outer catch
                // logs it, nothing is cached and null is returned.
                fragment = cls.newInstance();
                if (args != null && args.size() != 0) {
                    Iterator<Map.Entry<String, T>> iter = args.entrySet()
                            .iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, T> entry = iter.next();
                        String key = entry.getKey();
                        T value = entry.getValue();
                        try {
                            // Matches the value's runtime class exactly: an Integer value for key
                            // "setId" finds setId(Integer) but not setId(int). A missing method is
                            // only logged and the loop moves on. A null value throws here and
                            // reaches the outer catch, which returns null.
                            Method method = cls.getMethod(key, value.getClass());
                            try {
                                // A failing setter is only logged, and the remaining entries are
                                // still applied.
                                method.invoke(fragment, value);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cached only after every argument has been applied.
                mFragmentList.put(position, fragment);

            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }
            return fragment;
        }

        /**
         * A page restored with the activity comes back from the fragment manager without getItem,
         * so it is cached here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment child = (Fragment) super.instantiateItem(container, position);
            mFragmentList.put(position, child);
            return child;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if position is past the end of the titles, so resArray needs at least as many
            // entries as there are fragment classes.
            return mTitles[position];

        }

        @Override
        public int getCount() {
            return mList.size();
        }

    }

    protected Fragment getCurrentFragment() {
        return mCurrentPosition <= mFragmentList.size() ? mFragmentList.get(mCurrentPosition) : null;
    }

    protected final <T> void addFragment(String[] resArray,
                                         List<Class<? extends Fragment>> fragmentList,
                                         Map<Integer, Map<String, T>> argList) {
        // Installs a new adapter on each call; argList may be null.
        mPager.setAdapter(new TabPageIndicatorAdapter<T>(
                getSupportFragmentManager(), fragmentList, resArray, argList));
        // Under 4 tabs are centred, exactly 4 share the width evenly, and 5 or more scroll; for
        // example, 3 classes only set GRAVITY_CENTER and leave the tab mode unchanged.
        if (fragmentList.size() < 4) {
            mIndicator.setTabGravity(TabLayout.GRAVITY_CENTER);
        } else if (fragmentList.size() == 4) {
            mIndicator.setTabMode(TabLayout.MODE_FIXED);
            mIndicator.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            mIndicator.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // With 5 fragments, up to 5 pages on each side of the current one stay attached, so
        // swiping never destroys a page.
        mPager.setOffscreenPageLimit(fragmentList.size());
        // Runs after the adapter is set, so the indicator builds its tabs from getPageTitle.
        mIndicator.setupWithViewPager(mPager);
    }

    protected final void setPosition(int position) {
        // Out-of-range positions are ignored; an adapter must already be set by addFragment, or
        // getAdapter returns null here.
        if (position >= 0 && position < mPager.getAdapter().getCount()) {
            mPager.setCurrentItem(position);
        }
    }

    protected final int getCurrentPositon() {
        return mCurrentPosition;
    }

    protected Fragment getFragment(int position) {
        return position <= mFragmentList.size() ? mFragmentList.get(position) : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The old position is saved before it is overwritten, so mLastPosition holds the page
        // being left.
        mLastPosition = mCurrentPosition;
        mCurrentPosition = position;
        // Hook for subclasses, called after both positions are updated.
        onPagerChanged(position);

    }

    protected void onPagerChanged(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}

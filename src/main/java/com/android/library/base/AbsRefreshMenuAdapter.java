/*
 * Adds swipe menus to the refresh adapter when the list's refreshable view is a SwipeMenuListView;
 * for any other list type, the menu code does nothing. The constructor installs a creator that
 * adds the given items to each menu. initListView forwards menu clicks to the abstract
 * OnItemMenuClick.
 */
package com.android.library.base;

import android.content.Context;
import android.widget.ListView;

import com.android.library.http.RequestParams;
import com.android.library.view.refresh.PullToRefreshAdapterViewBase;
import com.android.library.view.refresh.SwipeMenu;
import com.android.library.view.refresh.SwipeMenuCreator;
import com.android.library.view.refresh.SwipeMenuItem;
import com.android.library.view.refresh.SwipeMenuListView;

import java.util.List;

public abstract class AbsRefreshMenuAdapter<T> extends AbsRefreshAdapter<T> {

    public AbsRefreshMenuAdapter(Context context, PullToRefreshAdapterViewBase<ListView> listView, String url, RequestParams param,
            int item, final List<SwipeMenuItem> menuItemList) {
        super(context, listView, url, param, item);
        // A null or empty item list installs no creator. Every menu created receives the same
        // SwipeMenuItem objects.
        if ((mListView.getRefreshableView() instanceof SwipeMenuListView) && (menuItemList != null) && menuItemList.size() > 0) {
            ((SwipeMenuListView) mListView.getRefreshableView()).setMenuCreator(new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    for (SwipeMenuItem swipeMenu : menuItemList) {
                        menu.addMenuItem(swipeMenu);
                    }
                }

            });
        }
    }
    
    /**
     * Has no effect when the refreshable view is not a SwipeMenuListView.
     */
    public void setEnableSwip(boolean isEnableSwip) {
        if ((mListView.getRefreshableView() instanceof SwipeMenuListView)) {
            ((SwipeMenuListView) mListView.getRefreshableView()).setEnableSwip(isEnableSwip);   
       }
    }
    
    @Override
    protected void initListView(PullToRefreshAdapterViewBase<ListView> listView) {
        // The parent constructor calls this override before the subclass constructor body runs, so
        // it relies only on mListView, which super.initListView sets.
        super.initListView(listView);
        if ((mListView.getRefreshableView() instanceof SwipeMenuListView)) {
            ((SwipeMenuListView) mListView.getRefreshableView()).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                   // The subclass's result is returned to the list; the row position and the menu
                   // item index are passed, and the SwipeMenu is dropped.
                   return OnItemMenuClick(position, index);
                }
                
            });
        }
    }
    
    /**
     * 菜单点击事件
     * 
     * @param position
     * @param index
     * @return
     */
    public abstract boolean OnItemMenuClick(int position, int index);
}

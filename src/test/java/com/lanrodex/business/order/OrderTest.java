package com.lanrodex.business.order;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.view.refresh.PullToRefreshListView;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.main.MainActivity;
import com.lanrodex.business.store.StoreSenceOrderDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The store's orders from the home menu: the three tabs, an order's detail, shipping and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private AllOrderActivity orders;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Logs in and opens the home menu's entry for the screen of this class. */
    public static <T extends Activity> T fromHomeMenu(Class<T> screen) throws Exception {
        final MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13800000001", "123456"));
        final ViewGroup menu = main.findViewById(R.id.menu_content);
        waitUntil(() -> menu.getChildCount() > 0);
        JSONArray menus = Backend.records("menus");
        for (int i = 0; i < menus.length(); i++)
            if (menus.getJSONObject(i).getString("Event").equals(screen.getName())) menu.getChildAt(i).performClick();
        return Screens.open(screen, Screens.next(main, screen));
    }

    private ListView tab(int index) throws Exception {
        ((TabLayout) orders.findViewById(R.id.indicator)).getTabAt(index).select();
        String tag = "android:switcher:" + R.id.pager + ":" + index;
        waitUntil(() -> orders.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment page = orders.getSupportFragmentManager().findFragmentByTag(tag);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
    }

    /** The rows' views once the list holds this many. */
    private static List<View> rows(final ListView list, final int count) throws Exception {
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        List<View> found = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count; i++)
            found.add(list.getAdapter().getView(i, null, list));
        return found;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> found = new ArrayList<>();
        for (View row : rows) found.add(text(row, id));
        return found;
    }

    private static JSONObject order(long code) throws Exception {
        JSONArray all = Backend.records("orgOrders");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getLong("OrderCode") == code) return all.getJSONObject(i);
        return null;
    }

    /** Picks the courier at this position and types the number; returns once the screen has closed. */
    private static void ship(PostGoodsActivity post, int courier, String number) throws Exception {
        waitUntil(() -> post.mPostList != null);
        post.findViewById(R.id.post_way).performClick();
        android.app.Dialog couriers = ShadowDialog.getLatestDialog();
        ((WheelView) couriers.findViewById(R.id.wheel_view)).setCurrentItem(courier);
        couriers.findViewById(R.id.tv_right_view).performClick();
        Screens.type(post, R.id.post_number, number);
        post.findViewById(R.id.btn_post).performClick();
        waitUntil(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
    }

    private static StoreSenceOrderDetailActivity detail(Intent intent) throws Exception {
        StoreSenceOrderDetailActivity detail = Screens.open(StoreSenceOrderDetailActivity.class, intent);
        waitUntil(() -> ((TextView) detail.findViewById(R.id.order_status)).length() > 0);
        return detail;
    }

    @Test
    public void ordersInThreeTabsAndATappedOrderOpensItsDetail() throws Exception {
        orders = fromHomeMenu(AllOrderActivity.class);
        List<View> toShip = rows(tab(0), 3);
        assertEquals(Arrays.asList("状态：待发货", "状态：退款中", "状态：待发货"), texts(toShip, R.id.order_status));
        assertEquals("合计：¥ 72.00(包邮)", text(toShip.get(0), R.id.total_money));
        assertEquals(View.VISIBLE, toShip.get(2).findViewById(R.id.sence_order).getVisibility());
        assertEquals(View.GONE, toShip.get(2).findViewById(R.id.button_content).getVisibility());
        assertEquals(Arrays.asList("维达抽纸"), texts(rows(tab(1), 1), R.id.goods_name));
        List<View> done = rows(tab(2), 1);
        assertEquals(Arrays.asList("状态：已收货"), texts(done, R.id.order_status));

        done.get(0).performClick();
        Intent intent = Screens.next(orders, StoreSenceOrderDetailActivity.class);
        StoreSenceOrderDetailActivity detail = detail(intent);
        assertEquals("20240520001", text(detail.getWindow().getDecorView(), R.id.order_number));
        assertEquals("已收货", text(detail.getWindow().getDecorView(), R.id.order_status));
        assertEquals("收件人：周八", text(detail.getWindow().getDecorView(), R.id.shop_name));
        assertEquals("银联支付", text(detail.getWindow().getDecorView(), R.id.order_pay_way));
    }
}

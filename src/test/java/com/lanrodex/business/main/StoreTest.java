/*
 * Robolectric tests that drive the store tab of MainActivity and the store screens it opens,
 * against the Backend that setUp resets before every test. openStoreTab logs in, switches to the
 * tab and waits for the first page; rows and row then read the shop list straight from its
 * adapter. drag feeds synthetic touch gestures to the pull-to-refresh list. openAreaPicker seeds
 * the local area table and opens the filter dialog, so it must run after openStoreTab has set tab.
 * The expected counts (20 on a page, 25 in all, 9 in one district) come from the data Backend
 * seeds.
 */
package com.lanrodex.business.main;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.library.view.refresh.PullToRefreshBase.Mode;
import com.android.library.view.refresh.PullToRefreshListView;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AreaBean;
import com.lanrodex.business.addr.AreaPicker;
import com.lanrodex.business.addr.DbHelper;
import com.lanrodex.business.store.ApplyStoreActivity;
import com.lanrodex.business.store.StoreDetailActivity;
import com.lanrodex.business.store.StoreGoodsDetailActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store tab: the shop list, the area filter, a shop's detail and applying for a store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Set by openStoreTab. The two tests that open a store screen directly never call it, so these
     * stay null there.
     */
    private MainActivity main;
    private View tab;
    private PullToRefreshListView list;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the data Backend.reset restores, and the exact counts asserted
        // below depend on it, such as a single stored application.
        Backend.reset();
    }

    /** Logs in, taps the store tab and waits for the first page of shops. */
    private void openStoreTab() throws Exception {
        main = Screens.open(MainActivity.class, Screens.logIn("13800000001", "123456"));
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(1).performClick();
        // The lookup is polled until the fragment is there, rather than calling getView on a
        // result that may still be null.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("store") != null);
        tab = main.getSupportFragmentManager().findFragmentByTag("store").getView();
        list = (PullToRefreshListView) tab.findViewById(R.id.pull_to_refresh_list_view);
        // The first page holds 20 shops, and every later row count in this class is measured from
        // that point.
        waitUntil(() -> rows() == 20);
    }

    /**
     * Returns 0 while no adapter is set, so waitUntil can poll this before the first load without
     * throwing.
     */
    private int rows() {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private String row(int position, int id) {
        // Asking the adapter for a new view with no convertView reads any position, including rows
        // scrolled out of sight. It does not depend on which rows are laid out.
        View item = list.getRefreshableView().getAdapter().getView(position, null, list.getRefreshableView());
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** A finger drags across the list from one height to another and lets go. */
    private void drag(float fromY, float toY) {
        // All events share one down time t. Moves follow every 20 ms and the release comes at t +
        // 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Four moves step evenly from fromY to toY: drag(400, 50) moves to 312.5, 225, 137.5 and
        // 50. An upward drag at the list's end asks for the next page, and a downward one at its
        // top refreshes.
        for (int i = 1; i <= 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 4, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Level-1 rows have parent 0 and each lower row points at its parent's RegionId. The data
     * below forms chains three levels deep.
     */
    private static AreaBean area(int id, int parent, int level, String name, String spell) {
        AreaBean a = new AreaBean();
        a.RegionId = id;
        a.ParentId = parent;
        a.Level = level;
        a.Name = name;
        a.Spell = spell;
        return a;
    }

    /** Fills the area table as the region sync does, then opens the picker from 筛选. */
    private AreaPicker openAreaPicker() {
        // The tests rely on the picker listing these in this order. With the first wheel at index
        // 0 (440000), index 1 of the second wheel is 440300. Index 1 of the first wheel is 110000,
        // whose only city and district lead to 110105.
        new DbHelper(RuntimeEnvironment.getApplication()).updateArea(Arrays.asList(
                area(440000, 0, 1, "广东省", "guangdong"), area(110000, 0, 1, "北京市", "beijing"),
                area(440100, 440000, 2, "广州市", "guangzhou"), area(440300, 440000, 2, "深圳市", "shenzhen"),
                area(110100, 110000, 2, "北京市", "beijing"),
                area(440106, 440100, 3, "天河区", "tianhe"), area(440305, 440300, 3, "南山区", "nanshan"),
                area(110105, 110100, 3, "朝阳区", "chaoyang")));
        // right_content opens the picker, taken as the latest dialog Robolectric recorded.
        tab.findViewById(R.id.right_content).performClick();
        return (AreaPicker) ShadowDialog.getLatestDialog();
    }

    @Test
    public void storeTabPagesThroughTheShopsAndPullsToRefresh() throws Exception {
        openStoreTab();
        assertEquals("广州天河生鲜店1号店", row(0, R.id.shop_name));
        assertEquals("广东省广州市天河区天河路1号", row(0, R.id.shop_addr));

        final ListView rows = list.getRefreshableView();
        // Selecting the last row scrolls the list to its end, which is where pulling up loads
        // more.
        rows.setSelection(19);
        waitUntil(() -> rows.getLastVisiblePosition() == 19);
        drag(400, 50);
        // The second page adds 5 rows to the first 20, and that ends the seeded shops.
        waitUntil(() -> rows() == 25);
        assertEquals("深圳南山便利店9号店", row(24, R.id.shop_name));

        // Past the last page nothing more comes and pulling up is no longer offered.
        rows.setSelection(24);
        waitUntil(() -> rows.getLastVisiblePosition() == 24);
        drag(400, 50);
        // With no further page the request still finishes. Waiting on isRefreshing keeps the count
        // from being checked before it has.
        waitUntil(() -> !list.isRefreshing());
        assertEquals(25, rows());
        assertEquals(Mode.PULL_FROM_START, list.getMode());

        rows.setSelection(0);
        waitUntil(() -> rows.getFirstVisiblePosition() == 0);
        // Pulling down from the top reloads from page one. The list shrinks back to 20 rows and
        // pulling up is offered again.
        drag(50, 450);
        waitUntil(() -> rows() == 20);
        assertEquals(Mode.BOTH, list.getMode());
    }

    @Test
    public void filterByRegionOpenAShopThenDropTheFilter() throws Exception {
        openStoreTab();
        AreaPicker picker = openAreaPicker();
        ((WheelView) picker.findViewById(R.id.second_row)).setCurrentItem(1);
        picker.findViewById(R.id.sure).performClick();
        waitUntil(() -> rows() == 9);
        for (int i = 0; i < 9; i++) assertTrue(row(i, R.id.shop_addr).startsWith("广东省深圳市南山区"));

        String name = row(2, R.id.shop_name);
        // A null view is passed with position and id 2. Screens.next then yields the intent that
        // the click started.
        list.getRefreshableView().performItemClick(null, 2, 2);
        Intent intent = Screens.next(main, StoreDetailActivity.class);
        final StoreDetailActivity detail = Screens.open(StoreDetailActivity.class, intent);
        final TextView title = detail.findViewById(R.id.store_name);
        // The detail arrives asynchronously, so the title stays empty until then.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals(name, title.getText().toString());
        assertEquals("广东省深圳市南山区科技园路3号", ((TextView) detail.findViewById(R.id.store_addr)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_ensure).getVisibility());
        assertEquals(3, ((RadioGroup) detail.findViewById(R.id.point_content)).getChildCount());

        // The expected goods count is taken from the backend's shopProducts records that share the
        // opened shop's OrgCode, so it follows the seed data rather than a fixed number.
        long code = intent.getLongExtra("OrgCode", 0);
        JSONArray products = Backend.records("shopProducts");
        int count = 0;
        for (int i = 0; i < products.length(); i++) if (products.getJSONObject(i).getLong("OrgCode") == code) count++;
        detail.findViewById(R.id.store_goods_info).performClick();
        final ListView goods = detail.findViewById(R.id.store_goods_list);
        waitUntil(() -> goods.getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.store_goods_content).getVisibility());
        assertEquals(count, goods.getAdapter().getCount());
        // At least two goods are needed for the tap on index 1 below.
        assertTrue(count > 1);
        String product = ((ProductBean) goods.getAdapter().getItem(1)).ProductName;
        goods.performItemClick(null, 1, 1);
        final StoreGoodsDetailActivity shown = Screens.follow(detail, StoreGoodsDetailActivity.class);
        waitUntil(() -> Screens.text(shown.findViewById(R.id.goods_name)).length() > 0);
        assertEquals(product, Screens.text(shown.findViewById(R.id.goods_name)));

        // left_text drops the area filter, which brings back the unfiltered first page.
        tab.findViewById(R.id.left_text).performClick();
        waitUntil(() -> rows() == 20);
        assertEquals("广州天河生鲜店1号店", row(0, R.id.shop_name));
    }

    @Test
    public void applyForAStoreWhereThereIsNone() throws Exception {
        openStoreTab();
        AreaPicker picker = openAreaPicker();
        ((WheelView) picker.findViewById(R.id.first_row)).setCurrentItem(1);
        picker.findViewById(R.id.sure).performClick();
        // apply_store is checked for null before isShown, as it is looked up before the empty
        // result is known to have been shown.
        waitUntil(() -> tab.findViewById(R.id.apply_store) != null && tab.findViewById(R.id.apply_store).isShown());
        assertEquals(0, rows());

        tab.findViewById(R.id.apply_store).performClick();
        final ApplyStoreActivity apply = Screens.open(ApplyStoreActivity.class, Screens.next(main, ApplyStoreActivity.class));
        Screens.type(apply, R.id.et_name, "王五");
        Screens.type(apply, R.id.et_phone, "13900000005");
        apply.findViewById(R.id.submit_apply).performClick();
        waitUntil(() -> apply.findViewById(R.id.apply_success_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, apply.findViewById(R.id.apply_info_content).getVisibility());

        // The submit stores exactly one record in shopApplications. It holds the typed fields, the
        // district chosen in the picker and account id 1.
        JSONArray kept = Backend.records("shopApplications");
        assertEquals(1, kept.length());
        JSONObject application = kept.getJSONObject(0);
        assertEquals("王五", application.getString("UserName"));
        assertEquals("13900000005", application.getString("Tel"));
        assertEquals(110105, application.getInt("DistrictCode"));
        assertEquals(1, application.getInt("AccountId"));
    }

    @Test
    public void applyingWithAnEmptyFieldShowsItsMessageAndSendsNothing() throws Exception {
        // The screen is opened directly with a district code and no login, so only its field
        // checks are exercised.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyStoreActivity.class).putExtra("code", 110105);
        ApplyStoreActivity apply = Screens.open(ApplyStoreActivity.class, intent);
        // The name is checked before the phone, so with both fields empty the name message comes
        // first.
        apply.findViewById(R.id.submit_apply).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        Screens.type(apply, R.id.et_name, "王五");
        apply.findViewById(R.id.submit_apply).performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> true);
        // Neither refused submit leaves a record, and the success view stays hidden.
        assertEquals(0, Backend.records("shopApplications").length());
        assertEquals(View.GONE, apply.findViewById(R.id.apply_success_content).getVisibility());
    }

    @Test
    public void aShopTheBackendDoesNotKnowShowsTheFailedView() throws Exception {
        // 999 is an OrgCode for which the seeded backend has no shop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("OrgCode", 999L);
        final StoreDetailActivity detail = Screens.open(StoreDetailActivity.class, intent);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.base_failed).getVisibility());
        // No goods adapter is set when the shop itself failed to load.
        assertNull(((ListView) detail.findViewById(R.id.store_goods_list)).getAdapter());
    }
}

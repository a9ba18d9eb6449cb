/*
 * Drives the app's main screen under Robolectric against the in-process Backend, logging in
 * through Screens and asserting what each tab, list and web page shows or starts. Most tests begin
 * from home() or mine(), which wait until the asynchronous answers have filled the views.
 * seededMenu reads the backend's menu records, so the expected labels and target screens come from
 * the same data the app loads. Started screens are read from the shadow's queue of started
 * intents, so each click's intent is taken before the next click is checked. Backend.reset before
 * each test returns every record to its seeded state.
 */
package com.lanrodex.business.main;

import static com.lanrodex.business.Backend.waitUntil;
import static com.lanrodex.business.Screens.follow;
import static com.lanrodex.business.Screens.list;
import static com.lanrodex.business.Screens.rows;
import static com.lanrodex.business.Screens.tapRow;
import static com.lanrodex.business.Screens.text;
import static com.lanrodex.business.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lanrodex.business.Backend;
import com.lanrodex.business.MediaStoreHost;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.income.DataAnalysisActivity;
import com.lanrodex.business.mall.MallListActivity;
import com.lanrodex.business.mine.CreditCastActivity;
import com.lanrodex.business.mine.RecommendActivity;
import com.lanrodex.business.mine.SettingActivity;
import com.lanrodex.business.mine.UserCashActivity;
import com.lanrodex.business.mine.UserInfoActivity;
import com.lanrodex.business.mine.UserOrderActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the home tab, messages, news, web pages and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Restores the seeded records before each test, so writes made by one test never reach the
        // next.
        Backend.reset();
    }

    /** Logs in as the seeded merchant and waits for the home tab's data. */
    private static MainActivity home() throws Exception {
        final MainActivity main = Screens.open(MainActivity.class, Screens.logIn("13800000001", "123456"));
        final ViewGroup menu = main.findViewById(R.id.menu_content);
        // Both conditions are needed because the menu and the unread-message dot come from
        // separate requests; returning after only the first would leave later assertions racing
        // the second.
        waitUntil(() -> menu.getChildCount() > 0
                && main.findViewById(R.id.new_msg_image).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The mine tab, once its profile has arrived. */
    private static MainActivity mine() throws Exception {
        final MainActivity main = home();
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(3).performClick();
        // Index 3 of the bottom group is the fourth tab, 我的 in the label order the home test
        // asserts; the null check comes first because the profile view exists only once that click
        // has been handled.
        waitUntil(() -> main.findViewById(R.id.text_name) != null && text(main.findViewById(R.id.text_name)).equals("张三"));
        return main;
    }


    @Test
    public void homeTabShowsTabsSalesNewsMenuAndUnreadMessages() throws Exception {
        MainActivity main = home();
        assertEquals(Arrays.asList("首页", "门店", "商户", "我的"), texts(main.findViewById(R.id.buttom_content)));
        // The banner's figures arrive on their own, so they get their own wait; the second figure
        // is checked only after the first has shown.
        waitUntil(() -> texts(main.findViewById(R.id.main_top_banner)).contains("1358200.75"));
        assertTrue(texts(main.findViewById(R.id.main_top_banner)).contains("965320.40"));
        assertEquals(Arrays.asList("618联盟商家让利活动今日开启", "提现到账时间调整为当日到账"),
                texts(main.findViewById(R.id.news_flipper)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.news_content).getVisibility());
        // Matching the records' Name fields in order proves the menu has one child per record,
        // with nothing sorted or dropped.
        assertEquals(seededMenu("Name"), texts(main.findViewById(R.id.menu_content)));
    }

    @Test
    public void menuItemsOpenTheScreensTheirEventsName() throws Exception {
        MainActivity main = home();
        ViewGroup menu = main.findViewById(R.id.menu_content);
        // Each record's Event field holds the fully qualified class name of the screen its item
        // opens; the containsAll check makes sure the seed covers these three screens, so the loop
        // cannot pass over an empty menu.
        List<String> screens = seededMenu("Event");
        assertTrue(screens.containsAll(Arrays.asList(NewsListActivity.class.getName(),
                MessageListActivity.class.getName(), MallListActivity.class.getName())));
        assertEquals(screens.size(), menu.getChildCount());
        // Child i is paired with record i; getNextStartedActivity removes the intent it returns,
        // so each click is checked only against the activity it started.
        for (int i = 0; i < screens.size(); i++) {
            menu.getChildAt(i).performClick();
            assertEquals(screens.get(i), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** One field of each record of the stand-in's home menu, in its order. */
    private static List<String> seededMenu(String field) throws Exception {
        List<String> found = new ArrayList<>();
        // A record without the requested field makes getString throw, which fails the test rather
        // than shortening the list.
        org.json.JSONArray menus = Backend.records("menus");
        for (int i = 0; i < menus.length(); i++) found.add(menus.getJSONObject(i).getString(field));
        return found;
    }

    @Test
    public void messageIconListsTheMerchantsMessagesAndMineTabTheUsers() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.msg_content).performClick();
        // follow takes the activity the last click started and opens it, here the merchant's
        // message list with its two titles.
        MessageListActivity merchant = follow(main, MessageListActivity.class);
        assertEquals(Arrays.asList("订单已付款", "审核通过"), rows(merchant, R.id.title));
        assertEquals("订单 20240601001 已付款，请及时备货。", rows(merchant, R.id.content).get(0));

        // The mine tab has its own message row; its intent carries userType true, and opening the
        // list with that intent shows only the user's single message instead of the merchant's
        // two.
        Screens.mineTab(main).findViewById(R.id.msg_content).performClick();
        Intent intent = Screens.next(main, MessageListActivity.class);
        assertTrue(intent.getBooleanExtra("userType", false));
        assertEquals(Arrays.asList("积分到账"), rows(Screens.open(MessageListActivity.class, intent), R.id.title));
    }

    @Test
    public void newsTickerOpensTheNewsAndANewsItemItsPage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.news_content).performClick();
        NewsListActivity news = follow(main, NewsListActivity.class);
        assertEquals(Arrays.asList("平台618联盟商家让利活动开启", "提现到账时间调整通知"), rows(news, R.id.title));
        assertEquals("阅读  128", rows(news, R.id.read_times).get(0));
        // Tapping the first row opens the item's address in a WebViewActivity, and
        // getLastLoadedUrl shows loadUrl was called with that address unchanged.
        tapRow(news, 0);
        WebViewActivity page = follow(news, WebViewActivity.class);
        WebView web = page.findViewById(R.id.web);
        assertEquals("https://news.shop.example/news/1001.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNewsAddressWithoutItsSchemeOpensOverHttp() throws Exception {
        // Built directly with no login, the list still loads its news; rows is called so the rows
        // are there before tapRow taps the second one.
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        rows(news, R.id.title);
        tapRow(news, 1);
        WebView web = follow(news, WebViewActivity.class).findViewById(R.id.web);
        assertEquals("http://news.shop.example/news/1002.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void explanationPageOpensByItsContentCode() throws Exception {
        MainActivity main = mine();
        // This mine-tab row opens the points screen, whose right_content button asks for the
        // explanation by content code.
        main.findViewById(R.id.recommend_point_content).performClick();
        DataAnalysisActivity points = follow(main, DataAnalysisActivity.class);
        points.findViewById(R.id.right_content).performClick();
        final WebView web = follow(points, WebViewActivity.class).findViewById(R.id.web);
        // The explanation arrives as HTML and is shown through loadDataWithBaseURL rather than
        // loadUrl, so the wait is on that record.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("推荐积分说明"));
    }

    @Test
    public void contentCodeGivesAnAddressOrHtmlAndAnUnknownCodeTheFailedView() throws Exception {
        // A code the backend maps to an address makes the page load that address.
        final WebViewActivity cash = Screens.open(WebViewActivity.class, new Intent()
                .putExtra(WebViewActivity.CONTENT_CODE, "869decb50ff541e8a4facf8c37e69084"));
        final WebView web = cash.findViewById(R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://help.shop.example/cash.html", shadowOf(web).getLastLoadedUrl());

        final WebViewActivity unknown = Screens.open(WebViewActivity.class, new Intent()
                .putExtra(WebViewActivity.CONTENT_CODE, "no-such-code"));
        // An unknown code shows the base_failed view, and the following assertion checks that no
        // address was loaded.
        waitUntil(() -> unknown.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
        assertNull(shadowOf((WebView) unknown.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /**
     * Opens a page by address with no login, for the tests of the page's own clients.
     */
    private static WebViewActivity newsPage() {
        return Screens.open(WebViewActivity.class, new Intent().putExtra(WebViewActivity.URL_KEY, "https://news.shop.example/news/1001.html"));
    }

    @Test
    public void backFromALinkOfTheFirstPageReturnsToItAndBackAgainCloses() throws Exception {
        WebViewActivity page = newsPage();
        WebView web = page.findViewById(R.id.web);
        // The link goes through the page's WebViewClient as a tap would; the shadow keeps no
        // history, so setCanGoBack tells it there is a page to return to.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.shop.example/news/1002.html");
        shadowOf(web).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press goes back inside the page instead of closing; the second closes the
        // activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageGetsTheLocationOnlyOnceTheUserAllowsItAndNotForGood() throws Exception {
        WebViewActivity page = newsPage();
        final List<Object> given = new ArrayList<>();
        // The callback records each answer; nothing may arrive before the user chooses in the
        // dialog.
        shadowOf((WebView) page.findViewById(R.id.web)).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "https://news.shop.example/", (origin, allow, retain) -> given.add(Arrays.asList(origin, allow, retain)));
        assertTrue(given.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Allow is true and retain is false, so the permission covers this request only.
        assertEquals(Arrays.asList(Arrays.asList("https://news.shop.example/", true, false)), given);
    }

    @Test
    public void aPictureTakenByOneOfTwoCameraAppsIsWhatThePageUploads() throws Exception {
        // Two apps answering ACTION_IMAGE_CAPTURE make the page offer a chooser, and the first of
        // its initial intents is one camera's capture intent.
        for (String app : new String[] {"cam.one", "cam.two"}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = app;
            camera.activityInfo.name = app + ".Capture";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        }
        MediaStoreHost media = MediaStoreHost.get();
        WebViewActivity page = newsPage();
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.web)).getWebChromeClient();
        // openFileChooser is looked up on the client's own class and called by reflection with a
        // single-address callback, as the page's file input would call it.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        final List<Uri> uploaded = new ArrayList<>();
        open.invoke(chrome, (ValueCallback<Uri>) uploaded::add, "image/*");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The capture intent names the file the camera should write through EXTRA_OUTPUT;
        // media.file turns that address back into the file.
        Intent first = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File picture = media.file((Uri) first.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(page.getExternalCacheDir(), picture.getParentFile()); // a camera app can write there
        Files.write(picture.toPath(), new byte[] {1, 2, 3}); // the camera writes and answers an empty intent
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The result carried no data, so the page has to use its own output file and hand that
        // file's address to the callback.
        assertEquals(Arrays.asList(Uri.fromFile(picture)), uploaded);
    }

    @Test
    public void mineTabShowsTheProfileUnreadMessagesAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = mine();
        // The tab's fragment is tagged mine; reading views from its root keeps its rows apart from
        // views with the same ids elsewhere, such as msg_content on the home tab.
        final View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        assertEquals("356.80", text(mine.findViewById(R.id.tv_cash)));
        assertEquals("120.50", text(mine.findViewById(R.id.tv_rjf)));
        assertEquals("88.00", text(mine.findViewById(R.id.tv_cjf)));
        waitUntil(() -> mine.findViewById(R.id.new_msg_image).getVisibility() == View.VISIBLE); // its own request

        // rows and screens are parallel arrays: a click on row i must start screens.get(i), and
        // Screens.next is given that class for each row.
        int[] rows = {R.id.info_content, R.id.addr_content, R.id.cash_content, R.id.order_content, R.id.msg_content,
                R.id.setting_content, R.id.recommend_point_content, R.id.consume_point_content,
                R.id.recommend_content, R.id.mall_content};
        List<Class<? extends Activity>> screens = Arrays.asList(UserInfoActivity.class, AddrActivity.class,
                UserCashActivity.class, UserOrderActivity.class, MessageListActivity.class, SettingActivity.class,
                DataAnalysisActivity.class, CreditCastActivity.class, RecommendActivity.class, MallListActivity.class);
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent intent = Screens.next(main, screens.get(i));
            // The address row asks for the user's addresses rather than the business's, and the
            // points row passes 105 as turnover_type.
            if (rows[i] == R.id.addr_content) assertFalse(intent.getBooleanExtra("isBusiness", true));
            if (rows[i] == R.id.recommend_point_content) assertEquals(105, intent.getIntExtra("turnover_type", 0));
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        MainActivity main = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and starts the two-second window.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(2100); // the app reads the wall clock: a press more than two seconds later asks again
        // Clearing the toasts makes the next assertion read a new toast, not the one left from the
        // first press.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes within two seconds of the previous one, so it finishes the activity.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}

/*
 * Drives screens the way a user does: helpers build activities through Robolectric, find views by
 * id, act on them and pass conditions to Backend.waitUntil before asserting. Picture helpers go
 * through MediaStoreHost: they tap an item of the latest dialog's bottom menu, take the camera or
 * gallery intent the screen started, write a JPEG into the file behind that request and hand the
 * result back. Started intents are read with getNextStartedActivity, which removes them, so each
 * start can be followed only once; peekNextStartedActivity is used where a wait must leave the
 * intent in place.
 */
package com.lanrodex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.library.view.refresh.PullToRefreshListView;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.login.LoginActivity;
import com.lanrodex.business.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do on screens as a user: type, follow the next screen, log in, read texts and lists. */
public final class Screens {
    private Screens() {
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen this one started last, checked to be of the given class. */
    public static Intent next(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity takes the intent out of the shadow's queue, so a second call for
        // the same start finds the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        // Compared by the full class name of the intent's component, so an intent for a subclass
        // or an alias fails the check.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives create, start, postCreate, resume and visible, so the returned screen
        // already has its views laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in on the login screen with the stand-in's account; returns the main screen's intent. */
    public static Intent logIn(String phone, String pwd) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        // The click is held back until the login button's tag is set after the phone has been
        // typed.
        Backend.waitUntil(() -> login.findViewById(R.id.btn_login).getTag() != null);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login is recognised by the login screen finishing, not by any toast or
        // intent.
        Backend.waitUntil(login::isFinishing);
        // Returned without a class check, and null when the login started nothing; callers open it
        // as MainActivity.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens the screen that the given one started last, checked to be of that class. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return open(screen, next(from, screen));
    }

    /** Taps the main screen's mine tab; returns the tab's view once it shows. */
    public static View mineTab(MainActivity main) throws Exception {
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(3).performClick();
        // The mine fragment need not exist right after the click, so its tag is polled before
        // getView is read.
        Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mine") != null);
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /** Logs in as the store and opens the home menu's entry for this screen. */
    public static <T extends Activity> T fromHomeMenu(Class<T> screen) throws Exception {
        return fromHomeMenu(screen, "13800000001");
    }

    /** Logs in with this phone (password 123456) and opens the home menu's entry for this screen. */
    public static <T extends Activity> T fromHomeMenu(Class<T> screen, String phone) throws Exception {
        final MainActivity main = open(MainActivity.class, logIn(phone, "123456"));
        final ViewGroup menu = main.findViewById(R.id.menu_content);
        // The loop below indexes the menu's children, so it waits until at least one child exists.
        Backend.waitUntil(() -> menu.getChildCount() > 0);
        JSONArray menus = Backend.records("menus");
        // Child i is taken to show record i of the menus records; the entry whose Event equals the
        // screen's class name is clicked, every one if several match, and no match lets next fail
        // with no screen opened.
        for (int i = 0; i < menus.length(); i++)
            if (menus.getJSONObject(i).getString("Event").equals(screen.getName())) menu.getChildAt(i).performClick();
        return follow(main, screen);
    }

    /**
     * On a pay screen: Alipay answers that the payment failed and WeChat leaves the screen open
     * (both unpaid), then UnionPay opens its pay page.
     */
    public static void payByAlipayWechatThenUnionPay(final Activity pay) throws Exception {
        pay.findViewById(R.id.alipay_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        // Each method is chosen by its row before the same confirm button is pressed, so all three
        // attempts run on one pay screen.
        Backend.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.weixin_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        // WeChat gives nothing to wait for, so 1500 ms of wall-clock time are let pass through
        // waitUntil before the screen is required to be still open.
        final long asked = System.currentTimeMillis();
        Backend.waitUntil(() -> System.currentTimeMillis() - asked > 1500);
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.union_content).performClick();
        pay.findViewById(R.id.btn_ensure_pay).performClick();
        // peek leaves the intent queued, so next can still take it and check its class; the
        // UnionPay page's content must hold an HTML form.
        Backend.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertTrue(next(pay, WebViewActivity.class).getStringExtra(WebViewActivity.CONTENT_KEY).contains("<form"));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Every text shown in the view and its children. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Collects depth first in child order and includes hidden views, so texts of GONE children
        // are listed too; a plain View adds nothing.
        if (view instanceof TextView) found.add(text(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** The view of a tab screen's page (BaseTabActivity's pager), once its page has been made. */
    public static View page(FragmentActivity screen, int position) throws Exception {
        // A one-element array holds the fragment because the lambda may only capture effectively
        // final locals.
        final Fragment[] page = new Fragment[1];
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 0 finds the pager's first page.
        final String tag = "android:switcher:" + R.id.pager + ":" + position;
        // Both parts are needed: a page can already be added while its view has not been created.
        Backend.waitUntil(() -> (page[0] = screen.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && page[0].getView() != null);
        return page[0].getView();
    }

    /** The pull-to-refresh list in the screen or view. */
    public static ListView list(Object screen) {
        // Any other argument type throws ClassCastException, and a screen without that list ends
        // in NullPointerException on the next line.
        View list = screen instanceof Activity ? ((Activity) screen).findViewById(R.id.pull_to_refresh_list_view)
                : ((View) screen).findViewById(R.id.pull_to_refresh_list_view);
        // Rows live in the inner ListView that PullToRefreshListView wraps, not in the wrapper.
        return ((PullToRefreshListView) list).getRefreshableView();
    }

    /** The rows' texts of the view with this id, once the list (of a screen or view) has loaded. */
    public static List<String> rows(Object screen, int id) throws Exception {
        final ListView list = list(screen);
        // The wrapped adapter's count includes header and footer views, so loading counts as done
        // once the count exceeds them: with one header and no footer it waits for a count of 2,
        // one real row.
        Backend.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return rows(list, id);
    }

    /** The rows' texts of the view with this id in any list, as it shows them now. */
    public static List<String> rows(ListView list, int id) {
        List<String> found = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Every position is built anew with a null convertView, headers and footers included; rows
        // without the id, such as a header, are skipped, and a null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(id) != null) found.add(text(row.findViewById(id)));
        }
        return found;
    }

    public static void tapRow(Object screen, int index) {
        ListView list = list(screen);
        // index counts data rows only: with one header, index 0 clicks position 1, and the
        // position also serves as the item id.
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Picks a picture from the bottom menu (util.ButtomMenu) that the screen shows: taps its item
     * with this text (拍照 or 从相册选择), then answers the camera or the gallery as the host does,
     * with a picture file that the run makes (the camera's output, or a file:// Uri); waits
     * until the screen's progress dialog (the upload) has closed.
     */
    public static void pickPicture(Activity screen, String item) throws Exception {
        pickPicture(screen, item, false);
    }

    /** As above; with content, the gallery answers the media store's content:// Uri, as a phone's gallery does. */
    public static void pickPicture(Activity screen, String item, boolean content) throws Exception {
        // Granted before the tap, so a storage permission check on the screen's side finds it
        // held.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Fetched before the tap so the provider is installed before the screen can reach it.
        MediaStoreHost media = MediaStoreHost.get();
        tapMenuItem(item);
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no camera or gallery opened", asked);
        Intent answer = null;
        File picture;
        // The camera request names its own output Uri, which is resolved to the file the answer
        // will write; the result intent stays null, as when a camera writes to EXTRA_OUTPUT.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            picture = media.file((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else {
            picture = File.createTempFile("gallery", ".jpg", screen.getCacheDir());
            answer = new Intent().setData(content ? media.add(picture) : Uri.fromFile(picture));
        }
        answer(screen, asked, picture, answer);
    }

    /**
     * Takes a photo with the camera (the bottom menu's 拍照) while the system drops the screen
     * behind the camera app and builds it anew from its saved state; returns the new screen, which
     * gets the camera's answer once it has loaded.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T takePhotoAcrossRecreation(T screen) throws Exception {
        // The camera intent is taken from the old screen before it is replaced, because the answer
        // must be delivered with that same request.
        MediaStoreHost media = MediaStoreHost.get();
        tapMenuItem("拍照");
        Intent asked = shadowOf(screen).getNextStartedActivity();
        Bundle state = new Bundle();
        // Saves state as the system does before dropping a screen that is behind another app; the
        // old instance is not driven any further.
        new Instrumentation().callActivityOnSaveInstanceState(screen, state);
        // The new screen gets the old screen's intent and is created from the saved bundle; the
        // unchecked cast keeps the caller's type T.
        T again = Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(state).get();
        // The answer is held back until the new screen's progress view is gone, so it arrives
        // after the screen has loaded its data.
        Backend.waitUntil(() -> again.findViewById(R.id.base_progress).getVisibility() == View.GONE); // loaded anew
        // The output Uri comes from the old request, because that is where the app told the camera
        // to write.
        answer(again, asked, media.file((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), null);
        return again;
    }

    /** Writes a small picture into the file and hands the answer to the screen; waits for its upload. */
    private static void answer(Activity screen, Intent asked, File picture, Intent answer) throws Exception {
        // A 60 by 80 solid blue ARGB bitmap, compressed to JPEG at quality 90, gives a small image
        // that decodes.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The file is written and closed before the result is delivered, because the screen reads
        // it while handling the result.
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
        // Needs some dialog to have been shown, as the bottom menu was; the wait ends once the
        // latest dialog is no longer showing.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Turns the list picker (util.ListSelectView) shown last to this row and confirms it. */
    public static void chooseInList(int row) {
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view)).setCurrentItem(row);
        // The wheel is set directly and the dialog's right-hand view confirms it; both act on
        // whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_view).performClick();
    }

    /** Taps the item with this text in the bottom menu (util.ButtomMenu) shown last. */
    public static void tapMenuItem(String item) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.menu_content);
        // Matches TextView children by exact text; every match is clicked, and no match does
        // nothing, so a later getNextStartedActivity finds null.
        for (int i = 0; i < items.getChildCount(); i++)
            if (items.getChildAt(i) instanceof TextView && text(items.getChildAt(i)).equals(item)) items.getChildAt(i).performClick();
    }

    /**
     * Asks for the SMS code with the screen's button, leaves the screen and comes back during the
     * count; once the count has run out, the button asks again.
     */
    public static void codeCountdownOutlastsLeaving(ActivityController<? extends Activity> screen, int button) throws Exception {
        final View code = screen.get().findViewById(button);
        code.performClick();
        // A disabled button means the request was made and the count has started.
        Backend.waitUntil(() -> !code.isEnabled());
        // Pausing and resuming stands for leaving the screen and coming back while the count runs.
        screen.pause().resume();
        // Advances the main looper's clock by 61 seconds and runs every task that falls due on the
        // way, so a count of up to that length ends without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", text(code));
    }

    /**
     * Taps the picture slot and picks a picture that cannot be compressed (below), then taps it
     * again and takes a picture while the screen is recreated (above); returns the new screen.
     */
    public static <T extends Activity> T pickPictureFailingThenRecreated(T screen, int slot, String item) throws Exception {
        screen.findViewById(slot).performClick();
        pickPictureThatCannotBeCompressed(screen, item);
        screen.findViewById(slot).performClick();
        // The second picture is always taken with the camera, because takePhotoAcrossRecreation
        // answers a camera request; item only chooses how the failing pick is made.
        return takePhotoAcrossRecreation(screen);
    }

    /**
     * Picks a picture as pickPicture does while its compressed copy cannot be written (a file
     * stands where the app's cache keeps its images folder): the screen says so and uploads nothing.
     */
    public static void pickPictureThatCannotBeCompressed(Activity screen, String item) throws Exception {
        // Uploads are counted first, so the last assert shows that this pick added none.
        int uploads = Backend.records("pictures").length();
        File images = new File(screen.getCacheDir(), "images");
        // The existing images folder is emptied so that it can be deleted; listFiles is only
        // called on a directory, where it gives an array.
        for (File kept : images.isDirectory() ? images.listFiles() : new File[0]) kept.delete();
        images.delete();
        // A plain file named images now blocks the folder, so a compressed copy cannot be written
        // into it; createNewFile returning true proves the name was free.
        assertTrue(images.createNewFile());
        pickPicture(screen, item);
        // Deleting must succeed, which shows the screen left the blocking file in place, and it
        // frees the name for later picks.
        assertTrue(images.delete());
        assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, Backend.records("pictures").length());
    }
}

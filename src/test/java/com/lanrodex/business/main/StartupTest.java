/*
 * Checks what MainActivity starts on launch and how its business tab answers each applicant state,
 * with the state chosen by the seeded phone each test logs in with. On launch the app offers an
 * update, which leads to the download service, and syncs regions into the local area table. Each
 * test starts from reset backend records and a cleared last-sync time kept through SharedUtil. The
 * update dialog and the region answer arrive asynchronously and are waited for.
 * DownloadFileService is driven by hand, with the test calling onStartCommand itself.
 */
package com.lanrodex.business.main;

import static com.lanrodex.business.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrodex.business.Backend;
import com.lanrodex.business.R;
import com.lanrodex.business.Screens;
import com.lanrodex.business.addr.AreaBean;
import com.lanrodex.business.addr.DbHelper;
import com.lanrodex.business.contract.DownloadFileService;
import com.lanrodex.business.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** What the main screen does on start (update check, region sync) and its business tab. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Preference key under which the region sync keeps its last time.
     */
    private static final String LAST_SYNC = "last_get_area";

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Answers to the test before, which outlive it, land first: SharedUtil (static) would keep their sync time.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the time makes each test's start run a sync whose new time startFills can see
        // being written.
        SharedUtil.getInstance(app()).putString(LAST_SYNC, "");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity start(String phone) throws Exception {
        return Screens.open(MainActivity.class, Screens.logIn(phone, "123456"));
    }

    private static Dialog updateDialog() throws Exception {
        // Waits for a dialog that is showing, since the offer appears only after the update answer
        // arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> areaNames(long parentId) {
        List<String> names = new ArrayList<>();
        // Reads the names stored under a parent id straight from the app's database, in the order
        // it returns them; parent 0 gives the top level, as the sync test expects.
        for (AreaBean area : new DbHelper(app()).getArea(parentId)) names.add(area.Name);
        return names;
    }

    private static void openBusinessTab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.buttom_content)).getChildAt(2).performClick();
        // Index 2 is the third tab; idling the looper runs what the click posted before the test
        // reads any views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedApplicantSeesItsStatusAndReopensTheApplication() throws Exception {
        // Each phone is a seeded account in a different application state; this one was refused.
        MainActivity main = start("13800000003");
        openBusinessTab(main);
        assertEquals("商家信息审核失败\n你可以立即修改信息重新提交",
                ((TextView) main.findViewById(R.id.business_tips)).getText().toString());
        Button apply = main.findViewById(R.id.apply_business);
        assertEquals("立即修改", apply.getText().toString());
        apply.performClick();
        assertEquals("com.lanrodex.business.applybusiness.ApplyBusinessStepOneActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void approvedMerchantsBusinessTabOpensTheStoreAndStaysOnHome() throws Exception {
        MainActivity main = start("13800000001");
        openBusinessTab(main);
        assertEquals("com.lanrodex.business.store.StoreMainActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The tab group's checked id is still 0 after the store screen starts.
        assertEquals(0, ((RadioGroup) main.findViewById(R.id.buttom_content)).getCheckedRadioButtonId());
    }

    @Test
    public void applicationInReviewHasNoApplyButton() throws Exception {
        MainActivity main = start("13800000004");
        openBusinessTab(main);
        assertEquals("商家信息审核中\n请耐心等待",
                ((TextView) main.findViewById(R.id.business_tips)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.apply_business).getVisibility());
    }

    @Test
    public void newerVersionIsOfferedAndUpdateNowDownloadsAndInstallsIt() throws Exception {
        start("13800000001");
        Dialog dialog = updateDialog();
        assertEquals("更新", text(dialog, R.id.dialog_title));
        assertEquals("发现新版本 1.1：\n修复已知问题，提升稳定性", text(dialog, R.id.dialog_msg));
        assertEquals("以后再说", text(dialog, R.id.dialog_negative));
        assertEquals("立即更新", text(dialog, R.id.dialog_positive));
        // Update now closes the dialog and starts the download service, which Robolectric only
        // records.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadFileService.class.getName(), started.getComponent().getClassName());
        // The service is built with the started intent and its onStartCommand is called directly;
        // notification 102 carries its progress, with a maximum of 100.
        Robolectric.buildService(DownloadFileService.class, started).create().get().onStartCommand(started, 0, 1);
        ShadowNotificationManager notices = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        Notification progress = notices.getNotification(102);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        final Intent[] installer = new Intent[1];
        // The assignment inside the wait keeps the intent that ended it, because
        // getNextStartedActivity removes that intent from the queue.
        waitUntil(() -> (installer[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(installer[0].getData().getPath().endsWith("business-1.1.apk"));
        // No notification is left once the installer starts.
        assertEquals(0, notices.size());
    }

    @Test
    public void downloadServiceRestartedWithoutATaskWaitsAndAFailedDownloadCanBeAskedAgain() throws Exception {
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
        service.onStartCommand(null, 0, 1); // the system restarting the sticky service
        Intent missing = new Intent(app(), DownloadFileService.class)
                .putExtra(DownloadFileService.DOWNLOAD_URL, "http://api.shop.example/stub-files/business-0.9.apk");
        // A file the backend does not have makes the download fail, which the notification's text
        // shows.
        service.onStartCommand(missing, 0, 2);
        ShadowNotificationManager notices = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(() -> "下载失败".equals(String.valueOf(notices.getNotification(102).extras.getCharSequence(Notification.EXTRA_TEXT))));
        service.onStartCommand(missing, 0, 3);
        assertNull(notices.getNotification(102).extras.getCharSequence(Notification.EXTRA_TEXT)); // a fresh download
    }

    @Test
    public void updateLaterClosesTheOfferWithoutDownloading() throws Exception {
        start("13800000001");
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        // Choosing later starts no service.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void startFillsTheAreaTableFromTheRegionsAndSavesTheTime() throws Exception {
        start("13800000001");
        waitUntil(() -> !SharedUtil.getInstance(app()).getString(LAST_SYNC, "").isEmpty());
        // The saved time has the form year-month-day hour:minute:second.
        assertTrue(SharedUtil.getInstance(app()).getString(LAST_SYNC, "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("[广东省, 北京市]", areaNames(0).toString());
        assertEquals("[越秀区, 天河区]", areaNames(440100).toString());
    }

    @Test
    public void syncSendsItsLastTimeAndKeepsTheTableWhenNoRegionChangedSince() throws Exception {
        // With a saved time after every region's change, the sync has nothing new to fetch.
        SharedUtil.getInstance(app()).putString(LAST_SYNC, "2030-01-01 00:00:00");
        start("13800000001");
        updateDialog();
        // The update dialog shows start-up requests are being answered; 1.5 more seconds let the
        // region answer land before the checks.
        final long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("2030-01-01 00:00:00", SharedUtil.getInstance(app()).getString(LAST_SYNC, ""));
        // The time is kept and the table stays empty, so an answer with no regions writes neither.
        assertTrue(areaNames(0).isEmpty());
    }
}

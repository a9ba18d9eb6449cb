/*
 * Walks the launcher, login and main screens in order, building each with Robolectric from the
 * intent the previous one started and printing each screen's visible texts and hints. The run
 * resets Backend, grants the launcher's permissions and reports their result by hand, then logs in
 * with a fixed phone and password and opens whatever screen the login starts. show and collect
 * only read views; open takes the next started intent of the screen it is given, so each call must
 * follow one new start.
 */
package com.lanrodex.business;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrodex.business.login.LancherActivity;
import com.lanrodex.business.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the app from its launcher under Robolectric against the
 * backend stand-in, as a user would, and prints what each screen shows and which screen it opens
 * next. Not one of the tests: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Granted to the app and reported back to the launcher in this order; the results array below
     * has one grant per entry.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        Backend.reset();
        LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
        show(launcher);
        System.out.println("asks for permissions: " + String.join(", ", PERMISSIONS) + " -> granted");
        // Drops the first intent the launcher started, if there is one, so that open later reads
        // an intent started after the permission result.
        shadowOf(launcher).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Robolectric does not answer permission requests by itself, so the launcher's callback is
        // called directly with three grants.
        launcher.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        final LoginActivity login = (LoginActivity) open(launcher);
        System.out.println("types phone 13800000001");
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        Backend.waitUntil(() -> login.findViewById(R.id.btn_login).getTag() != null);
        show(login);
        System.out.println("types password and taps 登录");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitUntil(login::isFinishing);
        Activity main = open(login);
        Backend.waitUntil(() -> true);
        show(main);
    }

    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen that started nothing gives a null intent and fails here with
        // NullPointerException.
        System.out.println("opens " + intent.getComponent().getShortClassName());
        try {
            // The class is loaded by reflection from the component's full name; an unknown name
            // becomes an IllegalStateException.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + text);
        // The latest toast is never cleared, so a toast from an earlier screen is printed again
        // under every later one.
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, unlike in
        // Screens.texts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty text falls back to the hint, so an empty field prints as its hint in brackets;
            // nothing is printed when both are empty or the hint is null.
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0) text.append(" [").append(shown).append(']');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}

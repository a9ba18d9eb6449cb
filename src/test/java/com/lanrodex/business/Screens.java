package com.lanrodex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanrodex.business.login.LoginActivity;

import org.robolectric.Robolectric;

/** What the tests do on screens as a user: type, follow the next screen, log in. */
public final class Screens {
    private Screens() {
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen this one started last, checked to be of the given class. */
    public static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in on the login screen with the stand-in's account; returns the main screen's intent. */
    public static Intent logIn(String phone, String pwd) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        Backend.waitUntil(() -> login.findViewById(R.id.btn_login).getTag() != null);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}

/*
 * Stateless static helpers. They cover regex and checksum checks on user input, masking and
 * dialling phone numbers, soft keyboard control, and reading the app version, device id, screen
 * size and OS build values.
 */
package com.android.library.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks, keyboard, phone and device helpers.
 */
public class NormalUtil {

    private NormalUtil() {
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean checkPhone(String phone) {
        // matches must cover the whole string, so a +86 prefix or spaces inside the number make it
        // fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * A password of 6 to 20 characters without spaces.
     */
    public static boolean checkPwd(String pwd) {
        // \S excludes every whitespace character, not just spaces, so tabs and newlines fail too.
        return pwd != null && pwd.matches("\\S{6,20}");
    }

    /**
     * A bank card number: 16 to 19 digits whose last digit is the Luhn check digit.
     */
    public static boolean checkBankCard(String card) {
        if (card == null || !card.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        // Walks from the last digit leftward, doubling every second digit and subtracting 9 from
        // any result above 9. For a card ending in 79, the 9 adds 9 and the 7 doubles to 14, which
        // adds 5.
        for (int i = card.length() - 1; i >= 0; i--) {
            int digit = card.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        // The number passes when the total is a multiple of 10.
        return sum % 10 == 0;
    }

    /**
     * Masks the middle of a phone number: 13812341234 gives 138****1234. Numbers shorter than 7
     * characters are returned as they are.
     */
    public static String hidePhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three and last four characters. At exactly 7 characters nothing is
        // hidden: 1234567 gives 123****4567.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Context context, String phone) {
        // ACTION_DIAL leaves placing the call to the user, so no CALL_PHONE permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static void showIMM(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideIMM(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // When nothing has focus the decor view is used instead, since the token only has to
        // belong to this window.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The versionName of this app, "" if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device id; "" without READ_PHONE_STATE or where the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // The permission is checked first, so the common refused case returns "" without calling
        // the system.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        // These are pixel sizes from the current display metrics, so width and height swap when
        // the orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** e.g. "9" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSystemVersionLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** the device model */
    public static String getPhoneName() {
        return Build.MODEL;
    }

    public static Date stringToDate(String date, String pattern) throws ParseException {
        // A new formatter is made on every call, so none is shared between threads. A date that
        // cannot be read throws ParseException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
    }
}

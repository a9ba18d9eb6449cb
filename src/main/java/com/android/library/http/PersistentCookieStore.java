/*
 * Keeps cookies in an in-memory map keyed by name, domain and path. The map is loaded once from a
 * JSON array in SharedPreferences when the store is built, and written back in full after each
 * change. Public methods synchronize on the store, so pool threads adding cookies and callers
 * reading them see a consistent map. AsyncHttpClient reads getCookies to build Cookie headers and
 * passes Set-Cookie cookies to addCookie.
 */
package com.android.library.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in SharedPreferences, so cookies outlive the process. A cookie replaces an
 * earlier one with the same name, domain and path; an expired cookie removes it.
 */
public class PersistentCookieStore implements CookieStore
{
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIES_KEY = "cookies";

    private final SharedPreferences mPrefs;
    /**
     * Insertion order is kept, so getCookies and the saved JSON list cookies in the order they
     * were first added, and a replaced cookie keeps its place.
     */
    private final Map<String, Cookie> mCookies = new LinkedHashMap<String, Cookie>();

    public PersistentCookieStore(Context context)
    {
        mPrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        try
        {
            // A missing entry reads as an empty array, giving an empty store on first use.
            JSONArray saved = new JSONArray(mPrefs.getString(COOKIES_KEY, "[]"));
            Date now = new Date();
            for (int i = 0; i < saved.length(); i++)
            {
                // An entry without a name or value throws here and ends loading; cookies read
                // before it stay.
                JSONObject item = saved.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(item.getString("name"),
                        item.getString("value"));
                // JSONObject.put with a null value stores no key, so a cookie saved without a
                // domain or path reads back with null here.
                cookie.setDomain(item.optString("domain", null));
                cookie.setPath(item.optString("path", null));
                cookie.setSecure(item.optBoolean("secure"));
                if (item.has("expiry"))
                {
                    cookie.setExpiryDate(new Date(item.getLong("expiry")));
                }
                // Cookies that expired while the app was not running are dropped on load, and they
                // leave storage at the next save.
                if (!cookie.isExpired(now))
                {
                    mCookies.put(getKey(cookie), cookie);
                }
            }
        } catch (JSONException e)
        {
            // Unreadable saved cookies are dropped.
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie)
    {
        // An already expired cookie, such as one with Max-Age 0, deletes the stored cookie with
        // the same key instead of being added.
        if (cookie.isExpired(new Date()))
        {
            mCookies.remove(getKey(cookie));
        } else
        {
            mCookies.put(getKey(cookie), cookie);
        }
        // Every change rewrites the whole list; apply writes it to disk in the background.
        save();
    }

    @Override
    public synchronized List<Cookie> getCookies()
    {
        // A copy, so callers can iterate over it while other threads add cookies.
        return new ArrayList<Cookie>(mCookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date)
    {
        boolean cleared = false;
        for (Iterator<Cookie> it = mCookies.values().iterator(); it.hasNext(); )
        {
            if (it.next().isExpired(date))
            {
                it.remove();
                cleared = true;
            }
        }
        if (cleared)
        {
            save();
        }
        return cleared;
    }

    @Override
    public synchronized void clear()
    {
        mCookies.clear();
        save();
    }

    /**
     * The value of the first stored cookie called name, or null when there is none.
     */
    public synchronized String getCookieValue(String name)
    {
        for (Cookie cookie : mCookies.values())
        {
            if (cookie.getName().equals(name))
            {
                return cookie.getValue();
            }
        }
        return null;
    }

    private static String getKey(Cookie cookie)
    {
        // Name, domain and path joined with '|', for example sid|d|/; a null domain or path
        // appears as null in the key.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private void save()
    {
        JSONArray array = new JSONArray();
        try
        {
            for (Cookie cookie : mCookies.values())
            {
                JSONObject item = new JSONObject();
                item.put("name", cookie.getName());
                item.put("value", cookie.getValue());
                item.put("domain", cookie.getDomain());
                item.put("path", cookie.getPath());
                item.put("secure", cookie.isSecure());
                if (cookie.getExpiryDate() != null)
                {
                    item.put("expiry", cookie.getExpiryDate().getTime());
                }
                array.put(item);
            }
        } catch (JSONException e)
        {
            // Only non-finite numbers make put fail, and none are stored.
            throw new AssertionError(e);
        }
        mPrefs.edit().putString(COOKIES_KEY, array.toString()).apply();
    }
}

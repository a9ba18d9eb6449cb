/*
 * Opens an activity described by a JSON object, where "path" holds a fully qualified class name
 * and "params" holds a JSON array string of objects whose entries become Intent extras.
 * handleOpenActivity walks every key of every param object, sending non-empty arrays to
 * handleArrayParamAdd and other values to handleSingleParamAdd, which pick the putExtra overload
 * from the runtime JSON type. An exception anywhere, such as an unknown class or malformed params,
 * is printed and no activity is started.
 */
package com.lanrodex.business.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//控制Activity的打开工具类
public class OpenActivityUtil {

    //Activity打开通用控制
    public static void handleOpenActivity(Context ctx, JSONObject jsonObj) {
        // Null or empty objects are ignored without any output.
        if (jsonObj != null && jsonObj.length() > 0) {
            try {
                String className = jsonObj.optString("path");
                // Class.forName throws ClassNotFoundException for an unknown name instead of
                // returning null, and the catch below absorbs it.
                Class clazz = Class.forName(className);
                if (clazz != null) {
                    Intent intent = new Intent(ctx, clazz);
                    // This flag is needed because ctx may be an application or service Context
                    // rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String value = jsonObj.optString("params");
                    // "params" must be present: a missing key yields an empty string, which the
                    // JSONArray constructor rejects, so the call ends in the catch without opening
                    // anything.
                    JSONArray array = new JSONArray(value);
                    JSONObject paramObj;
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            // An element that is not an object gives null here, and the keys()
                            // call then throws, abandoning the whole open.
                            paramObj = array.optJSONObject(i);
                            Iterator<String> keys = paramObj.keys();
                            Object obj;
                            while (keys != null && keys.hasNext()) {
                                String key = keys.next();
                                obj = paramObj.opt(key);
                                // Empty arrays are skipped; the continue keeps an array from also
                                // reaching handleSingleParamAdd.
                                if (obj != null && obj instanceof JSONArray) {
                                    JSONArray jsonarray = (JSONArray) obj;
                                    if (jsonarray.length() > 0) {
                                        handleArrayParamAdd(intent, key, jsonarray);
                                    }
                                    continue;
                                }
                                // JSON null and nested objects match no branch in
                                // handleSingleParamAdd, so they are dropped silently.
                                if (obj != null) {
                                    handleSingleParamAdd(intent, key, obj);
                                }
                            }
                        }
                    }
                    ctx.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first element decides the extra type, e.g. ["a","b"] becomes a String ArrayList and
     * [1,2] an int[]; an array starting with an object or null adds nothing.
     */
    private static void handleArrayParamAdd(Intent intent, String key,
                                            JSONArray jsonarray) {
        int length = jsonarray.length();
        if (length >= 1) {
            Object first = null;
            try {
                first = jsonarray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (first instanceof String) {
                ArrayList<String> strings =
                        new ArrayList<>(
                                jsonarray.length());
                for (int i = 0; i < length; i++) {
                    try {
                        // A later element of another type throws ClassCastException, which these
                        // JSONException catches do not handle, so it reaches handleOpenActivity
                        // and cancels the open.
                        strings.add((String) jsonarray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putStringArrayListExtra(key, strings);
            } else if (first instanceof Boolean) {
                boolean[] booleans = new boolean[jsonarray.length()];
                for (int i = 0; i < length; i++) {
                    try {
                        // Casting an Object to boolean casts to Boolean and unboxes, so a
                        // non-boolean element throws ClassCastException.
                        booleans[i] = (boolean) jsonarray.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, booleans);
            } else if (first instanceof Integer) {
                // Android's org.json parses small whole numbers as Integer and larger ones as
                // Long, so [1, 5000000000] picks int[] and the second cast fails.
                int[] ints = new int[jsonarray
                        .length()];
                for (int i = 0; i < length; i++) {
                    try {
                        ints[i] = (int) jsonarray.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, ints);
            } else if (first instanceof Long) {
                long[] longs = new long[jsonarray
                        .length()];
                for (int i = 0; i < length; i++) {
                    try {
                        longs[i] = (long) jsonarray.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, longs);
            } else if (first instanceof Float) {
                float[] floats = new float[jsonarray
                        .length()];
                for (int i = 0; i < length; i++) {
                    try {
                        floats[i] = (float) jsonarray
                                .get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, floats);
            } else if (first instanceof Double) {
                // Decimal literals parse as Double, e.g. [1.5, 2.5] gives a double[], while [1.5,
                // 2] fails on the Integer 2.
                double[] doubles = new double[jsonarray
                        .length()];
                for (int i = 0; i < length; i++) {
                    try {
                        doubles[i] = (double) jsonarray
                                .get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(key, doubles);
            }
        }
    }


    /**
     * One scalar is stored with the matching putExtra overload, and the receiver must read it with
     * the same type: a JSON 7 arrives as int, so getLongExtra would return its default.
     */
    private static void handleSingleParamAdd(Intent intent, String key,
                                             Object obj) {
        if (obj instanceof Boolean) {
            intent.putExtra(key, (Boolean) obj);
        } else if (obj instanceof Integer) {
            intent.putExtra(key, (int) obj);
        } else if (obj instanceof String) {
            intent.putExtra(key, (String) obj);
        } else if (obj instanceof Long) {
            intent.putExtra(key, (Long) obj);
        } else if (obj instanceof Float) {
            intent.putExtra(key, (Float) obj);
        } else if (obj instanceof Double) {
            intent.putExtra(key, (Double) obj);
        }
    }


}

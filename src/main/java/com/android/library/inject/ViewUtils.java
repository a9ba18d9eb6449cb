/*
 * Walks a target's class chain and looks up each annotated member's id under a root view. Fields
 * receive the view that was found. Methods are wrapped in click or checked-change listeners that
 * call them back by reflection. inject(Object, View) gathers the classes, then fills fields and
 * binds methods class by class, and invoke unwraps reflective failures so the handler's own
 * exception reaches the caller.
 */
package com.android.library.inject;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills {@link ViewInject} fields and binds {@link OnClick} and {@link OnRadioGroupCheckedChange}
 * methods, including those declared in the target's own superclasses. Running it again only binds
 * the same views again; ids that are not found are skipped.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Injects an activity, looking views up in its whole window (so the base header is included).
     */
    public static void inject(Activity activity) {
        // The decor view is the window's top view, so ids from every layout placed in the window
        // are found.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Same as {@link #inject(Activity)}; BaseActivity calls it after every added layout.
     */
    public static void injectAll(Activity activity) {
        inject(activity);
    }

    /**
     * Injects a fragment, dialog or any other object whose views sit under root.
     */
    public static void inject(Object target, View root) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Only the target's class and its superclasses below the first android., java. or javax.
        // class are scanned. For MyActivity extends BaseActivity extends Activity the list becomes
        // [BaseActivity, MyActivity], because add(0, c) puts each superclass in front.
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        // From the topmost class down, so a subclass's bindings win over its parent's.
        for (Class<?> c : classes) {
            injectFields(target, root, c);
            injectMethods(target, root, c);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static void injectFields(Object target, View root, Class<?> c) {
        // getDeclaredFields returns only this class's own fields, private ones included, which is
        // why inject loops over every class in the chain.
        for (Field field : c.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.value());
            if (view == null) {
                // A missing id leaves the field with whatever value it already had.
                continue;
            }
            try {
                field.setAccessible(true);
                // field.set throws IllegalArgumentException when the field's type cannot hold the
                // found view, and that exception is not caught here.
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void injectMethods(final Object target, View root, Class<?> c) {
        for (final Method method : c.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                // Lets private handler methods be called from the listener.
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(method, target, v);
                            }
                        });
                    }
                }
            }
            OnRadioGroupCheckedChange onChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
            if (onChecked != null) {
                method.setAccessible(true);
                for (int id : onChecked.value()) {
                    View view = root.findViewById(id);
                    // instanceof is false both for null and for views of other types, so such ids
                    // are skipped.
                    if (view instanceof RadioGroup) {
                        ((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                invoke(method, target, group, checkedId);
                            }
                        });
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object target, Object... args) {
        try {
            // The arguments must match the handler's parameters: one View for a click, or a
            // RadioGroup plus the checked id for a checked change.
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                // An unchecked exception from the handler is rethrown as it is, and a checked one
                // is wrapped in RuntimeException.
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

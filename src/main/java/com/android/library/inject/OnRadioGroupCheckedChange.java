package com.android.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking (RadioGroup, int) that ViewUtils binds as the checked-change listener of
 * the given radio groups.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {
    /** the radio group ids */
    int[] value();
}

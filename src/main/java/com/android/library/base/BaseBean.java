/*
 * A Serializable base class with a fixed serialVersionUID for the app's data beans.
 */
package com.android.library.base;

import java.io.Serializable;

/**
 * Parent of the data beans, so they can travel as Intent extras.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}

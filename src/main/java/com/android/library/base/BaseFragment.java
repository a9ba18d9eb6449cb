/*
 * Base fragment that keeps the context it was attached to, for subclasses to use once onAttach has
 * run.
 */
package com.android.library.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base fragment; mContext is the host activity from onAttach on.
 */
public class BaseFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}

/*
 * A loading dialog whose text is set by string resource id.
 */
package com.android.library.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.android.library.R;

/**
 * A dialog with a spinner and a loading text.
 */
public class ProgressDialog extends Dialog {
    private TextView mTvLoading;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.layout_progress_dialog);
        // Looked up right after setContentView, so setLoadintText works as soon as the dialog
        // exists.
        mTvLoading = (TextView) findViewById(R.id.dialog_loading_text);
    }

    public void setLoadintText(int res) {
        mTvLoading.setText(res);
    }
}

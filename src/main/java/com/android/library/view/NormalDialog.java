/*
 * Builds a themed dialog from a fixed layout and exposes its title, its message and two buttons.
 * Each constructor first calls init, which inflates the layout and looks up the four views, and
 * only then sets the texts. Setting a button gives it text, makes it visible and sends its click
 * to the listener.
 */
package com.android.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.R;

/**
 * A dialog with a title, a message and up to two buttons. A button shows only once it is set, and
 * its listener decides whether the dialog closes.
 */
public class NormalDialog extends Dialog {
    private TextView mTvTitle;
    private TextView mTvMsg;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * The constructors differ only in whether the message and the title are given as text or as
     * string resource ids.
     */
    public NormalDialog(Context context, String msg, int title) {
        super(context, R.style.normal_dialog);
        init();
        mTvMsg.setText(msg);
        mTvTitle.setText(title);
    }

    public NormalDialog(Context context, int msg, int title) {
        super(context, R.style.normal_dialog);
        init();
        mTvMsg.setText(msg);
        mTvTitle.setText(title);
    }

    public NormalDialog(Context context, String msg, String title) {
        super(context, R.style.normal_dialog);
        init();
        mTvMsg.setText(msg);
        mTvTitle.setText(title);
    }

    /**
     * Must run before any field is used, because the lookups only find the views once
     * setContentView has run.
     */
    private void init() {
        setContentView(R.layout.layout_normal_dialog);
        mTvTitle = (TextView) findViewById(R.id.dialog_title);
        mTvMsg = (TextView) findViewById(R.id.dialog_msg);
        mBtnNegative = (Button) findViewById(R.id.dialog_negative);
        mBtnPositive = (Button) findViewById(R.id.dialog_positive);
    }

    /**
     * textRes is a string resource id. Positive and negative differ only in which layout button
     * they set up.
     */
    public void setPositiveButton(int textRes, DialogOnClickListener listener) {
        setButton(mBtnPositive, textRes, listener);
    }

    public void setNegativeButton(int textRes, DialogOnClickListener listener) {
        setButton(mBtnNegative, textRes, listener);
    }

    private void setButton(Button button, int textRes, final DialogOnClickListener listener) {
        // Setting the same button again replaces both its text and its listener.
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    /**
     * Whether the back key and a touch outside close the dialog.
     */
    public void setCancellable(boolean cancellable) {
        setCancelable(cancellable);
        setCanceledOnTouchOutside(cancellable);
    }

    public interface DialogOnClickListener {
        void onClick();
    }
}

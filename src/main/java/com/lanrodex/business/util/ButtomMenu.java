/*
 * A bottom sheet dialog that builds its rows from a string array when it is first created, tagging
 * each row with its index. The caller sets the array with setMenu and the listener before the
 * first show, since onCreate reads them then. Taps on rows report the index to the listener and
 * leave the dialog open; the cancel view closes it.
 */
package com.lanrodex.business.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrodex.business.R;

/**
 * 底部弹出菜单，菜单项取自字符串数组资源，最下方为取消。
 * 点击菜单项只回调监听，由调用方决定是否 dismiss。
 */
public class ButtomMenu extends Dialog implements View.OnClickListener {

    private Context mContext;
    private int mMenuRes;
    private OnItemClickListener mListener;

    public ButtomMenu(Context context) {
        super(context, R.style.normal_dialog);
        this.mContext = context;
    }

    /**
     * 设置菜单项，需在 show 之前调用
     */
    public void setMenu(int arrayRes) {
        this.mMenuRes = arrayRes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature has to come before setContentView adds the content; the framework throws
        // otherwise.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Pins the window to the bottom edge at full width, with the decor padding cleared so it
        // reaches both sides.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.layout_buttom_menu);

        LinearLayout menuContent = (LinearLayout) findViewById(R.id.menu_content);
        String[] items = mContext.getResources().getStringArray(mMenuRes);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mContext.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // A 1 px divider goes before every row except the first, so three items give two
            // dividers.
            if (i > 0) {
                View line = new View(mContext);
                line.setBackgroundColor(0xffe5e5e5);
                menuContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView item = new TextView(mContext);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xff333333);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setText(items[i]);
            // The tag holds the row's index, which onClick casts back and hands to the listener.
            item.setTag(i);
            item.setOnClickListener(this);
            menuContent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        findViewById(R.id.menu_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows get no id, so only the cancel view matches here; a row tap with no listener set
        // does nothing.
        if (v.getId() == R.id.menu_cancel) {
            dismiss();
        } else if (mListener != null) {
            mListener.OnItemClick((Integer) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }
}

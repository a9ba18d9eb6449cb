/*
 * Sets up an EditText for numeric password entry capped at six characters, and replaces its
 * drawing with a bordered row of cells holding one dot per typed digit. onDraw reads the current
 * text length on each draw. onTextChanged notifies the listener when the length reaches six.
 */
package com.android.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A 6-digit payment password input drawn as six boxes with a dot per typed digit. The listener
 * gets the password once the sixth digit is typed.
 */
public class PwdEditText extends EditText {
    private static final int PWD_LENGTH = 6;

    private Paint mBorderPaint;
    private Paint mDotPaint;
    private OnInputFinishListener mListener;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setColor(Color.LTGRAY);
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(Color.BLACK);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter is what stops input at six, so the listener never receives a longer
        // text.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text itself is not drawn; only the boxes and one dot per digit.
        float stroke = mBorderPaint.getStrokeWidth();
        // Insetting by half the stroke keeps the border inside the view. For a 602-pixel width and
        // a 2-pixel stroke, width is 600 and each cell is 100, so dots are centred at 51, 151 and
        // so on.
        float width = getWidth() - stroke;
        float height = getHeight() - stroke;
        float cell = width / PWD_LENGTH;
        canvas.drawRect(stroke / 2, stroke / 2, stroke / 2 + width, stroke / 2 + height, mBorderPaint);
        for (int i = 1; i < PWD_LENGTH; i++) {
            float x = stroke / 2 + cell * i;
            canvas.drawLine(x, 0, x, getHeight(), mBorderPaint);
        }
        // The radius is an eighth of the smaller of cell and height, e.g. 98 / 8 = 12.25 for a 100
        // cell in a view 100 pixels tall.
        float radius = Math.min(cell, height) / 8;
        int length = getText().length();
        for (int i = 0; i < length; i++) {
            canvas.drawCircle(stroke / 2 + cell * i + cell / 2, getHeight() / 2f, radius, mDotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check also covers changes made before any listener is set. The listener fires
        // each time the text becomes six long, so deleting a digit and retyping it reports again.
        if (mListener != null && text.length() == PWD_LENGTH) {
            mListener.onInputFinish(text.toString());
        }
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}

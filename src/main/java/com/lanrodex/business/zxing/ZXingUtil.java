/*
 * Draws text as a QR code bitmap: encode asks ZXing's QRCodeWriter for a module matrix scaled to
 * the requested size and copies it pixel by pixel into an ARGB bitmap. createCodeWithLogo encodes
 * at the highest error correction and then paints a drawable over the centre of that bitmap.
 */
package com.lanrodex.business.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a black-on-white QR code bitmap.
 */
public class ZXingUtil {

    /**
     * A QR code of width by height pixels.
     */
    public static Bitmap create2DCode(String content, int width, int height) throws WriterException {
        return encode(content, width, height, ErrorCorrectionLevel.M);
    }

    /**
     * A square QR code of size pixels with the drawable logoRes drawn in its middle, a fifth of
     * the side wide. The highest error correction keeps the code readable under the logo.
     */
    public static Bitmap createCodeWithLogo(Context context, String content, int logoRes, int size) throws WriterException {
        Bitmap bitmap = encode(content, size, size, ErrorCorrectionLevel.H);
        Drawable logo = ContextCompat.getDrawable(context, logoRes);
        // With size 500 the logo is 100 px wide and its corner at 200, so it covers 200 to 300 on
        // both axes, the exact centre.
        int logoSize = size / 5;
        int left = (size - logoSize) / 2;
        logo.setBounds(left, left, left + logoSize, left + logoSize);
        logo.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap encode(String content, int width, int height, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // A margin of 1 keeps the white quiet zone to one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) goes to y times width plus x, which is what
                // setPixels expects with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

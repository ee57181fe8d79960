/*
 * Draws a TextInfo into a new bitmap. The text size is 48 sp converted with the display metrics,
 * the width is that of the widest line, and the height is line height times the number of lines.
 */
package com.textedit.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class TextRenderer {
    private static final float TEXT_SIZE_SP = 48;

    /**
     * The text, one row per line, in its colour on a transparent bitmap just large enough for it;
     * null when there is no text.
     */
    public static Bitmap createBitmap(Context context, TextInfo textInfo) {
        String text = textInfo.getText();
        // Empty text returns null, so callers must allow for getting no bitmap.
        if (text == null || text.length() == 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textInfo.getColor());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        // split drops trailing empty strings, so trailing newlines add no rows, and a text of only
        // newlines gives no lines and a 1 x 1 blank bitmap.
        String[] lines = text.split("\n");
        // Starting at 1 keeps the width positive when every line measures zero wide.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(Math.max(1, lineHeight * lines.length)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }
}

// Stand-in for the TextDrawable library (com.amulyakhare:textdrawable), written from this app's calls.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A rounded rectangle filled with one colour, with a text centred on it. The text is half the
 * height tall, made smaller when it would not fit the width.
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;

    private TextDrawable(Builder builder, String text, int color, int radius) {
        super(new RoundRectShape(new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius}, null, null));
        this.text = text == null ? "" : text;
        getPaint().setColor(color);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // -1 (not given) means no intrinsic size, so the drawable takes the bounds it is given.
        setIntrinsicWidth(builder.width);
        setIntrinsicHeight(builder.height);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The library sizes the text at half the smaller side and never shrinks it. This stub
        // instead takes half the height and shrinks the text to fit 90% of the width.
        textPaint.setTextSize(bounds.height() / 2f);
        float textWidth = textPaint.measureText(text);
        float room = bounds.width() * 0.9f;
        if (textWidth > room) {
            textPaint.setTextSize(textPaint.getTextSize() * room / textWidth);
        }
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    /**
     * Size and text settings, between beginConfig() and endConfig().
     */
    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder textColor(int color);

        IConfigBuilder bold();

        Builder endConfig();
    }

    public static class Builder implements IConfigBuilder {

        private int width = -1;
        private int height = -1;
        private int textColor = 0xffffffff;
        private boolean bold;

        private Builder() {
        }

        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            this.bold = true;
            return this;
        }

        @Override
        public Builder endConfig() {
            return this;
        }

        /**
         * @param color  fill colour of the rectangle
         * @param radius corner radius in pixels
         */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(this, text, color, radius);
        }
    }
}

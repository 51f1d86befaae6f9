/*
 * Custom view that draws a filled circle centred in the padded area, with optional white text
 * centred inside it. The fill colour and the text are plain strings set through setters and read
 * only in onDraw. The setters do not call invalidate, so a new value appears on the next redraw.
 */
package net.solsaro.android.talos.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带填充色(可带文字)的圆形
 */
public class DataMonitorCircle extends View {

    /**
     * 填充色，如"#CCCCCC"
     */
    private String fillColor;

    /**
     * 圆中间显示的文字
     */
    private String text;

    private Paint circlePaint;

    private Paint textPaint;

    public DataMonitorCircle(Context context) {
        super(context);
        init();
    }

    public DataMonitorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both paints are created once and reused for every draw; onDraw changes only their colour and
     * text size.
     */
    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the smaller content side, e.g. a 200x120 content area gives 60; when
        // padding leaves no room the radius is zero or negative and nothing is drawn.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0)
            return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Grey is used when fillColor is null, and also when Color.parseColor rejects the string.
        int color = Color.parseColor("#CCCCCC");
        if (fillColor != null) {
            try {
                color = Color.parseColor(fillColor);
            } catch (IllegalArgumentException ex) {
                //颜色格式不正确时使用默认灰色
            }
        }
        circlePaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        if (text != null && text.length() > 0) {
            // The text size starts at 0.8 of the radius and shrinks in proportion if the text is
            // wider than 1.6 radius; e.g. radius 50 gives size 40, and a measured width of 100
            // against a maximum of 80 scales it to 32.
            float textSize = radius * 0.8f;
            textPaint.setTextSize(textSize);
            float textWidth = textPaint.measureText(text);
            float maxWidth = radius * 1.6f;
            if (textWidth > maxWidth) {
                textPaint.setTextSize(textSize * maxWidth / textWidth);
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the text is vertically centred on cy.
            float baseline = cy - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}

/*
 * Draws a scrolling level meter. addEnergy turns each byte block into one bar value, appends it
 * and drops the oldest, then asks for a redraw. onDraw pads the list with zeros at the front until
 * it holds one entry per bar, then draws the newest value at the left edge and older values to the
 * right. Because addEnergy adds one and removes one, the list length is set by onDraw from the
 * view width.
 */
package com.evvodex.megaphonewear.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class StreamingBarView extends View {

    private Paint border = new Paint();
    private Paint background = new Paint();
    private Paint bar = new Paint();

    /**
     * Bar values, oldest first. It is empty until the first onDraw, so an earlier addEnergy adds a
     * value and removes it at once.
     */
    private LinkedList<Double> heights = new LinkedList<Double>();

    private Handler handler;

    public StreamingBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StreamingBarView(Context context) {
        super(context);
        init();
    }

    public StreamingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        border.setStrokeWidth(4.0f);
        border.setColor(Color.argb(255, 255, 255, 255));
        border.setAntiAlias(true);
        border.setStyle(Paint.Style.STROKE);

        background.setAntiAlias(true);
        background.setColor(Color.argb(255, 64, 64, 64));
        background.setStyle(Paint.Style.FILL);

        bar.setAntiAlias(true);
        bar.setColor(Color.argb(255, 60, 255, 255));
        bar.setStyle(Paint.Style.FILL);

        // Bound to the thread that constructs the view, which is where invalidate is posted.
        handler = new Handler();
    }

    public void addEnergy(byte[] data) {

        double energy = 0;

        for (int i = 0; i < data.length; i++) {
            // Bytes are taken one at a time, not as 16-bit samples. For example, a byte of 51 adds
            // 2601 / 650.25 = 4.0, and -128 becomes 128 and adds about 25.2.
            energy += Math.pow((data[i] < 0) ? -data[i] : data[i], 2) / 650.25;
        }

        // Stores the mean per byte, so a block of bytes all 51 gives 4.0.
        this.heights.add(energy / data.length);

        // Removes the head, the oldest value, which keeps the list length set by onDraw.
        this.heights.remove();

        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float margin = 5.0f;
        float barWidth = 5.0f;

        float height = getHeight();
        float width = getWidth();

        // numBars can be fractional. A width of 320 gives 62 bars, and 322 gives 62.4, so the loop
        // draws 63.
        float numBars = (width - 2 * margin) / barWidth;
        float barHeight = height - (2 * margin);

        canvas.drawRect(0, 0, width, height, background);
        canvas.drawRect(0, 0, width, height, border);

        // push adds at the front, so the zero padding counts as the oldest history.
        while (this.heights.size() < numBars) { this.heights.push(0.0); }

        for (int i = 0; i < numBars; i++) {
            double percentHeight = this.heights.get(this.heights.size() - i - 1);
            // A value of 5 fills the inner height, and 4 fills 0.8 of it. Larger values reach past
            // the top margin. The -1 leaves a one-pixel gap between bars.
            canvas.drawRect(margin + (barWidth * i), (float) ((height) - (margin + percentHeight * 0.2 * barHeight)), margin + (barWidth * (i + 1)) - 1.0f, margin + barHeight, bar);
        }
    }
}

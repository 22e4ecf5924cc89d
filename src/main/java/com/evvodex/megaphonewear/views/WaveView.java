/*
 * Draws a moving sine line whose height follows the loudness of the recorded audio. addPoint runs
 * on the recording thread: it turns each byte block into an energy value, stores it and posts a
 * redraw through the handler. onDraw then scales a sine wave by that energy; the wave shifts over
 * time and tapers to zero at both ends.
 */
package com.evvodex.megaphonewear.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View{
    private Paint bluePaint;
    private Handler handler;
    private double[] heights = null;
    private int count = 0;
    private double currentEnergy = 0;
    private double energy = 0;
    private long startMilli = 0;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Must be called before addPoint stores a value or clear runs, since refresh posts through
     * this handler.
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }



    private void init() {
        bluePaint = new Paint();
        bluePaint.setColor(Color.argb(255,217,255,255));
        bluePaint.setStrokeWidth(3);
        bluePaint.setAntiAlias(true);
    }




    public double addPoint(byte[] data)
    {
        count += data.length;
        double thisEnergy = 0;
        for (int i=0; i<data.length; i++)
            thisEnergy += data[i] * data[i];
        // Mean of the squared bytes divided by 650.25. If every byte has magnitude 51, this gives
        // 2601 / 650.25 = 4. The 0.15 threshold matches a mean square of about 97.5.
        thisEnergy = (thisEnergy/data.length)/650.25;
        currentEnergy += thisEnergy;
        // count grows by the block length, so each 2048-byte block from AudioRecorder passes 72
        // and stores its own energy.
        if (count > 72)
        {
            if (currentEnergy > .15)

                energy = currentEnergy;
            else
                energy = 0;
            count = 0;
            currentEnergy = 0;
            refresh();

        }


        return thisEnergy;

    }

    /**
     * invalidate is posted because addPoint runs off the main thread.
     */
    private void refresh()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
               invalidate();
            }
        });
    }

    private double getMultiplier(int x, double widthBy2) {
        double decay = 4;
        if (startMilli == 0)
            startMilli = System.currentTimeMillis();
        double timeFactor = ((System.currentTimeMillis() - startMilli) / 1250.0);

        // xVal runs from 1 at the left edge through 0 in the middle to -1 at the right, so xFactor
        // is 0 at both ends and 1 in the middle. The phase spans 8π, or four periods, across the
        // width and moves on by 4π every 1250 ms.
        double xVal = (widthBy2-x)/widthBy2;
        double xFactor = (1- (xVal*xVal));
        return Math.sin((timeFactor+xVal) * decay * Math.PI) * xFactor;
    }

    public void clear()
    {
        energy = 0;
        refresh();
    }


    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int margin = 20;
        int width = getWidth()-(2*margin);
        double widthBy2 = width/2.0;
        int height = getHeight()-80;
        double heightBy2 = height/2.0;

        double multiplier;
        double val;
        if (heights == null)
            heights = new double[width];

        for (int x = 0; x < width; x++) {
            multiplier = getMultiplier(x, widthBy2);
            // The peak offset is 0.17 × energy × half the height; at energy 0 the line is flat.
            val = .17 * multiplier * energy  * heightBy2;
            heights[x]= val;
        }

        for (int x = 0; x < width-1; x++) {
            int x1 = x + margin;
            int x2 = x + 1 + margin;
            // Adding 40 puts the centre line at half the view height, since heightBy2 is half of
            // the height minus 80.
            float y1 = (float) (heightBy2-(heights[x]) + 40);
            float y2 = (float) (heightBy2-(heights[x + 1]) + 40);
            canvas.drawLine(x1, y1, x2, y2, bluePaint);

        }

        // Dots of radius 5 mark both ends of the line, where xFactor makes the wave zero.
        canvas.drawCircle(margin, (float) (40 + heightBy2), 5, bluePaint);
        canvas.drawCircle(width+margin, (float) (40 + heightBy2), 5, bluePaint);




    }

}

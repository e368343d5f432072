/*
 * Clips a LinearLayout to a band over its lower two thirds plus a circular cap rising above it,
 * then strokes the cut edge. Each draw pass stores the current size in width and height. drawPath
 * then rebuilds the shared path, clips to it and sets bounds. The path is filled with a
 * transparent DST_IN paint, super.draw paints inside the clip, and two lines and an arc outline
 * the edge. The arc reads bounds, so drawPath must run first.
 */
package com.dralalia.quickanswerlawyer.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ArcedLayout extends LinearLayout {


    public ArcedLayout(final Context context) {
        this(context, null);
    }

    public ArcedLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArcedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArcedLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context,attrs,defStyle,defStyleRes);
        init();
    }

    private Paint paint;
    private Paint linePaint;
    private Path path;
    private int width,height;
    private RectF bounds;
    /**
     * Every constructor reaches this, so paint, linePaint and path are non-null before any draw.
     */
    private void init(){
        paint = new Paint();
        paint.setColor(0x00000000);
        paint.setAntiAlias(true);
        // DST_IN keeps the destination only as far as the source alpha, and this colour has alpha
        // 0, so filling a path with it clears what lies under that path.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#dedede"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dip2px(1));
        linePaint.setAntiAlias(true);

        path = new Path();
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }


    public void draw(final Canvas canvas) {
        canvas.save();
        height = getHeight();
        width = getWidth();
        drawPath(canvas);
        canvas.drawPath(path, paint);
        super.draw(canvas);

        // Drawn 1dp below the one-third line and 2dp past the left chord end, so it meets the arc
        // stroked on the 1dp-inset bounds.
        canvas.drawLine(0,height*1.0f/3+dip2px(1),width/2-height*0.5f*(float) Math.sqrt(1-1.0f/9)+dip2px(1)*2,height*1.0f/3+dip2px(1),linePaint);
        // Same start angle and sweep as the clip arc in drawPath, but on the inset bounds.
        canvas.drawArc(bounds,(float)(180+ Math.toDegrees(Math.asin(1.0f/3))),(float)(90- Math.toDegrees(Math.asin(1.0f/3)))*2,false,linePaint);
        canvas.drawLine(width-(width/2-height*0.5f*(float) Math.sqrt(1-1.0f/9))-dip2px(1)*2,height*1.0f/3+dip2px(1),width,height*1.0f/3+dip2px(1),linePaint);

    }

    private void drawLeftUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(width/2,0);
        path.lineTo(0,0);
        path.lineTo(0,(int)(height / 3.0f));
        path.lineTo((int)(width*0.5- height*0.5*(float) Math.sqrt(1-1.0f/9)),(int)(height / 3.0f));
        path.arcTo(new RectF(width*0.5f- height*0.5f,0,width*0.5f+ height * 0.5f,height),(float)(180+ Math.toDegrees(Math.asin(1.0f/3))),(float)(90- Math.toDegrees(Math.asin(1.0f/3))));
        path.close();
        canvas.clipPath(path);
        canvas.save();
    }

    private void drawRightUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(width-(int) (width * 0.5 - height * 0.5 * (float) Math.sqrt(1 - 1.0f / 9)), (int) (height / 3.0f));
        path.lineTo(width, (int)(height / 3.0f));
        path.lineTo(width,0);
        path.lineTo(width/2,0);
        path.arcTo(new RectF(width*0.5f- height*0.5f,0,width*0.5f+ height * 0.5f,height),270,(float)(90- Math.toDegrees(Math.asin(1.0f/3))));
        path.close();
    }

    private void drawPath(Canvas canvas) {

        path.reset();
        // The circle has diameter height and centre (width/2, height/2). The line y = height/3
        // lies height/6 above the centre, so sin = 1/3 and the half chord is height/2·sqrt(8/9).
        // For width 900 and height 300 the chord ends are 450 ∓ 141.4, which the int casts turn
        // into 308 and 591.
        path.moveTo((int)(width*0.5- height*0.5*(float) Math.sqrt(1-1.0f/9)),(int)(height / 3.0f));
        path.lineTo(0,(int)(height / 3.0f));
        path.lineTo(0,height);
        path.lineTo(width,height);

        path.lineTo(width,(int)(height / 3.0f));
        path.lineTo((int)(width*0.5+height*0.5*(float) Math.sqrt(1-1.0f/9)),(int)(height / 3.0f));
        // The start angle 180+asin(1/3) ≈ 199.47° is the left chord end. The sweep 2·(90−19.47) ≈
        // 141.06° runs clockwise over the top to the right chord end. arcTo first adds a line from
        // the current point to the arc start.
        path.arcTo(new RectF(width*0.5f- height*0.5f,0,width*0.5f+ height * 0.5f,height),(float)(180+ Math.toDegrees(Math.asin(1.0f/3))),(float)(90- Math.toDegrees(Math.asin(1.0f/3)))*2);
        path.close();

        canvas.clipPath(path);
        canvas.save();

        // The circle's rectangle inset 1dp on each side, so the 1dp stroke in draw falls inside
        // the clip.
        bounds = new RectF(width*0.5f- height*0.5f+dip2px(1),dip2px(1),width*0.5f+ height * 0.5f-dip2px(1),height-dip2px(1));
    }

    private int dip2px(int dip) {
        int pix = 0;
        if(getContext() == null){
            return 0;
        }else{
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Adding 0.5 rounds to the nearest pixel; e.g. 1dp at density 2.75 gives 3.25, which
            // the cast turns into 3.
            pix = (int) (dip * scale + 0.5f);

        }
        return pix;
    }


}

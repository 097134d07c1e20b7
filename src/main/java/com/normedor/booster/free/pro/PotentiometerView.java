package com.normedor.booster.free.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Volume knob: progress 0..1000 over a 270 degree sweep, clockwise from the lower left through the
 * top (500) to the lower right
 */
public class PotentiometerView extends View {
    /**
     * Degrees of knob travel; progress 0..1000 is spread evenly over it.
     */
    private static final float SWEEP = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PotentiometerListener listener = null;
    private int progress = 0;

    public PotentiometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPotentiometerListener(PotentiometerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the knob without calling the listener, like SeekBar.setProgress from code
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Degrees clockwise from the top; the gap at the bottom takes the nearer end.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            angle = Math.max(-SWEEP / 2, Math.min(SWEEP / 2, angle));
            // Maps -135..135 degrees to 0..1000, truncating: 0 gives 500, 135 gives 1000, and 134
            // gives 996 (269 * 1000 / 270 = 996.3).
            setProgress((int) ((angle + SWEEP / 2) * 1000 / SWEEP));
            // Only touches reach the listener, and only after the new progress is stored.
            if (null != listener) listener.onPotentiometerChanged(progress);
        }
        // Returning true claims the gesture, so the MOVE events after a DOWN keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        paint.setColor(0xFF607D8B);
        canvas.drawCircle(cx, cy, radius, paint);
        // Inverse of the touch mapping, measured from the top: 500 gives 0 radians, so the pointer
        // stands straight up.
        double angle = Math.toRadians(progress * SWEEP / 1000 - SWEEP / 2);
        paint.setColor(0xFFFFB300);
        paint.setStrokeWidth(radius / 8);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)), paint);
    }

    public interface PotentiometerListener {
        void onPotentiometerChanged(int progress);
    }
}

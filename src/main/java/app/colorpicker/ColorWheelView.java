/*
 * Draws the picker wheel: an outer hue ring, an inner ring that blends the chosen hue toward a
 * dark or light end, and a center disc showing the current color. The dialog sets its geometry,
 * paints and handler directly before it is laid out. A touch on either ring picks a color from its
 * angle through interpolateColor, updates the paints and posts message 1 to the handler. Releasing
 * on the center reports the color and dismisses the owning dialog.
 */
package app.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.talnerel.MessageHandler;
import com.talnerel.DispatchCallbacks;

public final class ColorWheelView extends View {
    public Paint lumPaint;
    public Paint huePaint;
    public Paint centerPaint;
    public int centerRadius;
    public int ringWidth;
    public MessageHandler handler;

    public int centerX;
    public int centerY;
    public int lumColor;
    public int[] hueColors;
    public boolean dark;
    public DispatchCallbacks owner;

    public ColorWheelView(Context context) {
        super(context);
    }

    /**
     * Blends two neighboring stops linearly, channel by channel. With seven stops and fraction
     * 0.25, position is 1.5, so the result lies halfway between colors[1] and colors[2]. The
     * clamps keep index + 1 inside the array when fraction reaches 1.
     */
    public static int interpolateColor(int[] colors, float fraction) {
        if (fraction <= 0.0f) {
            return colors[0];
        }
        if (fraction >= 1.0f) {
            return colors[colors.length - 1];
        }
        float position = fraction * (colors.length - 1);
        int index = (int) position;
        float weight = position - index;
        int from = colors[index];
        int to = colors[index + 1];
        int alpha = Color.alpha(from);
        int alpha2 = Color.alpha(to);
        int newAlpha = Math.round((alpha2 - alpha) * weight) + alpha;
        int red = Color.red(from);
        int red2 = Color.red(to);
        int newRed = Math.round((red2 - red) * weight) + red;
        int green = Color.green(from);
        int green2 = Color.green(to);
        int newGreen = Math.round((green2 - green) * weight) + green;
        int blue = Color.blue(from);
        return Color.argb(newAlpha, newRed, newGreen, Math.round(weight * (Color.blue(to) - blue)) + blue);
    }

    /**
     * Sets the lum ring's start color and the center color separately, then rebuilds the lum
     * gradient so that a change to dark also takes effect.
     */
    public final void updateColors(int newLumColor, int color) {
        this.lumColor = newLumColor;
        this.centerPaint.setColor(color);
        SweepGradient sweepGradient = new SweepGradient(0.0f, 0.0f, newLumColor, this.dark ? -16777216 : -1);
        this.lumPaint.setShader(sweepGradient);
        invalidate();
    }

    public int getColor() {
        return this.centerPaint.getColor();
    }

    public int getLumColor() {
        return this.lumColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Radius of the middle of the hue ring's stroke, inset by half a stroke so the outer edge
        // touches the view bounds; with centerX 360 and a stroke of 65 this is 327.5.
        float strokeWidth = this.centerX - (this.huePaint.getStrokeWidth() * 0.5f);
        // Translates by centerX on both axes, which works because the dialog sets centerY to the
        // same value.
        canvas.translate(this.centerX, this.centerX);
        canvas.drawOval(new RectF(-strokeWidth, -strokeWidth, strokeWidth, strokeWidth), this.huePaint);
        float left = -strokeWidth;
        // The lum ring's radius is ringWidth smaller than the hue ring's: 327.5 minus 154 gives
        // 173.5.
        canvas.drawOval(new RectF(left + this.ringWidth, left + this.ringWidth, strokeWidth - this.ringWidth, strokeWidth - this.ringWidth), this.lumPaint);
        canvas.drawCircle(0.0f, 0.0f, this.centerRadius, this.centerPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square twice the radius on each side, ignoring the measure specs from the parent.
        setMeasuredDimension(this.centerX * 2, this.centerY * 2);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX() - this.centerX;
        float y = motionEvent.getY() - this.centerY;
        double distance = Math.sqrt(y * y + x * x);
        boolean inCenter = distance <= this.centerRadius;
        // Distances above the center radius and up to this threshold count as the lum ring, and
        // anything beyond counts as the hue ring. With 360, 65 and 154 the integer math gives 360
        // - 65 - 44 = 251.
        boolean inLumRing = !inCenter && distance <= this.centerX - this.centerRadius - (this.ringWidth - this.centerRadius) / 2;
        // Actions 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
        switch (motionEvent.getAction()) {
            case 0:
                if (inCenter) {
                    invalidate();
                    return true;
                }
                // a press outside the center picks a color like a move
            case 2:
                if (inCenter) {
                    invalidate();
                } else {
                    // atan2 divided by 2π gives -0.5 to 0.5 turns, and adding one to negative
                    // values maps the angle to the range 0 up to 1. For example, a touch straight
                    // below the center gives 0.25, because screen y grows downward.
                    float angle = ((float) Math.atan2(y, x)) / 6.283185f;
                    if (angle < 0.0f) {
                        angle += 1.0f;
                    }
                    int color = inLumRing
                            ? interpolateColor(new int[]{this.lumColor, this.dark ? -16777216 : -1}, angle)
                            : interpolateColor(this.hueColors, angle);
                    // Only a hue pick resets lumColor and its gradient, so a later pick on the lum
                    // ring blends from the new hue.
                    if (!inLumRing) {
                        this.lumColor = color;
                        this.lumPaint.setShader(new SweepGradient(0.0f, 0.0f, this.lumColor, this.dark ? -16777216 : -1));
                    }
                    this.centerPaint.setColor(color);
                    // Message 1 carries the picked color in arg1 to the handler that the dialog
                    // shares.
                    Message message = this.handler.obtainMessage(1);
                    message.arg1 = color;
                    this.handler.sendMessage(message);
                    invalidate();
                }
                return true;
            case 1:
                if (inCenter) {
                    // Alpha is masked off before the listener sees the color, and owner.target
                    // must hold the ColorPickerDialog or the cast fails.
                    int color = this.centerPaint.getColor() & 0xffffff;
                    ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.owner.target;
                    colorPickerDialog.listener.onColorSelected(color);
                    colorPickerDialog.dismiss();
                }
                invalidate();
                return true;
        }
        return true;
    }
}

/*
 * Shows a color picker dialog built entirely in code: a ColorWheelView next to or above a column
 * with a dark-background check box, an RGB text line and a button that opens RgbInputDialog.
 * onCreate sizes and paints the wheel from the screen size and initialColor. It restores the wheel
 * from the bundle keys that onSaveInstanceState writes. The wheel and every RgbInputDialog get the
 * same MessageHandler, and releasing a touch on the wheel center reports the color to listener and
 * closes the dialog. onCreate and selectColor set the applied flag and onStop clears it, so
 * selectColor takes effect only after onStop and until it next runs.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.MessageHandler;
import com.talnerel.DispatchCallbacks;
import com.talnerel.R;

public final class ColorPickerDialog extends Dialog {
    public final ColorSelectedListener listener;
    public ColorWheelView wheel;
    public TextView hexText;
    public boolean landscape;
    public int initialColor;
    public boolean applied = false;
    /**
     * Created with the dialog and handed both to the wheel and to each RgbInputDialog the button
     * opens, so both hold this one handler.
     */
    public final MessageHandler handler = new MessageHandler(8, this);

    public ColorPickerDialog(Context context, ColorSelectedListener colorSelectedListener, int color) {
        super(context);
        this.listener = colorSelectedListener;
        this.initialColor = color;
    }

    /**
     * Alpha is masked off so the hex part always has six digits; for example 0xFF3366CC gives
     * "RGB(51,102,204), #3366CC".
     */
    public static String formatRgb(int color) {
        String hex = String.format("#%06X", 0xFFFFFF & color);
        return "RGB(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + "), " + hex;
    }

    /**
     * Needs onCreate to have built wheel and hexText already. It runs only while applied is false
     * and then sets the flag, so a second call before onStop is ignored. The wheel's lum color and
     * its center both take the new color.
     */
    public final void selectColor(int color) {
        if (!applied) {
            initialColor = color;
            wheel.updateColors(initialColor, initialColor);
            setTitle(getContext().getString(R.string.color_picker_title));
            hexText.setText(formatRgb(initialColor));
            applied = true;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DispatchCallbacks dispatch = new DispatchCallbacks(9, this);
        // Starts as initialColor but is replaced by the saved center color when a bundle is
        // present; it is the value the RGB text shows at the end.
        int initial = initialColor;
        if (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        // In landscape the LinearLayout keeps its default horizontal orientation, so the control
        // column sits beside the wheel instead of below it.
        if (!landscape) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }
        ColorWheelView colorWheelView = new ColorWheelView(getContext());
        colorWheelView.dark = false;
        // The wheel takes a third of the shorter screen side as its radius.
        DisplayMetrics wheelMetrics = colorWheelView.getResources().getDisplayMetrics();
        int heightPixels = wheelMetrics.heightPixels;
        int widthPixels = wheelMetrics.widthPixels;
        int radius = (heightPixels > widthPixels ? widthPixels : heightPixels) / 3;
        colorWheelView.centerX = radius;
        colorWheelView.centerY = radius;
        float size = radius;
        // On a 1080 by 1920 screen the radius is 360, so the view measures 720 square, the center
        // disc gets radius 65 and ringWidth becomes 154; the int casts truncate.
        colorWheelView.centerRadius = (int) (0.18285714f * size);
        colorWheelView.ringWidth = (int) (size * 0.42857143f);
        colorWheelView.handler = handler;
        colorWheelView.owner = dispatch;
        // The first and last stops are equal, so the sweep has no seam where the angle wraps from
        // 1 back to 0. onTouchEvent interpolates this same array to turn an angle into a hue.
        colorWheelView.hueColors = new int[]{-65536, -65281, -16776961, -16711681, -16711936, -256, -65536};
        // Centered at the origin because onDraw translates the canvas to the wheel center before
        // it draws.
        SweepGradient hueGradient = new SweepGradient(0.0f, 0.0f, colorWheelView.hueColors, null);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Both rings are stroked with a width equal to the center
        // disc radius.
        colorWheelView.huePaint = new Paint(1);
        colorWheelView.huePaint.setShader(hueGradient);
        colorWheelView.huePaint.setStyle(Paint.Style.STROKE);
        colorWheelView.huePaint.setStrokeWidth(colorWheelView.centerRadius);
        colorWheelView.lumColor = initialColor;
        // The lum ring sweeps from the starting color to the end value chosen by the dark field,
        // the same gradient that updateColors and onTouchEvent rebuild.
        SweepGradient lumGradient = new SweepGradient(0.0f, 0.0f, initialColor, colorWheelView.dark ? -16777216 : -1);
        colorWheelView.lumPaint = new Paint(1);
        colorWheelView.lumPaint.setShader(lumGradient);
        colorWheelView.lumPaint.setStyle(Paint.Style.STROKE);
        colorWheelView.lumPaint.setStrokeWidth(colorWheelView.centerRadius);
        colorWheelView.centerPaint = new Paint(1);
        colorWheelView.centerPaint.setColor(initialColor);
        colorWheelView.centerPaint.setStrokeWidth(5.0f);
        wheel = colorWheelView;
        // The keys must match those written in onSaveInstanceState, so the hue and center picked
        // so far survive a configuration change such as rotation.
        if (bundle != null) {
            initial = bundle.getInt("CURCOLOR");
            wheel.updateColors(bundle.getInt("CURLUMCOLOR"), initial);
        }
        linearLayout.addView(wheel);
        // This one params object is later given to the hex text, the button and the check box as
        // well, so its gravity and the margins set below are shared by all four views.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        if (landscape) {
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        wheel.setLayoutParams(layoutParams);
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        if (landscape) {
            LinearLayout.LayoutParams layoutParams2 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            linearLayout2.setLayoutParams(layoutParams2);
        }
        CheckBox checkBox = new CheckBox(getContext());
        // Action 0 toggles the wheel's dark end and action 1 opens RgbInputDialog;
        // PickerClickListener switches on these values.
        checkBox.setOnClickListener(new PickerClickListener(this, 0));
        linearLayout2.addView(checkBox);
        hexText = new TextView(getContext());
        linearLayout2.addView(hexText);
        hexText.setLayoutParams(layoutParams);
        Button button = new Button(getContext());
        button.setOnClickListener(new PickerClickListener(this, 1));
        linearLayout2.addView(button);
        linearLayout.addView(linearLayout2);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        layoutParams.topMargin = 20;
        layoutParams.bottomMargin = 20;
        button.setLayoutParams(layoutParams);
        button.setMaxLines(1);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        button.setText(getContext().getString(R.string.int_rgb));
        checkBox.setLayoutParams(layoutParams);
        checkBox.setMaxLines(1);
        checkBox.setText(getContext().getString(R.string.dark_bg));
        // Minimum width in raw pixels, not density-independent units.
        linearLayout.setMinimumWidth(500);
        setContentView(linearLayout);
        setTitle(getContext().getString(R.string.color_picker_title));
        hexText.setText(formatRgb(initial));
        // Marks the dialog as set up, so selectColor does nothing until onStop clears the flag.
        applied = true;
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Stores the lum color and the center color separately so that onCreate can rebuild the
        // ring gradient and the center disc independently.
        bundle.putInt("CURLUMCOLOR", wheel.getLumColor());
        bundle.putInt("CURCOLOR", wheel.getColor());
        return bundle;
    }

    @Override
    public final void onStart() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // The current attributes are copied first so only width and height change, which stretches
        // the window to the full display size in pixels.
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.heightPixels;
        getWindow().setAttributes(layoutParams);
        super.onStart();
    }

    @Override
    public final void onStop() {
        // Clearing the flag lets the next selectColor call apply a color to the views that are
        // already built.
        applied = false;
        super.onStop();
    }
}

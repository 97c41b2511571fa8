/*
 * Dialog for entering a color as red, green and blue numbers, laid out from R.layout.diag_rgb. The
 * caller must set color before show. onCreate fills each field from that color and wires the
 * layout's button to a MergedButtonListener.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.talnerel.MergedButtonListener;
import com.talnerel.MessageHandler;
import com.talnerel.R;

public final class RgbInputDialog extends Dialog {
    public int color;
    public MessageHandler listener;
    public EditText redInput;
    public EditText greenInput;
    public EditText blueInput;

    public RgbInputDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.diag_rgb);
        Button button = (Button) findViewById(R.id.diag_rgb_white);
        redInput = (EditText) findViewById(R.id.diag_rgb_red);
        greenInput = (EditText) findViewById(R.id.diag_rgb_green);
        blueInput = (EditText) findViewById(R.id.diag_rgb_blue);
        // Each field gets its channel as decimal text from 0 to 255; for example 0xFF3366CC fills
        // in 51, 102 and 204.
        redInput.setText(Integer.toString(Color.red(color)));
        greenInput.setText(Integer.toString(Color.green(color)));
        blueInput.setText(Integer.toString(Color.blue(color)));
        button.setOnClickListener(new MergedButtonListener(10, this));
        setTitle(getContext().getString(R.string.int_colour));
    }
}

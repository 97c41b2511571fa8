/*
 * Handles the picker dialog's two controls, selected by action: 0 for the dark-background check
 * box and any other value for the button that opens RgbInputDialog.
 */
package app.colorpicker;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.talnerel.MessageHandler;

public final class PickerClickListener implements View.OnClickListener {
    public final int action;
    public final ColorPickerDialog owner;

    public PickerClickListener(ColorPickerDialog colorPickerDialog, int action) {
        this.action = action;
        this.owner = colorPickerDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ColorWheelView colorWheelView = this.owner.wheel;
                colorWheelView.dark = ((CheckBox) view).isChecked();
                ColorWheelView colorWheelView2 = this.owner.wheel;
                // Passing lumColor as both arguments rebuilds the lum gradient with the new end
                // value and also resets the center to the lum color.
                colorWheelView2.updateColors(colorWheelView2.lumColor, colorWheelView2.lumColor);
                break;
            default:
                ColorPickerDialog colorPickerDialog = this.owner;
                Context context = colorPickerDialog.getContext();
                MessageHandler messageHandler = colorPickerDialog.handler;
                int color = colorPickerDialog.wheel.getColor();
                RgbInputDialog rgbInputDialog = new RgbInputDialog(context);
                rgbInputDialog.listener = messageHandler;
                // Both fields must be set before show, because RgbInputDialog's onCreate reads
                // color to fill its fields.
                rgbInputDialog.color = color;
                rgbInputDialog.show();
                break;
        }
    }
}

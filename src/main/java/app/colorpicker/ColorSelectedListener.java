/*
 * Callback for the chosen color; ColorWheelView passes it the center color with alpha masked off.
 */
package app.colorpicker;

public interface ColorSelectedListener {
    void onColorSelected(int i);
}

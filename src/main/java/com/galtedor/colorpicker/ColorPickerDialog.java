/*
 * Builds an AlertDialog with a colour swatch and one 0..255 slider per channel, and reports the
 * chosen colour to a ColorChangeListener. The constructor fills the layout, adding each slider
 * through addChannel, and then creates the dialog, which show displays. Each slider rewrites its
 * own byte of the shared color field and repaints the swatch, so OK reports whatever the sliders
 * last set.
 */
package com.galtedor.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour picker: a swatch of the colour and a slider per channel (opacity only with showAlpha).
 * OK hands the colour to the listener; Cancel, back or a touch outside call onCancel.
 */
public class ColorPickerDialog {
    private final AlertDialog dialog;
    private final View swatch;
    /**
     * The colour being edited, as ARGB; every slider changes it in place and OK reads it.
     */
    private int color;

    public ColorPickerDialog(Context context, int color, ColorChangeListener listener) {
        this(context, color, false, listener);
    }

    public ColorPickerDialog(Context context, int color, boolean showAlpha, final ColorChangeListener listener) {
        // Without the alpha slider the colour is forced opaque, e.g. 0x00FF0000 becomes
        // 0xFFFF0000, so the swatch and the reported colour are opaque.
        this.color = showAlpha ? color : color | 0xFF000000;
        // 16dp converted to pixels; used as the padding and, tripled, as the swatch height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        swatch = new View(context);
        swatch.setBackgroundColor(this.color);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));
        if (showAlpha) {
            // Shifts 24, 16, 8 and 0 select the alpha, red, green and blue bytes of an ARGB int.
            addChannel(context, layout, R.string.color_picker_alpha, 24);
        }
        addChannel(context, layout, R.string.color_picker_red, 16);
        addChannel(context, layout, R.string.color_picker_green, 8);
        addChannel(context, layout, R.string.color_picker_blue, 0);

        // Cancel reports through its button listener, and back through the cancel listener; a
        // button click dismisses rather than cancels the dialog, so onCancel is not called twice.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.color_picker_title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorChanged(ColorPickerDialog.this, ColorPickerDialog.this.color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    /**
     * A labelled 0..255 slider for the colour byte at the given bit shift.
     */
    private void addChannel(Context context, LinearLayout layout, int labelRes, final int shift) {
        TextView label = new TextView(context);
        label.setText(labelRes);
        layout.addView(label);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(255);
        // Starts at the channel's current byte: >>> shifts without sign extension and & 0xFF keeps
        // one byte, e.g. shift 16 on 0xFF336699 gives 0x33.
        seekBar.setProgress((color >>> shift) & 0xFF);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clears this channel's byte and writes the new value, leaving the others; e.g.
                // red progress 0x80 on 0xFF336699 gives 0xFF806699.
                color = (color & ~(0xFF << shift)) | (progress << shift);
                swatch.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(seekBar);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Receives the final colour on OK, or a cancel notice; both calls pass the dialog itself.
     */
    public interface ColorChangeListener {
        void onColorChanged(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }
}

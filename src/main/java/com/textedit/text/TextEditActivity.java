/*
 * Screen for typing a text and choosing its colour: the colour starts black, each colour picked in
 * the dialog is stored in a field and applied to the edit box at once, and OK wraps text and
 * colour in a TextInfo result and closes the screen.
 */
package com.textedit.text;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.galtedor.colorpicker.ColorPickerDialog;
import com.galtedor.photocutpasteplus.R;

/**
 * Type a text and pick its colour; OK returns it as a TextInfo under "textinfo".
 */
public class TextEditActivity extends AppCompatActivity {
    private EditText editText;
    /**
     * Starting colour, and the colour the dialog first opens on.
     */
    private int textColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        editText = (EditText) findViewById(R.id.edittext_text);
        editText.setTextColor(textColor);
    }

    public void onClickColor(View v) {
        // The dialog opens on the current colour; cancelling it leaves that colour unchanged.
        new ColorPickerDialog(this, textColor, new ColorPickerDialog.ColorChangeListener() {
            @Override
            public void onColorChanged(ColorPickerDialog dialog, int color) {
                textColor = color;
                editText.setTextColor(color);
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    public void onClickOk(View v) {
        Intent data = new Intent();
        // The colour comes from the field, so it is the last one picked, or black if none was.
        data.putExtra("textinfo", new TextInfo(editText.getText().toString(), textColor));
        setResult(RESULT_OK, data);
        finish();
    }
}

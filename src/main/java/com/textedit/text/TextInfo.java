package com.textedit.text;

import java.io.Serializable;

/**
 * A typed text and its colour, handed from TextEditActivity to the paste screen.
 */
public class TextInfo implements Serializable {
    private final String text;
    private final int color;

    public TextInfo(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}

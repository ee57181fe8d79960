package com.galtedor.photocutpasteplus.editor;

/**
 * Phases a cropper view reports to its screen: a path was drawn (onStart), a cut was applied
 * (onStop), or the path was discarded (onReset).
 */
public interface ActionListener {
    void onStart();

    void onStop();

    void onReset();
}

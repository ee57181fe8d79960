/*
 * Callback that receives the file the user picked, such as a sticker thumbnail tapped in
 * ShapeBarBuilder.
 */
package com.galtedor.photocutpasteplus.editor;

import java.io.File;

public interface FileSelectListener {
    void onFileSelected(File file);
}

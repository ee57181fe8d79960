/*
 * Callbacks a cropper view uses to report that a path started, finished or was cleared.
 */
package com.galtedor.photocutpasteplus.crop;

public interface CropListener {
    void onPathStarted();

    void onPathFinished();

    void onPathCleared();
}

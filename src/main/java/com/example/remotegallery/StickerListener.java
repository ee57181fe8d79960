package com.example.remotegallery;

/**
 * Told when the user taps a sticker in a StickerFragment page.
 */
public interface StickerListener {
    void onStickerSelected(RemoteSticker remoteSticker);
}

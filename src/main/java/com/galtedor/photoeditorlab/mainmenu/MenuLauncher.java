/*
 * Maps an effect id, which is a string resource id, to the editor activity that handles it and
 * starts that activity from the given context. The intents carry no extras or data.
 */
package com.galtedor.photoeditorlab.mainmenu;

import android.content.Context;
import android.content.Intent;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photoeditorlab.mainmenu.adjustment.AdjustmentScreen;
import com.galtedor.photoeditorlab.mainmenu.autolevel.AutoLevelScreen;
import com.galtedor.photoeditorlab.mainmenu.border.BorderScreen;
import com.galtedor.photoeditorlab.mainmenu.crop.CropScreen;
import com.galtedor.photoeditorlab.mainmenu.effect.EffectScreen;
import com.galtedor.photoeditorlab.mainmenu.erase.EraseScreen;
import com.galtedor.photoeditorlab.mainmenu.filter.FilterScreen;
import com.galtedor.photoeditorlab.mainmenu.flip.FlipScreen;
import com.galtedor.photoeditorlab.mainmenu.frames.FrameScreen;
import com.galtedor.photoeditorlab.mainmenu.mirror.MirrorScreen;
import com.galtedor.photoeditorlab.mainmenu.negative.NegativeScreen;
import com.galtedor.photoeditorlab.mainmenu.overlay.OverlayScreen;
import com.galtedor.photoeditorlab.mainmenu.paint.PaintScreen;
import com.galtedor.photoeditorlab.mainmenu.photowindow.PhotoWindowScreen;
import com.galtedor.photoeditorlab.mainmenu.sticker.StickerScreen;
import com.galtedor.photoeditorlab.mainmenu.text.TextScreen;

public class MenuLauncher {

    /**
     * Each case only picks the target class. The main menu list does not contain the auto level,
     * effect, frames, overlay, sticker or text ids, so taps from that menu never reach those
     * cases.
     */
    public void launchScreen(Context context, int id) {
        Intent intent = null;
        switch (id) {
            case R.string.main_menu_adjustment:
                intent = new Intent(context, AdjustmentScreen.class);
                break;
            case R.string.main_menu_auto_level:
                intent = new Intent(context, AutoLevelScreen.class);
                break;
            case R.string.main_menu_border:
                intent = new Intent(context, BorderScreen.class);
                break;
            case R.string.main_menu_mirror:
                intent = new Intent(context, MirrorScreen.class);
                break;
            case R.string.main_menu_crop:
                intent = new Intent(context, CropScreen.class);
                break;
            case R.string.main_menu_effect:
                intent = new Intent(context, EffectScreen.class);
                break;
            case R.string.main_menu_filter:
                intent = new Intent(context, FilterScreen.class);
                break;
            case R.string.main_menu_flip:
                intent = new Intent(context, FlipScreen.class);
                break;
            case R.string.main_menu_frames:
                intent = new Intent(context, FrameScreen.class);
                break;
            case R.string.main_menu_overlay:
                intent = new Intent(context, OverlayScreen.class);
                break;
            case R.string.main_menu_erase:
                intent = new Intent(context, EraseScreen.class);
                break;
            case R.string.main_menu_paint:
                intent = new Intent(context, PaintScreen.class);
                break;
            case R.string.main_menu_sticker:
                intent = new Intent(context, StickerScreen.class);
                break;
            case R.string.main_menu_photo_window:
                intent = new Intent(context, PhotoWindowScreen.class);
                break;
            case R.string.main_menu_negative:
                intent = new Intent(context, NegativeScreen.class);
                break;
            case R.string.main_menu_text:
                intent = new Intent(context, TextScreen.class);
                break;

            // An unknown id leaves intent null, so the check below starts nothing and no error is
            // raised.
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}

package com.galtedor.photoeditorlab.mainmenu.adjustment;

/**
 * Created by AdjustmentScreen; it holds nothing the screen uses yet.
 */
public class AdjustmentHelper {
}

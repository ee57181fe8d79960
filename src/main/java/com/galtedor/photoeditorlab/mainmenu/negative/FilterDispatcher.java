/*
 * Maps an effect resource id to one of the NegativeEffects methods and returns its result. The ids
 * are the string resources negative_0 to negative_17. EffectListBuilder stores the same values as
 * thumbnail ids, and NegativeScreen passes them on from a tap, so this switch is where the two
 * meet. Any other id returns null, which both callers treat as nothing to show.
 */
package com.galtedor.photoeditorlab.mainmenu.negative;

import android.graphics.Bitmap;

import com.galtedor.photocutpasteplus.R;

public class FilterDispatcher {
	
	/**
	 * Called from background threads, both on the small thumbnail and on the full
	 * EditorState.bitmap; input goes straight to the chosen effect.
	 */
	public static Bitmap applyFilter(int effectId, Bitmap input) 
	{

		Bitmap resultBitmap = null;
		// positif negatif
		switch (effectId) 
		{
		
        // Case labels need these resource ids to be constant values; two equal ids would not
        // compile.
        case R.string.negative_0:
            resultBitmap = NegativeEffects.negative0(input);
            break;
        case R.string.negative_1:
            resultBitmap = NegativeEffects.negative1(input);
            break;
        case R.string.negative_2:
            resultBitmap = NegativeEffects.negative2(input);
            break;
        case R.string.negative_3:
            resultBitmap = NegativeEffects.negative3(input);
            break;
        case R.string.negative_4:
            resultBitmap = NegativeEffects.negative4(input);
            break;
        case R.string.negative_5:
            resultBitmap = NegativeEffects.negative5(input);
            break;
        case R.string.negative_6:
            resultBitmap = NegativeEffects.negative6(input);
            break;
        case R.string.negative_7:
            resultBitmap = NegativeEffects.negative7(input);
            break;
         case R.string.negative_8:
            resultBitmap = NegativeEffects.negative8(input);
            break;
        case R.string.negative_9:
            resultBitmap = NegativeEffects.negative9(input);
            break;
         case R.string.negative_10:
            resultBitmap = NegativeEffects.negative10(input);
            break;
         case R.string.negative_11:
            resultBitmap = NegativeEffects.negative11(input);
            break;
         case R.string.negative_12:
            resultBitmap = NegativeEffects.negative12(input);
            break;
         case R.string.negative_13:
            resultBitmap = NegativeEffects.negative13(input);
            break;
         case R.string.negative_14:
            resultBitmap = NegativeEffects.negative14(input);
            break;
         case R.string.negative_15:
            resultBitmap = NegativeEffects.negative15(input);
            break;
         case R.string.negative_16:
            resultBitmap = NegativeEffects.negative16(input);
            break;
         case R.string.negative_17:
            resultBitmap = NegativeEffects.negative17(input);
            break;
       
         // An unknown id gives null: EffectListBuilder then leaves the thumbnail blank and
         // NegativeScreen leaves the preview unchanged.
         default:
            resultBitmap = null;
            break;
    }
	
	return resultBitmap;
	}

}

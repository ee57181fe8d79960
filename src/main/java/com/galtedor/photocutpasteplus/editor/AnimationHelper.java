package com.galtedor.photocutpasteplus.editor;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    /**
     * Runs the animation resource on the view, replacing any animation still running on it.
     */
    public static void startAnimation(Context context, View view, int animRes, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setAnimationListener(listener);
        view.clearAnimation();
        view.startAnimation(animation);
    }
}

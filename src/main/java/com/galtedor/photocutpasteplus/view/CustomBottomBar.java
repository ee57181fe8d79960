package com.galtedor.photocutpasteplus.view;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

/**
 * The support bottom bar with switches for its labels, shifting and the selected label's growth,
 * and for hiding its first three items.
 */
public class CustomBottomBar extends BottomNavigationView {

    public CustomBottomBar(Context context) {
        super(context);
    }

    public CustomBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED
                : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /**
     * Without animation the selected label keeps the size of the others.
     */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            setItemTextAppearanceActive(android.R.style.TextAppearance_Small);
            setItemTextAppearanceInactive(android.R.style.TextAppearance_Small);
        }
    }

    /**
     * Shifting mode shows only the selected item's label; turning it off keeps labels as
     * setTextVisibility left them.
     */
    public void enableShiftingMode(boolean enable) {
        if (enable) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_SELECTED);
        } else if (getLabelVisibilityMode() != LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        }
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setFirstItemVisibility(boolean visible) {
        getMenu().getItem(0).setVisible(visible);
    }

    public void setSecondItemVisibility(boolean visible) {
        getMenu().getItem(1).setVisible(visible);
    }

    public void setThirdItemVisibility(boolean visible) {
        getMenu().getItem(2).setVisible(visible);
    }
}

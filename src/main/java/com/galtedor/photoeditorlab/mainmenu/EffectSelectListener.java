/*
 * Callback through which an effect menu reports the id of the chosen item.
 */
package com.galtedor.photoeditorlab.mainmenu;

public interface EffectSelectListener {
    public void onEffectSelected(int id);
}

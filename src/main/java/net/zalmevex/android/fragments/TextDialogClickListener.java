/*
 * Click listener, made through create, that binds a text and an AlertDialog to a
 * FamilyMapFragment. On each click it calls onTextDialogClick with them. The clicked view is
 * ignored, so the same instance behaves identically on any view it is set on.
 */
package net.zalmevex.android.fragments;

import android.app.AlertDialog;
import android.view.View;

final class TextDialogClickListener implements View.OnClickListener {
    private final FamilyMapFragment fragment;
    private final String text;
    private final AlertDialog dialog;
    
    private TextDialogClickListener(final FamilyMapFragment fragment, final String text, final AlertDialog dialog) {
        this.fragment = fragment;
        this.text = text;
        this.dialog = dialog;
    }
    
    public static View.OnClickListener create(final FamilyMapFragment fragment, final String text, final AlertDialog dialog) {
        return new TextDialogClickListener(fragment, text, dialog);
    }
    
    @Override
    public void onClick(final View view) {
        this.fragment.onTextDialogClick(this.text, this.dialog);
    }
}

/*
 * Routes an activity result to the matching PickPictureFragment handler: request 1 goes to the
 * pick handlers and request 2 to the crop handlers. Within each, -1 (RESULT_OK) and 0
 * (RESULT_CANCELED) choose the handler. It returns true once a handler runs and false for any
 * other pair, for example request 2 with another result code.
 */
package net.zalmevex.android.fragments;

import android.content.Intent;

import onactivityresult.internal.IOnActivityResult;

@SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
public class PickPictureFragment$$OnActivityResult<T extends PickPictureFragment> implements IOnActivityResult<T> {

    @Override
    public boolean onResult(T host, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == -1) {
                ((T)host).onPickPictureOk(data);
                return true;
            }
            if (resultCode == 0) {
                ((T)host).onPickPictureCanceled();
                return true;
            }
        }
        if (requestCode == 2) {
            if (resultCode == -1) {
                ((T)host).onCropOk(data);
                return true;
            }
            if (resultCode == 0) {
                ((T)host).onCropCanceled();
                return true;
            }
        }
        return false;
    }
}

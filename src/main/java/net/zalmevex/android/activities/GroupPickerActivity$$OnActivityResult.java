/*
 * Routes an activity result to the matching GroupPickerActivity handler: request 100 to
 * toVerification, request 600 to onCreatedCircle with the circleId extra, or an empty string if it
 * is absent. Only RESULT_OK (-1) is handled; anything else returns false.
 */
package net.zalmevex.android.activities;

import android.content.Intent;

import onactivityresult.IntentHelper;
import onactivityresult.internal.IOnActivityResult;

public class GroupPickerActivity$$OnActivityResult<T extends GroupPickerActivity> implements IOnActivityResult<T> {

	@Override
	public boolean onResult(T target, final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 100) {
			if (resultCode == -1) {
				target.toVerification();
				return true;
			}
		}//EndIf

		else if (requestCode == 600) {
			if (resultCode == -1) {
				target.onCreatedCircle(IntentHelper.getExtraString(data, "circleId", ""));
				return true;
			}
		}//EndElseIf

		return false;
	}//EndMethod

}

/*
 * Popup menu for the main activity. The settings entry opens the preferences screen for a result
 * with request code 0, and other entries do nothing.
 */
package com.zaltatro.talking;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.talking.module.setting.PreferencesActivity;
import com.zaltatro.talking.popup.MenuPopup;

class OptionMenuHandler extends MenuPopup {
    final MainActivity activity;

    OptionMenuHandler(MainActivity activity, Activity hostActivity, int[] labelIds, int[] iconIds, int columns) {
        super(hostActivity, labelIds, iconIds, columns);
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int itemId) {
        switch (itemId) {
            case R.string.setting:
                activity.startActivityForResult(new Intent(activity, PreferencesActivity.class), 0);
                break;
            default:
                break;
        }
        // This call sits outside the switch, so menuHelper.hide() runs after any pick, handled or
        // not.
        activity.menuHelper.hide();
    }
}

/*
 * Closes the menu popup when the menu key reaches the grid. It returns false for every key, so no
 * key event is consumed here.
 */
package com.zaltatro.talking.popup;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener {

  final MenuPopup menu;

  MenuKeyListener(MenuPopup menu) {
    this.menu = menu;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        if (menu.popupWindow != null) {
          menu.popupWindow.dismiss();
        }
        break;
      default:
        break;
    }
    return false;
  }

}

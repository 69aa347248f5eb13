/*
 * Turns a tap in the grid into a menu action: it takes the item map at the tapped position and
 * passes its key, the label resource id stored by MenuPopup, to onItemSelected.
 */
package com.zaltatro.talking.popup;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MenuItemListener implements AdapterView.OnItemClickListener {

  final MenuPopup menu;

  MenuItemListener(MenuPopup menu) {
    this.menu = menu;
  }

  @Override
  public void onItemClick(AdapterView <?> parent, View view, int position, long rowId) {
    Map map = (Map) menu.items.get(position);
    // The key was stored as an Integer, so toString and parseInt give back the same value.
    int key = Integer.parseInt(map.get("key").toString());
    menu.onItemSelected(key);
  }
}

/*
 * Abstract popup menu shown at the bottom of the screen. Subclasses supply matching label and icon
 * resource arrays and a column count, and they get taps through onItemSelected with the label
 * resource id of the tapped item. setupMenu, which the constructor runs, builds a grid inside a
 * one-page ViewFlipper inside a focusable full-width PopupWindow and attaches the key and click
 * listeners. toggle and hide then show or close that window.
 */
package com.zaltatro.talking.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.ViewFlipper;

import com.zaltatro.talking.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MenuPopup {

  private Activity activity;
  private int[] labelIds;
  private int[] iconIds;
  private int columns;
  PopupWindow popupWindow;
  /**
   * One map per menu entry, in label order. MenuItemListener finds entries by grid position, which
   * matches this order.
   */
  List items = new ArrayList();
  private ViewFlipper flipper;

  public MenuPopup(Activity activity, int[] labelIds, int[] iconIds, int columns) {
    this.activity = activity;
    this.labelIds = labelIds;
    this.iconIds = iconIds;
    this.columns = columns;
    setupMenu();
  }

  public void setupMenu() {
    flipper = new ViewFlipper(this.activity);
    LinearLayout layout = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.menu_view, null);
    flipper.addView(layout);
    flipper.setFlipInterval(1000000);
    GridView menuGrid = (GridView) layout.findViewById(R.id.menu_gridview);
    menuGrid.setNumColumns(columns);
    popupWindow = new PopupWindow(flipper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setFocusable(true);
    popupWindow.update();
    // iconIds must be at least as long as labelIds. The map keys here must match, with the same
    // spelling, the key array given to the adapter below.
    for (int i = 0; i < labelIds.length; i++) {
      Map map = new HashMap();
      map.put("itemIamge", iconIds[i]);
      map.put("itemText", this.activity.getString(labelIds[i]));
      map.put("key", labelIds[i]);
      items.add(map);
    }
    SimpleAdapter menuAdapter = new SimpleAdapter(this.activity, items, R.layout.menu_item,
        new String[]{"itemIamge", "itemText"}, new int[]{R.id.menu_item_image, R.id.menu_item_text});
    menuGrid.setAdapter(menuAdapter);
    menuGrid.setOnKeyListener(new MenuKeyListener(this));
    menuGrid.setOnItemClickListener(new MenuItemListener(this));
  }

  /**
   * Shows the menu at the bottom of the parent's window, or closes it if it is open, so one button
   * can both open and close it.
   */
  public void toggle(View parent) {
    if (popupWindow != null) {
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      } else {
        popupWindow.getContentView().setEnabled(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        flipper.startFlipping();
      }
    }
  }

  public void hide() {
    if (popupWindow != null) {
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
    }
  }

  /**
   * itemId is the label resource id of the tapped entry.
   */
  public abstract void onItemSelected(int itemId);

}

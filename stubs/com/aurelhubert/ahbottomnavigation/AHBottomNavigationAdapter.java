// Stand-in for AHBottomNavigation (not served without the old support library): a working
// replacement that reads the tabs (title and icon of each item, in order) from a menu resource.
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigationAdapter {
    private final List<AHBottomNavigationItem> items = new ArrayList<>();

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(new AHBottomNavigationItem(String.valueOf(item.getTitle()), item.getIcon()));
        }
    }

    /** Replaces the navigation's tabs with the menu's items. */
    public void setupWithBottomNavigation(AHBottomNavigation navigation) {
        navigation.removeAllItems();
        navigation.addItems(items);
    }
}

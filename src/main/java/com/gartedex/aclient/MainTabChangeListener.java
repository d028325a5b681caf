/*
 * Tab-change handler for the main screen. It may first act on the new tab's badge, then tints the
 * previous tab's icon with light_font and the new tab's icon with grey_font. It reads and updates
 * the activity's shared currentTabIndex and selectedTabView, and the next call uses these as the
 * previously selected tab.
 */
package com.gartedex.aclient;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.readystatesoftware.viewbadger.BadgeView;

class MainTabChangeListener implements TabHost.OnTabChangeListener {
    final MainActivity activity;

    MainTabChangeListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onTabChanged(String s) {
        // The tag must be in tabTags, because its position there selects the entry in badges.
        int indexOfString = activity.tabTags.indexOf(s);
        BadgeView[] badges = activity.badges;
        if (badges[indexOfString] != null && badges[indexOfString].isShown()) {
            // Files are listed from internal files storage when prefMoveDB is 0, and otherwise
            // from AppUtils.getStoragePath().
            String[] folderFileNames = AppUtils.listFiles(AppPreferences.from(activity.getBaseContext()).getInt("prefMoveDB", 0) == 0 ? activity.getFilesDir() + "/" : AppUtils.getStoragePath());
            int pendingCount = activity.countPendingItems();
            // Actions by tag: for 0, a() runs on the badge only when the folder lists no files;
            // for 5, it always runs and the tab notice is cleared; for 3, it runs only when
            // countPendingItems returns 0.
            if (s.equals(String.valueOf(0)) && folderFileNames.length == 0) {
                activity.badges[indexOfString].a();
            }
            if (s.equals(String.valueOf(5))) {
                activity.badges[indexOfString].a();
                activity.clearTabNotice();
            }
            if (s.equals(String.valueOf(3)) && pendingCount == 0) {
                activity.badges[indexOfString].a();
            }
        }
        // A null selectedTabView skips the recolouring of a previous icon.
        View selectedTabView = activity.selectedTabView;
        if (selectedTabView != null) {
            ((ImageView) selectedTabView.findViewById(R.id.tabIcon))
                    .setColorFilter(selectedTabView.getResources().getColor(R.color.light_font), PorterDuff.Mode.SRC_ATOP);
        }
        View currentTabView = activity.tabHost.getCurrentTabView();
        ((ImageView) currentTabView.findViewById(R.id.tabIcon))
                .setColorFilter(currentTabView.getResources().getColor(R.color.grey_font), PorterDuff.Mode.SRC_ATOP);
        // Stored last, so the next call sees this tab as the previous one.
        activity.currentTabIndex = indexOfString;
        activity.selectedTabView = currentTabView;
    }
}

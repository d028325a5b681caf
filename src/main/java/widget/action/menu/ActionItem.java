package widget.action.menu;

import android.graphics.drawable.Drawable;

/** One entry of an ActionMenu: the action id its listener receives, the caption and the icon. */
public class ActionItem {
    public final int actionId;
    public final String title;
    public final Drawable icon;
    boolean enabled = true;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}

package widget.action.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-action popup of a list row: the enabled actions, each with its icon, in a dialog
 * opened from the row; a tap reports the action id to the listener.
 */
public class ActionMenu {
    private final Context context;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private ActionMenuListener listener;

    /**
     * @param orientation 0: the actions one under another (the only layout the callers use)
     */
    public ActionMenu(Context context, int orientation) {
        this.context = context;
    }

    public void setActionListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setAllEnabled(boolean enabled) {
        for (ActionItem item : items)
            item.enabled = enabled;
    }

    /** Enables every item with this action id. */
    public void enable(int actionId) {
        setEnabled(actionId, true);
    }

    public void disable(int actionId) {
        setEnabled(actionId, false);
    }

    private void setEnabled(int actionId, boolean enabled) {
        for (ActionItem item : items)
            if (item.actionId == actionId)
                item.enabled = enabled;
    }

    /** Shows the enabled actions for the tapped view. */
    public void show(View anchor) {
        final List<ActionItem> shown = new ArrayList<ActionItem>();
        for (ActionItem item : items)
            if (item.enabled)
                shown.add(item);
        ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(context, android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ActionItem item = getItem(position);
                view.setText(item.title);
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
                view.setCompoundDrawablePadding(16);
                return view;
            }
        };
        new AlertDialog.Builder(anchor.getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onActionSelected(ActionMenu.this, which, shown.get(which).actionId);
            }
        }).show();
    }
}

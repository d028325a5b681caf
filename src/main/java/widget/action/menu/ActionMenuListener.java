package widget.action.menu;

/** Receives the action picked in an ActionMenu: its position in the shown list and its id. */
public interface ActionMenuListener {
    void onActionSelected(ActionMenu source, int position, int actionId);
}

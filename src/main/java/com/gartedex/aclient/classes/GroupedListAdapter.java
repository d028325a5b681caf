package com.gartedex.aclient.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * Shows ListGroup rows with their ListItem children. The list is kept by reference, so callers
 * change it and call notifyDataSetChanged.
 */
public class GroupedListAdapter<T> extends BaseExpandableListAdapter {

    /**
     * Above the largest view type a child returns; one recycle bin per type.
     */
    private static final int CHILD_TYPE_COUNT = 100;

    protected final Context context;
    protected final List<T> groups;
    private final LayoutInflater inflater;
    /**
     * When false the groups are shown without children.
     */
    protected final boolean showChildren;

    public GroupedListAdapter(Context context, List<T> groups, boolean showChildren) {
        this.context = context;
        this.groups = groups;
        this.showChildren = showChildren;
        this.inflater = LayoutInflater.from(context);
    }

    public void collapseAll(ExpandableListView listView) {
        for (int i = 0; i < getGroupCount(); i++)
            listView.collapseGroup(i);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ListItem> children = getChildren(groupPosition);
        return children == null ? 0 : children.size();
    }

    /**
     * The children of a group, loaded the first time they are asked for.
     */
    private List<ListItem> getChildren(int groupPosition) {
        if (!showChildren)
            return null;
        ListGroup group = (ListGroup) groups.get(groupPosition);
        if (group.children == null)
            group.loadChildren();
        return group.children;
    }

    @Override
    public T getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ListGroup) groups.get(groupPosition)).getItem(childPosition);
    }

    /** Positions as ids: the lists' long-press listeners read the id as a packed position. */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ListGroup group = (ListGroup) groups.get(groupPosition);
        ListItemHolder holder;
        if (convertView != null && convertView.getTag() instanceof ListItemHolder) {
            holder = (ListItemHolder) convertView.getTag();
        } else {
            holder = group.createHolder();
            convertView = inflater.inflate(holder.getLayoutId(), parent, false);
            holder.bind(convertView);
            convertView.setTag(holder);
        }
        group.bindHolder(holder);
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_TYPE_COUNT;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition).getViewType();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return ItemListAdapter.bindView(inflater, getChildren(groupPosition).get(childPosition), null,
                convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition).isSelectable();
    }
}

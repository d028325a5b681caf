/*
 * Fills each pick dialog row with an app's icon and label from a ResolveInfo list, reusing
 * ArrayAdapter's row inflation.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;

import java.util.List;

class ResolveInfoAdapter extends ArrayAdapter {
    final List resolveInfos;
    final Context context;


    ResolveInfoAdapter(Context context, int resourceId,
                       int textViewResourceId, List objects, List resolveInfos, Context context2) {
        // objects sets the row count and is what the base class binds as text; resolveInfos needs
        // an entry at every position, and showPickDialog passes the same list for both.
        super(context, resourceId, textViewResourceId, objects);
        this.resolveInfos = resolveInfos;
        this.context = context2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = super.getView(position, convertView, parent);

        // super.getView has already put the object's toString into the title view; the label set
        // below overwrites it.
        ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(position);

        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(resolveInfo
                .loadIcon(context.getPackageManager()));
        ((TextView) view.findViewById(R.id.title)).setText(resolveInfo.loadLabel(context
                .getPackageManager()).toString());

        return (view);
    }

}

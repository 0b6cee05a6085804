/*
 * Backs a grid of launcher-activity icons: each ResolveInfo in the given list becomes one square
 * ImageView at the same position, and that position also serves as the item id. The list is held
 * as given, so later changes to it appear after notifyDataSetChanged.
 */
package com.yourcompany.yoursetting;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid cells for ActivityIconSelector: one icon per launcher activity, in the order of the list.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<ResolveInfo> activities;

    public ImageAdapter(Context context, List<ResolveInfo> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon = (ImageView) convertView;
        if (icon == null) {
            // Converts 56 dp to pixels and truncates: at density 2.0 each cell is 112 px square.
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            icon = new ImageView(context);
            icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The icon is loaded on every bind, so a recycled cell never keeps the previous activity's
        // icon.
        icon.setImageDrawable(activities.get(position).loadIcon(context.getPackageManager()));
        return icon;
    }
}

/*
 * Lists ResolveInfo entries as rows, each showing that entry's label and icon loaded through the
 * PackageManager saved at construction. Inflation and holder reuse follow the same steps as the
 * other adapters, with RowItem from base_adapter kept in each row's tag. The row count is the size
 * of the list passed in, read each time it is asked for.
 */
package com.pelsarex.navigation.buttonmapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

class shortcut_adapter extends BaseAdapter
{
    Context context;
    List<ResolveInfo> installedApps;
    PackageManager pm;

    public shortcut_adapter(Context context, List<ResolveInfo> packages)
    {
        // Kept for loadLabel and loadIcon, which need a PackageManager on every bind.
        pm = context.getPackageManager();
        installedApps = packages;

        //Save context for later users
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return installedApps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        base_adapter.RowItem holder;

        if(view == null)
        {
            // Throws ClassCastException unless the context is an Activity.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_list_item, parent, false);
            holder = new base_adapter.RowItem();

            holder.for_imgs = view.findViewById(R.id.d_item_root_img);
            holder.for_lay = view.findViewById(R.id.d_item_root_level);
            holder.for_titles = view.findViewById(R.id.d_item_root_heading);

            view.setTag(holder);
        }
        else
        {
            holder = (base_adapter.RowItem) view.getTag();
        }

        // loadLabel and loadIcon run on every bind, recycled rows included, so each visible row
        // repeats the lookup as the list scrolls.
        holder.for_titles.setText(installedApps.get(position).loadLabel(pm));
        holder.for_imgs.setImageDrawable(installedApps.get(position).loadIcon(pm));

        return view;
    }
}

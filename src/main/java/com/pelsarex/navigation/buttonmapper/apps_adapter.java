/*
 * Fills a list with one row per given ApplicationInfo, showing each app's label and icon as looked
 * up through the PackageManager. Rows use the dialog_list_item layout and the RowItem holder
 * declared in base_adapter, so this adapter shares its row shape with the others. A recycled row
 * keeps its holder in the view tag, so findViewById runs only when a row is first inflated.
 */
package com.pelsarex.navigation.buttonmapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

class apps_adapter extends BaseAdapter
{
    Context context;
    /**
     * The list passed in is kept as is, so the row count and each row's data follow any later
     * change to it once the adapter is told its data changed.
     */
    List<ApplicationInfo> installedApps;
    PackageManager pm;

    public apps_adapter(Context context, ArrayList<ApplicationInfo> packages)
    {
        // Fetched once so every getView call can reuse it for label and icon lookups.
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
            // The context must be an Activity or this cast throws ClassCastException; attachToRoot
            // false gives the row the parent's layout params without adding it.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_list_item, parent, false);
            holder = new base_adapter.RowItem();

            holder.for_lay = view.findViewById(R.id.d_item_root_level);
            holder.for_imgs = view.findViewById(R.id.d_item_root_img);
            holder.for_titles = view.findViewById(R.id.d_item_root_heading);

            view.setTag(holder);
        }
        else
        {
            holder = (base_adapter.RowItem) view.getTag();
        }

        // The label may be styled text, so it is set as the CharSequence it is.
        holder.for_titles.setText(pm.getApplicationLabel(installedApps.get(position)));
        holder.for_imgs.setImageDrawable(pm.getApplicationIcon(installedApps.get(position)));

        return view;
    }
}

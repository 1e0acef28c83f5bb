/*
 * Shows a fixed array of SelectorObject entries as list rows, each with the entry's title and an
 * icon resource. The array length sets the row count, and each position indexes straight into it.
 * It also declares RowItem, the view holder the other adapters reuse with the same row layout.
 */
package com.pelsarex.navigation.buttonmapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class base_adapter extends BaseAdapter
{
    Context context;
    /**
     * Held by reference; a null array makes getCount throw.
     */
    SelectorObject[] titles;

    public base_adapter(Context context, SelectorObject[] titles)
    {
        this.titles = titles;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return titles.length;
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
        RowItem holder;

        if(view == null)
        {
            // Requires an Activity context, as the cast fails for any other Context.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_list_item, parent, false);
            holder = new RowItem();

            holder.for_imgs = view.findViewById(R.id.d_item_root_img);
            holder.for_lay = view.findViewById(R.id.d_item_root_level);
            holder.for_titles = view.findViewById(R.id.d_item_root_heading);

            view.setTag(holder);
        }
        else
        {
            holder = (RowItem) view.getTag();
        }
        
        holder.for_titles.setText(titles[position].get_title());
        // get_icon must return a drawable resource id, which setImageResource resolves.
        holder.for_imgs.setImageResource(titles[position].get_icon());

        return view;
    }

    /**
     * Caches the three views found in a row so a recycled row can be rebound without searching its
     * view tree again.
     */
    static class RowItem
    {
        ImageView for_imgs;
        TextView for_titles;
        LinearLayout for_lay;
    }
}

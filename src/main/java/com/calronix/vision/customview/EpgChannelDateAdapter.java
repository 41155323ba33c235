/*
 * Shows a list of EpgDateInfo entries as rows of date text, reusing row views through a ViewHolder
 * kept in each row's tag. getView reads the item at the given position from the list passed to the
 * constructor. It then sets the row's background and text colour from the item's selected and
 * clicked flags.
 */
package com.calronix.vision.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calronix.vision.R;
import com.calronix.vision.vos.EpgDateInfo;

import java.util.ArrayList;

public class EpgChannelDateAdapter extends ArrayAdapter<EpgDateInfo>
{
    private Context context;

    private ArrayList<EpgDateInfo> list = new ArrayList<EpgDateInfo>();

    private LayoutInflater layoutInflater;

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder viewHolder;

    public EpgChannelDateAdapter(Context context, int resource, ArrayList<EpgDateInfo> objects)
    {
        super(context, resource, objects);

        this.context = context;

        list = objects;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return super.getCount();
    }

    @Override
    public int getPosition(EpgDateInfo item)
    {
        return super.getPosition(item);
    }

    @Override
    public EpgDateInfo getItem(int position)
    {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With no recycled row, the layout is inflated and the TextView is looked up once, then
        // cached in the tag for later reuse.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.list_row_channel_datetable, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.date = (TextView) convertView.findViewById(R.id.channel_info_date_textview);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EpgDateInfo item = list.get(position);

        viewHolder.date.setText(item.getDateTime());

        if (item.isSelected())
        {
            convertView.setBackgroundResource(R.drawable.epg_channel_selected_selector);
        }
        else
        {
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        // Runs after the selected check, so a clicked row shows this background even when it is
        // also selected. The else branch resets the colour because a recycled row may still carry
        // the clicked colour.
        if (item.isClicked())
        {
            convertView.setBackgroundResource(R.drawable.epg_date_selector_ver2);
            viewHolder.date.setTextColor(Color.parseColor("#00deff"));
        }
        else
        {
            viewHolder.date.setTextColor(Color.parseColor("#a8a8a8"));
        }

        return convertView;
    }

    static class ViewHolder
    {
        TextView date;
    }
}

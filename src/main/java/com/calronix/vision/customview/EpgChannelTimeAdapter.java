/*
 * Shows a list of EpgChannelTimeInfo_v2 entries as timetable rows with a time, a title and a type
 * icon, reusing row views through a ViewHolder stored in each row's tag. getView reads the item at
 * the given position from the list passed to the constructor. The selected flag picks the row
 * background, while the clicked flag separately picks the title colour. getList hands out that
 * same list, so changes made through it reach the rows once the adapter is notified that its data
 * changed.
 */
package com.calronix.vision.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronix.vision.R;
import com.calronix.vision.vos.EpgChannelTimeInfo_v2;

import java.util.ArrayList;

public class EpgChannelTimeAdapter extends ArrayAdapter<EpgChannelTimeInfo_v2>
{
    private Context context;

    private ArrayList<EpgChannelTimeInfo_v2> list = new ArrayList<EpgChannelTimeInfo_v2>();

    private LayoutInflater layoutInflater;

    private ViewHolder viewHolder;

    public EpgChannelTimeAdapter(Context context, int resource, ArrayList<EpgChannelTimeInfo_v2> objects)
    {
        super(context, resource, objects);

        this.context = context;

        list = objects;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<EpgChannelTimeInfo_v2> getList()
    {
        return list;
    }

    @Override
    public int getCount()
    {
        return super.getCount();
    }

    @Override
    public int getPosition(EpgChannelTimeInfo_v2 item)
    {
        return super.getPosition(item);
    }

    @Override
    public EpgChannelTimeInfo_v2 getItem(int position)
    {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.list_row_channel_timetable, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.time = (TextView) convertView.findViewById(R.id.epg_channel_time_time);

            viewHolder.name = (TextView) convertView.findViewById(R.id.epg_channel_time_name);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.epg_channel_time_icon);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EpgChannelTimeInfo_v2 item = list.get(position);

        viewHolder.time.setText(item.getTime());

        viewHolder.name.setText(item.getTitle());
        // Selecting the title TextView is what lets it scroll as a marquee when its layout sets
        // that ellipsize mode.
        viewHolder.name.setSelected(true);

        viewHolder.icon.setImageResource(item.getType());

        // Here the clicked flag never changes the background, so the selected flag alone decides
        // it.
        if (item.isSelected())
        {
            convertView.setBackgroundResource(R.drawable.epg_time_selector);
        }
        else
        {
            convertView.setBackgroundResource(R.color.white20r);
        }

        if (item.isClicked())
        {
            viewHolder.name.setTextColor(Color.parseColor("#00deff"));
        }
        else
        {
            // The reset is needed because a recycled row may still hold the clicked colour from an
            // earlier item.
            viewHolder.name.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    static class ViewHolder
    {
        TextView time, name;

        ImageView icon;
    }
}

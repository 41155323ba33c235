/*
 * Shows a list of EpgChannelInfo entries as rows with a favourite image, a zero-padded channel
 * number and a channel icon, reusing row views through a ViewHolder stored in each row's tag.
 * getView takes the item at the given position from the list passed to the constructor. It sets
 * the background and number colour from the item's selected and clicked flags, then loads the icon
 * with Picasso from a file under the app's files directory.
 */
package com.calronix.vision.customview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronix.vision.R;
import com.calronix.vision.VisionApplication;
import com.calronix.vision.vos.EpgChannelInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class EpgChannelInfoAdapter extends ArrayAdapter<EpgChannelInfo>
{
    private Context context;

    private ArrayList<EpgChannelInfo> list = new ArrayList<EpgChannelInfo>();

    private LayoutInflater layoutInflater;

    private ViewHolder viewHolder;

    public EpgChannelInfoAdapter(Context context, int resource, ArrayList<EpgChannelInfo> objects)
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
    public int getPosition(EpgChannelInfo item)
    {
        return super.getPosition(item);
    }

    @Override
    public EpgChannelInfo getItem(int position)
    {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflating the row and looking up its three views happens only for a fresh row; recycled
        // rows reuse the holder stored in their tag.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.list_row_channel, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.favorate = (ImageView) convertView.findViewById(R.id.channel_info_favorate_imgbtn);

            viewHolder.number = (TextView) convertView.findViewById(R.id.channel_info_number_textview);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.channel_info_icon_imgbtn);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EpgChannelInfo item = list.get(position);

        viewHolder.favorate.setImageResource(item.getFavarite());

        if (item.isSelected())
        {
            convertView.setBackgroundResource(R.drawable.epg_channel_selected_selector);
        }
        else
        {
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        // Checked after the selected flag, so a clicked row shows the clicked background even when
        // it is selected. The else branch resets the number colour that a recycled row may still
        // hold.
        if (item.isClicked())
        {
            convertView.setBackgroundResource(R.drawable.epg_date_selector);
            viewHolder.number.setTextColor(Color.parseColor("#fe5c7e"));
        }
        else
        {
            viewHolder.number.setTextColor(Color.parseColor("#a8a8a8"));
        }

        // Pads to at least three digits: channel 7 becomes "007" and 42 becomes "042", while 1234
        // stays "1234".
        viewHolder.number.setText(String.format("%03d", Integer.valueOf(item.getNumber())));

        // The icon is read from a local file named by the channel number, a "|" and the last path
        // segment of the icon URL, so number 12 with a URL ending in /logo.png reads <files
        // dir>/12|logo.png. The placeholder shows until the image loads, and the image is scaled
        // to fit inside the configured icon size.
        Picasso.with(context).load(new File(context.getFilesDir() + File.separator + item.getNumber() + "|" + Uri.parse(item.getIconUrl()).getLastPathSegment())).placeholder(R.drawable.ch_place_holder)
            .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT).centerInside().into(viewHolder.icon);

        return convertView;
    }

    static class ViewHolder
    {
        ImageView favorate, icon;
        TextView number;
    }
}

/*
 * Shows a programme guide built from the shared lineup: a channel list, a list of the last seven
 * dates ending today, and the programmes of the chosen channel and date. onCreate fills the
 * channel and date rows from VisionApplication.channelInfos and the clock, then calls pick for the
 * current channel and today. Each channel or date click calls pick again, which moves the marks
 * and refetches programmes through GetEpgInfo. Clicking a catch-up programme copies the programme
 * list and its index into VisionApplication, starts PlayerActivity with a tagged VOD URL and
 * closes the guide. Back reopens PlayerActivity without extras.
 */
package com.calronix.vision;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calronix.vision.customview.EpgChannelDateAdapter;
import com.calronix.vision.customview.EpgChannelInfoAdapter;
import com.calronix.vision.customview.EpgChannelTimeAdapter;
import com.calronix.vision.customview.HdToast;
import com.calronix.vision.net.AsyncResponse;
import com.calronix.vision.net.GetEpgInfo;
import com.calronix.vision.net.HttpManager;
import com.calronix.vision.net.MakePlaybackUrl;
import com.calronix.vision.vos.ChannelInfo;
import com.calronix.vision.vos.EpgChannelInfo;
import com.calronix.vision.vos.EpgChannelTimeInfo_v2;
import com.calronix.vision.vos.EpgDateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The EPG: channels, the dates of the catch-up window and the picked channel's programmes of the
 * picked date. Picking a programme whose catch-up is ready plays it as VOD.
 */
public class EpgActivity_ver2 extends AppCompatActivity {

    /**
     * Count of dates offered: today plus the six days before it.
     */
    private static final int CATCH_UP_DAYS = 7;

    /**
     * These lists are handed to the adapters when they are built, and the fields are final, so
     * changes are made in place and followed by notifyDataSetChanged.
     */
    private final ArrayList<EpgChannelInfo> channels = new ArrayList<>();
    private final ArrayList<EpgDateInfo> dates = new ArrayList<>();
    private final ArrayList<EpgChannelTimeInfo_v2> programs = new ArrayList<>();
    private EpgChannelInfoAdapter channelAdapter;
    private EpgChannelDateAdapter dateAdapter;
    private EpgChannelTimeAdapter programAdapter;
    /**
     * Index of the clicked channel and date; pick reads them to unmark the previous row before it
     * marks the new one.
     */
    private int channelPosition;
    private int datePosition;
    private HdToast hdToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        hdToast = new HdToast(this);

        // One row per lineup channel, in lineup order, so a row index is also an index into
        // VisionApplication.channelInfos, which pick relies on when it fetches the programmes.
        for (ChannelInfo info : VisionApplication.channelInfos) {
            channels.add(new EpgChannelInfo(android.R.drawable.star_big_off, info.getChannelNumber(), info.getIconUrl()));
        }
        // The current channel gets the selected mark here, while pick separately sets the clicked
        // mark.
        channelPosition = VisionApplication.CURRENT_CHANNEL_POSITION;
        channels.get(channelPosition).setSelected(true);

        // Locale.US keeps the digits ASCII. The loop steps back one day at a time, so index 0 is
        // today and index 6 is six days ago.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < CATCH_UP_DAYS; i++) {
            dates.add(new EpgDateInfo(format.format(day.getTime())));
            day.add(Calendar.DATE, -1);
        }
        dates.get(0).setSelected(true);

        channelAdapter = new EpgChannelInfoAdapter(this, R.layout.list_row_channel, channels);
        dateAdapter = new EpgChannelDateAdapter(this, R.layout.list_row_channel_datetable, dates);
        programAdapter = new EpgChannelTimeAdapter(this, R.layout.list_row_channel_timetable, programs);

        ListView channelList = (ListView) findViewById(R.id.epg_channel_list);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position, datePosition);
            }
        });
        ListView dateList = (ListView) findViewById(R.id.epg_date_list);
        dateList.setAdapter(dateAdapter);
        dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(channelPosition, position);
            }
        });
        ListView programList = (ListView) findViewById(R.id.epg_program_list);
        programList.setAdapter(programAdapter);
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playProgram(position);
            }
        });

        // datePosition is still 0, and index 0 is today.
        pick(channelPosition, 0);
    }

    /**
     * Marks the picked channel and date and loads the channel's programmes of that date, latest
     * first, so that the programme after the one at index i is at i - 1.
     */
    private void pick(int channel, int date) {
        // The old row is unmarked before its index is overwritten. On the first call
        // channelPosition and datePosition already equal the new values, so the same rows are
        // unmarked and then marked again.
        channels.get(channelPosition).setClicked(false);
        channelPosition = channel;
        channels.get(channel).setClicked(true);
        dates.get(datePosition).setClicked(false);
        datePosition = date;
        dates.get(date).setClicked(true);
        channelAdapter.notifyDataSetChanged();
        dateAdapter.notifyDataSetChanged();

        // The reply comes later. programs is cleared only inside the callback, so the old rows
        // stay on screen until then.
        new GetEpgInfo(new AsyncResponse() {
            @Override
            public void processFinish(int result, String error, String output) {
                programs.clear();
                if (result == 1) {
                    try {
                        JSONArray list = new JSONObject(output).getJSONArray("programs");
                        // Walks the server array backwards. For server items a, b, c the list
                        // becomes c, b, a, so c, which follows b in server order, sits at b's
                        // index minus one.
                        for (int i = list.length() - 1; i >= 0; i--) {
                            JSONObject item = list.getJSONObject(i);
                            int status = item.getInt("status");
                            // Only catch-up programmes get the VOD icon, and 0 means no icon. Rows
                            // of the on-air programme get the selected mark.
                            EpgChannelTimeInfo_v2 program = new EpgChannelTimeInfo_v2(item.getString("seq"), item.getString("time"), item.getString("title"),
                                    status, status == EpgChannelTimeInfo_v2.STATUS_CATCH_UP ? R.drawable.icon_vod_n : 0);
                            program.setSelected(status == EpgChannelTimeInfo_v2.STATUS_ON_AIR);
                            programs.add(program);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any result other than 1 shows the task's error and leaves the list empty.
                    hdToast.setToast(error);
                }
                programAdapter.notifyDataSetChanged();
            }
        }, this).execute(VisionApplication.channelInfos.get(channel).getChannelId(), dates.get(date).getDateTime());
    }

    /**
     * Marks the programme; one whose catch-up is ready plays as VOD, and becomes the relay's start.
     */
    private void playProgram(int position) {
        // Clears every clicked mark so that only the tapped row is marked.
        for (EpgChannelTimeInfo_v2 program : programs) {
            program.setClicked(false);
        }
        EpgChannelTimeInfo_v2 program = programs.get(position);
        program.setClicked(true);
        programAdapter.notifyDataSetChanged();
        // Programmes that are not in catch-up state are only marked.
        if (program.getStatus() != EpgChannelTimeInfo_v2.STATUS_CATCH_UP) {
            return;
        }
        // The shared list is a copy, so a later pick that clears programs here does not empty it.
        // The player reads it together with CURRENT_TIME_POSITION.
        VisionApplication.programs = new ArrayList<>(programs);
        VisionApplication.CURRENT_TIME_POSITION = position;
        try {
            // The VOD URL is built from the user's language and the programme's seq, then gets the
            // user tag appended as a query parameter by addTagToM3u8.
            String url = MakePlaybackUrl.getVod_Ver3(((VisionApplication) getApplication()).getUserLanguage(), program.getSeq());
            Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
            intent.putExtra("isVod", true);
            intent.putExtra("streamUrl", HttpManager.getManager(this).addTagToM3u8(url));
            intent.putExtra("title", program.getTitle());
            // CLEAR_TOP brings back a PlayerActivity already in the back stack and removes the
            // activities above it. finish then closes the guide.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(PlayerActivity.ACTION_VIEW);
            startActivity(intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back returns to live play.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

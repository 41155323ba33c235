/*
 * Runs the start-up chain. GetChannelInfos fetches the lineup, JsonManager parses it for the saved
 * language into VisionApplication.channelInfos, and DownloadBinaryToInternal then saves the icons
 * and guide images before PlayerActivity opens. Each step starts only from the previous step's
 * callback, so the download always reads the parsed lineup. Each failure shows a toast and closes
 * the splash without opening the player.
 */
package com.calronix.vision;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calronix.vision.customview.HdToast;
import com.calronix.vision.json.JsonManager;
import com.calronix.vision.net.AsyncResponse;
import com.calronix.vision.net.DownloadBinaryToInternal;
import com.calronix.vision.net.GetChannelInfos;

import org.json.JSONException;

/**
 * The start: loads the lineup for the saved service language and its icons and guide images, then
 * opens the player.
 */
public class SplashActivity extends AppCompatActivity {

    private HdToast hdToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hdToast = new HdToast(this);

        new GetChannelInfos(new AsyncResponse() {
            @Override
            public void processFinish(int result, String error, String output) {
                if (result != 1) {
                    hdToast.setToast(error);
                    finish();
                    return;
                }
                try {
                    // Parsing also stores the user tag, services, VOD bases, resolutions and user
                    // status as side effects, and these are set before the player starts.
                    VisionApplication.channelInfos = JsonManager.parseChannelInfos(output, ((VisionApplication) getApplication()).getUserLanguage(), SplashActivity.this);
                } catch (JSONException e) {
                    hdToast.setToast(e.getMessage());
                    finish();
                    return;
                }
                new DownloadBinaryToInternal(new AsyncResponse() {
                    @Override
                    public void processFinish(int result, String error, String output) {
                        if (result == 1) {
                            startActivity(new Intent(getApplicationContext(), PlayerActivity.class));
                        } else {
                            hdToast.setToast("Fail to resource download.");
                        }
                        // Finishes on both outcomes, so the splash is not left behind the player.
                        finish();
                    }
                }, SplashActivity.this).execute();
            }
        }, this).execute();
    }
}

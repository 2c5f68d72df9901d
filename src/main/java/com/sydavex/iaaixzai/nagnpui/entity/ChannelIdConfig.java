/*
 * Reads the channel id string resource through the App instance, so it works only after
 * App.onCreate has run.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

import com.sydavex.iaaixzai.nagnpui.App;
import com.sydavex.iaaixzai.nagnpui.R;

public class ChannelIdConfig {

    public static String getValue() {
        return App.getContext().getString(R.string.channel_id);
    }
}

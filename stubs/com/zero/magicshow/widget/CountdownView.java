// Stand-in for the photo library's countdown label: counts the shown seconds down, then tells the listener; one count at a time.
package com.zero.magicshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountdownView extends TextView {
    private Listener listener;
    private Runnable pending;

    public interface Listener {
        void onFinish();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecond(String second) {
        setText(second);
    }

    public void downSecond(int seconds) {
        removeCallbacks(pending);
        setText(String.valueOf(seconds));
        if (seconds == 0) {
            listener.onFinish();
        } else {
            pending = () -> downSecond(seconds - 1);
            postDelayed(pending, 1000);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

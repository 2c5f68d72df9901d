// Device stand-in for the photo library's camera engine: focus, flash and capture on the generated preview frame.
package com.zero.magicshow.core.camera;

import com.zero.magicshow.core.widget.MagicCameraView2;

public class CameraEngine2 {
    private final MagicCameraView2 view;

    public interface OnFocusCompleteListener {
        void OnFocusComplete();
    }

    public CameraEngine2(MagicCameraView2 view) {
        this.view = view;
    }

    public void clickFocus(float x, float y, OnFocusCompleteListener listener) {
        view.postDelayed(listener::OnFocusComplete, 500);
    }

    /** the frame reaches the take-photo listener on a worker thread */
    public void takePicture() {
        new Thread(view::capture).start();
    }

    public boolean switchFlash(boolean on) {
        return on;
    }
}

// Stand-in for PhotoView's attacher: update() fits the current picture to the view again.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {

    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void update() {
        imageView.requestLayout();
        imageView.invalidate();
    }
}

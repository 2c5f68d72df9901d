// Stand-in for ImagePreview: opens a full-screen preview of one picture.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import cc.shinichi.library.view.ImagePreviewActivity;

public class ImagePreview {

    private static final ImagePreview instance = new ImagePreview();

    private Context context;
    private String image;
    private boolean showClose;

    public static ImagePreview getInstance() {
        return instance;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setImage(String image) {
        this.image = image;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    /** No download button here. */
    public ImagePreview setShowDownButton(boolean showDown) {
        // The flag is ignored in this stub, unlike the library, whose preview shows a download
        // button when it is true.
        return this;
    }

    public void start() {
        context.startActivity(new Intent(context, ImagePreviewActivity.class)
                .putExtra(ImagePreviewActivity.EXTRA_IMAGE, image)
                .putExtra(ImagePreviewActivity.EXTRA_SHOW_CLOSE, showClose));
        context = null;
    }
}

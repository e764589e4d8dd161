package it.performer.Utilities.ImageLoader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Handler for image loading.
 */
public class ImageLoaderListener {

    private ImageView  imageView = null;
    private ProgressBar progressBar = null;

    public ImageLoaderListener() {

    }

    /**
     * Either view may be null, and that part of onSuccess is then skipped.
     */
    public ImageLoaderListener(ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    /**
     * Process the successful retrieval of an image from storage or URL.
     * Override this to do something custom with the bitmap.
     */
    public void onSuccess(ImageInfo info, Bitmap image) {
        // ImageLoader calls this on the main thread. The image may be null when decoding failed,
        // which clears the view.
        if(this.imageView != null){
            this.imageView.setImageBitmap(image);
        }
        if(this.progressBar != null)
            this.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Handle failure to retrieve or display the image.
     */
    public void onFailure(Throwable error, ImageInfo info) {
    }

}

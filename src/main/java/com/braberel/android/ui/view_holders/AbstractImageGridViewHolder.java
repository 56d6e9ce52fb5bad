/*
 * Loads a Media item's image into an ImageView through Glide, first showing its stored
 * low-resolution thumbnail if there is one, or else a subclass placeholder. Subclasses supply that
 * placeholder and, through the two result hooks, decide what Glide does after a load succeeds or
 * fails. When a load succeeds for media with no thumbnail yet, a background task turns the loaded
 * drawable into a bitmap, builds thumbnail bytes from it, and stores them on the Media object and
 * in its provider row, so later loads can show them at once.
 */
package com.braberel.android.ui.view_holders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.braberel.android.PoolApplication;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Media;
import com.braberel.android.image_loading.ProcessImageItem;
import com.braberel.android.util.ExecutorUtil;

/**
 * View holder class used for loading images into an ImageView. There is also helper methods for determining whether the
 * image was loaded successfully.
 */
public abstract class AbstractImageGridViewHolder extends RecyclerView.ViewHolder {

    public AbstractImageGridViewHolder(View view) {
        super(view);
    }

    /**
     * The size argument is used as both width and height, so Glide always loads a size-by-size
     * square rather than the view's measured size.
     */
    protected void loadImage(final Media media, RequestManager requestManager, ImageView imageView, final int size) {
        boolean placeholderSet = false;
        byte[] thumbnail = media.getLowResolutionThumbnailData();
        if(thumbnail != null) {
            Bitmap lowResMedia = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            imageView.setImageBitmap(lowResMedia);
            placeholderSet = true;
        }
        // setPlaceholder must run before the request is built, because the request takes whatever
        // drawable the view holds at that moment as its placeholder.
        if(!placeholderSet) {
            setPlaceholder();
        }
        requestManager.load(media).dontAnimate()
                .placeholder(imageView.getDrawable())
        .listener(new MyRequestListener())
                .into(new GlideDrawableImageViewTarget(imageView) {
                    // Reporting the size directly lets Glide start without waiting for layout; a
                    // size of 200 asks for a 200 by 200 image.
                    @Override public void getSize(SizeReadyCallback cb) {
                        cb.onSizeReady(size, size);
                    }
                });
    }

    /**
     * The values these two hooks return go straight back to Glide: true means the result was
     * handled, so Glide does not set the loaded image, or the error drawable, on the target
     * itself.
     */
    protected abstract boolean onImageLoadSuccess();

    protected abstract boolean onImageLoadError();

    protected abstract void setPlaceholder();

    private class MyRequestListener implements RequestListener<Media, GlideDrawable> {

        @Override
        public boolean onException(Exception e, Media model, Target<GlideDrawable> target, boolean isFirstResource) {
            return onImageLoadError();
        }
        @Override
        public boolean onResourceReady(GlideDrawable resource, Media model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // No thumbnail is built when the media already has thumbnail bytes or when no
            // application context is available to get a content resolver.
            if(model.getLowResolutionThumbnailData() == null && PoolApplication.getContext() != null) {
                // Run generating of thumbnail on background thread.
                ExecutorUtil.THREAD_POOL_EXECUTOR.execute(new UpdateThumbnailRunnable(model, resource, PoolApplication.getContext().getContentResolver()));
            }
            return onImageLoadSuccess();
        }
    }

    private static class UpdateThumbnailRunnable implements Runnable {

        private Media media;
        private Drawable drawable;
        private ContentResolver contentResolver;

        UpdateThumbnailRunnable(Media media, Drawable drawable, ContentResolver contentResolver) {
            this.media = media;
            this.drawable = drawable;
            this.contentResolver = contentResolver;
        }

        @Override
        public void run() {
            // A null input, or a drawable that yields no bitmap, ends the task without writing
            // anything.
            if ((media != null) && (drawable != null) && (contentResolver != null)) {
                Bitmap bitmap = getBitmapFromDrawable(drawable);
                if(bitmap != null) {
                    setThumbnailForMedia(media, bitmap, contentResolver);
                }
            }
        }

        private Bitmap getBitmapFromDrawable(Drawable drawable) {
            Bitmap bitmap = null;
            // Only these two drawable types give a bitmap; any other type returns null.
            if (drawable instanceof GlideBitmapDrawable) {
                bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            return bitmap;
        }

        private void setThumbnailForMedia(Media media, Bitmap bitmap, ContentResolver contentResolver) {
            byte[] byteArray = ProcessImageItem.getThumbnailForBitmap(bitmap);
            if (byteArray != null && contentResolver != null) {
                // The Media instance is updated as well as its row, so later loadImage calls with
                // the same instance find the bytes without a new query; the row is matched by
                // media id, and nothing is stored if no thumbnail bytes were produced.
                media.setLowResolutionThumbnailData(byteArray);
                ContentValues contentValues = new ContentValues();
                contentValues.put("low_resolution_thumbnail_data", byteArray);
                String selection = "_id = ?";
                String[] selectionArgs = {String.valueOf(media.getId())};
                contentResolver.update(AccountProvider.URI_MEDIA_SUPPRESSED, contentValues, selection, selectionArgs);
            }
        }

    }

}

package com.braberel.android.image_loading;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.braberel.android.database.account.Media;

import java.io.File;
import java.io.InputStream;

/**
 * Lets Glide load a Media: a local one from its file, a cloud one through a QuickKeyGlideUrl of
 * the requested size. The streams come from Glide's own File and GlideUrl loaders.
 */
public class MediaModelLoader implements StreamModelLoader<Media> {

    private final ModelLoader<File, InputStream> mFileLoader;
    private final ModelLoader<GlideUrl, InputStream> mUrlLoader;

    public MediaModelLoader(ModelLoader<File, InputStream> fileLoader, ModelLoader<GlideUrl, InputStream> urlLoader) {
        mFileLoader = fileLoader;
        mUrlLoader = urlLoader;
    }

    /**
     * Null (a failed load) when the media has no path or quickkey.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(Media media, int width, int height) {
        if (media.isLocal()) {
            if (TextUtils.isEmpty(media.getPathToMedia())) {
                return null;
            }
            return mFileLoader.getResourceFetcher(new File(media.getPathToMedia()), width, height);
        }
        if (TextUtils.isEmpty(media.getQuickKey())) {
            return null;
        }
        QuickKeyGlideUrl url = new QuickKeyGlideUrl(media.getQuickKey(), media.getSha256Hash(), new ImageSize(height, width));
        return mUrlLoader.getResourceFetcher(url, width, height);
    }

    public static class Factory implements ModelLoaderFactory<Media, InputStream> {

        @Override
        public ModelLoader<Media, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new MediaModelLoader(factories.buildModelLoader(File.class, InputStream.class),
                    factories.buildModelLoader(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}

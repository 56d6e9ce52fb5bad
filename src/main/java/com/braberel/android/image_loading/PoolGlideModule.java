package com.braberel.android.image_loading;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.braberel.android.database.account.Media;

import java.io.InputStream;

/**
 * Registers the Media loader with Glide. Glide finds this module through the manifest meta-data
 * named after this class with the value "GlideModule".
 */
public class PoolGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(Media.class, InputStream.class, new MediaModelLoader.Factory());
    }
}

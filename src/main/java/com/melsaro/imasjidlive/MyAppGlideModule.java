package com.melsaro.imasjidlive;

import com.bumptech.glide.module.AppGlideModule;

/**
 * App-wide Glide configuration module.
 */
public final class MyAppGlideModule extends AppGlideModule {
}

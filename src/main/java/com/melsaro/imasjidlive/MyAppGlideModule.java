package com.melsaro.imasjidlive;

import y2.a_2;

/**
 * App-wide Glide configuration module.
 */
public final class MyAppGlideModule extends a_2 {
}

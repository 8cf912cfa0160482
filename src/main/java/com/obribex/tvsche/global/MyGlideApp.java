/*
 * Registers an app-level Glide module so Glide's annotation processor generates its API.
 */
package com.obribex.tvsche.global;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideApp extends AppGlideModule {
}

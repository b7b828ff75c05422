/*
 * Narrows RequestOptions so that each option call returns GlideOptions instead of the base type,
 * letting callers chain calls without casting. Each method only delegates to the superclass and
 * casts the result; no option behaviour is added. The casts hold because the superclass returns
 * this same instance, or a clone of it once autoClone is on, and a clone keeps the runtime class.
 */
package com.solrafen.snappii.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link com.bumptech.glide.request.RequestOptions} implementation used as part of the
 * generated API.
 *
 * @see com.bumptech.glide.annotation.GlideExtension
 * @see com.bumptech.glide.annotation.GlideOption
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    // RequestOptions.

    @NonNull
    @CheckResult
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // Glide rejects multipliers outside 0 to 1 with an IllegalArgumentException. For example,
        // 0.5 on a 200x100 target decodes at about 100x50.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @NonNull
    @CheckResult
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Selects which forms of the resource, source data or transformed result, are written to
        // the disk cache.
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions placeholder(@DrawableRes int id) {
        return (GlideOptions) super.placeholder(id);
    }

    @NonNull
    @CheckResult
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions error(@DrawableRes int id) {
        return (GlideOptions) super.error(id);
    }

    @NonNull
    @CheckResult
    public GlideOptions skipMemoryCache(boolean skip) {
        // Passing true bypasses the memory cache for this load only; the disk cache still follows
        // diskCacheStrategy.
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public GlideOptions override(int width, int height) {
        // Loads at this exact pixel size instead of waiting for the target view to report its
        // size.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    public GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @NonNull
    @CheckResult
    public GlideOptions clone() {
        // The copy is unlocked and has autoClone off, so it can be changed even when this instance
        // is locked.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        return (GlideOptions) super.set(option, y);
    }

    @NonNull
    @CheckResult
    public GlideOptions decode(@NonNull Class<?> theClass) {
        return (GlideOptions) super.decode(theClass);
    }

    @NonNull
    @CheckResult
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionalCenterCrop() {
        // The optional form skips resource types with no matching transformation, where the
        // required centerCrop below fails the load instead.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> baseRequestOptions) {
        // Copies only the options explicitly set on the argument over these ones; unset options
        // here keep their values.
        return (GlideOptions) super.apply(baseRequestOptions);
    }

    @NonNull
    @CheckResult
    public GlideOptions lock() {
        // Once locked, any further change throws IllegalStateException, so a changed copy must
        // start from clone.
        return (GlideOptions) super.lock();
    }

    @NonNull
    @CheckResult
    public GlideOptions autoClone() {
        // Locks this instance but makes each later change act on a fresh clone, so shared defaults
        // stay untouched.
        return (GlideOptions) super.autoClone();
    }
}

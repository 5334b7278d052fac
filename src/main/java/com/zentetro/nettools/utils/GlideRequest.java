/*
 * Wraps Glide's RequestBuilder so that every chained option call returns GlideRequest rather than
 * the base builder type, and callers can keep chaining with this class's methods. Each override
 * except getDownloadOnlyRequest delegates to the superclass and casts the result back. The cast
 * holds because Glide returns this builder or a clone of it, and a clone keeps its runtime class.
 * The constructors only forward to the superclass. getDownloadOnlyRequest is the one method that
 * builds a request of another type, File, from this one.
 */
package com.zentetro.nettools.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the resource type the finished request delivers, such as Drawable, Bitmap or
 * File. It fixes which listeners, error builders and thumbnail builders the methods below accept.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
   /**
    * Creates a builder for a different transcode class that starts from another builder's state.
    * getDownloadOnlyRequest uses it to turn this request into a File request.
    */
   GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
      super(transcodeClass, other);
   }

   /**
    * Package-private, so only code in this package can create a root request bound to a Glide
    * instance and RequestManager.
    */
   GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
      return (GlideRequest)super.addListener(listener);
   }

   public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
      return (GlideRequest)super.apply(requestOptions);
   }

   public GlideRequest<TranscodeType> centerCrop() {
      return (GlideRequest)super.centerCrop();
   }

   public GlideRequest<TranscodeType> centerInside() {
      return (GlideRequest)super.centerInside();
   }

   public GlideRequest<TranscodeType> circleCrop() {
      return (GlideRequest)super.circleCrop();
   }

   /**
    * Returns a separate copy, so one base builder can be branched into several requests without
    * options set on one branch showing up in another.
    */
   public GlideRequest<TranscodeType> clone() {
      return (GlideRequest)super.clone();
   }

   public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
      return (GlideRequest)super.decode(resourceClass);
   }

   public GlideRequest<TranscodeType> disallowHardwareConfig() {
      return (GlideRequest)super.disallowHardwareConfig();
   }

   public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
      return (GlideRequest)super.diskCacheStrategy(strategy);
   }

   public GlideRequest<TranscodeType> dontAnimate() {
      return (GlideRequest)super.dontAnimate();
   }

   public GlideRequest<TranscodeType> dontTransform() {
      return (GlideRequest)super.dontTransform();
   }

   public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
      return (GlideRequest)super.downsample(strategy);
   }

   public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
      return (GlideRequest)super.encodeFormat(format);
   }

   public GlideRequest<TranscodeType> encodeQuality(int quality) {
      return (GlideRequest)super.encodeQuality(quality);
   }

   public GlideRequest<TranscodeType> error(int resourceId) {
      return (GlideRequest)super.error(resourceId);
   }

   public GlideRequest<TranscodeType> error(Drawable drawable) {
      return (GlideRequest)super.error(drawable);
   }

   /**
    * Unlike the drawable overloads above, this starts a whole second request, and only when this
    * request fails.
    */
   public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> builder) {
      return (GlideRequest)super.error(builder);
   }

   /**
    * Shown when the model is null, not when loading fails.
    */
   @CheckResult
   public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
      return (GlideRequest)super.fallback(drawable);
   }

   public GlideRequest<TranscodeType> fallback(int resourceId) {
      return (GlideRequest)super.fallback(resourceId);
   }

   public GlideRequest<TranscodeType> fitCenter() {
      return (GlideRequest)super.fitCenter();
   }

   public GlideRequest<TranscodeType> format(DecodeFormat format) {
      return (GlideRequest)super.format(format);
   }

   /**
    * The time is in microseconds, not milliseconds, and picks which frame of a video model to
    * decode.
    */
   public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
      return (GlideRequest)super.frame(frameTimeMicros);
   }

   @NonNull
   @CheckResult
   protected GlideRequest<File> getDownloadOnlyRequest() {
      // The copy constructor carries this builder's model and options into a File-typed request.
      // DOWNLOAD_ONLY_OPTIONS, a constant inherited from RequestBuilder, is then applied on top.
      return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
   }

   /**
    * Glide's listener() replaces any listeners already set, while addListener appends one.
    */
   public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
      return (GlideRequest)super.listener(listener);
   }

   @CheckResult
   public GlideRequest<TranscodeType> load(Bitmap bitmap) {
      return (GlideRequest)super.load(bitmap);
   }

   @CheckResult
   public GlideRequest<TranscodeType> load(Drawable drawable) {
      return (GlideRequest)super.load(drawable);
   }

   @CheckResult
   public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
      return (GlideRequest)super.load(uri);
   }

   @CheckResult
   public GlideRequest<TranscodeType> load(@Nullable File file) {
      return (GlideRequest)super.load(file);
   }

   @CheckResult
   public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
      return (GlideRequest)super.load(resourceId);
   }

   /**
    * Catch-all for model types without a typed overload. Glide chooses a loader from the object's
    * runtime class when the request runs, so an unsupported type is only rejected then, not here.
    */
   @CheckResult
   public GlideRequest<TranscodeType> load(@Nullable Object model) {
      return (GlideRequest)super.load(model);
   }

   @CheckResult
   public GlideRequest<TranscodeType> load(@Nullable String string) {
      return (GlideRequest)super.load(string);
   }

   @CheckResult
   @Deprecated
   public GlideRequest<TranscodeType> load(@Nullable URL url) {
      return (GlideRequest)super.load(url);
   }

   /**
    * The array is the encoded image data itself, not a path or address.
    */
   @CheckResult
   public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
      return (GlideRequest)super.load(model);
   }

   /**
    * With true, nothing is fetched from the source, and a cache miss ends the request as a
    * failure.
    */
   public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
      return (GlideRequest)super.onlyRetrieveFromCache(onlyRetrieveFromCache);
   }

   public GlideRequest<TranscodeType> optionalCenterCrop() {
      return (GlideRequest)super.optionalCenterCrop();
   }

   public GlideRequest<TranscodeType> optionalCenterInside() {
      return (GlideRequest)super.optionalCenterInside();
   }

   public GlideRequest<TranscodeType> optionalCircleCrop() {
      return (GlideRequest)super.optionalCircleCrop();
   }

   public GlideRequest<TranscodeType> optionalFitCenter() {
      return (GlideRequest)super.optionalFitCenter();
   }

   public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
      return (GlideRequest)super.optionalTransform(transformation);
   }

   public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
      return (GlideRequest)super.optionalTransform(resourceClass, transformation);
   }

   /**
    * Uses one value for both width and height, so override(300) equals override(300, 300).
    */
   public GlideRequest<TranscodeType> override(int size) {
      return (GlideRequest)super.override(size);
   }

   public GlideRequest<TranscodeType> override(int width, int height) {
      return (GlideRequest)super.override(width, height);
   }

   public GlideRequest<TranscodeType> placeholder(int resourceId) {
      return (GlideRequest)super.placeholder(resourceId);
   }

   public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
      return (GlideRequest)super.placeholder(drawable);
   }

   public GlideRequest<TranscodeType> priority(Priority priority) {
      return (GlideRequest)super.priority(priority);
   }

   public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value) {
      return (GlideRequest)super.set(option, value);
   }

   public GlideRequest<TranscodeType> signature(Key key) {
      return (GlideRequest)super.signature(key);
   }

   /**
    * Scales the target size, so 0.5 on a 200x100 view loads at 100x50.
    */
   public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
      return (GlideRequest)super.sizeMultiplier(sizeMultiplier);
   }

   public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
      return (GlideRequest)super.skipMemoryCache(skipMemoryCache);
   }

   public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
      return (GlideRequest)super.theme(theme);
   }

   /**
    * Loads the same model at this fraction of the size and shows it until the full-size request
    * finishes.
    */
   public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
      return (GlideRequest)super.thumbnail(sizeMultiplier);
   }

   public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
      return (GlideRequest)super.thumbnail(thumbnailRequest);
   }

   @SafeVarargs
   public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... thumbnails) {
      return (GlideRequest)super.thumbnail(thumbnails);
   }

   public GlideRequest<TranscodeType> timeout(int timeoutMs) {
      return (GlideRequest)super.timeout(timeoutMs);
   }

   public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
      return (GlideRequest)super.transform(transformation);
   }

   public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass, Transformation<Y> transformation) {
      return (GlideRequest)super.transform(resourceClass, transformation);
   }

   public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations) {
      return (GlideRequest)super.transform(transformations);
   }

   @Deprecated
   public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
      return (GlideRequest)super.transforms(transformations);
   }

   /**
    * The ? super bound lets transition options written for a supertype of TranscodeType be used
    * here.
    */
   public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
      return (GlideRequest)super.transition(transitionOptions);
   }

   public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
      return (GlideRequest)super.useAnimationPool(useAnimationPool);
   }

   public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
      return (GlideRequest)super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
   }
}

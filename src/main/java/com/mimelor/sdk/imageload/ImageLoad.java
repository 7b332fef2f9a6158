/*
 * Static helpers that load images into ImageViews through Glide's generated GlideApp API. Sources
 * can be URLs, resource ids or local file paths. Each display call builds a request, applies
 * options from one of the private builders (placeholder or error image, centerCrop, disk caching,
 * priority), and optionally adds blur, rounded corners or a circle crop. Other helpers clear
 * Glide's memory cache, prefetch to disk, deliver a drawable to a callback, and add up the cache
 * folders' sizes in megabytes.
 */
package com.mimelor.sdk.imageload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mimelor.sdk.imageload.transformations.BlurTransformation;

import java.io.File;
import java.math.BigDecimal;

public class ImageLoad {

    /**
     * Every builder call replaces these with a fresh object, so they only hold the options built
     * last.
     */
    static RequestOptions myOptions;
    static RequestOptions avaterOptions;

    /**
     * Receives the outcome of loadImageListener: the drawable on success, or a bare failure
     * signal.
     */
    public interface LoadImageListener {
        void loadSuccess(Drawable resource);

        void loadFail();
    }


    public static void displayImg(ImageView imageView, String url) {
        GlideApp.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void displayImg(ImageView imageView, String url, int defaultImg) {
        displayImg(imageView, url, defaultImg, false);
    }

    public static void displayImg(ImageView imageView, String url, int defaultImg, boolean blur) {
        // Defaults the blur to radius 50 and sampling 3.
        displayImg(imageView, url, defaultImg, blur, 50, 3);
    }

    public static void displayImg(ImageView imageView, String url, int defaultImg, boolean blur, int radius, int sampling) {
        GlideRequest<Drawable> request = GlideApp.with(imageView.getContext()).load(url).apply(getMyOptions(defaultImg));
        // Blur is added only on request; radius and sampling are passed straight to
        // BlurTransformation.
        if (blur) {
            //高斯模糊
            request.transform(new BlurTransformation(imageView.getContext(), radius, sampling));
        }
        request.into(imageView);
    }

    public static void displayImg(ImageView imageView, int file, int defaultImg) {
        GlideApp.with(imageView.getContext()).load(file).apply(getMyOptions(defaultImg)).into(imageView);
    }

    public static void displayImg(Activity activity, ImageView imageView, int file, int defaultImg) {
        GlideApp.with(activity).load(file).apply(getMyOptions(defaultImg)).into(imageView);
    }

    public static void displayImg(Context activity, ImageView imageView, String FileUri, int defaultImg) {
        GlideApp.with(activity).load(Uri.fromFile(new File(FileUri))).apply(getMyOptions(defaultImg)).into(imageView);
    }

    public static void displayRoundFileImg(ImageView imageView, String FileUri, int dp, int defaultImg) {
        GlideApp.with(imageView.getContext()).load(Uri.fromFile(new File(FileUri))).apply(getMyOptions(defaultImg).transform(new RoundedCorners(dp))).into(imageView);
    }

    public static void displayRoundImg(ImageView imageView, String url, int dp, int defaultImg) {
        displayRoundImg(imageView, url, dp, defaultImg, false, false);
    }

    public static void displayRoundImg(ImageView imageView, String url, int dp, int defaultImg, boolean centerCrop) {
        displayRoundImg(imageView, url, dp, defaultImg, centerCrop, false);
    }

    public static void displayRoundImg(ImageView imageView, String url, int dp, int defaultImg, boolean centerCrop, boolean blur) {
        GlideRequest<Drawable> request = GlideApp.with(imageView.getContext()).load(url);
        // With blur, the two transformations are given together in order: blur (radius 25,
        // sampling 3), then the rounded corners.
        if (blur) {
            request.apply(getMyOptions(defaultImg).transforms(new BlurTransformation(imageView.getContext(), 25, 3),new RoundedCorners(dp)));
        }else {
            request.apply(getMyOptions(defaultImg).transform(new RoundedCorners(dp)));
        }

        request.into(imageView);
    }

    public static void displayAvaterImgFromFile(ImageView imageView, String FileUri, int defaultImg) {
        // The circle crop is set on the request after the avatar options are applied.
        GlideApp.with(imageView.getContext()).load(Uri.fromFile(new File(FileUri))).apply(getAvaterOptions(defaultImg)).transform(new CircleCrop()).into(imageView);
    }

    public static void displayImg(Context context, ImageView imageView, int file, int defaultImg) {
        GlideApp.with(context).load(file).apply(getMyOptions(defaultImg)).into(imageView);
    }

    /**
     * 加载圆形头像
     */
    public static void displayAvaterImg(ImageView imageView, String url, int defaultImg) {
        GlideApp.with(imageView.getContext()).load(url).apply(getAvaterOptions(defaultImg).transform(new CircleCrop())).into(imageView);
    }

    /**
     * Uses an error image rather than a placeholder, so nothing shows while loading.
     */
    public static void displayAvaterImgErr(ImageView imageView, String url, int errImg) {
        GlideApp.with(imageView.getContext()).load(url).apply(getAvaterErrOptions(errImg)).transform(new CircleCrop()).into(imageView);
    }

    public static void displayAvaterImg(ImageView imageView, int url, int defaultImg) {
        GlideApp.with(imageView.getContext()).load(url).apply(getAvaterOptions(defaultImg)).transform(new CircleCrop()).into(imageView);
    }


    public static void displayWithListener(Context context, ImageView imageView, String files, int defaultImg, RequestListener requestListener) {
        GlideApp.with(context).load(files).apply(getMyOptions(defaultImg)).listener(requestListener).into(imageView);

    }


    public static boolean clearCacheMemory(Application application) {

        try {
            // Glide clears the memory cache only on the main thread. From any other thread this
            // returns false without clearing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                GlideApp.get(application).clearMemory();
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fresh options each call: centerCrop, no fade-in, source and transformed images cached on
     * disk, and memory cache in use.
     */
    private static RequestOptions getMyOptions(int defaultImg) {
        myOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .placeholder(defaultImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        return myOptions;
    }

    /**
     * The same settings as getMyOptions, but loaded at HIGH priority.
     */
    private static RequestOptions getAvaterOptions(int defaultImg) {
        avaterOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .placeholder(defaultImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .skipMemoryCache(false);

        return avaterOptions;
    }

    private static RequestOptions getAvaterErrOptions(int errImg) {
        avaterOptions = new RequestOptions()
                .centerCrop()
                .error(errImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .skipMemoryCache(false);

        return avaterOptions;
    }

    public static void cacheBitmapToDisk(Context context, String url, int wid, int hei) {
        // submit decodes at wid by hei without a view. The returned future is discarded, so the
        // only effect is warming Glide's caches.
        Glide.with(context).load(url).submit(wid, hei);
    }

    public static void loadImageListener(Context context, String url, boolean blur, LoadImageListener requestListener) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
        if (blur) {
            //高斯模糊
            requestBuilder.apply(new RequestOptions().transform(new BlurTransformation(context, 25, 3)));
        }
        // The drawable goes to a plain target rather than a view; a null listener just drops the
        // result.
        requestBuilder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (requestListener != null) requestListener.loadSuccess(resource);

            }


            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (requestListener != null) requestListener.loadFail();

            }
        });
    }


    /**
     * 获取图片缓存大小（单位：M）
     */
    public static String getDiskCacheSize(Context context) {
        // Any exception leaves this empty string as the result.
        String formatSize = "";
        try {
            // If there is no external cache directory, the path reads "null/cache". That folder
            // does not exist and adds 0.
            String imageExternalCacheDir = context.getExternalCacheDir() + "/cache";
            long fileSize = 0;
            long size = 0;
            File cacheFile = new File(imageExternalCacheDir);
            fileSize = getFolderSize(cacheFile);
            size += fileSize;

            // image_manager_disk_cache is Glide's default internal disk cache folder.
            String imageInternalCacheDir = context.getCacheDir() + "/image_manager_disk_cache";
            fileSize = 0;
            cacheFile = new File(imageInternalCacheDir);
            fileSize = getFolderSize(cacheFile);
            size += fileSize;

            formatSize = getFormatSize(size);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return formatSize;
    }

    /**
     * 获取文件夹大小
     *
     * @param file 文件
     * @return 大小（字节）
     */
    public static long getFolderSize(File file) throws Exception {
        // Adds up file lengths recursively. A missing or unreadable folder makes listFiles return
        // null; the NullPointerException is caught, and the size counted so far is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }

    /**
     * Divides bytes by 1024 twice, so the result is megabytes: 3,145,728 bytes gives "3.00M".
     */
    private static String getFormatSize(double size) {

        double megaByte = size / 1024 / 1024;
        String s = Double.toString(megaByte);
        // Going through Double.toString and BigDecimal rounds half-up to two decimals without
        // exponent notation: 1,572,864 bytes gives "1.50M".
        BigDecimal result_m = new BigDecimal(s);

        String result = result_m.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        return result;
    }


}

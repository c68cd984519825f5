/*
 * Shows a swipe captcha in a dialog. A SeekBar moves the puzzle piece of a SwipeCaptchaView, and
 * releasing the bar runs the match check; both outcomes notify the CallBack and then dismiss the
 * dialog. While the bar is touched, each point plus start and end times go into a CaptchaTrace,
 * which is passed to XSH.gzfi when the finger lifts. The captcha image comes from imgUrl through
 * the shared ImageLoader singleton, which is configured here with a disk cache if nothing
 * configured it first. When the bitmap arrives, the captcha is built on it.
 */
package com.baidu.platformsdk.widget.swipecaptchaview;

import app.res.SdkHelper;
import app.image.loader.DiskImageCache;
import app.image.loader.DisplayOptions;
import app.image.loader.FileNameGenerator;
import app.image.loader.ImageLoader;
import app.image.loader.ImageLoaderConfiguration;
import app.image.loader.ImageLoadingInfo;
import app.image.loader.ImageLoadingListener;
import app.image.loader.ImageSize;
import app.image.loader.LoadAndDisplayTask;
import app.image.loader.LruBitmapCache;
import platform.util.CaptchaTrace;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.platformsdk.widget.BaseDialog;
import com.baidu.xsecurity.ac.XSH;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialog extends BaseDialog {
    /**
     * Receives the match outcome. It may stay null, in which case the dialog simply closes.
     */
    public CallBack callback;
    /**
     * Read once during inflation, so it has to be set before the view is inflated. A null or empty
     * value makes displayImage report a null bitmap, and createCaptcha then runs with no image.
     */
    public String imgUrl;
    public CaptchaDialog(Context context) {
        super(context);
    }
    public  interface CallBack {
        void onSuccess();
        void onFailed();
    }
    @Override
    public View onInflateView(LayoutInflater inflater) {
        // Ids are resolved by name at runtime, so the layout must hold views named
        // swipeCaptchaView and dragBar of these types, or the casts fail.
        View view = inflater.inflate(SdkHelper.resolveResourceId(context, "bdp_dialog_captcha", "layout"), null);
        mSwipeCaptchaView = (SwipeCaptchaView)view.findViewById(SdkHelper.resolveResourceId(getContext(), "swipeCaptchaView", "id"));
        mSeekBar = (SeekBar)view.findViewById(SdkHelper.resolveResourceId(getContext(), "dragBar", "id"));

        // One trace object serves every drag on this bar. Its data and items are replaced on each
        // press and cleared on release.
        final CaptchaTrace trace = new CaptchaTrace();
        mSwipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                // Disabling the bar stops a new drag from starting while the dialog closes.
                mSeekBar.setEnabled(false);
                if (callback!=null){
                    callback.onSuccess();
                }
                dismiss();
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                String S = "matchFailed() called with: swipeCaptchaView = [" + swipeCaptchaView + "]";
                // Puts the piece and the bar back at the start, although the dialog still reports
                // failure and closes right after.
                swipeCaptchaView.resetCaptcha();
                mSeekBar.setProgress(0);

                if (callback!=null){
                    callback.onFailed();
                }
                dismiss();

            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed straight through as the swipe value, so bar and view share
                // one scale once setMax has run.
                mSwipeCaptchaView.setCurrentSwipeValue(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The max is read from the view at every drag start. With a max of 300, for
                // example, progress 150 becomes swipe value 150, halfway along.
                mSeekBar.setMax(mSwipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String S = "onStopTrackingTouch() called with: seekBar = [" + seekBar + "]";
                // The outcome of the check arrives through the OnCaptchaMatchCallback registered
                // above.
                mSwipeCaptchaView.matchCaptcha();
            }
        });

        // Records the drag trace (start time, points, end time) and hands it to the security module on release
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates joined as "x-y", e.g. "120.0-845.5".
                String point = event.getRawX() + "-" + event.getRawY();
                int action = event.getAction();
                // A press starts a new trace, a move appends a point, and a release appends the
                // last point and sends the trace. Any other action is ignored. Returning false
                // everywhere leaves the SeekBar free to handle the touch itself.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP) {
                        long currentTimeMillis = System.currentTimeMillis();
                        try {
                            // Keys used in the trace: "1" holds the press time, "2" the release
                            // time, "3" the list of points.
                            trace.data.put("2", currentTimeMillis);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        trace.items.put(point);
                        try {
                            trace.data.put("3", trace.items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The trace goes in as JSON text. The result is kept in the static
                        // CaptchaTrace.zid, so each finished drag replaces the previous
                        // one.
                        CaptchaTrace.zid = XSH.gzfi(v.getContext().getApplicationContext(), null, 20027, trace.data.toString());
                        // Clearing both fields drops the finished trace; the next press builds
                        // fresh ones.
                        trace.data = null;
                        trace.items = null;
                        return false;
                    }
                    if (action != MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                } else {
                    // A fresh object and array per press, so points from earlier drags never mix
                    // in.
                    trace.data = new JSONObject();
                    trace.items = new JSONArray();
                    long currentTimeMillis = System.currentTimeMillis();
                    try {
                        trace.data.put("1", currentTimeMillis);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only for press and move, so the first stored point is where the finger
                // went down.
                trace.items.put(point);
                return false;
            }
        });

        // The cache lives under imagecache/uil-images on external storage. At each level, a plain
        // file sitting at that path is deleted and a directory is made in its place.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "imagecache");
        if (cacheDir.exists()) {
            if (cacheDir.isFile()) {
                cacheDir.delete();
                cacheDir.mkdirs();
            }
        } else {
            cacheDir.mkdirs();
        }
        File imgDir = new File(cacheDir, "uil-images");
        if (imgDir.exists()) {
            if (imgDir.isFile()) {
                imgDir.delete();
                imgDir.mkdirs();
            }
        } else {
            imgDir.mkdirs();
        }
        ImageLoaderConfiguration configuration = null;
        // If the disk cache cannot be built (IOException), the default configuration is used
        // instead, without this directory.
        try {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getContext());
            // 100 MB disk cache
            builder.diskCache = new DiskImageCache(imgDir, null, new FileNameGenerator(), 104857600L, 0);
            configuration = builder.build();
        } catch (IOException e) {
            configuration = new ImageLoaderConfiguration.Builder(getContext()).build();
            e.printStackTrace();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Only the first configuration is kept
        synchronized (imageLoader) {
            if (imageLoader.configuration == null) {
                imageLoader.configuration = configuration;
            }
        }
        displayImage(ImageLoader.getInstance(), imgUrl, mSwipeCaptchaView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingFailed() {

            }

            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                // The bitmap is set again and the captcha is built from it. On a memory-cache hit,
                // displayImage has already set this same bitmap.
                mSwipeCaptchaView.setImageBitmap(loadedImage);
                mSwipeCaptchaView.createCaptcha();
            }

            @Override
            public void onLoadingCancelled() {

            }
        });
        return view;
    }
    /**
     * Works out a target size, looks in the memory cache, and either shows a hit at once or queues
     * a LoadAndDisplayTask. Throws if no configuration exists, and does nothing when the view is
     * null.
     */
    private void displayImage(ImageLoader imageLoader, String imgUrl, final ImageView displayImageView, final ImageLoadingListener listener) {
        if (imageLoader.configuration == null) {
            throw new RuntimeException("ImageLoaderConfiguration 没有被初始化");
        } else if (displayImageView != null) {
            DisplayOptions displayOptions = imageLoader.configuration.displayOptions;
            if (imgUrl != null && imgUrl.length() != 0) {
                ImageSize imageSize = null;
                DisplayMetrics dm = displayImageView.getContext().getResources().getDisplayMetrics();
                ViewGroup.LayoutParams params = displayImageView.getLayoutParams();
                // Width takes the first positive value from: layout width, the view's mMaxWidth,
                // the configured max width, then screen width. E.g. MATCH_PARENT (-1), with the
                // next two not positive, on a 1080-pixel-wide screen gives 1080.
                int width = params.width;
                if (width <= 0) {
                    width = imageLoader.getImageViewFieldValue(displayImageView, "mMaxWidth");
                }
                if (width <= 0) {
                    width = imageLoader.configuration.maxImageWidth;
                }
                if(width <= 0) {
                    width = dm.widthPixels;
                }
                // Height uses the same fallback order.
                int height = params.height;
                if (height <= 0) {
                    height = imageLoader.getImageViewFieldValue(displayImageView, "mMaxHeight");
                }
                if (height <= 0) {
                    height = imageLoader.configuration.maxImageHeight;
                }
                if(height <= 0) {
                    height = dm.heightPixels;
                }
                imageSize = new ImageSize(width, height);
                Bitmap bmp = null;
                String memoryCacheKey = SdkHelper.buildImageCacheKey(imgUrl, imageSize, displayOptions);
                // Stores the key this view is now meant to show, indexed by the view's hash code,
                // before any lookup.
                imageLoader.imageViewUris.put(displayImageView.hashCode(), memoryCacheKey);
                LruBitmapCache memoryCache = (LruBitmapCache) imageLoader.configuration.memoryCache;
                if (memoryCacheKey == null) {
                    throw new NullPointerException("key == null");
                }
                // The map is read directly while holding the cache's own lock.
                synchronized (memoryCache) {
                    bmp = memoryCache.map.get(memoryCacheKey);
                }
                // A bitmap that has been recycled counts as a miss and is loaded again.
                if (bmp != null && !bmp.isRecycled()) {
                    listener.onLoadingStarted();
                    displayImageView.setImageBitmap(bmp);
                    listener.onLoadingComplete(bmp);
                } else {
                    listener.onLoadingStarted();
                    // Both executors are created lazily and recreated after shutdown. Each is a
                    // fixed pool of threadPoolSize threads with an unbounded queue.
                    if (imageLoader.taskExecutor == null || imageLoader.taskExecutor.isShutdown()) {
                        imageLoader.taskExecutor = new ThreadPoolExecutor(imageLoader.configuration.threadPoolSize, imageLoader.configuration.threadPoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), imageLoader.configuration.executorPriorityFactory);
                    }
                    if (imageLoader.taskExecutorForCachedImages == null || imageLoader.taskExecutorForCachedImages.isShutdown()) {
                        imageLoader.taskExecutorForCachedImages = new ThreadPoolExecutor(imageLoader.configuration.threadPoolSize, imageLoader.configuration.threadPoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), imageLoader.configuration.executorForCachedImagesPriorityFactory);
                    }
                    // One lock per URL, shared by every load of that URL, so concurrent loads of
                    // the same image can be serialized by the task.
                    ReentrantLock loadFromUriLock = imageLoader.urlLocks.get(imgUrl);
                    if (loadFromUriLock == null) {
                        loadFromUriLock = new ReentrantLock();
                        imageLoader.urlLocks.put(imgUrl, loadFromUriLock);
                    }
                    ImageLoadingInfo imageLoadingInfo = new ImageLoadingInfo(imgUrl, displayImageView, imageSize, displayOptions, listener, loadFromUriLock);
                    // new Handler() binds to the calling thread's Looper and throws if there is
                    // none, so this has to run on a thread like the UI thread.
                    LoadAndDisplayTask displayTask = new LoadAndDisplayTask(imageLoader.configuration, imageLoadingInfo, new Handler(), imageLoader.taskExecutor);
                    // The task goes to the cached-images executor, carrying taskExecutor along
                    // with it.
                    imageLoader.taskExecutorForCachedImages.submit(displayTask);
                }
            } else {
                // With no URL, the view's stored key is removed and its image is cleared, still
                // through the listener's start and complete calls.
                imageLoader.imageViewUris.remove(displayImageView.hashCode());
                listener.onLoadingStarted();
                displayImageView.setImageBitmap(null);
                listener.onLoadingComplete(null);
            }
        }
    }

    public SwipeCaptchaView mSwipeCaptchaView;
    public SeekBar mSeekBar;
}

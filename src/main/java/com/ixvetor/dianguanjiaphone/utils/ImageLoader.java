/*
 * Loads local image files into ImageViews through one shared instance. loadImage shows a cached
 * bitmap at once. Otherwise it queues a downsampling decode on a fixed thread pool, stores the
 * result in a memory cache and posts it to the main thread. The path stored as each view's tag
 * decides whether a finished load may still be shown there.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片加载：线程池解码缩小后的图片，内存缓存，LIFO 时先加载最新请求的图片
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ThreadPoolExecutor threadPool;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The cache holds about an eighth of the maximum heap, counted in bytes by sizeOf. Under LIFO
     * the overridden offer puts each task at the head of the deque, so the newest request is
     * decoded first; FIFO appends. Core and maximum threads are equal and the queue is unbounded,
     * so extra tasks wait and are not rejected.
     */
    private ImageLoader(int threadCount, final Type type) {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return type == Type.LIFO ? offerFirst(runnable) : offerLast(runnable);
            }
        };
        threadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Only the first call's thread count and type take effect; later calls return that same
     * instance.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before any early return, so a late result for an older path is not shown.
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Before layout the view's width is 0, so a third of the screen width is used instead.
        final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getResources().getDisplayMetrics().widthPixels / 3;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(path, reqWidth);
                // A file that fails to decode is neither cached nor shown.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用后控件可能已换成别的图片
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved width still reaches reqWidth. Example: width
        // 4000 with reqWidth 360 stops at 8 and decodes about 500 pixels wide.
        while (options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

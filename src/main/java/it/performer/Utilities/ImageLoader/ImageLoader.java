/*
 * Serves bitmaps keyed by ImageInfo.id from three places in turn: an in-memory LRU cache, then a
 * ".img" file in the app's files directory, then a download. Misses are queued to a daemon thread
 * started by start(). That thread sends at most two requests at a time, guarded by a semaphore
 * that the request callbacks release. A shared set of pending ids keeps each id from being queued
 * twice. A second set records failed ids, which are then ignored until shutdown() clears it.
 * Results reach listeners on the main thread.
 */
package it.performer.Utilities.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import it.performer.Utilities.Log;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorCallback;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

public class ImageLoader {
    /**
     * Read once in the constructor. Field initializers run before the constructor body, so 200 is
     * in place by then. The LruCache does not override sizeOf, so this is a count of bitmaps.
     */
    protected int imageCacheSize = 200;
    /**
     * Number of permits for throttle: the most download requests that may await a callback at
     * once.
     */
    protected int imagesInParallel = 2;
    public static final String DEFAULT_CACHE_DIR = "_image_cache_";

    private static final String POISON_PILL = "_shutdown_";


    private static volatile ImageLoader instance = null;
    private AtomicBoolean active = new AtomicBoolean(false);
    private BlockingQueue<ImageInfo> queue = new LinkedBlockingQueue<ImageInfo>();
    /**
     * Ids whose request reached the failure callback. getImage and checkImage skip them until
     * shutdown.
     */
    private Set<String> bad = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Ids queued or being downloaded. Removed in both callbacks so the id can be requested again.
     */
    private Set<String> down = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Bound to the main looper, so every listener call runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private File storageDir;
    private LruCache<String, Bitmap> imageCache;
    private final Semaphore throttle;

    /**
     * Double-checked locking on a volatile field. Only the first caller's activity is used, and
     * only its application context is kept.
     */
    public static ImageLoader getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(activity);
                }
            }
        }
        return instance;
    }

    public static void cleanImageLoaderDir(Context context) {
        File dataDir = context.getFilesDir();
        File storageDir = new File(dataDir, DEFAULT_CACHE_DIR);
        if (storageDir.isDirectory()) {
            String[] children = storageDir.list();
            // Deletes only the direct entries of the cache folder. The folder itself stays.
            for (String child : children) {
                new File(storageDir, child).delete();
            }
        }
    }

    private ImageLoader(Activity activity) {
        this.context = activity.getApplicationContext();
        assert context != null;
        File dataDir = context.getFilesDir();
        storageDir = new File(dataDir, DEFAULT_CACHE_DIR);
        imageCache = new LruCache<String, Bitmap>(imageCacheSize);
        throttle = new Semaphore(imagesInParallel, true);
    }

    public void start() {
        active.set(true);
        Thread downloader = new DownloaderThread();
        downloader.setDaemon(true);
        downloader.start();
    }

    /**
     * A memory hit returns at once. A disk hit decodes synchronously on the caller's thread.
     * Otherwise the image is queued and null is returned; the downloaded bitmap then reaches
     * imageInfo.listener, not this return value.
     */
    public Bitmap getImage(final ImageInfo imageInfo) {
        Bitmap image = null;
        if (imageInfo != null && !bad.contains(imageInfo.id)) {

            image = imageCache.get(imageInfo.id);
            if (image == null) {
                File imageFile = new File(storageDir, imageInfo.id + ".img");
                if (imageFile.exists()) {
                    try {
                        final byte[] data = FileUtils.readFileToByteArray(imageFile);
                        image = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // A file that doesn't decode gives null, which the cache can't hold; null is
                        // then returned and nothing is queued.
                        if (image != null)
                            imageCache.put(imageInfo.id, image);
                        return image;
                    } catch (IOException e) {
                        // A read error falls through to queueing a download.
                        e.printStackTrace();
                    }
                }

                // The check and the add happen under one lock, so two callers missing at once
                // queue a single download. synchronizedSet locks on the set itself, so this
                // matches its own locking.
                synchronized (down) {
                    if (down.contains(imageInfo.id)) {
                        return null;
                    }
                    down.add(imageInfo.id);
                }
                try {
                    queue.put(imageInfo);
                } catch (InterruptedException e) {
                    // noop
                }
            }
        }

        return image;

    }

    public File getImageFile(final ImageInfo imageInfo) {
        return new File(storageDir, imageInfo.id + ".img");
    }

    /**
     * Same lookup order as getImage. Every hit is reported through the listener on the main thread
     * instead of being returned.
     */
    public void checkImage(final ImageInfo imageInfo) {
        if (imageInfo != null && !bad.contains(imageInfo.id)) {
            // check memory
            final Bitmap image = imageCache.get(imageInfo.id);
            if (image != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageInfo.listener != null)
                            imageInfo.listener.onSuccess(imageInfo, image);
                    }
                });
            } else {
                // check file
                File imageFile = new File(storageDir, imageInfo.id + ".img");
                if (imageFile.exists()) {
                    try {
                        final byte[] data = FileUtils.readFileToByteArray(imageFile);
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // A file that doesn't decode gives null, which the cache can't hold; the
                        // listener then gets null, as after a download that doesn't decode.
                        if (bitmap != null)
                            imageCache.put(imageInfo.id, bitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageInfo.listener != null)
                                    imageInfo.listener.onSuccess(imageInfo, bitmap);
                            }
                        });
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (down) {
                    if (down.contains(imageInfo.id)) {
                        return;
                    }
                    down.add(imageInfo.id);
                }
                try {
                    queue.put(imageInfo);
                } catch (InterruptedException e) {
                    // noop
                }
            }
        }
    }



    /**
     * Clearing active first, then queueing the pill, wakes a thread blocked in take(). It then
     * skips the pill, sees active false and exits.
     */
    public void shutdown() {
        active.set(false);
        imageCache.evictAll();
        down.clear();
        bad.clear();
        try {
            ImageInfo poisonPill = new ImageInfo();
            poisonPill.id = POISON_PILL;
            queue.put(poisonPill);
        } catch (InterruptedException e) {
            // noop
        }
    }

    /*************************************************************************/
    /************************** Private Class ********************************/
    /*************************************************************************/

    private class DownloaderThread extends Thread {
        @Override
        public void run() {

            while (active.get()) {
                ImageInfo imageInfo;

                // get from queue
                try {
                    imageInfo = queue.take();
                    // The pill is skipped rather than downloaded. The loop then rechecks active.
                    if (imageInfo.id.equals(POISON_PILL)) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    continue;
                }

                // throttling
                try {
                    // Blocks while two requests are outstanding. Each permit is released in
                    // whichever callback the request ends with.
                    throttle.acquire();
                } catch (InterruptedException e) {
                    continue;
                }

                ServerRequestParams requestParams = new ServerRequestParams(context);
                requestParams.put("_kp",imageInfo.kp);
                // Sends the type's lowercase value, such as "prodotti", not the constant name.
                requestParams.put("tipo_immagine",imageInfo.imageType.value());
                requestParams.put("miniatura",imageInfo.miniature ? "1" : "0");
                ServerDataCollector serverDataCollector = new ServerDataCollector();
                serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.Imagine,requestParams, new ImageLoaderRequestCallback(imageInfo));
            }
        }
    }

    private class ImageLoaderRequestCallback implements ServerDataCollectorCallback {

        private ImageInfo imageInfo;
        private File imageFile;

        public ImageLoaderRequestCallback(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
            this.imageFile = new File(storageDir, imageInfo.id + ".img");
        }

        @Override
        public void successServerDataCollector(DataRequest.Type dataRequestType, Response response) {
            // Released first, so a failure while decoding or writing cannot hold the permit.
            throttle.release();
            byte[] imageByteArray;
            Bitmap bitmap = null;
            try {
                imageByteArray = response.body().bytes();
                // With transform, the re-encoded bytes replace the download, so the file on disk
                // holds the scaled image. Otherwise the original bytes are stored.
                if(imageInfo.transform) {
                    bitmap = BitmapUtils.decodeAndScaleImage(imageByteArray, imageInfo.width,imageInfo.height);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(imageInfo.format, imageInfo.quality, baos);
                    imageByteArray = baos.toByteArray();
                } else
                    bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);


                // The file and the cache are written only when decoding succeeded. A failed decode
                // leaves nothing behind, so a later request downloads again.
                if(bitmap != null && imageByteArray != null) {

                    FileUtils.writeByteArrayToFile(imageFile, imageByteArray);
                    imageCache.put(imageInfo.id, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                down.remove(imageInfo.id);
            }

            final Bitmap image = bitmap;

            // onSuccess is posted even when bitmap is null after a failed decode or an exception.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageInfo.listener != null)
                        imageInfo.listener.onSuccess(imageInfo, image);
                }
            });

        }

        @Override
        public void failureServerDataCollector(Request request,final IOException e) {

            Log.i("ImageLoader Download Error: " + request);
            throttle.release();
            // Marks the id as failed, so later getImage and checkImage calls ignore it until
            // shutdown.
            bad.add(imageInfo.id);
            down.remove(imageInfo.id);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageInfo.listener != null)
                        imageInfo.listener.onFailure(e,imageInfo);
                }
            });
        }
    }
}

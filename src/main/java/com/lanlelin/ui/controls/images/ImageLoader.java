/*
 * Shows a remote image as a 2D node: a black box and a loading spinner stand in until the picture
 * is ready, and then an Image child takes their place. Update runs a state machine on the GL
 * thread. In Loading it counts down while the parent is visible, then starts a thread running
 * loadBitmap, which sets bmp and switches to Loaded. The next Update uploads the bitmap and stores
 * the texture in a static 256-slot cache keyed by the URL's hashCode. A URL found in the cache
 * goes to Preloaded instead, and Update clones the cached texture without downloading anything.
 */
package com.lanlelin.ui.controls.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanlelin.main.R;
import com.lanlelin.net.Link;
import com.lanlelin.ui.controls.images.statics.ImgLoading;
import com.lanlelin.ui.controls.primitives.RectBox;
import com.lanlelin.ui.screens.online.Connections;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.TextureManager;
import com.lanlelin.ui.vubeph.VubephDrawable2D;
import com.lanlelin.ui.vubeph.VubephRenderer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class ImageLoader extends VubephDrawable2D {

    /**
     * The cache arrays run in parallel: slot i holds the key, texture, size and last-use time.
     * Value -1 with time 0 marks an empty slot. They exist from the start: the reader thread makes
     * loaders (codes 246, 94) that may come before any loader of the GL thread.
     */
    static final int CACHE_SIZE = 256;
    private static int cacheKeys[] = new int[CACHE_SIZE];
    private static int cacheVals[] = new int[CACHE_SIZE];
    private static float cacheW[] = new float[CACHE_SIZE];
    private static float cacheH[] = new float[CACHE_SIZE];
    private static long cacheTime[] = new long[CACHE_SIZE];

    static {
        for (int i = 0; i < CACHE_SIZE; i++)
            cacheVals[i] = -1;
    }
    /**
     * Counts download attempts for this object; loadBitmap stops at 3, and Load does not reset the
     * count.
     */
    private int retries = 0;

    /**
     * Slashes in the id become dashes before the lookup, so "a/b" is requested as "a-b" and fits
     * one path segment of the avatar request.
     */
    public static String getUrlById(String id) {
        return getAvatarUrl(id.replace('/', '-'));
    }

    /**
     * Created lazily. Only lookups that succeed are stored, so an id that failed is requested from
     * the server again on the next call.
     */
    private static Map<String, String> avatars = null;

    /**
     * Takes the first line of the avatar endpoint's response as the image URL. On any of the
     * caught errors it returns none.jpg on the same host without memoizing it. The request blocks
     * the calling thread until the server answers.
     */
    private static String getAvatarUrl(String id) {
        if (avatars == null)
            avatars = new HashMap<String, String>();
        String url = id;
        Log.d("Avatar id", url);
        if (avatars.containsKey(id)) {
            Log.d("Avatar cached", avatars.get(id));
            url = avatars.get(id);
        } else {
            try {
                URL u = new URL("https://" + Connections.ServerWwwAddress + "/sso/avatar/" + id);
                Log.d("Avatar", u.toString());
                BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
                url = in.readLine();
                in.close();
                avatars.put(id, url);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                url = "https://" + Connections.ServerWwwAddress + "/none.jpg";
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = "https://" + Connections.ServerWwwAddress + "/none.jpg";
            } catch (IOException e) {
                e.printStackTrace();
                url = "https://" + Connections.ServerWwwAddress + "/none.jpg";
            }
        }
        return url;
    }

    /**
     * Handle shown by this loader: either uploaded in Update or copied from cacheVals by
     * isInCache.
     */
    private int texture;
    /**
     * Handed from the download thread to Update; it stays null until loadBitmap has decoded
     * something.
     */
    public Bitmap bmp;
    private String url=null;
    /**
     * Updates to wait before starting the download. Hiding the parent resets it to 10, so the
     * loader must stay visible for 10 Updates in a row.
     */
    private int timer;
    private ImgLoading loading;
    private RectBox bgf;
    /**
     * Slot last matched by isInCache; Update refreshes its last-use time each frame.
     */
    private int cacheIndex;
    private States state;
    /**
     * When true, isInCache always misses and Update does not store the texture.
     */
    private boolean no_cache = false;
    /**
     * Scale from image pixels to display size; 0 keeps the constructor's size. For example, ratio
     * 0.5 with a 200x100 bitmap gives 100x50.
     */
    private float ratio = 0;
    /**
     * Forces an upload without alpha, even for a URL ending in .png.
     */
    private boolean load_compressed=false;

    /**
     * Loading waits for the bitmap, Loaded has one ready to upload, Preloaded found a cached
     * texture, and Set is finished, so Update returns false.
     */
    enum States {
        Loading,
        Loaded,
        Preloaded,
        Set;
    }

    /**
     * The URL stays null, so nothing downloads until Load.
     */
    public ImageLoader(GL10 gl, float w, float h) {
        super("ImageLoader");
        init(gl, w, h);
        url = null;
    }

    /**
     * Checking the cache here lets a cached URL skip the spinner and the download on the first
     * Update.
     */
    public ImageLoader(GL10 gl, String image_url, float w, float h) {
        super("ImageLoader");
        url = image_url;
        init(gl, w, h);
        if (isInCache(url)) state = States.Preloaded;
    }

    /**
     * Builds the same black box as init but no spinner, because ImgLoading needs a GL context, so
     * loading stays null.
     */
    public ImageLoader(String image_url, float w, float h) {
        super("ImageLoader");
        url = image_url;
        bgf = new RectBox(w, h, Color.Black().toInt());
        addChild(bgf);
        bmp = null;
        timer = 10;
        state = States.Loading;
        this.width = w;
        this.height = h;
        if (isInCache(url)) state = States.Preloaded;
    }

    /**
     * 100x100 is only a starting size; because ratio is nonzero, loadBitmap or a cache hit
     * replaces width and height.
     */
    public ImageLoader(GL10 gl, String image_url, float _ratio) {
        super("ImageLoader");
        url = image_url;
        ratio=_ratio;
        init(gl, 100, 100);
        if (isInCache(url)) state = States.Preloaded;
    }

    public ImageLoader(GL10 gl, String image_url, float w, float h, boolean _no_cache) {
        super("ImageLoader");
        url = image_url;
        no_cache = _no_cache;
        init(gl, w, h);
        if (isInCache(url)) state = States.Preloaded;
    }

    /**
     * A texture found in the cache is shared with other loaders, so the base release runs only
     * when the URL is not cached. A hit also overwrites texture and cacheIndex.
     */
    @Override
    public void release(GL10 gl) {
        if (!isInCache(url)) {
            super.release(gl);
        }
        url = null;
        bmp = null;
        loading = null;
    }

    /**
     * Works only while the state is Loading or when the URL is cached; a loader already in Set
     * does not download again.
     */
    public void Load(String image_url) {
        url = image_url;
        if (isInCache(url)) state = States.Preloaded;
    }

    public void LoadAndCompress(String image_url) {
        load_compressed=true;
        Load(image_url);
    }

    /**
     * The spinner is 65% of the size, placed at half the width and height; for 200x100 it is
     * 130x65 at (100,50).
     */
    private void init(GL10 gl, float w, float h) {
        bgf = new RectBox(w, h, Color.Black().toInt());
        addChild(bgf);
        bmp = null;
        timer = 10;
        loading = new ImgLoading(gl, w * 0.65f, h * .65f);
        loading.set(w * 0.5f, h * 0.5f);
        addChild(loading);
        state = States.Loading;
        this.width = w;
        this.height = h;
    }

    /**
     * Linear scan of all 256 keys for the URL's hashCode, so two URLs with equal hashCodes share
     * one texture. With ratio set, a hit also restores the stored display size.
     */
    private boolean isInCache(String turl) {
        if (no_cache) return false;
        if (turl == null)
            return false;
        int hash = turl.hashCode();
        for (int i = 0; i < CACHE_SIZE; i++) {
            if (cacheKeys[i] == hash) {
                texture = cacheVals[i];
                cacheIndex = i;
                if (ratio != 0) {
                    this.width = cacheW[i];
                    this.height = cacheH[i];
                }
                return true;
            }
        }
        return false;

    }

    /**
     * Joins lines without their line breaks ("a\nb" gives "ab") and closes the stream.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        // Close the InputStream
        inputStream.close();

        return result;

    }

    /**
     * Runs on the thread started by Update. It makes up to 3 attempts, sleeping 5 s after each one
     * that yields no bitmap, so a URL that never decodes takes at least 15 s before the failure
     * image shows.
     */
    private void loadBitmap(final String turl) {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;

        while ((bm == null) && (retries < 3)) {
            try {
                URL aURL = new URL(turl);

                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                conn.setUseCaches(true);

                conn.connect();
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);

                // available() counts only the bytes readable without blocking at this moment, not
                // the whole body.
                Link.received_bytes += bis.available();

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Without density scaling, ratio applies to the image's real pixel size.
                opt.inScaled=false;
                bm = BitmapFactory.decodeStream(bis,null,opt);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (bm != null) {
                if (ratio != 0) {
                    this.width = bm.getWidth() * ratio;
                    this.height = bm.getHeight() * ratio;
                }
                if (bgf != null) {
                    removeChild(bgf);
                    bgf = null;
                }
                // bmp is set before the state, because Update acts on Loaded by reading bmp.
                bmp = bm;
                state = States.Loaded;

            } else {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Counts every attempt, so the loop ends on a decoded bitmap or after the third try.
            retries ++;
        }   //end while
        if (bm == null) {
            // The failure image is not cached under the URL, so a later loader tries again.
            no_cache = true;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled=false;
            bmp = BitmapFactory.decodeResource(VubephRenderer.context.getResources(), R.drawable.failed,opt);
            state = States.Loaded;
        }
    }

    @Override
    public boolean Update(GL10 gl) {
        boolean result = true;
        if (cacheIndex >= 0) {
            // Stamping the slot on every frame keeps a shown texture from being picked by
            // getOldestIndex.
            cacheTime[cacheIndex] = System.currentTimeMillis();
        }
        if (state == States.Loading) {
            boolean load = true;
            // With no parent the countdown always runs; a hidden parent pauses it and restarts it
            // from 10.
            if (parent2D != null) load = parent2D.visible;
            if (load) {
                if ((timer > 0)&&(url != null)) {
                    timer--;
                    // The thread starts when timer first reaches 0. Timer then stays 0 unless
                    // hiding resets it, in which case a second countdown starts another thread.
                    if (timer == 0) {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                loadBitmap(url);
                            }
                        });
                        t.start();
                    }
                }
            } else {
                timer = 10;
            }

        } else if (state == States.Loaded) {
            if (bmp != null) {
                removeChild(loading);
                loading = null;
                Image img = new Image();
                boolean walpha=false;
                // Alpha is kept only for uncompressed .png URLs; for example "x.png" gets alpha,
                // while "x.jpg" or LoadAndCompress does not.
                if (!load_compressed) walpha =  (this.url.endsWith(".png"));
                texture = img.initFromBitmap(gl, width, height, bmp,walpha);
                if (!no_cache) {
                    // Empty slots have time 0, so they are filled before any live entry is
                    // evicted; an evicted slot's texture is released first.
                    int slot = getOldestIndex();
                    if (cacheVals[slot] >= 0) TextureManager.releaseTexture(gl, cacheVals[slot]);
                    cacheKeys[slot] = url.hashCode();
                    cacheVals[slot] = texture;
                    cacheW[slot]=width;
                    cacheH[slot]=height;
                    cacheTime[slot] = System.currentTimeMillis();
                }
                addChild(img);
            }
            // With bmp null the state still becomes Set, and nothing is added.
            state = States.Set;
        } else if (state == States.Preloaded) {
            removeChild(loading);
            loading = null;
            if (bgf != null) {
                removeChild(bgf);
                bgf = null;
            }
            Image img = new Image();
            // Clones the cached handle rather than uploading, so this image draws the texture that
            // the cache owns.
            img.initClone(gl, width, height, texture);
            addChild(img);
            state = States.Set;
        } else {
            result = false;
        }

        return result;
    }

    // Least recently used cache slot
    private int getOldestIndex() {
        long now = System.currentTimeMillis();
        long min = now;
        int result = 0;
        for (int i = 0; i < CACHE_SIZE; i++) {
            if (cacheTime[i] < min) {
                min = cacheTime[i];
                result = i;
            }
        }
        return result;
    }
}

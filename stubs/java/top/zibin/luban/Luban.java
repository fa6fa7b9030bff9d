/* Stand-in for Luban (top.zibin.luban), not served on Maven Central: only the members this app calls. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import androidx.exifinterface.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Image compression. {@code Luban.with(context).load(file)...launch()} compresses each loaded
 * file on a background thread: a file larger than the ignoreBy size (100 KB unless set) that the
 * filter accepts is decoded, turned upright from its EXIF orientation, scaled so its longer side
 * is at most 1280 px, and written as a JPEG of quality 60 into the target directory (by default
 * the app cache's "luban_disk_cache"). Smaller files, files the filter turns down, and files the
 * JPEG would not make smaller are handed back unchanged. The listener hears onStart, then
 * onSuccess or onError for each file, all on the main thread.
 */
public final class Luban {

    private static final String DEFAULT_DISK_CACHE_DIR = "luban_disk_cache";
    private static final int DEFAULT_IGNORE_KB = 100;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreKb = DEFAULT_IGNORE_KB;
        private CompressionPredicate predicate;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /** Files of at most this many KB are not compressed. */
        public Builder ignoreBy(int size) {
            this.ignoreKb = size;
            return this;
        }

        public Builder filter(CompressionPredicate compressionPredicate) {
            this.predicate = compressionPredicate;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts compressing the loaded files in the background. */
        public void launch() {
            final List<File> work = new ArrayList<>(files);
            final int ignoreBytes = Math.max(0, ignoreKb) * 1024;
            final CompressionPredicate accept = predicate;
            final OnCompressListener l = listener;
            final File dir = targetDir != null ? new File(targetDir)
                    : new File(context.getCacheDir(), DEFAULT_DISK_CACHE_DIR);
            final Handler main = new Handler(Looper.getMainLooper());
            if (l != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onStart();
                    }
                });
            }
            // Each launch starts its own daemon thread here, so two launches compress at the same
            // time and the thread dies with the process; Luban instead queues its work on
            // AsyncTask's serial executor, so runs go one after another.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final File file : work) {
                        File result = null;
                        Throwable error = null;
                        try {
                            result = compressOne(file, ignoreBytes, accept, dir);
                        } catch (Throwable t) {
                            error = t;
                        }
                        if (l == null) {
                            continue;
                        }
                        final File r = result;
                        final Throwable e = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (e == null) {
                                    l.onSuccess(r);
                                } else {
                                    l.onError(e);
                                }
                            }
                        });
                    }
                }
            }, "Luban");
            worker.setDaemon(true);
            worker.start();
        }
    }

    static File compressOne(File file, int ignoreBytes, CompressionPredicate accept, File dir) throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("no such image: " + file);
        }
        if (file.length() <= ignoreBytes || (accept != null && !accept.apply(file.getAbsolutePath()))) {
            return file;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + path);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (longSide / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + path);
        }
        Matrix m = new Matrix();
        int rotation = exifRotation(path);
        if (rotation != 0) {
            m.postRotate(rotation);
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Scaling with the matrix after sampling means every output here has a longer side of at
        // most 1280 px; for example, 5000 px is sampled by 2 to 2500 px and then scaled by 0.512
        // to 1280 px. Luban picks only a sample size from the image's side lengths and aspect
        // ratio, so its output can be longer than 1280 px.
        if (side > MAX_SIDE) {
            float s = MAX_SIDE / (float) side;
            m.postScale(s, s);
        }
        if (!m.isIdentity()) {
            Bitmap t = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (t != bitmap) {
                bitmap.recycle();
                bitmap = t;
            }
        }
        if (bitmap.hasAlpha()) {
            // JPEG has no alpha: put transparent images on white rather than black.
            Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(opaque);
            c.drawColor(Color.WHITE);
            c.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            bitmap = opaque;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + SEQUENCE.getAndIncrement() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        boolean ok = false;
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                throw new IOException("JPEG encoding failed for " + path);
            }
            ok = true;
        } finally {
            os.close();
            bitmap.recycle();
            if (!ok) {
                //noinspection ResultOfMethodCallIgnored
                out.delete();
            }
        }
        if (out.length() == 0 || (rotation == 0 && out.length() >= file.length())) {
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            return file;
        }
        return out;
    }

    private static int exifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}

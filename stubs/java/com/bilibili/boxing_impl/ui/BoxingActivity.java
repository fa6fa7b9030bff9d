/* Stand-in for Boxing's picker screen (com.bilibili.boxing_impl), not served on Maven Central: picks through the system's own image picker. */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks one image with the system picker (ACTION_PICK on the image store, or ACTION_GET_CONTENT
 * for "image/*" when nothing handles that), copies a content Uri into the Boxing cache directory
 * so the app gets a file path, and, when the config carries a crop option and a cropper is set
 * (BoxingCrop.getInstance().init), crops it through that cropper. Finishes with RESULT_OK and the
 * image as a one-item BaseMedia list (read it with {@link Boxing#getResult(Intent)}), or with
 * RESULT_CANCELED when nothing was picked or the crop failed. Needs a manifest entry.
 */
public class BoxingActivity extends FragmentActivity {

    private static final String FRAGMENT_TAG = "com.bilibili.boxing_impl.picker";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PickerFragment fragment = new PickerFragment();
            Bundle args = new Bundle();
            BoxingConfig config = getIntent().getParcelableExtra(Boxing.EXTRA_CONFIG);
            args.putParcelable(Boxing.EXTRA_CONFIG, config);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
    }

    /** Headless fragment that runs the pick and the crop, so the cropper has a Fragment to answer to. */
    public static class PickerFragment extends Fragment {

        private static final String TAG = "BoxingActivity";
        private static final int REQUEST_PICK = 0x6b01;
        private static final int REQUEST_CROP = 0x6b02;

        private final Handler main = new Handler(Looper.getMainLooper());

        public PickerFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startPick();
            }
        }

        private void startPick() {
            // The pick goes through the system's picker and Boxing's own album and thumbnail
            // screens are never shown, so the loader given to BoxingMediaLoader draws nothing
            // here, unlike Boxing.
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            if (pick.resolveActivity(requireContext().getPackageManager()) == null) {
                pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
            }
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no image picker on this device", e);
                finishWith(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PICK) {
                Uri uri = data == null ? null : data.getData();
                if (resultCode != Activity.RESULT_OK || uri == null) {
                    finishWith(null);
                } else {
                    toLocalFile(uri, true);
                }
            } else if (requestCode == REQUEST_CROP) {
                Uri cropped = BoxingCrop.getInstance().onCropFinish(resultCode, data);
                if (cropped == null) {
                    finishWith(null);
                } else {
                    toLocalFile(cropped, false);
                }
            }
        }

        /** Turns {@code uri} into a file path off the main thread, then crops it or finishes. */
        private void toLocalFile(final Uri uri, final boolean mayCrop) {
            final Context app = requireContext().getApplicationContext();
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = null;
                    try {
                        path = localPath(app, uri);
                    } catch (IOException | RuntimeException e) {
                        Log.w(TAG, "cannot read " + uri, e);
                    }
                    final String result = path;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            if (result != null && mayCrop) {
                                cropOrFinish(result);
                            } else {
                                finishWith(result);
                            }
                        }
                    });
                }
            }, "BoxingPicker");
            worker.setDaemon(true);
            worker.start();
        }

        private void cropOrFinish(String path) {
            // Only the crop option is read from the config, so one image comes back whatever the
            // mode; Boxing's picker also follows the mode.
            BoxingConfig config = requireArguments().getParcelable(Boxing.EXTRA_CONFIG);
            BoxingCropOption crop = config == null ? null : config.getCropOption();
            if (crop != null && BoxingCrop.getInstance().isReady()) {
                BoxingCrop.getInstance().onStartCrop(requireContext(), this, crop, path, REQUEST_CROP);
            } else {
                finishWith(path);
            }
        }

        private void finishWith(@Nullable String path) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (path == null) {
                activity.setResult(Activity.RESULT_CANCELED);
            } else {
                ArrayList<BaseMedia> media = new ArrayList<>();
                media.add(new BaseMedia(path));
                Intent result = new Intent();
                result.putParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA, media);
                activity.setResult(Activity.RESULT_OK, result);
            }
            activity.finish();
        }

        /** A file path for {@code uri}: its own path for file Uris, else a copy in the Boxing cache. */
        private static String localPath(Context context, Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                String path = uri.getPath();
                if (path == null || !new File(path).isFile()) {
                    throw new IOException("no such file: " + uri);
                }
                return path;
            }
            String dir = BoxingFileHelper.getCacheDir(context);
            if (dir == null) {
                throw new IOException("no cache directory");
            }
            ContentResolver resolver = context.getContentResolver();
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            // For a content Uri the app gets this timestamp-named copy, not the picked image's own
            // file path, which Boxing's picker hands back.
            File out = new File(dir, "pick_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg"));
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            boolean ok = false;
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                    ok = true;
                } finally {
                    os.close();
                }
            } finally {
                in.close();
                if (!ok) {
                    //noinspection ResultOfMethodCallIgnored
                    out.delete();
                }
            }
            return out.getAbsolutePath();
        }
    }
}

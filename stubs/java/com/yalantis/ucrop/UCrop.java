/* Stand-in for uCrop (com.yalantis.ucrop), not served in a usable form (see deps.md §4.4): only the members this app calls. */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Builds the request for {@link UCropActivity}: crop {@code source} to {@code destination} with
 * the given options. The activity answers RESULT_OK with the output Uri ({@link #getOutput}) or
 * {@link #RESULT_ERROR} with the cause ({@link #getError}).
 */
public final class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    static final String EXTRA_OUTPUT_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    static final String EXTRA_OUTPUT_HEIGHT = EXTRA_PREFIX + ".ImageHeight";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(@NonNull Uri source, @NonNull Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(@NonNull Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    /** Starts {@link UCropActivity}; the result goes to {@code fragment}'s onActivityResult. */
    public void start(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    Intent getIntent(Context context) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    @Nullable
    public static Uri getOutput(@NonNull Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    @Nullable
    public static Throwable getError(@NonNull Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** Crop settings. Colours and the look of the crop frame are kept but have nothing to draw on. */
    public static class Options {

        static final String EXTRA_COMPRESSION_FORMAT_NAME = EXTRA_PREFIX + ".CompressionFormatName";
        static final String EXTRA_TOOL_BAR_COLOR = EXTRA_PREFIX + ".ToolbarColor";
        static final String EXTRA_STATUS_BAR_COLOR = EXTRA_PREFIX + ".StatusBarColor";
        static final String EXTRA_HIDE_BOTTOM_CONTROLS = EXTRA_PREFIX + ".HideBottomControls";
        static final String EXTRA_CIRCLE_DIMMED_LAYER = EXTRA_PREFIX + ".CircleDimmedLayer";
        static final String EXTRA_SHOW_CROP_GRID = EXTRA_PREFIX + ".ShowCropGrid";
        static final String EXTRA_SHOW_CROP_FRAME = EXTRA_PREFIX + ".ShowCropFrame";
        /** Aspect ratio x and y; both 0 means keep the source image's ratio. */
        static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
        static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
        static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
        static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";

        final Bundle bundle = new Bundle();

        public Options() {
        }

        public void setToolbarColor(int color) {
            bundle.putInt(EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /** Format of the written image; JPEG unless set. */
        public void setCompressionFormat(@NonNull Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        /** The result is scaled down to fit in this size; values under 10 mean no limit. */
        public void withMaxResultSize(int width, int height) {
            bundle.putInt(EXTRA_MAX_SIZE_X, width);
            bundle.putInt(EXTRA_MAX_SIZE_Y, height);
        }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        public void useSourceImageAspectRatio() {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, 0);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, 0);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            bundle.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, isCircle);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean(EXTRA_SHOW_CROP_GRID, show);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean(EXTRA_SHOW_CROP_FRAME, show);
        }
    }
}

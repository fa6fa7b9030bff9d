/*
 * Walks the app's first-launch path under Robolectric with native graphics. It starts the backend,
 * builds the splash screen, and clicks through the agreement and tutorial dialogs. It then opens
 * each screen the app starts, in order, through Screens.open, which fails if a different screen
 * was started. Each screen or dialog goes through show, which advances the looper, gives the view
 * a size if it has none, prints its visible texts and writes a PNG. The backend is stopped in
 * finally even when a step fails.
 */
package com.mivivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivel.backend.Backend;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Not a test: the run command. Starts the backend stand-in and the app from its launcher, goes
 * through the start to the main screen, and for each screen prints what it shows and saves a PNG
 * to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws IOException {
        Backend backend = Backend.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            // getLatestDialog returns the most recently created dialog, so the tutorial dialog is
            // read only after the agreement's done button is clicked.
            Dialog agreement = ShadowDialog.getLatestDialog();
            show("AgreementDialog", agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.tv_agreement_done).performClick();
            Dialog tutorial = ShadowDialog.getLatestDialog();
            show("GetTutorialDialog", tutorial.getWindow().getDecorView());
            tutorial.findViewById(R.id.btn_know).performClick();
            // Screens.open waits up to 15 s for the next started intent and asserts its class, so
            // these calls must follow the order in which the app starts screens.
            show(Screens.open(AdSplashActivity.class));
            Activity welcome = Screens.open(WelcomeActivity.class);
            show(welcome);
            welcome.findViewById(R.id.btn_welcome_start).performClick();
            Activity main = Screens.open(MainActivity.class);
            show(main);
            // The page scrolls down to the real-time launcher below the grid.
            View launcher = main.findViewById(R.id.rl_launcher);
            // Passing true asks for an immediate scroll with no animation, so the next snapshot
            // already shows the scrolled page.
            launcher.requestRectangleOnScreen(new Rect(0, 0, launcher.getWidth(), launcher.getHeight()), true);
            show("MainActivity-launcher", main.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void show(Activity activity) throws IOException {
        // The file is named after the screen's simple class name, e.g. MainActivity.png.
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws IOException {
        // Lets the screen lay itself out: frames come as the clock goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A dialog's decor view may still be unsized; it is measured at exactly 480x800, since
        // createBitmap rejects a zero width or height.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; a repeated name overwrites the
        // earlier image.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " -> " + file.getPath() + "\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden or gone views are skipped together with all their children, so only visible text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as buttons count too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth-first, children in index order, so texts print roughly in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Launches bs_activity through bs_activityTest.start, draws its window into a bitmap, saves it as
 * a PNG, then prints every visible non-empty text; native graphics mode lets the drawing produce
 * real pixels.
 */
package ccc71.bs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: Robolectric is the host that taps the launcher icon. It opens bs_activity,
 * writes the screen to a PNG (system property "screen", default target/start-screen.png) and
 * prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        bs_activity activity = bs_activityTest.start();
        View root = activity.getWindow().getDecorView();

        // The decor view's size after start sets the bitmap size, so the activity must already be
        // laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Made absolute first, so a relative default still has a parent folder for mkdirs.
        File file = new File(System.getProperty("screen", "target/start-screen.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
        printTexts(root);
        // Cleanup runs at the end of the test itself, as the class has no tearDown.
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, so only what is on screen is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

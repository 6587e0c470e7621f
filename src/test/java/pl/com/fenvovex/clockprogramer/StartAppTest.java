/*
 * Drives the app's launch in Robolectric with native graphics. The splash activity is set up, and
 * its started intent is polled until it names MainActivity. That same intent then starts
 * MainActivity, whose no-data view and its four boxes must be shown. collectTexts walks the decor
 * view for shown, non-empty texts to print, and writePng draws the same laid-out window into a PNG
 * file.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as a user sees it: SplashScreenActivity with its real 2 s timer, then
 * MainActivity's no-data screen. Prints the texts on the screen and writes the window to
 * target/start-screen.png (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashOpensMainActivityWithItsNoDataScreen() throws Exception {
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Polls up to 50 times at 100 ms, about 5 s in all, because the splash starts its next
        // screen from a timer on real time; the loop stops at the first intent seen.
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash starts nothing after 2 s", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Starting MainActivity with the very intent the splash sent lets whatever that intent
        // carries reach the screen as it would in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View noData = main.findViewById(R.id.mainNoDataView);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // isShown needs the box and every ancestor to be visible, so this also fails if the
        // no-data view's subtree hides a box.
        for (int id : new int[] {R.id.cbMyDevice, R.id.cbSetting, R.id.cbOpenCOnf, R.id.cbNewConf}) {
            assertTrue(noData.findViewById(id).isShown());
        }

        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        writePng(root, new File("target/start-screen.png"));
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view skips its whole subtree, since isShown is false when the view or any
        // ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // The window has a size only because setup laid it out; the bitmap takes the decor view's
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the target directory when it is missing; its result is not checked, so a
        // failure shows up as the stream's exception.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + file.getPath());
    }
}

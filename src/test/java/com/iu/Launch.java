package com.iu;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.iu.clipbucket.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part only. Starts the server replacement, points the app's customURL
 * at it, launches Splash as the launcher would, follows it to MainActivity, then prints the visible texts and
 * writes target/screenshots/start.png. Not picked up by surefire's default pattern: run with -Dtest=Launch.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View root = main.getWindow().getDecorView();
        // Home counts as loaded only once more than five texts are on screen; fewer means the
        // video list has not arrived yet.
        waitFor("Home lists the site's videos", () -> screen(main).size() > 5);
        // Twenty more idle passes let work posted after the list fills run before the screen is
        // drawn.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        System.out.println("Screen texts: " + screen(main));
        // The bitmap takes the laid-out size of the window; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // Creates target/screenshots on a first run; FileOutputStream cannot create the folder
        // itself.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

/*
 * Opens LoginActivity against PortalRule's portal and saves what its window shows at two steps as
 * PNG files under target/screens. The first is the server-address step, and the second is the
 * credentials step reached after enterAddress. Native graphics mode makes view.draw produce real
 * pixels, and the fixed 360x640 dp xhdpi qualifiers give every run the same image size.
 */
package com.melterio.login;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import testing.PortalRule;

/**
 * The README's start: the stand-in portal and the launcher activity under Robolectric, with what
 * the screen shows saved as PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreensTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * Draws the view at its laid-out size, so the view must already be measured; a zero width or
     * height makes createBitmap throw. The quality of 100 is ignored for PNG, which is lossless.
     */
    private static File save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void launcherScreensAreSaved() throws Exception {
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            LoginActivity activity = controller.get();
            // The 1000-byte floor fails the test when the saved PNG is almost empty.
            assertTrue(save(activity.getWindow().getDecorView(), "1-server-address.png").length() > 1000);
            rule.enterAddress(activity);
            assertTrue(save(activity.getWindow().getDecorView(), "2-credentials.png").length() > 1000);
        }
    }
}

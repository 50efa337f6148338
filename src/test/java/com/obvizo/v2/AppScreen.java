package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app's launcher on the section given by -Dsection (the first one when empty) against the
 * stand-in shop server, prints the texts on screen and writes a screenshot to -Dscreenshot.dir.
 * Started by RunApp (README's start command), not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class AppScreen {

    /** The server answers before the application is created, so its start requests find it. */
    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Test
    public void show() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        String section = System.getProperty("section", "");
        if (!section.isEmpty()) intent.putExtra("sectionId", section);
        shadowOf(Looper.getMainLooper()).idle();  // as on a device, the application's start is handled before its first screen
        HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== On screen (section " + (section.isEmpty() ? "first" : section) + ")");
        for (String text : Screens.texts(root)) System.out.println(text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, (section.isEmpty() ? "start" : section) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file.getAbsolutePath());
    }
}

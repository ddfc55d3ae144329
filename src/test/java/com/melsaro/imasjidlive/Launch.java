/*
 * Robolectric test that starts the app as the launcher does and saves a picture of the first
 * screen. StartActivity's next started intent opens MainActivity, and Await.until waits for the
 * channel list to fill. The decor view is then drawn into a bitmap, which is written out as a PNG.
 */
package com.melsaro.imasjidlive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import backend.ChannelBackend;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, launches StartActivity as the launcher
 * would, follows it to MainActivity, waits for the channel list and saves a screenshot of it to
 * target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        ChannelBackend.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.user_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        View root = main.getWindow().getDecorView();
        // createBitmap uses the decor view's laid-out size and throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started: " + main.getClass().getSimpleName() + " shows "
                + list.getAdapter().getCount() + " channels; screenshot in target/start-screenshot.png");
    }
}

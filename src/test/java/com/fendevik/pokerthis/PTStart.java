package com.fendevik.pokerthis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fendevik.pokerthis.activities.PTLoadingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher activity as Android does,
 * against the backend stand-in, follows each screen it opens and writes a screenshot of each
 * under target/screens/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PTStart extends AppTest
{
    @Test
    public void start() throws Exception
    {
        Activity activity = Robolectric.buildActivity(PTLoadingActivity.class).setup().get();
        waitUntil(() -> true);
        screenshot(activity, "1-splash");
        Intent next = waitForStarted(activity);
        activity = start(next);
        waitUntil(() -> true);
        screenshot(activity, "2-" + activity.getClass().getSimpleName());
    }

    static void screenshot(Activity activity, String name) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try(FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}

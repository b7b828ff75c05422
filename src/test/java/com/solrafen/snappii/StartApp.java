package com.solrafen.snappii;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solrafen.snappii.ui.activities.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StandInServer;

/**
 * The start (mvn -B test -Pstart): the server stand-in, then the app as a person launches it; prints
 * what the screen shows and draws it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        String url = server.start();
        System.out.println("[start] server stand-in at " + url);
        // the geotracking data sources' DynamoDB is the stand-in's too
        System.setProperty("snappii.dynamodb.endpoint", url + "/dynamodb");
        try {
            AppHost.pointAt(server);
            Activity activity = AppHost.launch();
            View decor = activity.getWindow().getDecorView();
            System.out.println("[start] " + activity.getClass().getSimpleName() + " shows \"" + activity.getTitle()
                    + "\" (" + decor.getWidth() + "x" + decor.getHeight() + " px):");
            for (String line : AppHost.describe(decor)) {
                System.out.println("[start]   " + line);
            }
            // Sized from the laid-out decor view; a width or height of zero makes createBitmap
            // throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            // Creates the target directory if it is missing; the result is ignored, and a
            // directory that already exists is fine.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

package com.LandaRex.McRoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.ActivityStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app on Robolectric as the phone, shows the main menu's entries and writes the screen
 * to target/start.png. Run with `mvn -q test -Dtest=StartApp`; not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp(true);
        ActivityStart activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
        for (int id : new int[] {R.id.md_cad, R.id.md_shijing, R.id.md_excel, R.id.md_services}) {
            // Each menu entry is a group whose first child is its label.
            TextView label = (TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
            System.out.println("main menu: " + label.getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view is laid out by setup(); a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module
        // directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}

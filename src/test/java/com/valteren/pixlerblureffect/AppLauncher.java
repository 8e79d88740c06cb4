/*
 * Test-run entry point that builds the launcher activity through its full lifecycle and waits
 * until the list logos are drawn. It then prints the decor view tree, one line per view, and
 * renders the laid-out window into a PNG file. The print and render steps read sizes and
 * drawables, so they run only after setup and the wait.
 */
package com.valteren.pixlerblureffect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteren.pixlerblureffect.SplashExit.Activity.MainsplshActivity;
import com.valteren.pixlerblureffect.activity.Editor;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the launcher screen under Robolectric, prints its view tree and writes a
 * screenshot to target/screenshot.png. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainsplshActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Glide loads the more-apps logos on its own threads and hands them to the main looper.
        ListView apps = (ListView) root.findViewById(R.id.lv_apps);
        // logosShown is the wait condition, checked over the rows that exist as children at each
        // check.
        Editor.idleUntil(() -> logosShown(apps));
        print(root, "");
        // The root has a size only after setup has laid it out; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory of the test run.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static boolean logosShown(ListView apps) {
        // Only rows currently attached as children are checked; with none attached, the condition
        // is already true.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (((ImageView) apps.getChildAt(i).findViewById(R.id.imglogo)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void print(View view, String indent) {
        // View.NO_ID is -1, so only ids above 0 are looked up as resource entry names.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // Children are printed depth first, each level indented by two more spaces; a hidden
        // parent does not mark its children hidden.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

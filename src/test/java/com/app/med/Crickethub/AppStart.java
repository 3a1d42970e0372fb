/*
 * Launches the app's launcher activity under Robolectric after `proxyJvm` and
 * `Fixtures.pointTracker` aim traffic and the SDK's tracker URLs at a `StandInServer`. It then
 * idles the main looper until the live-match list fragment has rows. Next it lays the window out
 * at 480x800, prints every visible non-empty text and renders the screen into target/screen.png.
 * The server is started and the JVM proxied before the activity is built. The finally block undoes
 * the proxy and stops the server even when waiting, drawing or writing fails.
 */
package com.app.med.Crickethub;

import static com.app.med.Crickethub.Fixtures.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.med.Crickethub.Fragments.livecricket;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start (README): runs the app under Robolectric against the stand-in server, prints what the
 * launcher screen shows and writes it to target/screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NullTextToastShadow.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // `start()` hands back the running server, so its `url(...)` values exist before the
        // tracker is pointed at them.
        StandInServer server = new StandInServer().start();
        server.proxyJvm();
        Fixtures.pointTracker(server);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The activity class comes from the package's launch intent rather than a fixed class,
            // so the test follows whatever entry activity the manifest declares; the unchecked
            // cast holds because `Class.forName` loads that component's class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // `setup()` drives create, start, resume and visible, so the activity's fragments are
            // attached before polling starts.
            Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
            // Checked after each idle of the main looper; it succeeds once any attached
            // `livecricket` fragment's list adapter has at least one row, otherwise `waitFor`
            // fails after 15 s.
            waitFor("the live matches", () -> {
                for (android.support.v4.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                    if (f instanceof livecricket && ((ListFragment) f).getListAdapter().getCount() > 0) {
                        return true;
                    }
                }
                return false;
            });
            View screen = main.getWindow().getDecorView();
            // Measuring EXACTLY at 480 by 800 and laying out at the same bounds gives the decor
            // view a fixed size; the `getLeft` against `getScrollX` test in `print` and the draw
            // both need laid-out views.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            System.out.println("== " + main.getTitle());
            print(screen);
            // Same 480x800 size as the layout, so the drawn view fills the bitmap; the class's
            // native graphics mode is what makes `draw` paint real pixels.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + png.getAbsolutePath());
        } finally {
            // Runs on success and failure alike, so the JVM-wide proxy set by `proxyJvm` does not
            // outlive this run.
            StandInServer.unproxyJvm();
            server.stop();
        }
    }

    /**
     * Prints the text of visible TextViews depth-first and prunes whole subtrees: a hidden view,
     * or a `ViewPager` page whose left edge differs from the pager's scroll offset, is skipped
     * with all its children. With a 480-wide pager scrolled to 480, the page at left 480 prints
     * and the pages at 0 and 960 do not.
     */
    private static void print(View view) {
        // the pager's neighbour pages are laid out beside the screen
        if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof ViewPager
                && view.getLeft() != ((View) view.getParent()).getScrollX()) {
            return;
        }
        // Empty TextViews are left out, so only labels that show something are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package cn.com.ralvilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.ralvilix.testing.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/**
 * The README's start command: starts the stubs/ server, points the app's lines at it, launches the
 * launcher activity as the device does and follows the app's own start (platform login, first-run
 * guide, the four start-up loads) to MainActivity, then opens each tab. It plays the host's part
 * only: it starts the activities the app asks for and taps as a user; a PNG of each screen goes to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws IOException {
        StubServer server = TestServer.start();
        System.out.println("stub server on 127.0.0.1:" + server.port(0) + "/" + server.port(1) + "/" + server.port(2));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        save(start, "0-start");

        // first run: after the platform login the guide shows; the user taps through to its end
        TestServer.waitFor(() -> start.isFinishing() || guideEnter(start) != null);
        if (!start.isFinishing()) {
            save(start, "1-guide");
            System.out.println("reached: first-run guide");
            guideEnter(start).performClick();
        }
        TestServer.waitFor(start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("reached: " + next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int tab = 0; tab < 4; tab++) {
            main.tabLayout.getTabAt(tab).select();
            idle(3000);
            Object content = main.getSupportFragmentManager().findFragmentById(cn.com.ralvilix.jl.R.id.container);
            save(main, "tab" + tab);
            System.out.println("reached: tab " + tab + " " + main.tabLayout.getTabAt(tab).getCustomView()
                    .<android.widget.TextView>findViewById(cn.com.ralvilix.jl.R.id.textView).getText() + " -> "
                    + (content == null ? "-" : content.getClass().getSimpleName()));
        }
        System.out.println("screens in " + SCREENS.getAbsolutePath());
    }

    /** The enter button of the guide page on show, or null while no guide is up. */
    private static View guideEnter(Activity activity) {
        View pager = activity.findViewById(cn.com.ralvilix.jl.R.id.container);
        if (!(pager instanceof android.view.ViewGroup) || ((android.view.ViewGroup) pager).getChildCount() == 0
                || !(((android.view.ViewGroup) pager).getChildAt(0) instanceof ViewPager))
            return null;
        ViewPager guide = (ViewPager) ((android.view.ViewGroup) pager).getChildAt(0);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle(100);
        for (int i = 0; i < guide.getChildCount(); i++) {
            View enter = guide.getChildAt(i).findViewById(cn.com.ralvilix.jl.R.id.enter);
            if (enter != null && enter.isShown())
                return enter;
        }
        return guide.findViewById(cn.com.ralvilix.jl.R.id.enter);
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

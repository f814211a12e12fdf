/*
 * Runs the app under Robolectric from the launcher screen onward and records each screen it
 * reaches. run starts BackendServer on port 8765, the port NetWorks.BASE_URL points at. It then
 * drives the main looper until the current activity starts another one, saves that screen through
 * save, and builds the next activity from the captured intent. save lays the window out at a fixed
 * 480x800, writes a PNG and prints the visible texts that collectTexts gathers by walking the view
 * tree. The walk ends at the first screen that starts no activity within the wait.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.solnero.androidtxtocr.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device would, with Robolectric as its host: the backend stand-in on loopback,
 * then the launcher activity; follows every activity that the current one starts, saving a PNG of each
 * screen to target/screens and printing its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(8765);
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            Intent next = null;
            // Let the screen run for a while (timers, network answers), watching for the activity it starts.
            for (int i = 0; i < 50 && next == null; i++) {
                Thread.sleep(100);
                // Without idling, handlers, timers and Rx main-thread callbacks queued on the
                // paused main looper would never run, and no next activity would ever be started.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent from the shadow's queue, so each
                // started activity is seen once, and only the first one found is followed.
                next = shadowOf(activity).getNextStartedActivity();
            }
            save(activity, screen);
            activity = null;
            // An intent without a component ends the walk just as no intent does.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Passing the intent lets the next activity read the extras the previous one put
                // in it; setup takes it through create, start and resume so it is live before the
                // next wait.
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        server.stop();
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480x800 by hand, so every bitmap has
        // the same size whatever the host display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what lets this call draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        // For example, a third screen that is a WelcomeActivity is written to
        // target/screens/3-WelcomeActivity.png, relative to the working directory.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file + "\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // INVISIBLE and GONE both stop the walk here, so texts inside hidden containers are not
        // printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses and are printed too; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

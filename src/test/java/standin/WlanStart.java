/*
 * Runs WifiBeijingActivityBak through one Robolectric test. It starts the server in a try whose
 * finally always stops it, puts the networks from the property in range, and sets up the activity.
 * It then idles the main looper past the scan decision and reads five views through text(). Under
 * native graphics mode the decor view draws into a real bitmap, which is saved as a PNG.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvero.bjt.biz.wifibeijing.view.WifiBeijingActivityBak;
import com.syvero.toon.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start in its host: the stand-in server, GPS on, the networks of -Dwlan.range in
 * range (default -MyBeijing- and one other; empty for none), then the WLAN screen from the
 * manifest, past its 2 s scan. Prints what the screen shows and writes target/wlan-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WlanStart {

    @Test
    public void start() throws Exception {
        WlanStandInServer server = Harness.start();
        try {
            Harness.gps(true);
            String range = System.getProperty("wlan.range", "-MyBeijing-,ChinaNet");
            // An empty property needs its own case, because "".split(",") gives [""], which would
            // put one network with an empty SSID in range.
            Harness.inRange(range.isEmpty() ? new String[0] : range.split(","));
            WifiBeijingActivityBak activity = Robolectric.buildActivity(WifiBeijingActivityBak.class).setup().get();
            // Three seconds covers the two-second decision with time to spare.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

            View root = activity.getWindow().getDecorView();
            System.out.println("networks in range: [" + range + "]");
            System.out.println("title:       " + text(root, R.id.tv_wifi_title));
            System.out.println("description: " + text(root, R.id.wifi_describe));
            System.out.println("button:      " + text(root, R.id.btn_wifi));
            System.out.println("safe disconnect: " + text(root, R.id.break_layout));
            System.out.println("searching animation: " + text(root, R.id.iv_wifi_animation));

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/wlan-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/wlan-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Returns "(hidden)" for any view that is not VISIBLE, the text of a TextView (a Button
     * counts), and "(shown)" for other visible views such as the animation ImageView or the
     * disconnect layout.
     */
    private static String text(View root, int id) {
        View view = root.findViewById(id);
        if (view.getVisibility() != View.VISIBLE) {
            return "(hidden)";
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "(shown)";
    }
}

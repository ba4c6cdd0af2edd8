package belvirex.oceanmatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Android launches MainActivity, then this calls it as Unity's PayManager script would (see README).
@RunWith(RobolectricTestRunner.class)
public class PayManagerExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.PayInit(System.getProperty("skus", ""));
        String buy = System.getProperty("buy");
        if (buy != null) {
            activity.PayItem(buy);
            activity.PayComplete(buy);
        }
    }
}

/*
 * Starts MainActivity under Robolectric, calls its PayInit, PayItem and PayComplete as the game
 * would, and checks the outcome through the log lines that ShadowLog captures. Messages sent to
 * the game appear under the tag UnityPlayer, and the activity's own status lines appear under
 * Unity. Each test launches a fresh activity. ShadowLog.clear() between steps keeps earlier lines
 * out of the lists being compared. The last test reaches the billing client's listener by
 * reflection so it can feed purchases in directly.
 */
package belvirex.oceanmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Keeps only the message text of each line logged under the tag, in logging order, so tests
     * can compare plain string lists.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static MainActivity start() {
        // Builds the activity from the package's launch intent, as the launcher would. setup()
        // then runs it through create, start and resume.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("belvirex.oceanmatch");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherStartsMainActivityShowingUnityPlayer() {
        MainActivity activity = start();
        assertEquals("belvirex.oceanmatch", activity.getPackageName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void payInitReportsListedProductsOnly() {
        // The request is split on "#####". gems_9 gets no PayInfo line because the store returns
        // no details for it, while coins_100 and coins_500 are reported in request order.
        start().PayInit("coins_100#####gems_9#####coins_500");
        assertEquals(Arrays.asList("PayManager.PayInitSuccess()", "PayManager.PayInfo(coins_100_$0.99)",
                "PayManager.PayInfo(coins_500_$3.99)", "PayManager.PayInitQueryGoodsSuccess()"), logs("UnityPlayer"));
    }

    @Test
    public void payItemLaunchesFlowForListedProductOnly() {
        MainActivity activity = start();
        activity.PayInit("coins_100");
        ShadowLog.clear();
        // coins_100 was listed at init, so its flow starts and ends with result 1, the cancel
        // code. gems_9 was not listed, so only PayError is sent.
        activity.PayItem("coins_100");
        activity.PayItem("gems_9");
        assertEquals(Arrays.asList("PayManager.PayResult(1)", "PayManager.PayError(gems_9)"), logs("UnityPlayer"));
        assertEquals(1, logs("Unity").stream().filter("支付拉起成功"::equals).count());
    }

    @Test
    public void paidPurchaseIsReportedAndCompleted() throws Exception {
        MainActivity activity = start();
        activity.PayInit("coins_100#####coins_500");
        ShadowLog.clear();
        // Reads the listener that was handed to the client's setListener.
        PurchasesUpdatedListener store = (PurchasesUpdatedListener) field(field(activity, "billingClient"), "listener");
        // Code 0 is OK. Only the PURCHASED entry yields PaySuccess; the PENDING one sends nothing.
        store.onPurchasesUpdated(new BillingResult(0, ""), Arrays.asList(
                new Purchase("coins_100", Purchase.PurchaseState.PURCHASED, "token-1"),
                new Purchase("coins_500", Purchase.PurchaseState.PENDING, "token-2")));
        assertEquals(Arrays.asList("PayManager.PaySuccess(coins_100)", "PayManager.PayResult(0)"), logs("UnityPlayer"));
        ShadowLog.clear();
        activity.PayComplete("coins_100");
        activity.PayComplete("coins_500");
        // coins_500 stayed pending, so completing it is refused, while coins_100 completes.
        assertEquals(Arrays.asList("开始完成订单", "订单完成成功", "开始完成订单", "订单不存在无法完成订单"), logs("Unity"));
    }
}

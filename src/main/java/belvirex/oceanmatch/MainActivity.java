/*
 * Bridges Unity game code to Google Play Billing for one-time in-app items, with each outcome sent
 * back through UnitySendMessage to a "PayManager" object. PayInit splits a delimited SKU string,
 * connects the BillingClient and queries product details into productDetailList. PayItem can start
 * a purchase only for a SKU found there. Completed purchases land in purchaseList through the
 * shared update listener, and PayComplete looks them up there by SKU to consume them. The calls
 * therefore need this order: PayInit, then wait for PayInitQueryGoodsSuccess, then PayItem, then
 * wait for PaySuccess, then PayComplete.
 */
package belvirex.oceanmatch;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.er;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends UnityPlayerActivity{

    /**
     * Created in PayInit; before that, PayItem and PayComplete return early only because their
     * maps are still empty.
     */
    private BillingClient billingClient;
    /**
     * SKU ids sent to the details query; PayInit appends to this list and never clears it, so a
     * second call adds to the ids from the first.
     */
    private List<String> skuList = new ArrayList<>();
    /**
     * Completed purchases keyed by their first SKU. A newer purchase of the same SKU replaces the
     * older entry, and PayComplete never removes entries.
     */
    private Dictionary<String,Purchase> purchaseList = new Hashtable<>();
    /**
     * Details returned by the query in PayInit, keyed by SKU; PayItem needs an entry here to
     * launch a purchase.
     */
    private Dictionary<String,SkuDetails> productDetailList = new Hashtable<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        er.a(this);
        super.onCreate(savedInstanceState);
    }

    public void PayInit(String skus){
        Log.v("Unity","支付初始化");
        // For example, "gem_10#####gem_50" gives two ids, "gem_10" and "gem_50", while an empty
        // string still yields one empty id.
        String[] skuArray = skus.split("#####");
        for (int i = 0;i < skuArray.length; i++)
        {
            skuList.add(skuArray[i]);
        }

        // Receives the result of each billing flow started by PayItem; the purchase list is read
        // only when the response code is OK.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.v("Unity","支付成功");
                    // 将订单保存到内存
                    for(int i= 0;i < list.size();i++)
                    {
                        Purchase data = list.get(i);
                        // Pending purchases, which enablePendingPurchases allows, are skipped, so
                        // Unity hears only of payments already completed.
                        if (data.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                        {
                            continue;
                        }
                        // Only the first SKU of each purchase is used, both as the map key and in
                        // the message to Unity.
                        MainActivity.this.purchaseList.put(data.getSkus().get(0),data);
                        UnityPlayer.UnitySendMessage("PayManager",
                                "PaySuccess",data.getSkus().get(0));
                    }
                }
                else
                {
                    Log.v("Unity","支付失败");
                }
                // Sent for success and failure alike, after any PaySuccess messages, carrying the
                // numeric response code as text.
                UnityPlayer.UnitySendMessage("PayManager",
                        "PayResult",result.getResponseCode()+"");
            }
        };
        // The listener set here is the one that receives the purchase results of launchBillingFlow
        // in PayItem.
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        Log.v("Unity","建立支付连接");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.v("Unity","连接成功,查询商品信息");
                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                    // "inapp" limits the query to one-time products, not subscriptions.
                    skuDetailsParams.setSkusList(MainActivity.this.skuList).setType("inapp");
                    // This only means the connection is up; details arrive later, so Unity must
                    // wait for PayInitQueryGoodsSuccess before calling PayItem.
                    UnityPlayer.UnitySendMessage("PayManager",
                            "PayInitSuccess","");

                    MainActivity.this.billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                            new SkuDetailsResponseListener(){
                                @Override
                                public void onSkuDetailsResponse(
                                        BillingResult billingResult,
                                        List<SkuDetails> skuDetailsList) {
                                    // 遍历列表把配置写到Map
                                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                    {
                                        Log.v("Unity","商品信息查询成功");
                                        for(int i = 0; i < skuDetailsList.size();i++)
                                        {
                                            SkuDetails skuDetails = skuDetailsList.get(i);
                                            MainActivity.this.productDetailList.put(
                                                    skuDetails.getSku(),skuDetails);
                                            // The message is the SKU, an underscore and the
                                            // store's formatted price, so a SKU that itself
                                            // contains "_" can only be separated by splitting at
                                            // the last underscore.
                                            UnityPlayer.UnitySendMessage("PayManager",
                                                    "PayInfo",skuDetails.getSku()+
                                                            "_"+skuDetails.getPrice());
                                        }
                                        // 告诉unity初始化完全成功
                                        UnityPlayer.UnitySendMessage("PayManager",
                                                "PayInitQueryGoodsSuccess","");
                                    }
                                    else
                                    {
                                        UnityPlayer.UnitySendMessage("PayManager",
                                                "PayInitQueryGoodsFailed","");
                                        Log.v("Unity","商品信息查询失败:"+billingResult.
                                                getDebugMessage());
                                        return;
                                    }
                                }
                            });
                }
                else
                {
                    UnityPlayer.UnitySendMessage("PayManager",
                            "PayInitFailed","");
                    Log.v("Unity","连接失败");
                    return;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v("Unity","支付连接断开，需要重新连接此处未实现");
            }
        });
    }

    public void PayItem(String sku){
        Log.v("Unity","开始支付:"+sku);

        // Only SKUs returned by the query in PayInit are present, so every call ends in PayError
        // until PayInitQueryGoodsSuccess has been sent.
        SkuDetails skuDetails = productDetailList.get(sku);
        // 判定是否有商品的SKU信息?
        if(skuDetails == null)
        {
            Log.v("Unity","无法支付:"+sku);
            UnityPlayer.UnitySendMessage("PayManager",
                    "PayError",sku);
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).build();
        // OK here only means the purchase screen opened; the outcome arrives later in
        // onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(this,flowParams).getResponseCode();
        if(responseCode == BillingClient.BillingResponseCode.OK)
        {
            Log.v("Unity","支付拉起成功");
        }
        else
        {
            Log.v("Unity","支付拉起失败");
        }
    }

    public void PayComplete(String sku){
        Log.v("Unity","开始完成订单");
        // The map is filled only by purchase updates received since PayInit in this process, so a
        // purchase from an earlier run is not found here.
        Purchase purchase = purchaseList.get(sku);
        if(purchase == null)
        {
            Log.v("Unity","订单不存在无法完成订单");
            return ;
        }
        // Consuming the purchase token lets the same one-time item be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener onConsumeResponse = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The result is only logged: Unity gets no message, and the entry stays in
                // purchaseList either way.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.v("Unity","订单完成成功");
                }
                else
                {
                    Log.v("Unity","订单完成失败");
                }
            }
        };
        billingClient.consumeAsync(consumeParams,onConsumeResponse);
    }
}

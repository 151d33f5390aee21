/*
 * Resolves a product URL for an activity and starts an analysis service with it. requestShopUrl
 * looks up the activity's whitelist detail entries. It answers at once with "" when there are
 * none, or with a caller-supplied URL when one is given. Otherwise it submits a
 * DumpMallDetailProcess whose listener parses the reply through ShopUrlHelper. The two public
 * entry points supply callbacks that put the result into an Intent and call startService on the
 * application context held by the singleton.
 */
package shop.url;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList.ListBean.DetailBean;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList.ListBean.DetailBean.ParamsBean;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.feature.evvevel.gesture.EvveVelMonitor;
import com.vivo.contentcatcher.process.process.BaseProcess;
import com.vivo.contentcatcher.process.process.DumpMallDetailProcess;
import com.vivo.contentcatcher.process.process.ProcessManager;
import com.vivo.contentcatcher.server.IContentCatcherListener;

import java.util.List;

import app.log.ContentCatcherLog;
import report.monitor.JoviScanMonitor;
import app.stats.CatcherConsumeTimePolicy;
import app.stats.RequestReporter;

/**
 * 获取页面中的商品地址，并启动VTouch服务
 */
public class ShopUrlManager {
    private static final String TAG = "ShopUrlManager";

    /**
     * Only the application context is stored, so the static instance does not keep an activity
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ShopUrlManager instance = null;
    private Context context;


    private ShopUrlManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Uses double-checked locking on a volatile field; the context argument matters only on the
     * first call.
     */
    public static ShopUrlManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShopUrlManager.class) {
                if (instance == null) {
                    instance = new ShopUrlManager(context);
                }
            }
        }
        return instance;
    }


    private void requestShopUrl(final ActivityInfo activityInfo, final ShopUrlCallback callback, String url) {
        ContentCatcherLog.debug(TAG, "[requestShopUrl] shopUrl=" + url);
        if (activityInfo == null) {
            ContentCatcherLog.warn(TAG, "[requestShopUrl] activityInfo is null!");
            return;
        }
        final ComponentName componentName = activityInfo.getComponentName();
        if (componentName == null) {
            ContentCatcherLog.warn(TAG, "[requestShopUrl] componentName is null!");
            return;
        }
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        List<DetailBean> shopDetailByMallWhiteList = ConfigurationDecoration.getInstance().getShopDetailByMallWhiteList(context, packageName, className);
        // With no whitelist entries the callback still runs, with an empty URL. The earlier null
        // checks return without calling it at all.
        if (shopDetailByMallWhiteList == null || shopDetailByMallWhiteList.isEmpty()) {
            ShopUrlHelper.notifyCallback(componentName, callback, "");
            return;
        }
        // A URL already supplied by the caller skips parsing, but only after the whitelist check
        // has passed.
        if (!TextUtils.isEmpty(url)) {
            ShopUrlHelper.notifyCallback(componentName, callback, url);
            return;
        }

        IContentCatcherListener.Stub iContentCatcherListener = new IContentCatcherListener.Stub() {
            @Override
            public void onCallback(Bundle bundle) throws RemoteException {
                // Empty or null results are reported to the scan monitor and still passed on, so
                // the callback sees null when parsing failed.
                String shopUrl = ShopUrlHelper.buildResponseUrl(bundle);
                ContentCatcherLog.debug(TAG, "[requestShopUrl] onCallback shopUrl=" + shopUrl);
                if (TextUtils.isEmpty(shopUrl)) {
                    JoviScanMonitor.reportGetGoodsURL(context, componentName);
                }
                ShopUrlHelper.notifyCallback(componentName, callback, shopUrl);
            }
        };
        // The request bundle is non-null here because the detail list was checked non-empty above.
        // When no process is obtained, the callback is never invoked.
        BaseProcess process = (DumpMallDetailProcess) ProcessManager.getInstance().obtainProcess(context, activityInfo, iContentCatcherListener, DumpMallDetailProcess.class);
        if (process != null) {
            process.setBundle(ShopUrlHelper.buildRequestBundle(shopDetailByMallWhiteList));
            ProcessManager.getInstance().submitParseTask(process);
        } else {
            ContentCatcherLog.warn(TAG, "[requestShopUrl] DumpMallDetailProcess is null!");
        }
    }

    public void startEvveVelService(final ActivityInfo activityInfo) {
        // The service is started even without a URL; the component and URL extras are added only
        // when present.
        ShopUrlCallback callback = new ShopUrlCallback() {
            @Override
            public void onShopUrlResult(ComponentName componentName, String shopUrl) {
                Intent intent = new Intent("com.vivo.evvevel.action.analysis.SHOP");
                intent.setPackage("com.vivo.evvevel");
                if (componentName != null) {
                    intent.putExtra("evvevel_component_package", componentName.getPackageName());
                    intent.putExtra("evvevel_component_class", componentName.getClassName());
                }
                if (!TextUtils.isEmpty(shopUrl)) {
                    intent.putExtra("mallUrl", shopUrl);
                    intent.putExtra("shopUrl", shopUrl);
                }
                try {
                    ContentCatcherLog.info(TAG, "[startEvveVelServiceAfterGetShopUrl] startService! intent is " + intent);
                    context.startService(intent);
                    // Reporting happens only if startService didn't throw, and any throwable is
                    // logged rather than propagated to the code that invoked the callback.
                    RequestReporter.reportRequest("9", "price-link", "intent_parse", componentName);
                } catch (Throwable throwable) {
                    ContentCatcherLog.error(TAG, "[startEvveVelServiceAfterGetShopUrl] throwable :" + throwable);
                }
            }
        };
        requestShopUrl(activityInfo, callback, null);
    }

    public void startEvveVelServiceForGesture(final EvveVelMonitor monitor, final Intent intent, final Bundle bundle, final String requestType) {
        // Passed on as the caller-supplied URL. If it is non-empty and the activity is
        // whitelisted, it comes back unchanged as shopUrl without a parse being started.
        final String url = bundle.getString("url");
        requestShopUrl(monitor.getActivityInfo(), new ShopUrlCallback() {
            @Override
            public void onShopUrlResult(ComponentName componentName, String shopUrl) {
                if (!TextUtils.isEmpty(shopUrl)) {
                    intent.putExtra("mallUrl", shopUrl);
                    intent.putExtra("shopUrl", shopUrl);
                } else {
                    // When no product URL resulted, the original gesture URL goes under the "url"
                    // extra instead, and it may be null.
                    intent.putExtra("url", url);
                    ContentCatcherLog.debug(TAG, "[startEvveVelServiceAfterGetUrl]," + "the url transfer to evvevel is " + url);
                }
                try {
                    // The service starts only if the long press is still active when the result
                    // arrives; otherwise the result is dropped.
                    if (monitor.isLongPressing()) {
                        long currentTime = SystemClock.uptimeMillis();
                        // The uptimeMillis value goes to the service as the start timestamp,
                        // separate from the wall-clock measurement below.
                        intent.putExtra("start_evveVel_time", currentTime);
                        context.startService(intent);
                        ContentCatcherLog.info(TAG, "[startEvveVelServiceAfterGetShopUrl]," + "catcher step has finished:" + currentTime);
                        ContentCatcherLog.info(TAG, "[startEvveVelServiceAfterGetShopUrl] startService! intent is " + intent);
                        String contentSource = bundle.getString("content_source");
                        String contentCategory = bundle.getString("content_category");
                        String requestId = bundle.getString("request_id");
                        RequestReporter.reportRequestWithId(requestType, contentCategory, contentSource, componentName, requestId);
                        // Elapsed time compares wall-clock milliseconds against the monitor's
                        // start time, and Math.abs keeps it non-negative; a start of 1000 and a
                        // current time of 1250 give 250.
                        long timeConsumed = Math.abs(System.currentTimeMillis() - monitor.getStartTime().longValue());
                        CatcherConsumeTimePolicy.collect(requestType, timeConsumed);
                    } else {
                        ContentCatcherLog.warn(TAG, "[startEvveVelServiceAfterGetShopUrl] long pressing is false! ");
                    }
                } catch (Throwable throwable) {
                    ContentCatcherLog.error(TAG, "[startEvveVelServiceAfterGetShopUrl] throwable is :" + throwable);
                }
            }
        }, url);
    }

    /**
     * Pairs one detail bean's parameter list with its URL while ShopUrlHelper builds the request
     * array.
     */
    public static class ShopUrlRequest {
        private List<ParamsBean> params;
        private String url;

        public ShopUrlRequest(List<ParamsBean> params, String url) {
            this.params = params;
            this.url = url;
        }

        public List<ParamsBean> getParams() {
            return params;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Receives the component and the resolved URL. Depending on the path taken in requestShopUrl,
     * the URL may be "", null, or a caller-supplied value.
     */
    public interface ShopUrlCallback {
        void onShopUrlResult(ComponentName componentName, String shopUrl);
    }
}

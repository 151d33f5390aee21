/*
 * Converts whitelist detail entries into the JSON request bundle sent to the page-parsing process,
 * and turns that process's JSON reply back into one URL by filling placeholders in a template.
 * Both directions use org.json arrays carried as strings in an Android Bundle. Failures are logged
 * and yield null or a partial result rather than an exception.
 */
package shop.url;

import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList.ListBean.DetailBean;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList.ListBean.DetailBean.ParamsBean;

import java.util.ArrayList;
import java.util.List;

import app.log.ContentCatcherLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装shopUrl的请求参数和处理回调参数的帮助类
 */
public class ShopUrlHelper {

    /**
     * 拼装shopUrl的请求参数
     */
    public static Bundle buildRequestBundle(List<DetailBean> beans) {
        if (beans == null || beans.isEmpty()) {
            ContentCatcherLog.info("ShopUrlHelper", "[buildRequestBundle] beans is null!");
            return null;
        }
        // Each bean with null params still yields a request but contributes no JSON objects in
        // updateRequestParam. For example, beans with 2 and 1 params give a 3-element array.
        List<ShopUrlManager.ShopUrlRequest> requests = new ArrayList<>();
        for (DetailBean bean : beans) {
            List<ParamsBean> params = bean.getParams();
            requests.add(new ShopUrlManager.ShopUrlRequest(params, bean.getUrl()));
        }
        JSONArray array = new JSONArray();
        for (ShopUrlManager.ShopUrlRequest request : requests) {
            List<ParamsBean> params = request.getParams();
            String url = request.getUrl();
            updateRequestParam(params, array, url);
        }
        Bundle bundle = new Bundle();
        bundle.putString("params", array.toString());
        ContentCatcherLog.debug("ShopUrlHelper", "[buildRequestBundle] params=" + array.toString());
        return bundle;
    }

    /**
     * 处理回调Url后拼装的链接
     */
    public static String buildResponseUrl(Bundle bundle) {
        if (bundle == null) {
            ContentCatcherLog.warn("ShopUrlHelper", "[buildResponseUrl] onCallback bundle is null");
            return null;
        }
        String value = bundle.getString("value");
        if (TextUtils.isEmpty(value)) {
            ContentCatcherLog.warn("ShopUrlHelper", "[buildResponseUrl] onCallback value is null");
            return null;
        }
        String shopUrl = null;
        try {
            JSONArray array = new JSONArray(value);
            int length = array.length();
            if (length == 0) {
                ContentCatcherLog.warn("ShopUrlHelper", "[buildResponseUrl] onCallback array length is 0");
                return null;
            }
            // The template URL comes only from the first element; every element, the first
            // included, then supplies one placeholder replacement.
            JSONObject jsonObject = array.getJSONObject(0);
            shopUrl = jsonObject.optString("url");
            for (int i = 0; i < length; i++) {
                JSONObject item = array.getJSONObject(i);
                String param = item.optString("paramKey");
                String paramValue = item.optString("paramValue");
                // optString gives "" for a missing key. The template "a-{p}" with paramValue "x"
                // becomes "a-x", and with an empty value it becomes "a".
                shopUrl = replaceParam(shopUrl, param, paramValue);
            }
        } catch (Exception e) {
            // On a parse error shopUrl keeps whatever was built so far, which may be null or
            // partly replaced.
            ContentCatcherLog.error("ShopUrlHelper", "[buildResponseUrl] Exception = " + e);
        }
        return shopUrl;
    }

    private static String replaceParam(String url, String param, String value) {
        if (TextUtils.isEmpty(value)) {
            // For an empty value only the dash-prefixed placeholder is removed; a bare "{param}"
            // stays in the URL.
            return url.replace("-{" + param + "}", "");
        } else {
            return url.replace("{" + param + "}", value);
        }
    }

    public static void notifyCallback(ComponentName componentName, ShopUrlManager.ShopUrlCallback callback, String shopUrl) {
        if (callback != null) {
            callback.onShopUrlResult(componentName, shopUrl);
        }
    }

    private static void updateRequestParam(List<ParamsBean> params, JSONArray array, String url) {
        try {
            if (params == null) {
                ContentCatcherLog.debug("ShopUrlHelper", "[updateRequestParam] params is null");
                return;
            }
            for (ParamsBean paramsBean : params) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("param", paramsBean.getId());
                jsonObject.put("supperId", paramsBean.getSupperId());
                jsonObject.put("from", paramsBean.getFrom());
                jsonObject.put("queryId", paramsBean.getId_key());
                jsonObject.put("mapKey", paramsBean.getMapKey());
                // One JSON object is added per parameter, each repeating the bean's URL. If a put
                // throws, the objects already added stay in the array.
                array.put(jsonObject);
            }
        } catch (JSONException e) {
            ContentCatcherLog.error("ShopUrlHelper", "[updateRequestParam] JSONException" + e.getMessage());
        }
    }
}

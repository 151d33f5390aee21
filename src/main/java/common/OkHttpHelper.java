/*
 * Lazily builds one OkHttpClient shared by all callers, with 10 s connect and 15 s read timeouts
 * and a retry interceptor.
 */
package common;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.log.ContentCatcherLog;

/**
 * 共享的 OkHttpClient.
 */

public class OkHttpHelper {
    private static OkHttpClient client = null;

    /**
     * Synchronized so concurrent first calls build one client; later calls return it as it is.
     */
    public static synchronized OkHttpClient getClient(String url) {
        if (client != null) {
            return client;
        }
        // https 使用系统默认的证书与域名校验.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        client = builder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(3)) // 重试策略，请求失败时最多共请求3次
                .build();
        return client;
    }

    private static class RetryInterceptor implements Interceptor {
        private int maxRetries;


        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // 每个请求单独计数
            int retryCount = 1;
            ContentCatcherLog.debug("OKHttpHelper", "[intercept], mRetryNum is " + retryCount);
            // Makes at most maxRetries calls in total, retrying only non-2xx responses and closing
            // each discarded one to free its connection. An IOException from proceed propagates
            // without retry. With 3, a request that gets 500 every time is sent three times and
            // the third response is returned.
            Response response = chain.proceed(request);
            while (!response.isSuccessful() && retryCount < maxRetries) {
                retryCount++;
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }
}

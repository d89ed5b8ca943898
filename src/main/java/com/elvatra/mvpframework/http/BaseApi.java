/*
 * Builds Retrofit service proxies and runs RxJava requests over one shared OkHttpClient. createApi
 * combines a base URL with Jackson conversion, the RxJava2 call adapter and genericClient(). That
 * client is created on first use and then reused, so every service shares its DNS resolver,
 * interceptors, response cache and cookie jar. The request overloads subscribe on the io
 * scheduler, and all except requestThird deliver results on the Android main thread; some first
 * show a Dialog. Each overload wraps the caller's Observer in MyObserver. MyObserver closes the
 * dialog, turns an ICommonEntity reply that is not a success into onError, and can log the user
 * out on an auth-failure code.
 */
package com.elvatra.mvpframework.http;

import android.app.Dialog;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.XApplication;
import com.elvatra.mvpframework.http.gson.JacksonConverterFactory;
import com.elvatra.mvpframework.model.ICommonEntity;
import com.elvatra.mvpframework.utils.XFileUtil;
import com.elvatra.mvpframework.utils.XUriUtil;
import com.renvaren.base.utils.log.YLog;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 封装网络请求
 */
public class BaseApi {
    public static final int REQUEST_OK = 200;

    //返回这些code时退出登录并跳转登录页（需保持升序，用于二分查找）
    public static final int[] REQUEST_NO_AUTH = new int[]{5, 401};

    /**
     * Both timeouts are in seconds, because genericClient passes them with TimeUnit.SECONDS.
     */
    public static final int TIMEOUT_CONNECTION = 60;
    public static final int TIMEOUT_READ = 60;

    /**
     * This is resolved once, when BaseApi is first loaded, so createApi_1 keeps using the value
     * read at that moment.
     */
    public static final String LOCAL_SERVER_URL_1 = XUriUtil.getHostUrl_1();

    //可以多次构建，自动控制
    public static <T> T createApi_1(Class<T> clazz) {
        return createApi(clazz, LOCAL_SERVER_URL_1);
    }

    public static <T> T createApi(Class<T> clazz, String baseUrl) {
        // Each call builds a new Retrofit and a new proxy, but all of them share genericClient's
        // single OkHttpClient. Retrofit rejects a baseUrl whose path does not end in '/'.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(genericClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(clazz);
    }


    /**
     * 发送一个不需要接收数据的请求
     */
    public static void request(String url, String json) {
        YLog.d("request：" + url);
        // The raw string is sent as a UTF-8 JSON POST without being validated, so any text is sent
        // as it is.
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once and the callback runs on OkHttp's dispatcher thread. The caller
        // gets no result, only log lines.
        genericClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                YLog.d("response：" + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                YLog.d("response：" + response.message());
                // Closing releases the unread response body and its connection.
                response.close();
            }
        });
    }


    /**
     * 后台请求
     *
     * @param observable
     * @param observer
     * @param <T>
     */
    public static <T> void request(final Observable<T> observable, final Observer<T> observer) {
        // This wrapper has no dialog and does check auth codes.
        observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new MyObserver<T>(observer, null, true));
    }
/**
 * 第三方网络请求，不切换到主线程
 */
public static <T> void requestThird(final Observable<T> observable, final Observer<T> observer) {
    // There is no observeOn here, so MyObserver and the caller's observer run on an io thread and
    // must not touch views.
    observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
            .subscribe(new MyObserver<T>(observer, null, true));
}

    /**
     * 后台请求
     *
     * @param observable 请求数据
     * @param observer   请求回调
     * @param dialog     加载动画
     * @param <T>        泛型
     */
    public static <T> void request(final Observable<T> observable, final Observer<T> observer, final Dialog dialog) {
        // The dialog is shown on the caller's thread before subscribing. If showing fails, the
        // failure is logged and the request still runs.
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
                YLog.e(e);
            }
        }
        observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new MyObserver<T>(observer, dialog, true));
    }

    /**
     * 后台请求
     *
     * @param observable 请求数据
     * @param observer   请求回调
     * @param dialog     加载动画
     * @param isCheckAuth 监测登录信息
     * @param <T>        泛型
     */
    public static <T> void request(final Observable<T> observable, final Observer<T> observer, final Dialog dialog, final boolean isCheckAuth) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
                YLog.e(e);
            }
        }
        observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new MyObserver<T>(observer, dialog, isCheckAuth));
    }

    /**
     * 后台请求
     *
     * @param observable 请求数据
     * @param observer   请求回调
     * @param isCheckAuth 监测登录信息
     * @param <T>        泛型
     */
    public static <T> void request(final Observable<T> observable, final Observer<T> observer, final boolean isCheckAuth) {
        observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new MyObserver<T>(observer, null, isCheckAuth));
    }


    //构建一个通用OkHttpClient
    private static OkHttpClient mOkHttpClient;

    private static OkHttpClient genericClient() {
        if (mOkHttpClient != null) {
            return mOkHttpClient;
        }
        // Level NONE makes this interceptor print nothing. Application interceptors run in the
        // order they are added: logging, then MyInterceptor, then Chuck. So Chuck sees the headers
        // that MyInterceptor adds.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        //可以设置三个级别 HEADERS BASIC BODY
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        //创建cache
        File cacheDirectory = new File(XFileUtil.getCacheDir(X.app()), "cache");
        // The response cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, in a "cache"
        // folder under the app cache directory.
        Cache cache = new Cache(cacheDirectory, 100 * 1024 * 1024);
        //创建mOkHttpClient
        mOkHttpClient = new OkHttpClient.Builder()
                .dns(OkHttpDns.getInstance(XApplication.context))
                .retryOnConnectionFailure(true)
                //设置是否log打印
                .addInterceptor(loggingInterceptor)
                //设置应用拦截器
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .addInterceptor(new MyInterceptor())
                //设置网络拦截器，或应用拦截器
                .addInterceptor(new ChuckInterceptor(XApplication.context))
                .cache(cache)
                .cookieJar(MyCookieJar.getInstance())
                .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.SECONDS)
                .build();
        return mOkHttpClient;
    }

    //配置https证书，忽略验证证书
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()},
                    new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }


    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    /**
     * Sits between the Rx stream and the caller's observer; listener is raw-typed, so any Observer
     * fits. failed is set when onNext turns a reply into an error. It then blocks onComplete, so
     * the caller does not see both onError and onComplete for that reply.
     */
    static class MyObserver<T> implements Observer<T> {
        Observer listener;
        Dialog dialog;
        private boolean isCheckAuth;
        private boolean failed;
        public MyObserver(Observer listener, Dialog dialog, boolean isCheckAuth) {
            super();
            this.listener = listener;
            this.dialog = dialog;
            this.isCheckAuth = isCheckAuth;
        }

        @Override
        public void onError(Throwable e) {
            // Every stream error is reported through Bugly's CrashReport before the dialog is
            // closed and the error is passed on.
            CrashReport.postCatchedException(e);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable e1) {
                YLog.e(e1);
            }
            if (listener != null) {
                listener.onError(e);
            }
        }
        @Override
        public void onComplete() {
            // The dialog is closed only in onNext and onError, not here.
            if (listener != null && !failed) {
                listener.onComplete();
            }
        }
        @Override
        public void onSubscribe(Disposable disposable) {
            if (listener != null) {
                listener.onSubscribe(disposable);
            }
        }
        @Override
        public void onNext(T t) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                YLog.e(e);
            }
            // A reply that is not an ICommonEntity goes straight to the listener, with no code
            // checks.
            if(t instanceof ICommonEntity){
                ICommonEntity entity = (ICommonEntity) t;
                entity.log();
                if (isCheckAuth) {
                    // binarySearch needs REQUEST_NO_AUTH sorted. Code 401 gives index 1 and
                    // triggers logout; code 200 gives a negative index and nothing happens.
                    int index = Arrays.binarySearch(REQUEST_NO_AUTH, entity.getCode());
                    if (index >= 0) {
                        X.user().logOutAndStartLogin();
                    }
                }
                // The auth check runs first. So an auth-failure reply that is also not a success
                // both logs the user out and reaches the listener as an HttpException carrying the
                // entity's code and message.
                if(!entity.isSuccess()){
                    failed = true;
                    if (listener != null) {
                        listener.onError(new HttpException(entity.getCode(), entity.getMessage()));
                    }
                    // Returning here keeps a failed entity from also reaching the listener's
                    // onNext.
                    return;
                }
            }
            if (listener != null) {
                listener.onNext(t);
            }
        }

    }

}

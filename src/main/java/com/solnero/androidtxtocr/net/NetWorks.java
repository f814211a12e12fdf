/*
 * Describes the backend's HTTP endpoints as a Retrofit interface and wraps each call so the
 * request runs on an io thread and the result arrives on the main thread. getApi builds the
 * Retrofit service once, on first use, around CLIENT, which ThreadPoolWrapper also uses against
 * the same BASE_URL. json turns a raw response into a JSONObject for CheckOderId, CheckVerBind,
 * WeChatPayH5 and AliPay, and imageProgressPost hands the raw body to its observer. Nothing is
 * sent until the returned Observable is subscribed.
 */
package com.solnero.androidtxtocr.net;

import com.solnero.androidtxtocr.bean.ImageDoListenerBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 后端接口（Retrofit + RxJava2）：请求在 io 线程，结果回到主线程
 */
public class NetWorks {

    /** 后端地址 */
    public static final String BASE_URL = "http://127.0.0.1:8765/";

    /**
     * One client serves both Retrofit and ThreadPoolWrapper, so both share its connection pool and
     * settings.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static Api api;

    /**
     * Each method only describes a request; Retrofit sends it once per subscription, and the form
     * methods send their arguments as url-encoded body fields.
     */
    public interface Api {
        @FormUrlEncoded
        @POST("ocr/progress")
        Observable<ResponseBody> imageProgress(@Field("limituse") String limituse, @Field("loginkey") String loginkey,
                                               @Field("phonenumber") String phonenumber, @Field("tasktag") String tasktag);

        @GET("captcha")
        Observable<ResponseBody> captcha();

        @FormUrlEncoded
        @POST("sms")
        Observable<ResponseBody> sms(@Field("phone") String phone, @Field("appname") String appName,
                                     @Field("soft") String soft, @Field("imgcode") String imgCode);

        @FormUrlEncoded
        @POST("login")
        Observable<ResponseBody> login(@Field("phone") String phone, @Field("smscode") String smsCode,
                                       @Field("deviceid") String deviceId);

        @FormUrlEncoded
        @POST("bind")
        Observable<ResponseBody> bind(@Field("phone") String phone, @Field("loginphone") String loginPhone,
                                      @Field("deviceid") String deviceId, @Field("soft") String soft,
                                      @Field("smscode") String smsCode);

        @FormUrlEncoded
        @POST("order")
        Observable<ResponseBody> order(@Field("title") String title, @Field("price") String price,
                                       @Field("version") String version, @Field("phone") String phone,
                                       @Field("soft") String soft, @Field("deviceid") String deviceId,
                                       @Field("timestamp") String timestamp, @Field("sign") String sign,
                                       @Field("extra") String extra);

        @FormUrlEncoded
        @POST("alipay")
        Observable<ResponseBody> alipay(@Field("title") String title, @Field("price") String price,
                                        @Field("version") String version, @Field("phone") String phone,
                                        @Field("soft") String soft, @Field("deviceid") String deviceId,
                                        @Field("timestamp") String timestamp, @Field("sign") String sign,
                                        @Field("extra") String extra, @Field("orderid") String orderId);

        @GET("paystatus")
        Observable<ResponseBody> payStatus(@Query("orderid") String orderId);
    }

    /**
     * Synchronized so that two threads calling it first at the same time cannot build two
     * services; later calls return the cached one.
     */
    public static synchronized Api getApi() {
        if (api == null) {
            // Retrofit requires the base URL to end in a slash, which BASE_URL does;
            // ThreadPoolWrapper also relies on that slash when it appends paths.
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(CLIENT)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    private static Observable<ResponseBody> schedule(Observable<ResponseBody> request) {
        // subscribeOn moves the HTTP call onto the io scheduler, and observeOn delivers every
        // result, errors included, on the main thread.
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 请求并把返回内容解析为 JSON */
    public static Observable<JSONObject> json(Observable<ResponseBody> request) {
        // The map comes after observeOn, so parsing runs on the main thread. A body that is not a
        // JSON object throws JSONException, which reaches the subscriber's error callback, as do
        // HTTP statuses outside 2xx.
        return schedule(request).map(new Function<ResponseBody, JSONObject>() {
            @Override
            public JSONObject apply(ResponseBody body) throws Exception {
                return new JSONObject(body.string());
            }
        });
    }

    /** 查询识别进度 */
    public static void imageProgressPost(ImageDoListenerBean bean, Observer<ResponseBody> observer) {
        // Unlike json, this gives the body to the observer unread, and the observer must read and
        // close it itself.
        schedule(getApi().imageProgress(bean.getLimituse(), bean.getLoginkey(), bean.getPhonenumber(), bean.getTasktag()))
                .subscribe(observer);
    }
}

/*
 * Sends server requests and turns each reply into one callback result. POST and GET go through
 * HqkOkHttpHelper, and file uploads are built as OkHttp multipart posts. Every reply is read for
 * its "ret" code with JsonUtil.getCode, and any nonzero code counts as an error. When tips are on,
 * the server message is shown as a toast. A 401 code clears the saved access token and opens
 * LoginActivity in a fresh task. Callers get (isError, code, json) through OnHttpResponse. init
 * must run first to set the shared context, or the 401 redirect and some toasts are skipped.
 */
package com.jaldano.qianzibaixiu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raltatro.okhttp.helper.HqkOkHttpHelper;
import com.raltatro.okhttp.utils.ApiHost;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity._new.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    /**
     * Application context shared by every callback here. It stays null until init runs, and the
     * network-error toast and the 401 redirect check for null before using it.
     */
    private static Context context;

    public static void init(Context mcontext) {
        // Keeping the application context rather than the passed context means this static field
        // never holds on to an Activity.
        context = mcontext.getApplicationContext();
    }

    /**
     * Shorthand for a request with no activity and toasts turned on.
     */
    public static void request(OnHttpResponse onHttpResponse, int requestType, String url, Map<String, String> params) {
        request(null, true, onHttpResponse, requestType, url, params);
    }

    public static void request(boolean needToastTips, OnHttpResponse onHttpResponse, int requestType, String url, Map<String, String> params) {
        request(null, needToastTips, onHttpResponse, requestType, url, params);
    }

    /**
     * Only TYPE_POST and TYPE_GET are handled. For any other requestType nothing is sent and
     * onHttpResponse is never called.
     */
    public static void request(final Activity activity, final boolean needToastTips, final OnHttpResponse onHttpResponse, final int requestType, final String url, Map<String, String> params) {
        if (requestType == HttpParmasUtil.TYPE_POST) {
            HqkOkHttpHelper.getWebDataByPost(url, new HqkOkHttpHelper.HqkOkHttpListener() {
                @Override
                public void onHqkError(int status, Object errorMsg) {
                    // Transport failure: no server code exists, so the network-error string is
                    // shown instead of a server message.
                    if (needToastTips) {
                        if (context != null)
                            TipsUtils.toast(context.getString(R.string.toast_tip_network_err));
                    }
                    if (activity != null) {
                    }
                    // A code of -1 with null json marks a failure that never reached the server.
                    // It uses the same -1 that getCode returns for an unparseable body.
                    if (onHttpResponse != null)
                        onHttpResponse.onHttpResponse(true, -1, null);

                }

                @Override
                public void onHqkResponse(int status, Object data) {

                    String json = data.toString();
                    DebugLog.i("json=" + json);
                    // getCode returns -1 when the body has no "ret" or is not JSON, so such a body
                    // is reported as an error with code -1.
                    int code = JsonUtil.getCode(json);
                    if (code != 0) {
                        if (needToastTips) {
                            TipsUtils.toast(JsonUtil.getErrorCMsg(data.toString()));
                        }
                        // On 401 the token is cleared, which through SaveUtils also resets the
                        // last user id to -1. LoginActivity is then started with
                        // NEW_TASK|CLEAR_TASK. NEW_TASK is required when starting an activity from
                        // a non-Activity context, and CLEAR_TASK drops the existing back stack.
                        if (code == 401) {
                            if (context != null) {
                                SaveUtils.setaccess_token(null);
                                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }
                    }
                    if (activity != null) {
                    }
                    // isError is true for every nonzero code, including the -1 parse failure. The
                    // raw json is passed on even then, so callers can read the error body.
                    if (onHttpResponse != null)
                        onHttpResponse.onHttpResponse(code != 0, code, json);
                }

                @Override
                public void inHqkProgress(Object i) {

                }
            }, params);
        } else if (requestType == HttpParmasUtil.TYPE_GET) {
            // A trailing "?" is removed before the query from POST2GET is appended. For example,
            // "…/record/meta?" becomes "…/record/meta" followed by that string.
            String GET_URL = url.endsWith("?") ? url.substring(0, url.length() - 1) : url;
            GET_URL += HttpParmasUtil.POST2GET(params);
            HqkOkHttpHelper.getWebDataByGet(GET_URL, new HqkOkHttpHelper.HqkOkHttpListener() {
                @Override
                public void onHqkError(int status, Object errorMsg) {
                    // Same failure handling as the POST branch: a toast only if tips are on and
                    // init has run, then a (true, -1, null) result.
                    if (needToastTips) {
                        if (context != null)
                            TipsUtils.toast(context.getString(R.string.toast_tip_network_err));
                    }
                    if (activity != null) {
                    }
                    if (onHttpResponse != null)
                        onHttpResponse.onHttpResponse(true, -1, null);
                }

                @Override
                public void onHqkResponse(int status, Object data) {
                    String json = data.toString();
                    System.out.println("json==" + json);
                    // Same code handling as the POST branch, including the 401 logout and
                    // redirect.
                    int code = JsonUtil.getCode(json);
                    if (code != 0) {
                        if (needToastTips) {
                            TipsUtils.toast(JsonUtil.getErrorCMsg(data.toString()));
                        }

                        if (code == 401) {
                            if (context != null) {
                                SaveUtils.setaccess_token(null);
                                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }
                    }
                    if (activity != null) {
                    }
                    if (onHttpResponse != null)
                        onHttpResponse.onHttpResponse(code != 0, code, json);
                }

                @Override
                public void inHqkProgress(Object i) {

                }
            });
        }
    }

    /**
     * Uploads form fields plus files as one multipart POST, with each file part named filesKey[i].
     * i is the index in filesValue, so a missing file leaves a gap: paths [a, missing, c] give
     * parts key[0] and key[2]. filesValue must not be null.
     */
    public static void requestUpLoadFile(final Activity activity, final boolean needToastTips, final OnHttpResponse onHttpResponse, final String url, Map<String, String> params, final String filesKey, final List<String> filesValue) {
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
        MediaType MEDIA_TYPE_GIF = MediaType.parse("image/GIF");

        // A new client is created for each upload rather than reused.
        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (int i = 0; i < filesValue.size(); i++) {
            String filepath = filesValue.get(i);
            File file = new File(filepath);
            // Paths that do not exist on disk are skipped without any error being reported.
            if (file != null && file.exists()) {
                RequestBody imgBody;
                // The type comes from the lowercase path ending, not a dotted extension. "png"
                // gives image/png, "jpg" or "jpeg" gives image/jpg, and any other ending is
                // labeled image/GIF.
                if (filepath.toLowerCase().endsWith("png")) {
                    imgBody = RequestBody.create(MEDIA_TYPE_PNG, file);
                } else if (filepath.toLowerCase().endsWith("jpg") || filepath.toLowerCase().endsWith("jpeg")) {
                    imgBody = RequestBody.create(MEDIA_TYPE_JPG, file);
                } else {
                    imgBody = RequestBody.create(MEDIA_TYPE_GIF, file);
                }
                builder.addFormDataPart(filesKey + "[" + i + "]", file.getName(), imgBody);

            }
        }
        RequestBody requestBody = builder.build();

        // The URL passes through ApiHost.rewrite before the request is built.
        Request request = new Request.Builder()
                .url(ApiHost.rewrite(url))
                .post(requestBody)
                .build();
        try {
            // enqueue returns at once, and the result arrives later in one of the OkHttp callbacks
            // below. The catch block covers only the call setup.
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (needToastTips) {
                        // Unlike the other branches, this toast uses the passed activity, so with
                        // a null activity no network-error toast appears.
                        if (activity != null)
                            TipsUtils.toast(activity.getString(R.string.toast_tip_network_err));
                    }
                    if (activity != null) {
                    }
                    if (onHttpResponse != null)
                        onHttpResponse.onHttpResponse(true, -1, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept in json and reused for the
                    // code, the message and the callback.
                    String json = response.body().string();
                    DebugLog.i("json=" + json);
                    int code = JsonUtil.getCode(json);
                    if (code != 0) {
                        if (needToastTips) {
                            TipsUtils.toast(JsonUtil.getErrorCMsg(json));
                        }
                        if (code == 401) {
                            // Same 401 logout and redirect as the other branches, through the
                            // static context.
                            if (context != null) {
                                SaveUtils.setaccess_token(null);
                                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }
                    }
                    if (activity != null) {
                    }
                    if (onHttpResponse != null)
                        onHttpResponse.onHttpResponse(code != 0, code, json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single result callback for all request kinds. code is the server "ret" value, or -1 for a
     * transport or parse failure. json is the raw body, or null when the request failed before a
     * reply.
     */
    public interface OnHttpResponse {
        void onHttpResponse(boolean isError, int code, String json);
    }
}

/*
 * Keeps a device firmware file in the app's external dfu folder in step with the version the
 * server reports. checkDfuVersion fetches the version JSON asynchronously and parses it through
 * PreferencesHelper. It downloads on a new thread when the saved version message differs or the
 * file is missing. A changed version also clears the saved device MAC. The version message is
 * saved only after a completed copy, and getNewDFUFile builds its path from that saved message.
 */
package com.zenvovio.ble.utils.ble;

import android.os.Environment;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.raltatro.okhttp.utils.ApiHost;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class DfuFileDownload {

    /**
     * The path ends with a separator so a file name can be appended directly.
     */
    private static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.jaldano.qianzibaixiu/dfu/";

    public static String getNewDFUFile(){
        String[] version = PreferencesHelper.getInstance().parserLastDfuVersionMessage(PreferencesHelper.getInstance().getLastDfuVersionMessage());
        // With no saved message the parse is empty and no path is returned.
        if (version.length == 0) return null;
        return APP_PATH + version[2]+".bin";
    }

    /**
     * Comparing canonical paths refuses a name that resolves outside the dfu folder, such as one
     * containing ../; the trailing separator stops a sibling folder like dfu2 from matching.
     */
    private static boolean isInsideAppPath(String path) throws IOException {
        String base = new File(APP_PATH).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }

    public static void checkDfuVersion(){

       File file  = new File(APP_PATH);
        // The folder is created up front so the output file can be opened inside it later.
        if(!file.exists()){
            file.mkdirs();
        }
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiHost.rewrite("http://203.0.113.18:8082/app/hardver/1"))
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the
        // caller's.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                // A network failure is only logged; nothing is retried or saved.
                DebugLog.i(" check onFailure="+e.toString());

            }


            @Override
            public void onResponse(Response response) throws IOException {
                String versionJson = response.body().string();
                String[] version = PreferencesHelper.getInstance().parserLastDfuVersionMessage(versionJson);
                // A reply that is not the version JSON (e.g. a server error page) parses to nothing.
                if (version.length == 0) return;

                // The saved message is parsed the same way so both arrays can be compared element
                // by element.
                String[] lastDfuVersionMessage =  PreferencesHelper.getInstance().parserLastDfuVersionMessage(PreferencesHelper.getInstance().getLastDfuVersionMessage());
                // The name comes from the server reply and is checked before any file is written.
                final String savepath = APP_PATH + version[2]+".bin";
                if (!isInsideAppPath(savepath)){
                    DebugLog.e(savepath + "文件路径无效,不下载");
                    return;
                }
                // Same version as saved: download only if the file is gone. Different, or nothing
                // saved yet (an empty array): clear the stored device MAC and download.
                if (Arrays.equals(lastDfuVersionMessage, version)){
                    File file = new File(savepath);
                    if (!file.exists()){
                        DebugLog.e(savepath + "文件不存在,不用下载");
                        toDownload(version[0],savepath,versionJson);
                    }else {
                        DebugLog.e(savepath+ "文件已存在,不用下载");
                    }
                }else {
                    PreferencesHelper.getInstance().clearLastDfuDeviceMac();
                    DebugLog.e("没更新过,现在去下载");
                    toDownload(version[0],savepath,versionJson);
                }

            }

            // The blocking stream copy runs on a separate plain thread; the reply JSON is passed
            // along to be saved once the copy finishes.
            private void toDownload(final String fileUrl, final String savepath, final String checkString) {
                DebugLog.e("savepath="+savepath);
                new Thread() {

                    @Override
                    public void run() {
                        InputStream is = null;
                        OutputStream os = null;
                        try {

                            // version[0] from the reply is used as the download URL.
                            URL url = new URL(fileUrl);
                            //打开连接
                            URLConnection con = url.openConnection();
                            //获取输入流，得到下载的内容
                            is = con.getInputStream();
                            //创建字节流
                            byte[] bs = new byte[1024];
                            //读取到的数据长度
                            int len;
                            //创建写入流对象
                            DebugLog.e("savepath=" + savepath);
                            // Opening the output replaces any existing file at this path.
                            os = new FileOutputStream(savepath);
                            //写数据
                            while ((len = is.read(bs)) != -1) {
                                // Copies in 1 KB chunks, flushing after each write.
                                os.write(bs, 0, len);
                                os.flush();
                            }
                            //完成后关闭流
                            os.close();
                            is.close();
                            // Saving the version message last means a copy that broke off never
                            // becomes the saved version.
                            PreferencesHelper.getInstance().setLastDfuVersionMessage(checkString);

                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // The streams are closed quietly before the partial file is
                                // deleted.
                                if (os != null) os.close();
                                if (is != null) is.close();
                            } catch (IOException ignored) {
                            }
                            // A failed download leaves no part of the file where getNewDFUFile points.
                            new File(savepath).delete();
                        }
                    }
                }.start();

            }
        });
    }

}

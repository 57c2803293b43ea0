/*
 * Streams the body to disk on the background thread that calls parseNetworkResponse, and posts a
 * progress update to the main thread after every chunk.
 */
package com.raltatro.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the body as destFileDir/destFileName (the folder is made when missing) and hands over the
 * file; inProgress tells the share written so far (0..1) and the body's length.
 */
public abstract class FileCallBack extends Callback<File>
{
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName)
    {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws IOException
    {
        Handler main = new Handler(Looper.getMainLooper());
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws and RequestCall reports the error.
        dir.mkdirs();
        File file = new File(dir, destFileName);
        byte[] buf = new byte[2048];
        long sum = 0;
        int len;
        // Try-with-resources closes both streams even when a write fails.
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file))
        {
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is captured per chunk because the posted Runnable runs later; for
                // example, 4096 of 8192 bytes gives 0.5.
                final float progress = sum * 1.0f / total;
                main.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        inProgress(progress, total);
                    }
                });
            }
        }
        // The file is returned only after both streams have closed, so it is complete.
        return file;
    }
}

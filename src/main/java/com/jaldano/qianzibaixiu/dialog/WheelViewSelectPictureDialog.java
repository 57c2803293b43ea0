/*
 * Activity shown as a dialog that lets the user take a picture with the camera or pick one from
 * the gallery. It ends with RESULT_OK and the picture as a Bitmap in the extra "data": the
 * camera's thumbnail, or the picked image read through the content resolver and decoded with its
 * longer side at PICTURE_SIZE pixels or more. Cancel, or the back key, ends it with RESULT_CANCELED.
 */
package com.jaldano.qianzibaixiu.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.jaldano.qianzibaixiu.R;

import java.io.IOException;
import java.io.InputStream;

public class WheelViewSelectPictureDialog extends Activity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * A gallery image is decoded at the largest power-of-two reduction that keeps its longer side
     * at least this many pixels.
     */
    private static final int PICTURE_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_picture);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case R.id.btn_gallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * A cancelled or empty answer leaves the choice open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data")
                    : decode(data.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", bitmap));
            finish();
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / PICTURE_SIZE);
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

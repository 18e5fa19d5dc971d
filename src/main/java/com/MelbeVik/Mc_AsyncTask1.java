/*
 * Imports an image from a content Uri into a file at the sketch grid activity's target size. The
 * image is decoded twice, first for its bounds only and then with a sample size. It is then
 * rotated if needed, stretched to exactly mWidth by mHeight and saved to the destination path.
 * That path goes back to the activity with the task's type code, while a null result shows an
 * error toast instead.
 */
package com.MelbeVik;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.Utils;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;
import com.LandaRex.McRoom.R;

import java.io.InputStream;

public class Mc_AsyncTask1 extends Mc_Base_AsyncTask<Uri, Void, String> {
    /**
     * Passed unchanged to the activity's onPostExecute on success.
     */
    int type;

    public Mc_AsyncTask1(SketchGridViewActivity1 context, int type) {
        super(context);
        this.type = type;
        this.tip = context.getResources().getString(R.string.pic_exporting);
    }

    private SketchGridViewActivity1 getSketchGridViewActivity1() {
        return (SketchGridViewActivity1) context;
    }

    @Override
    protected String doInBackground(Uri... args) {
        // Callers must pass two Uris: the source image first and the destination file second.
        Uri from = args[0];
        Uri to = args[1];
        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            InputStream in = cr.openInputStream(from);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = Utils.calculateInSampleSize(
                    options, getSketchGridViewActivity1().mWidth,
                    getSketchGridViewActivity1().mHeight);
            options.inJustDecodeBounds = false;
            in = cr.openInputStream(from);
            Bitmap bmp = BitmapFactory.decodeStream(
                    in, null, options);
            in.close();
            bmp = Utils.rotateIfNeeded(bmp);
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                int newWidth = getSketchGridViewActivity1().mWidth;
                int newHeight = getSketchGridViewActivity1().mHeight;
                // Width and height scale separately, so the aspect ratio is not kept: a 2000x1000
                // decode with a 1000x1000 target gives 0.5 and 1.0, producing a 1000x1000 bitmap.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width,
                        height, matrix, true);
                BitmapUtil.saveBitmapToSDCard(resizedBitmap, to.getPath());
                return to.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the decode gives null or any step throws.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            Toast.makeText(context, R.string.data_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            getSketchGridViewActivity1().onPostExecute(result, type);
        }
    }
}

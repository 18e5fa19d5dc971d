/*
 * Renders the measure activity's canvas into a PDF bitmap and writes it as a named PDF under the
 * storage PDF folder. On success it opens a chooser to view the file, and on failure a toast
 * reports the error. The progress dialog can be cancelled by the user.
 */
package com.MelbeVik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.PDFWriterDemo;
import com.LandaRex.McRoom.R;

import java.io.File;

public class Mc_AsyncTask5 extends Mc_Base_AsyncTask<Void, Void, Boolean> {
    private String scene;

    private MeasureActivity1 getMeasureActivity1() {
        return (MeasureActivity1) context;
    }

    public Mc_AsyncTask5(MeasureActivity1 context, String scene) {
        super(context);
        this.scene = scene;
        this.tip = context.getResources().getString(R.string.pdf_exporting);
    }

    /**
     * Set in doInBackground and read in onPostExecute to locate the written file.
     */
    String url;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setCancelable(true);
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        Bitmap bitmap = getMeasureActivity1().getLoCanvas().getPDFBitmap();
        // For scene "room1" the path is Constant.SDCARD followed by "PDF/room1.pdf".
        url = Constant.SDCARD + "PDF/" + scene + ".pdf";
        File file = new File(url);

        // if you do not have a PDF directory, create one
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        PDFWriterDemo pdfWriterDemo = new PDFWriterDemo(getMeasureActivity1(), url, bitmap, scene);
        // The writer's result decides between the viewer chooser and the error toast.
        return pdfWriterDemo.generatePDF1();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // create an intent to view the generated PDF file
            Intent intent = new Intent();
            // ACTION_VIEW with the PDF MIME type lets an installed viewer open the file.
            intent.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(Intent.createChooser(intent, "PDF-Reader"));
        } else {
            Toast.makeText(context, R.string.handle_error, Toast.LENGTH_SHORT).show();
        }
    }
}

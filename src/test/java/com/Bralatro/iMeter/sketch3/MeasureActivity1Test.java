/*
 * Drives the sketch editor through the gestures a user makes and checks what ends up in the
 * database, in the screenshot file, on a reopened canvas and in the shared PDF. Each test makes a
 * fresh scene with SketchGridViewActivity1Test.newSketch and opens the editor with open(). It then
 * edits through the touch and dialog helpers and leaves through backAndSave, which must finish
 * before objects() reads the rows back. Opening the same intent again shows what the editor
 * restores from those stored rows.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 5-6: the sketch editor (MeasureActivity1) and its PDF, on a sketch made from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivity1Test {

    /**
     * Pixels read back from the reopened canvas are compared with this ARGB value.
     */
    private static final int RED = Color.parseColor("#FF0000");

    /** The editor as the list opens it, once the scene's objects are loaded. */
    private static MeasureActivity1 open(Intent intent) {
        MeasureActivity1 editor = Robolectric.buildActivity(MeasureActivity1.class, intent).setup().get();
        // open() returns only after the most recently shown dialog stops showing, so gestures
        // reach a canvas whose objects are in place.
        Phone.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    /**
     * Down time and event time are both the current uptime, and the meta state is 0.
     */
    private static void touch(View canvas, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * One move straight to the end point is enough for the canvas to record a stroke from the
     * start point to the end point.
     */
    private static void drag(View canvas, float x1, float y1, float x2, float y2) {
        touch(canvas, MotionEvent.ACTION_DOWN, x1, y1);
        touch(canvas, MotionEvent.ACTION_MOVE, x2, y2);
        touch(canvas, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void tap(View canvas, float x, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        // Idling after the tap lets any dialog the tap opens be shown before the caller asks for
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pixel(View view, int x, int y) {
        // The view must already be laid out, since Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Text typed into the latest AlertDialog's box, then OK. */
    private static void answer(String text) {
        // The dialog's custom view is cast to EditText, so answer() fits only dialogs whose whole
        // view is a text box.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back, "save the changes?" yes: the editor saves and closes. */
    private static void backAndSave(MeasureActivity1 editor) {
        editor.findViewById(R.id.backId).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked to be need_save before the positive button is pressed, so a
        // different dialog cannot be confirmed by mistake.
        assertEquals(editor.getString(R.string.need_save), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving may complete on later looper turns, so the helper idles until the editor reports
        // finishing.
        Phone.idleUntil(editor::isFinishing);
    }

    private static Cursor objects(Intent intent) {
        // The scene id is read from the same serialized Mc_Scene extra the editor was opened with.
        int id = ((Mc_Scene) intent.getSerializableExtra("Mc_Scene")).getID();
        // The cursor's columns are type, colour and measure. Sorting by o_type gives a fixed row
        // order, and in the first test the line's row comes before the note's.
        return new DBOpenHelper(RuntimeEnvironment.getApplication()).rawQuery(
                "select o_type, o_c, o_measure from mcObjectTable where s_id = " + id + " order by o_type", null);
    }

    @Test
    public void drawsALineWithItsLengthAndANoteInTheChosenColourSavesThemAndRestoresThem() {
        Phone.setUp(true);
        Intent intent = SketchGridViewActivity1Test.newSketch("Hall");
        MeasureActivity1 editor = open(intent);
        View canvas = editor.findViewById(R.id.lo_canvas);
        // EyeBtn and then c2 are clicked before drawing, and the stored line later reads back with
        // the colour #ffff0000.
        editor.findViewById(R.id.EyeBtn).performClick();
        editor.findViewById(R.id.c2).performClick();
        drag(canvas, 40, 40, 280, 40);
        // x 160 lies halfway along the line from 40 to 280 at y 40, so the tap lands on the line
        // and opens its length dialog.
        tap(canvas, 160, 40);
        Dialog line = ShadowDialog.getLatestDialog();
        ((EditText) line.findViewById(R.id.line_edit_length)).setText("2.5m");
        line.findViewById(R.id.line_edit_ok).performClick();
        editor.findViewById(R.id.noteBtn).performClick();
        // With the note tool chosen, a tap at (40, 150) places a note and asks for its text
        // through an AlertDialog.
        tap(canvas, 40, 150);
        answer("window");
        // A second line is drawn at y 280 and then undone, so it must be missing from both the
        // rows and the reopened canvas.
        editor.findViewById(R.id.LineBtn).performClick();
        drag(canvas, 40, 280, 280, 280);
        editor.findViewById(R.id.undoBtn).performClick();
        backAndSave(editor);

        Cursor rows = objects(intent);
        // Two rows, the coloured line and the note, and no row for the undone line.
        assertEquals(2, rows.getCount());
        rows.moveToNext();
        // The colour is stored in lowercase with an ff alpha, for example #ffff0000, next to the
        // typed length 2.5m.
        assertEquals("#ffff0000 2.5m", rows.getString(1) + " " + rows.getString(2));
        rows.moveToNext();
        assertEquals("window", rows.getString(2));
        Mc_Scene scene = (Mc_Scene) intent.getSerializableExtra("Mc_Scene");
        // Saving also writes a screenshot to ListShot under the scene's image file name.
        assertTrue(new File(Constant.SDCARD + "ListShot/" + scene.getImageFileName() + ".jpg").exists());
        View reopened = open(intent).findViewById(R.id.lo_canvas);
        // (160, 40) is on the restored line, (35, 145) sits near the note placed at (40, 150) and
        // must be grey #8D8D8D, and (160, 280) is where the undone line would have been.
        assertEquals(RED, pixel(reopened, 160, 40));
        assertEquals(Color.parseColor("#8D8D8D"), pixel(reopened, 35, 145));
        assertNotEquals(RED, pixel(reopened, 160, 280));
    }

    /** Draws a line across the top and taps it: the line's dialog. */
    private static Dialog drawAndTapALine(MeasureActivity1 editor) {
        View canvas = editor.findViewById(R.id.lo_canvas);
        editor.findViewById(R.id.LineBtn).performClick();
        drag(canvas, 40, 40, 280, 40);
        // The tap at (160, 40) hits the middle of the line just drawn, and the returned dialog is
        // the one that tap opened.
        tap(canvas, 160, 40);
        return ShadowDialog.getLatestDialog();
    }

    /** A sketch with one line of the given length, saved; then reopened, with the line's dialog open. */
    private static MeasureActivity1 reopenLineOf(Intent intent, String length) {
        MeasureActivity1 editor = open(intent);
        Dialog line = drawAndTapALine(editor);
        ((EditText) line.findViewById(R.id.line_edit_length)).setText(length);
        line.findViewById(R.id.line_edit_ok).performClick();
        // The first length is saved before reopening, so the later edit changes a stored row
        // rather than a new one.
        backAndSave(editor);
        MeasureActivity1 reopened = open(intent);
        // Tapping the same point on the reopened canvas opens the restored line's dialog, which
        // callers fetch as the latest dialog.
        tap(reopened.findViewById(R.id.lo_canvas), 160, 40);
        return reopened;
    }

    @Test
    public void aLengthChangedOnAReopenedSketchIsSavedAndRestored() {
        Phone.setUp(true);
        Intent intent = SketchGridViewActivity1Test.newSketch("Hall");
        MeasureActivity1 editor = reopenLineOf(intent, "1.10m");
        Dialog line = ShadowDialog.getLatestDialog();
        ((EditText) line.findViewById(R.id.line_edit_length)).setText("1.15m");
        line.findViewById(R.id.line_edit_ok).performClick();
        backAndSave(editor);

        Cursor rows = objects(intent);
        rows.moveToNext();
        assertEquals("1.15m", rows.getString(2));
        // getLoCanvas().save() lists the restored canvas objects, and the only one must carry the
        // edited length.
        assertEquals("1.15m", open(intent).getLoCanvas().save().get(0).getO_measure());
    }

    @Test
    public void aClearedLengthIsSavedAsNoLengthWithTheRestOfTheChange() {
        Phone.setUp(true);
        Intent intent = SketchGridViewActivity1Test.newSketch("Hall");
        MeasureActivity1 editor = reopenLineOf(intent, "2.00m");
        Dialog line = ShadowDialog.getLatestDialog();
        // The reopened dialog's box shows empty although 2.00m was saved, and pressing OK with it
        // empty is the change that clears the stored length.
        assertEquals("", ((EditText) line.findViewById(R.id.line_edit_length)).getText().toString());
        line.findViewById(R.id.line_edit_ok).performClick();
        editor.findViewById(R.id.LineBtn).performClick();
        // A second, new line is saved in the same change, so both rows must end up with a null
        // o_measure.
        drag(editor.findViewById(R.id.lo_canvas), 40, 280, 280, 280);
        backAndSave(editor);

        Cursor rows = objects(intent);
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            assertTrue(rows.isNull(2));
        }
    }

    @Test
    public void theLineDialogsDeleteUndoOnAnEmptyCanvasAndATooShortLineLeaveNothingToSave() {
        Phone.setUp(true);
        Intent intent = SketchGridViewActivity1Test.newSketch("Hall");
        MeasureActivity1 editor = open(intent);
        View canvas = editor.findViewById(R.id.lo_canvas);
        Dialog line = drawAndTapALine(editor);
        // Delete in the line's dialog removes the line and also closes the dialog.
        line.findViewById(R.id.line_edit_delete).performClick();
        assertFalse(line.isShowing());
        // Undo is then pressed with nothing left on the canvas.
        editor.findViewById(R.id.undoBtn).performClick();
        editor.findViewById(R.id.LineBtn).performClick();
        // A drag of only 20 pixels, from x 40 to x 60, must not become a line, so the save stores
        // zero rows.
        drag(canvas, 40, 40, 60, 40);
        backAndSave(editor);

        assertEquals(0, objects(intent).getCount());
    }

    @Test
    public void renamesTheSceneButRefusesAnEmptyName() {
        Phone.setUp(true);
        MeasureActivity1 editor = open(SketchGridViewActivity1Test.newSketch("Hall"));
        TextView title = editor.findViewById(R.id.sketchNameView);
        title.performClick();
        // A name of a single space counts as empty: the editor shows the empty_name toast and
        // keeps the title Hall.
        answer(" ");
        assertEquals(editor.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Hall", title.getText().toString());

        title.performClick();
        answer("Cellar");
        assertEquals("Cellar", title.getText().toString());
        GridView grid = SketchGridViewActivity1Test.openList().findViewById(R.id.gridViewSketch);
        // In a freshly opened list the renamed scene sits at position 1, after the create tile at
        // position 0.
        assertEquals("Cellar", ((TextView) grid.getChildAt(1).findViewById(R.id.ItemText)).getText());
    }

    @Test
    public void theShareButtonWritesThePdfOfTheDrawingAndOffersItToAViewer() throws Exception {
        Phone.setUp(true);
        MeasureActivity1 editor = open(SketchGridViewActivity1Test.newSketch("Hall"));
        editor.findViewById(R.id.LineBtn).performClick();
        drag(editor.findViewById(R.id.lo_canvas), 40, 40, 280, 40);
        editor.findViewById(R.id.share).performClick();
        // The PDF is written off the click, so the test waits until some activity start is queued.
        Phone.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent, which carries the PDF's file uri and type.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The PDF is named after the scene's name, Hall, under the PDF folder.
        File pdf = new File(Constant.SDCARD + "PDF/Hall.pdf");
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
        PdfReader reader = new PdfReader(pdf.getPath());
        // The first page's resources must hold at least one XObject, so the page carries embedded
        // content and is not blank.
        assertTrue(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size() > 0);
    }
}

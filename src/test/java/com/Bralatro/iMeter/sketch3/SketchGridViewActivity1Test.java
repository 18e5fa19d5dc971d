/*
 * Covers the sketch list and the path from it to the editor. openList reaches the list through the
 * main menu, and create picks the create tile, types a name and chooses a source. answer then
 * plays the camera's or gallery's reply and returns the editor intent the list starts. newSketch
 * chains these three and is shared with the editor tests, and leaveUnchanged backs out of an
 * editor so that its screenshot exists for the list.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** Jobs 2-4: the list of photo sketches, a new sketch from the camera or the gallery, deleting sketches. */
@RunWith(RobolectricTestRunner.class)
public class SketchGridViewActivity1Test {

    /** md_shijing on the main menu; the phone gives the list's window the focus once it is shown. */
    static SketchGridViewActivity1 openList() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        start.findViewById(R.id.md_shijing).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Clearing the queued starts keeps later getNextStartedActivity calls on the menu from
        // returning this one again.
        shadowOf(start).clearNextStartedActivities();
        ActivityController<SketchGridViewActivity1> list =
                Robolectric.buildActivity(SketchGridViewActivity1.class, intent).setup();
        list.windowFocusChanged(true);
        GridView grid = list.get().findViewById(R.id.gridViewSketch);
        // The adapter is set after setup returns, so the helper waits for it.
        Phone.idleUntil(() -> grid.getAdapter() != null);
        // Idling once more lays out the grid's children, which callers reach with getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return list.get();
    }

    /** The create tile, the name typed into the name dialog, then the camera (0) or gallery (1) button. */
    static void create(SketchGridViewActivity1 list, String name, int source) {
        GridView grid = list.findViewById(R.id.gridViewSketch);
        // Position 0 is always the create tile, ahead of the scenes.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tvAlertMsg)).setText(name);
        ListView buttons = dialog.findViewById(R.id.alertButtonListView);
        // The button list holds the camera at 0 and the gallery at 1, and the same index serves as
        // the view, position and id of the click.
        buttons.performItemClick(buttons.getChildAt(source), source, source);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's camera (the photo written where EXTRA_OUTPUT points) or gallery (a picked content uri) answers;
     * the list then opens the editor: its intent.
     */
    static Intent answer(SketchGridViewActivity1 list, boolean camera) {
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        // The camera is asked directly with ACTION_IMAGE_CAPTURE, while the gallery request goes
        // through a chooser.
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_CHOOSER, request.getAction());
        // The camera writes where EXTRA_OUTPUT points, so that uri is read from the request. For
        // the gallery, any content uri serves, since the resolver is told what to return for it.
        Uri photo = camera ? request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Uri.parse("content://media/external/images/media/7");
        // An 800 by 600 grey JPEG at quality 90 is the picture returned for that uri.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Each read of the uri gets a fresh stream over the same bytes, so the list can open it
        // more than once.
        shadowOf(list.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The camera's reply carries no data because the photo is already at EXTRA_OUTPUT, whereas
        // the gallery's reply carries the picked uri.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
        // The picture is handled after the result arrives, so the helper waits until the editor
        // start is queued.
        Phone.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(list).getNextStartedActivityForResult().intent;
        // Clearing the queue keeps a later answer() from reading this editor start again.
        shadowOf(list).clearNextStartedActivities();
        assertEquals(MeasureActivity1.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    /** A sketch made from the menu with the camera: the intent the list opens the editor with. */
    static Intent newSketch(String name) {
        SketchGridViewActivity1 list = openList();
        create(list, name, 0);
        return answer(list, true);
    }

    /** Back from an unchanged editor: it stores the screenshot and closes. */
    static void leaveUnchanged(Intent editorIntent) {
        // The editor is built straight from the given intent, not through the list.
        MeasureActivity1 editor = Robolectric.buildActivity(MeasureActivity1.class, editorIntent).setup().get();
        editor.findViewById(R.id.backId).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void createsASketchFromTheCameraAndOpensTheEditorOnIt() {
        Phone.setUp(true);
        SketchGridViewActivity1 list = openList();
        create(list, "Kitchen", 0);
        Intent editor = answer(list, true);

        Mc_Scene scene = (Mc_Scene) editor.getSerializableExtra("Mc_Scene");
        // A positive id shows that the scene row was inserted before the editor opened.
        assertTrue(scene.getID() > 0);
        assertEquals("Kitchen", scene.getS_name());
        // The stored picture gets a ten-character alphanumeric name with .jpg under the image
        // folder.
        assertTrue(scene.getS_img_url().matches(Constant.SDCARD + "image/[a-zA-Z0-9]{10}\\.jpg"));
        Bitmap scaled = BitmapFactory.decodeFile(scene.getS_img_url());
        // The stored picture is scaled to the list's mWidth by mHeight rather than kept at the
        // photo's 800 by 600.
        assertEquals(list.mWidth, scaled.getWidth());
        assertEquals(list.mHeight, scaled.getHeight());
    }

    @Test
    public void listsTheCreateTileThenEachSceneWithItsScreenshot() {
        Phone.setUp(true);
        SketchGridViewActivity1 list = openList();
        create(list, "Garden", 1);
        // The gallery source is used, and leaving the editor unchanged still stores the screenshot
        // the tile shows.
        leaveUnchanged(answer(list, false));

        GridView grid = openList().findViewById(R.id.gridViewSketch);
        // Two items: the create tile and the one new scene.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(list.getString(R.string.create), ((TextView) grid.getChildAt(0).findViewById(R.id.ItemText)).getText());
        assertEquals("Garden", ((TextView) grid.getChildAt(1).findViewById(R.id.ItemText)).getText());
        ImageView shot = grid.getChildAt(1).findViewById(R.id.ItemImage);
        // Glide replaces the 8x8 placeholder with the screenshot
        Phone.idleUntil(() -> shot.getDrawable() != null && shot.getDrawable().getIntrinsicWidth() > 100);
    }

    @Test
    public void anEmptyNameOrAMissingPermissionCreatesNothing() {
        Phone.setUp(true);
        SketchGridViewActivity1 list = openList();
        // A whitespace-only name is refused with the empty_name toast, and no camera request is
        // made.
        create(list, "  ", 0);
        assertEquals(list.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        // With the camera permission denied, tapping the create tile shows the asdasdasda string
        // instead of the name dialog.
        shadowOf(list.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        GridView grid = list.findViewById(R.id.gridViewSketch);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(list.getString(R.string.asdasdasda), ShadowToast.getTextOfLatestToast());
        // A freshly opened list holds only the create tile, so neither attempt created a scene.
        assertEquals(1, openList().<GridView>findViewById(R.id.gridViewSketch).getAdapter().getCount());
    }

    @Test
    public void deletesTheCheckedScenesAfterConfirmation() {
        Phone.setUp(true);
        Intent editor = newSketch("Attic");
        // Leaving the editor writes the ListShot screenshot, which the deletion must later remove.
        leaveUnchanged(editor);
        Mc_Scene scene = (Mc_Scene) editor.getSerializableExtra("Mc_Scene");
        File shot = new File(Constant.SDCARD + "ListShot/" + scene.getImageFileName() + ".jpg");
        assertTrue(shot.exists());
        SketchGridViewActivity1 list = openList();
        GridView grid = list.findViewById(R.id.gridViewSketch);
        // The scene's check box at position 1 marks it for deletion.
        grid.getChildAt(1).findViewById(R.id.ItemCheck).performClick();
        // right_btn_ly asks for confirmation in an AlertDialog titled delete_info.
        list.findViewById(R.id.right_btn_ly).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.delete_info), shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes on later looper turns, so the test waits until only the create tile is
        // left.
        Phone.idleUntil(() -> grid.getChildCount() == 1);

        // Deleting the row also removes the scene's picture and its screenshot.
        assertFalse(new File(scene.getS_img_url()).exists());
        assertFalse(shot.exists());
        assertEquals(1, openList().<GridView>findViewById(R.id.gridViewSketch).getAdapter().getCount());
    }
}

/*
 * Robolectric tests of the table screens. Templates with seven column names are kept in
 * excelModeTable, projects in excelProjectTable and project rows in excelLineTable; snapshots and
 * PDFs are written under Constant.SDCARD. Each test gets a fresh application and its own
 * DBOpenHelper, inserts rows directly when it needs earlier state, then drives the screens by
 * clicks and checks the database, files and intents. Screens are chained by hand: the intent a
 * screen started builds the next activity, and returnResult hands the callee's result back to the
 * caller.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.Phone;
import com.LandaRex.McRoom.R;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 9-11: table templates, the projects of a template, the project table and its PDF. */
@RunWith(RobolectricTestRunner.class)
public class ExcelTablesTest {

    private Application app;
    private DBOpenHelper db;

    @Before
    public void setUp() {
        // Each test starts from a newly set up application, read through this helper.
        app = Phone.setUp(true);
        db = new DBOpenHelper(app);
    }

    @Test
    public void createsRenamesAndEditsATemplateFromTheMenu() {
        ExcelModelListActivity list = openTemplates();
        answerNameDialog(list, R.id.create, "Rooms");

        String[] stored = row("select model_name, colume1, colume2, colume3, colume4, colume5, colume6, colume7"
                + " from excelModeTable");
        assertEquals("Rooms", stored[0]);
        // This assumes the seven default column-name strings have consecutive resource ids, so
        // default_colume1 + i reaches the i-th one.
        for (int i = 0; i < 7; i++) {
            assertEquals(list.getString(R.string.default_colume1 + i), stored[i + 1]);
        }
        // the new template's editor: rename a column and save
        Intent edit = opened(list);
        // The template editor is built from the very intent the list started, so the template id
        // it carries is the one the app chose.
        ExcelModelActivity model = Robolectric.buildActivity(ExcelModelActivity.class, edit).setup().get();
        ((EditText) model.findViewById(R.id.colume1)).setText("Width");
        model.findViewById(R.id.save_model).performClick();
        returnResult(list, model, edit);
        assertEquals("Width", row("select colume1 from excelModeTable")[0]);

        // the edit icon reopens it; back stores the renamed columns too, and the list is refreshed
        listRow(list, 0).findViewById(R.id.data_model_edit).performClick();
        edit = opened(list);
        model = Robolectric.buildActivity(ExcelModelActivity.class, edit).setup().get();
        assertEquals("Width", ((EditText) model.findViewById(R.id.colume1)).getText().toString());
        ((EditText) model.findViewById(R.id.colume2)).setText("Height");
        // Back must save the columns as well, so colume2 is checked after returning.
        model.findViewById(R.id.backId).performClick();
        returnResult(list, model, edit);
        assertEquals("Height", row("select colume2 from excelModeTable")[0]);
        assertEquals("Rooms", ((TextView) listRow(list, 0).findViewById(R.id.data_model_title)).getText().toString());
    }

    @Test
    public void anEmptyTemplateNameCreatesNothing() {
        ExcelModelListActivity list = openTemplates();
        // An empty name must leave the table empty and open no editor.
        answerNameDialog(list, R.id.create, "");

        assertEquals(0, count("excelModeTable"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void deletingACheckedTemplateRemovesItsProjectsAndRows() {
        seedProject(seedTemplate("model1"), "project1", "Kitchen");
        seedProject(seedTemplate("model2"), "project2", "Hall");
        ExcelModelListActivity list = openTemplates();
        // The first template's box is checked, and the right button asks for confirmation before
        // anything is deleted.
        listRow(list, 0).findViewById(R.id.data_model_delete).performClick();
        list.findViewById(R.id.right_btn_ly).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // Only model2 survives, together with its project and that project's row.
        assertEquals("model2", row("select model_id from excelModeTable")[0]);
        assertEquals("project2", row("select project_id from excelProjectTable")[0]);
        assertEquals("project2", row("select project_id from excelLineTable")[0]);
        assertEquals(1, list.getListView().getAdapter().getCount());
        // the remaining template moved up into the checked row: its box is unchecked
        ImageView box = listRow(list, 0).findViewById(R.id.data_model_delete);
        assertEquals(R.drawable.icon_unchecked, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsAddsAndDeletesTheProjectsOfATemplate() throws Exception {
        seedProject(seedTemplate("model1"), "project1", "Kitchen");
        // Writes a 4x4 PNG named after the project, which the grid shows as its picture.
        writeShot("Kitchen");
        ExcelProjectListActivity projects = openProjects();
        GridView grid = projects.findViewById(R.id.gridViewProject);
        // The grid fills asynchronously, so the test waits until it holds the one project.
        Phone.idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertNotNull(((ImageView) gridItem(grid, 0).findViewById(R.id.ItemImage)).getDrawable());

        // The new project is the second one and is stored as project2. Its table screen is opened
        // with that id.
        Intent table = addProject(projects, "Hall");
        assertEquals("Hall", row("select project_name from excelProjectTable where project_id='project2'")[0]);
        assertEquals(ExcelProjectActivity.class.getName(), table.getComponent().getClassName());
        assertEquals("project2", table.getStringExtra("project_id"));

        // one checked, one long-pressed: both go with their rows
        gridItem(grid, 0).findViewById(R.id.ItemCheck).performClick();
        // One project is checked and the other long-pressed, and refreshs then deletes both
        // together with their rows.
        grid.getOnItemLongClickListener().onItemLongClick(grid, gridItem(grid, 1), 1, 1);
        projects.findViewById(R.id.refreshs).performClick();
        assertEquals(0, count("excelProjectTable"));
        assertEquals(0, count("excelLineTable"));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void aProjectWithoutSnapshotKeepsItsPlaceInTheGrid() throws Exception {
        // project1 has no snapshot while project2 has one. The grid still holds both, and position
        // 1 must open project2.
        seedProject(seedTemplate("model1"), "project1", "Garage");
        seedProject("model1", "project2", "Attic");
        writeShot("Attic");
        ExcelProjectListActivity projects = openProjects();
        GridView grid = projects.findViewById(R.id.gridViewProject);
        Phone.idleUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(gridItem(grid, 1), 1, 1);
        assertEquals("project2", opened(projects).getStringExtra("project_id"));
    }

    @Test
    public void theTableSavesItsCellsAndSnapshotOnBackAndReopensThem() {
        // With two renamed columns, only the first two column titles are visible.
        seedTemplate("model1", "Width", "Height");
        ExcelProjectListActivity projects = openProjects();
        Intent opened = addProject(projects, "Office");
        ExcelProjectActivity table = Robolectric.buildActivity(ExcelProjectActivity.class, opened).setup().get();
        // renamed columns only
        for (int i = 0; i < 7; i++) {
            View title = table.findViewById(R.id.title_colume1 + i);
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, title.getVisibility());
        }
        assertEquals("Height", ((TextView) table.findViewById(R.id.title_colume2)).getText().toString());
        table.findViewById(R.id.refreshs).performClick();
        cell(table, 1, 0).setText("1.5m");
        cell(table, 2, 1).setText("2.25m");
        table.findViewById(R.id.backId).performClick();
        returnResult(projects, table, opened);

        // The second table row is saved as line2, and its second cell as colume2.
        assertEquals("2.25m", row("select colume2 from excelLineTable where line_id='line2'")[0]);
        // On back, the snapshot is written under excel/ using the project name.
        assertNotNull(BitmapFactory.decodeFile(Constant.SDCARD + "excel/Office"));
        GridView grid = projects.findViewById(R.id.gridViewProject);
        assertNotNull(((ImageView) gridItem(grid, 0).findViewById(R.id.ItemImage)).getDrawable());
        grid.performItemClick(gridItem(grid, 0), 0, 0);
        table = Robolectric.buildActivity(ExcelProjectActivity.class, opened(projects)).setup().get();
        assertEquals("1.5m", cell(table, 1, 0).getText().toString());
        assertEquals("2.25m", cell(table, 2, 1).getText().toString());
    }

    @Test
    public void withNoColumnRenamedTheTableShowsAllSeven() {
        seedTemplate("model1");
        Intent opened = addProject(openProjects(), "Kitchen");
        ExcelProjectActivity table = Robolectric.buildActivity(ExcelProjectActivity.class, opened).setup().get();

        for (int i = 0; i < 7; i++) {
            assertEquals(View.VISIBLE, table.findViewById(R.id.title_colume1 + i).getVisibility());
        }
        // With no column renamed, the first data row has all seven cells.
        assertEquals(7, ((TableRow) ((TableLayout) table.findViewById(R.id.project_table)).getChildAt(1)).getChildCount());
    }

    @Test
    public void theShareButtonWritesThePdfOfTheTableAndOffersItToAViewer() throws Exception {
        seedTemplate("model1", "Width");
        Intent opened = addProject(openProjects(), "Kitchen");
        ExcelProjectActivity table = Robolectric.buildActivity(ExcelProjectActivity.class, opened).setup().get();
        cell(table, 1, 0).setText("3.75m");
        table.findViewById(R.id.share).performClick();
        // The PDF is written off the main thread, so the test waits until the chooser has been
        // started.
        Phone.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(table).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The PDF is named after the project id, and the first project added is project1.
        File pdf = new File(Constant.SDCARD + "PDF/project1.pdf");
        assertEquals(pdf.getAbsolutePath(), view.getData().getPath());
        assertEquals("application/pdf", view.getType());
        // The first page must contain the project name, the column title and the typed cell value.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("Kitchen") && text.contains("Width") && text.contains("3.75m"));
    }

    /**
     * Going through the start menu's excel entry makes the test use the intent the app itself
     * builds.
     */
    private ExcelModelListActivity openTemplates() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        start.findViewById(R.id.md_excel).performClick();
        return Robolectric.buildActivity(ExcelModelListActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
    }

    /** the first template tapped */
    private ExcelProjectListActivity openProjects() {
        ExcelModelListActivity templates = openTemplates();
        templates.getListView().performItemClick(listRow(templates, 0), 0, 0);
        return Robolectric.buildActivity(ExcelProjectListActivity.class, shadowOf(templates).getNextStartedActivity())
                .setup().get();
    }

    /**
     * On the project list, the share button opens the name dialog for a new project.
     */
    private static Intent addProject(ExcelProjectListActivity projects, String name) {
        answerNameDialog(projects, R.id.share, name);
        return opened(projects);
    }

    /** the screen the activity opened for a result */
    private static Intent opened(Activity activity) {
        // Both the for-result record and the started-intent record of the launch are popped, so
        // the next opened call reads the following launch.
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void answerNameDialog(Activity activity, int button, String name) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets work posted by the click run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void returnResult(Activity caller, Activity callee, Intent request) {
        // The callee must already have finished itself, or no result would have been delivered.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View listRow(ExcelModelListActivity list, int position) {
        // Pending layout runs first. getChildAt indexes visible children, which match adapter
        // positions only while the list is scrolled to the top.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getListView().getChildAt(position);
    }

    private static View gridItem(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position);
    }

    private static EditText cell(ExcelProjectActivity table, int row, int column) {
        TableLayout layout = table.findViewById(R.id.project_table);
        return (EditText) ((TableRow) layout.getChildAt(row)).getChildAt(column);
    }

    /** the project's snapshot under excel/ */
    private static void writeShot(String name) throws Exception {
        File shot = new File(Constant.SDCARD + "excel/" + name);
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** a template as an earlier session left it: default column names, the first ones renamed */
    private String seedTemplate(String modelId, String... renamed) {
        ContentValues values = new ContentValues();
        values.put("model_id", modelId);
        values.put("model_name", modelId);
        for (int i = 0; i < 7; i++) {
            values.put("colume" + (i + 1), i < renamed.length ? renamed[i] : app.getString(R.string.default_colume1 + i));
        }
        db.insert("excelModeTable", null, values);
        return modelId;
    }

    /** a project of the template with one row */
    private void seedProject(String modelId, String projectId, String name) {
        ContentValues values = new ContentValues();
        values.put("project_id", projectId);
        values.put("project_name", name);
        values.put("model_id", modelId);
        db.insert("excelProjectTable", null, values);
        values = new ContentValues();
        values.put("line_id", "line1");
        values.put("project_id", projectId);
        db.insert("excelLineTable", null, values);
    }

    private String[] row(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        // At least one row must match the query. The first row's columns are returned as strings.
        assertTrue(cursor.moveToFirst());
        String[] values = new String[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = cursor.getString(i);
        }
        cursor.close();
        return values;
    }

    private int count(String table) {
        // Counts every row of the named table.
        Cursor cursor = db.rawQuery("select * from " + table, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}

/*
 * Lists the stored sketch scenes in a grid, creates new ones from a camera shot or a picked image,
 * and opens one in MeasureActivity1. onCreate wires the buttons and the grid, then starts
 * Mc_AsyncTask with the shared DBOpenHelper. onPostExecute either installs a loaded scene list or,
 * for other results, appends a new scene, saves it and opens it. Creating a sketch runs in order:
 * CreateNewSketch sets endIDNUM and s_name, the camera or picker result reaches onActivityResult,
 * and onActivityResult hands a source and a destination URI to Mc_AsyncTask1. gHighSelectIndex
 * links an opened scene to the result MeasureActivity1 returns, so a renamed scene updates its
 * grid entry.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MelbeVik.Mc_AsyncTask;
import com.MelbeVik.Mc_AsyncTask1;
import com.MelbeVik.Mc_AsyncTask4;
import com.Bralatro.iMeter.sketch3.adapter.SketchViewAdapter1;
import com.Bralatro.iMeter.sketch3.db.DAOConfig;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.LandaRex.McRoom.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertViewCustom;
import com.bigkoo.alertview.OnItemClickListener1;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;
import com.selvobex.loAndroid.utils.RandomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SketchGridViewActivity1 extends FragmentActivity implements View.OnClickListener {

    public static final int temp = 0;
    private static final int REQUEST_PATH_CHANGE = 1;
    private static final int REQUEST_SELECT_PHOTO = 3;
    private static final int REQUEST_SELECT_CAMERA = 4;
    /**
     * Stays null until an ArrayList result arrives in onPostExecute. onDelete, CreateNewSketch and
     * EntryOneSketch all read it, so they assume that load has finished.
     */
    private List<Mc_Scene> mcs;
    SketchViewAdapter1 myAdapter;
    /**
     * Name typed in the naming dialog, held until onPostExecute gives it to the newly created
     * scene.
     */
    private String s_name;
    /**
     * Random 10-character base name chosen for each new sketch. getBackGroundPath builds the image
     * path from it, so it must be set before any photo result is handled.
     */
    private String endIDNUM;
    private GridView gridViewSketch;
    /**
     * Read from the launching intent and passed on unchanged to MeasureActivity1.
     */
    private boolean isBmpSketch = true;
    LinearLayout backButton;
    TextView sketchButton;
    LinearLayout deleteButton;
    ImageView deleteIcon;

    /**
     * 保存上次点击列表出的索引
     **/
    public int gHighSelectIndex = -1;
    /**
     * Opened once in onCreate and shared by the load, insert and delete paths.
     */
    public DBOpenHelper dbOpenHelp;
    /**
     * Grid's measured size plus 30dp, recomputed on every window focus change.
     */
    public int mWidth;
    public int mHeight;
    /**
     * Last permission-warning toast, kept so a new one can cancel it first and repeated taps don't
     * queue several.
     */
    private Toast toast;
    /**
     * Output URI handed to the camera in CreateNewSketch and read back as the source when
     * REQUEST_SELECT_CAMERA returns.
     */
    Uri save;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Converts 30dp to pixels for this screen. At density 2.0 that is 60, so a grid measured
        // 1000 px wide gives mWidth 1060.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this
                .getResources().getDisplayMetrics());
        mWidth = gridViewSketch.getMeasuredWidth() + dp;
        mHeight = gridViewSketch.getMeasuredHeight() + dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sketch_grid1);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getExtras() returns null for an intent without extras, so the activity must be started
        // with the isBmpSketch extra.
        isBmpSketch = getIntent().getExtras().getBoolean("isBmpSketch");

        backButton = (LinearLayout) findViewById(R.id.left_btn_ly);
        sketchButton = (TextView) findViewById(R.id.left_btn);
        deleteButton = (LinearLayout) findViewById(R.id.right_btn_ly);
        deleteIcon = (ImageView) findViewById(R.id.right_btn);
        sketchButton.setText(R.string.camera_list);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        gridViewSketch = (GridView) findViewById(R.id.gridViewSketch);

        // A transparent selector hides the default press highlight on grid cells.
        gridViewSketch.setSelector(new ColorDrawable(Color.TRANSPARENT));

        dbOpenHelp = new DBOpenHelper(this);

        /****** 列表项的点击事件 ******/
        gridViewSketch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Position 0 starts a new sketch, so grid position p maps to mcs index p - 1;
                // position 3 opens mcs.get(2).
                if (position == 0) {
                    CreateNewSketch();
                } else {
                    EntryOneSketch(position - 1);
                }
            }
        });
        // mcs and the adapter are set only once an ArrayList comes back through onPostExecute.
        new Mc_AsyncTask(SketchGridViewActivity1.this, dbOpenHelp).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 当异步处理结束后处理返回结果
     *
     * @param ts       结果集
     * @param iRequest 请求类型
     * @return void
     */
    @SuppressWarnings("unchecked")
    public <T> void onPostExecute(T ts, int iRequest) {
        // Matches on the simple class name, so only an object whose class is called ArrayList is
        // taken as the full scene list. Any other result falls through to the branches below.
        if (ts != null && ts.getClass().getSimpleName().equals("ArrayList")) {
            mcs = (ArrayList<Mc_Scene>) ts;
            myAdapter = new SketchViewAdapter1(this, mcs);
            gridViewSketch.setAdapter(myAdapter);
        } else {
            // Request 10 only refreshes the grid from the current list and adds nothing.
            if (iRequest == 10) {
                myAdapter.notifyDataSetChanged();
                return;
            }
            // A null result with a request code below 10 is dropped with no new scene.
            // Mc_AsyncTask1 is started with codes 1 and 2 in onActivityResult.
            if (ts == null && iRequest < 10) {
                return;
            }
            // Any other result is taken as the stored image location. A scene with ID -1 is
            // appended, its ID is replaced by the database row ID, and the scene is opened. If the
            // insert fails the ID stays -1, so EntryOneSketch shows scene_error and clears the
            // selection.
            Mc_Scene mc_scene = Mc_Scene.create_Mc_Scene(-1);
            mc_scene.setS_name(s_name);
            mcs.add(mc_scene);
            // The switch has only a default branch, so every request code takes the same path.
            switch (iRequest) {
                default:
                    mc_scene.setS_img_url(ts + "");
                    mc_scene.setID(SaveSketchInfo(mc_scene));
                    gHighSelectIndex = mcs.size() - 1;
                    EntryOneSketch(gHighSelectIndex);
                    break;
            }

        }
    }

    /**
     * @param mc_scene 草图信息
     * @return int 返回保存后在数据库中的索引
     */
    public int SaveSketchInfo(Mc_Scene mc_scene) {
        // Any return of 0 or below counts as failure: a toast is shown and -1 returned, which
        // EntryOneSketch rejects because it needs an ID above 0.
        long lRet = dbOpenHelp.insert(DAOConfig.Mc_Scene_Table, null, mc_scene.getValue());
        if (lRet <= 0) {
            Toast.makeText(getBaseContext(), R.string.insert_error, Toast.LENGTH_SHORT)
                    .show();
            return -1;
        }
        // Narrows the long row ID to int, keeping its low 32 bits.
        return new Long(lRet).intValue();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the first load finishes. onActivityResult runs before
        // onResume, so a name copied back there is shown by this refresh.
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean bState = (RESULT_OK == resultCode);
        switch (requestCode) {
            case REQUEST_PATH_CHANGE:
                // Acts only when an entry was opened through EntryOneSketch. Only the name is
                // copied, and only when the IDs match, so a stale index cannot rename a different
                // scene.
                if (bState && gHighSelectIndex >= 0) {
                    Bundle b = data.getExtras();
                    Mc_Scene t = (Mc_Scene) b.getSerializable("Mc_Scene");
                    Mc_Scene c = mcs.get(gHighSelectIndex);
                    if (t.getID() == c.getID()) {// 修改名称
                        c.setS_name(t.getS_name());
                    }
                }
                break;
            case REQUEST_SELECT_PHOTO:
                if (bState) {
                    Uri uri = data.getData();
                    // Destination is Constant.SDCARD + "image/" + endIDNUM + ".jpg", the same file
                    // the camera branch writes. It is passed with request code 1.
                    Uri destination = Uri.parse(getBackGroundPath().concat(".jpg"));
                    new Mc_AsyncTask1(this, 1).execute(uri, destination);
                }
                break;
            case REQUEST_SELECT_CAMERA:
                if (bState) {
                    Uri destination = Uri.parse(getBackGroundPath().concat(".jpg"));
                    // Source is save, the URI the camera was told to write to in CreateNewSketch,
                    // rather than anything in data. It is passed with request code 2.
                    new Mc_AsyncTask1(this, 2).execute(save, destination);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn_ly:
                finish();
                break;
            case R.id.right_btn_ly:
                onDelete();
                break;
            default:
                break;
        }
    }

    private void onDelete() {
        boolean hasSelect = false;
        // Any scene with its delete flag set enables the confirmation; with none flagged, the
        // button does nothing.
        for (Mc_Scene sc : mcs) {
            if (sc.delete) {
                hasSelect = true;
                break;
            }
        }
        if (hasSelect) {
            new MaterialDialog.Builder(SketchGridViewActivity1.this).title(R.string.delete_info).positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The whole list is handed over, delete flags included, for the task to act
                    // on.
                    new Mc_AsyncTask4(SketchGridViewActivity1.this,
                            dbOpenHelp).execute(
                            mcs
                    );
                }
            }).negativeText(R.string.no).show();
        }
    }


    /**
     * 进入某一张草图
     *
     * @param index 哪一张草图
     * @return void
     */
    private void EntryOneSketch(int index) {
        Mc_Scene mc_scene = mcs.get(index);
        // Null entries and unsaved scenes, such as ID -1 after a failed insert, are refused with a
        // toast. gHighSelectIndex is set only on success, so onActivityResult can find the entry
        // later.
        if (mc_scene != null && mc_scene.getID() > 0) {
            Intent intent = new Intent(this, MeasureActivity1.class);
            gHighSelectIndex = index;
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("Mc_Scene", mc_scene);
            mBundle.putBoolean("isBmpSketch", isBmpSketch);
            intent.putExtras(mBundle);
            startActivityForResult(intent, REQUEST_PATH_CHANGE);
        } else {
            Toast.makeText(getBaseContext(), R.string.scene_error, Toast.LENGTH_SHORT)
                    .show();
            gHighSelectIndex = -1;
        }
    }

    //背景图路径构成
    public String getBackGroundPath() {
        // Returns the image directory plus endIDNUM with no extension; both callers append .jpg.
        // The directory is created on first use.
        String strDir = Constant.SDCARD + "image/";
        String strFileName = endIDNUM + "";
        File dir = new File(strDir);
        if (!dir.exists()) {    //判断文件夹是否存在
            dir.mkdirs(); //如果不存在则创建文件夹
        }
        String path = strDir + strFileName;
        return path;
    }

    private Uri saveUriFromFile(File file, Context context) {
        Uri save;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            save = Uri.fromFile(file);
        } else {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            save = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return save;
    }

    //新建草图号码
    private void CreateNewSketch() {
        //申请文件的读取权限
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Storage and camera permission must both be granted already; otherwise only a warning
        // toast is shown.
        if (storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED){
        endIDNUM = RandomUtil.generateMixString(10);    //随机生成字符串
        final int after_sketch_size;
        // Suggested label number: 1 for an empty list, otherwise the last scene's ID plus 1, so a
        // last ID of 7 gives 8. It only labels the dialog; the real ID comes from the database
        // insert.
        if (mcs.size() == 0) {
            after_sketch_size = 1;
        } else {
            after_sketch_size = mcs.get(mcs.size() - 1).getID() + 1;
        }
        //输入草图名称
        AlertViewCustom setName = new AlertViewCustom()
                .setOnItemClickListener(new OnItemClickListener1() {

                    @Override
                    public void onItemClick(Object o, int position, String name) {
                        s_name = name;
                        // Names of 20 or more characters are cut to the first 20, so a
                        // 25-character name keeps 20. An empty name stops here with a toast and
                        // nothing launches.
                        if (s_name.length() >= 20) {
                            s_name = s_name.substring(0, 20);
                        }
                        if (TextUtils.isEmpty(s_name)) {
                            Toast.makeText(getBaseContext(), R.string.empty_name, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        switch (position) {
                            case 0:
                                save = saveUriFromFile(new File(getBackGroundPath() + ".jpg"), SketchGridViewActivity1.this);
                                Intent inte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                inte.putExtra(MediaStore.EXTRA_OUTPUT, save);
                                startActivityForResult(inte, REQUEST_SELECT_CAMERA);
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                Intent wrapperIntent = Intent.createChooser(intent,
                                        null);
                                startActivityForResult(wrapperIntent, REQUEST_SELECT_PHOTO);
                                break;
                            default:
                                break;
                        }
                    }
                });
        Bundle b = new Bundle();
        // msg carries the suggested name and cancel the cancel label. destructive lists the two
        // source choices in the same order as the camera and picker branches above.
        b.putString("msg", getString(R.string.scene) + after_sketch_size);
        b.putString("cancel", getString(R.string.alert_dialog_cancel));

        String[] destructive = new String[]{
                getString(R.string.sketchback_type2),
                getString(R.string.sketchback_type3)
        };
        b.putStringArray("destructive", destructive);
        setName.setArguments(b);
        setName.setTitleCanEdit(true);
        setName.show(getSupportFragmentManager(), "AlertView");
    } else {
            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(this, R.string.asdasdasda, Toast.LENGTH_SHORT);
            {
                toast.show();
            }
        }
    }
}

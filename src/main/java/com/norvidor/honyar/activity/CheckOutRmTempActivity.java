/*
 * Searches cloud remote templates by keyword and imports a chosen one as a new remote for the
 * device that was under control when the screen opened. Typing schedules a delayed search whose
 * results replace mTemList and refresh the list. Tapping a row downloads that template to a cache
 * file, then either CloudAcSaveTask stores it as a cloud AC code file or ParseTempTask unpacks the
 * zip and writes the remote, its buttons, codes, icons and a shortcut. On success both import
 * tasks open RmMenuActivity with the new remote and close this screen.
 */
package com.norvidor.honyar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.datashare.JsonFileUnit;
import com.norvidor.honyar.datashare.ZipUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.DownLoadAccessser;
import com.norvidor.honyar.net.DownLoadAccessser.OnProgressListener;
import com.norvidor.honyar.net.JSONAccessor;
import com.norvidor.honyar.net.data.DownLoadTempParam;
import com.norvidor.honyar.net.data.SearchRmTemResult;
import com.norvidor.honyar.net.data.SearchRmTemResult.CloudRmTempInfo;
import com.norvidor.honyar.net.data.SearchRmTempParam;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.lib.net.DownloadParameter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutRmTempActivity extends BaseActivity {

    private static final String TAG = "CheckOutRmTempActivity";

    private ListView mSearchListView;
    private EditText mKeyView;
    private Button mCancelButton;
    private TempAdapter mTempAdapter;
    /**
     * One parameter object is reused by every search: its timestamp is set once in onCreate and
     * its keyword is overwritten by each CheckOutTempTask.
     */
    private SearchRmTempParam mSearchRmTempParam;

    /**
     * Snapshot of the controlled device taken in onCreate; its id and MAC name the image folder
     * and the shortcut owner for every import.
     */
    private ManageDevice mDevice;
    private JSONAccessor mJsonAccessor;

    /**
     * Backing list of TempAdapter and the source for item clicks; it is only cleared and refilled
     * on the main thread in CheckOutTempTask.onPostExecute.
     */
    private List<SearchRmTemResult.CloudRmTempInfo> mTemList = new ArrayList<SearchRmTemResult.CloudRmTempInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_out_temp_layout);

        mDevice = RmtApplaction.mControlDevice;
        mJsonAccessor = new JSONAccessor(this, 2);
        mJsonAccessor.enableJsonLog(true);

        mSearchRmTempParam = new SearchRmTempParam();
        // Set only here, so every search made from this screen sends the same timestamp.
        mSearchRmTempParam.setTimestamp(System.currentTimeMillis());

        findView();
        setListener();

        mTempAdapter = new TempAdapter();
        mSearchListView.setAdapter(mTempAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mKeyView = (EditText) findViewById(R.id.search_view);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mSearchListView = (ListView) findViewById(R.id.temp_list);
    }

    private void setListener() {
        mCancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });

        mKeyView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: search only after typing has paused
                if (mKeyView.getText().toString().length() > 0) {
                    // Removing the pending runnable before posting restarts the 500 ms wait on
                    // each edit, so typing three letters 200 ms apart triggers one search 500 ms
                    // after the last letter. Emptying the box schedules nothing and leaves the old
                    // results on screen.
                    mCheckOutHandler.removeCallbacks(mCheckOutRunnable);
                    mCheckOutHandler.postDelayed(mCheckOutRunnable, 500);
                }
            }
        });

        mSearchListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "Download");
                // The position indexes mTemList directly, the same list the adapter shows, so the
                // row tapped is the template downloaded.
                new DownLoadTempTask().execute(mTemList.get(position));
            }
        });
    }

    /**
     * Created on the main thread during field initialisation, so the posted runnable also runs
     * there, where reading mKeyView is allowed.
     */
    Handler mCheckOutHandler = new Handler();

    Runnable mCheckOutRunnable = new Runnable() {

        @Override
        public void run() {
            // The keyword is read when the delay expires, not when the key was pressed, so it
            // holds the latest text.
            new CheckOutTempTask().execute(mKeyView.getText().toString());
        }
    };


    /**
     * Presents mTemList rows; getItemId simply returns the position.
     */
    class TempAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTemList.size();
        }

        @Override
        public CloudRmTempInfo getItem(int position) {
            return mTemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; its four TextViews are
            // looked up once and kept in the tag for reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.check_out_temp_item_layout, null);
                viewHolder.factory = (TextView) convertView.findViewById(R.id.factory);
                viewHolder.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder.user = (TextView) convertView.findViewById(R.id.user);
                viewHolder.downCount = (TextView) convertView.findViewById(R.id.down_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.downCount.setText(getItem(position).getNum_download());
            viewHolder.user.setText(getItem(position).getUser());
            // The factory column shows factory and type joined with no separator, while the type
            // column shows the model.
            viewHolder.factory.setText(getItem(position).getFactory() + getItem(position).getType());
            viewHolder.type.setText(getItem(position).getModel());
            return convertView;
        }

        class ViewHolder {
            TextView downCount;
            TextView user;
            TextView factory;
            TextView type;
        }
    }

    /**
     * Runs one keyword search in the background and applies the result only if it still matches
     * the search box.
     */
    class CheckOutTempTask extends AsyncTask<String, Void, SearchRmTemResult> {

        /**
         * Keyword this task searched for, compared against the current text in onPostExecute.
         */
        private String temp;

        @Override
        protected SearchRmTemResult doInBackground(String... params) {
            temp = params[0];
            // The keyword is written into the shared parameter just before getUrlString is read,
            // so the request URL carries this task's keyword.
            mSearchRmTempParam.setKeyword(params[0]);
            mJsonAccessor.enableJsonLog(true);
            return mJsonAccessor.execute(mSearchRmTempParam.getUrlString(), null, SearchRmTemResult.class);
        }

        @Override
        protected void onPostExecute(SearchRmTemResult searchRmTemResult) {
            super.onPostExecute(searchRmTemResult);
            // Ignore stale results whose keyword no longer matches the input
            if (!isFinishing()) {
                if (temp.equals(mKeyView.getText().toString())) {
                    // Only a non-null result with code 200 replaces the list; otherwise the
                    // previous results stay. For example, a search for "ab" that returns after the
                    // box reads "abc" is dropped by the check above.
                    if (searchRmTemResult != null && searchRmTemResult.getCode() == 200) {
                        mTemList.clear();
                        mTemList.addAll(searchRmTemResult.getList());
                        mTempAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Downloads the chosen template into the cache folder while showing a 0 to 100 progress bar,
     * then starts the matching import task.
     */
    class DownLoadTempTask extends AsyncTask<CloudRmTempInfo, Integer, Boolean> {
        private ProgressDialog progressDialog;
        private CloudRmTempInfo cloudRmTempInfo;
        private DownLoadAccessser mDownLoadAccessser;

        @Override
        protected void onPreExecute() {
            // The accessor and dialog are built in onPreExecute, on the main thread, before
            // doInBackground starts.
            mDownLoadAccessser = new DownLoadAccessser(CheckOutRmTempActivity.this);
            progressDialog = new ProgressDialog(CheckOutRmTempActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.down_data));
            progressDialog.setMax(100);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(CloudRmTempInfo... params) {
            cloudRmTempInfo = params[0];
            DownloadParameter downloadManager = new DownloadParameter();
            Log.d(TAG, "path1:" + Settings.CACHE_PATH + File.separator + "temp.gz");
            Log.d(TAG, "path2:" + Settings.TEMP_PATH + File.separator + "temp.gz");
            Log.d(TAG, "path3:" + Settings.CACHE_PATH + File.separator + "temp.zip");
            Log.d(TAG, "path4:" + Settings.TEMP_PATH + File.separator + "temp.zip");
            // Template 0 is a cloud AC code file (.gz), others are zipped templates
            if (Integer.parseInt(cloudRmTempInfo.getTemplate()) == 0) {
                downloadManager.setSaveFilePath(Settings.CACHE_PATH + File.separator + "temp.gz");
                downloadManager.setTempFilePath(Settings.TEMP_PATH + File.separator + "temp.gz");

            } else {
                downloadManager.setSaveFilePath(Settings.CACHE_PATH + File.separator + "temp.zip");
                downloadManager.setTempFilePath(Settings.TEMP_PATH + File.separator + "temp.zip");
            }

            mDownLoadAccessser.setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(long current, long length) {
                    // The percentage is computed in long arithmetic before the cast: current 1500
                    // of length 6000 gives 100 * 1500 / 6000 = 25.
                    publishProgress((int) (100 * current / length));
                }
            }, 300);

            DownLoadTempParam downLoadTempParam = new DownLoadTempParam();
            downLoadTempParam.setPath(params[0].getPath());
            downLoadTempParam.setTimestamp(System.currentTimeMillis());
            Boolean httpResult = mDownLoadAccessser.execute(downLoadTempParam.getUrlString(), downloadManager);
            Log.d(TAG, "url:" + downLoadTempParam.getUrlString());
            // The bar is pushed to 100 once execute returns, whether or not the download
            // succeeded.
            publishProgress(100);

            // A null result from the accessor counts as a failure, so the returned Boolean is
            // always true or false and unboxing in onPostExecute cannot hit null.
            if (httpResult == null || !httpResult) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // These paths equal the save paths given to DownloadParameter, so the import reads
                // the file the download just wrote.
                if (Integer.parseInt(cloudRmTempInfo.getTemplate()) == 0) {
                    new CloudAcSaveTask().execute(Settings.CACHE_PATH + File.separator + "temp.gz");
                } else {
                    new ParseTempTask().execute(Settings.CACHE_PATH + File.separator + "temp.zip");
                }

            } else {
                CommonUnit.toastShow(CheckOutRmTempActivity.this, R.string.err_get_data_fial);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Unpacks a downloaded template archive and rebuilds the remote from the files it holds under
     * shareTemp.
     */
    class ParseTempTask extends AsyncTask<String, Void, Void> {
        private MyProgressDialog progressDialog;
        /**
         * Non-null after doInBackground means success; the catch block sets it to null so
         * onPostExecute shows an error instead of opening a remote.
         */
        SubIRTableData mIrDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyProgressDialog.createDialog(CheckOutRmTempActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.parse_data));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The archive is expected to unpack a shareTemp folder holding jsonSubIr,
                // phone_dpi, jsonButton, one jsonIrCode file per button and an images folder, as
                // the reads below require.
                ZipUnit.upZipFile(params[0], Settings.TEMP_PATH);
                String rmTempPath = Settings.TEMP_PATH + File.separator + "shareTemp";
                String tempJoson = FileUtils.getStringByFile(rmTempPath + File.separator + "jsonSubIr");
                Log.d(TAG, "rm path:" + rmTempPath);
                Log.d(TAG, "json:" + tempJoson);
                JSONObject subIrJsonObject = new JSONObject(tempJoson);
                mIrDevice = new SubIRTableData();
                SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
                List<SubIRTableData> list = new ArrayList<SubIRTableData>();
                // The list is ordered by id, so its last element holds the highest id: ids 1, 2
                // and 5 give the new remote id 6, and an empty table gives 1.
                list.addAll(dao.queryAllorderById());

                mIrDevice = new SubIRTableData();
                // Device id and MAC are read from RmtApplaction.mControlDevice at this moment,
                // while the image folder below uses the mDevice snapshot taken in onCreate.
                mIrDevice.setDeviceId(RmtApplaction.mControlDevice.getId());
                mIrDevice.setName(subIrJsonObject.getString(JsonFileUnit.NAME));
                mIrDevice.setType(subIrJsonObject.getInt(JsonFileUnit.TYPE));
                mIrDevice.setDeviceMac(RmtApplaction.mControlDevice.getDeviceMac());
                if (list.isEmpty()) {
                    mIrDevice.setId(1);
                } else {
                    mIrDevice.setId(list.get(list.size() - 1).getId() + 1);
                }
                // The icon file name follows the new id, for example id 6 gives device_6.png.
                mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");

                // The remote row is saved before its icon, buttons and shortcut, so a failure
                // later in this block leaves the remote stored without them. Any exception here is
                // logged and no remote is opened.
                dao.createOrUpdate(mIrDevice);

                // The template's icon is copied under the new device_<id>.png name; fileInside
                // throws for any name that resolves outside its folder, which sends control to the
                // catch block.
                FileUtils.copyFile(
                        fileInside(rmTempPath + File.separator + "images",
                                subIrJsonObject.getString(JsonFileUnit.ICON)),
                        fileInside(Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac()),
                                mIrDevice.getIcon()));

                // parseButtonJsonToDB catches its own exceptions, so a failed button import does
                // not clear mIrDevice and the remote is still opened.
                parseButtonJsonToDB(rmTempPath, mIrDevice);
                // createShort only logs SQLException, so a missing shortcut does not stop the
                // remote from opening.
                createShort(mIrDevice);

            } catch (Exception e) {
                e.printStackTrace();
                mIrDevice = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (mIrDevice == null) {
                CommonUnit.toastShow(CheckOutRmTempActivity.this, R.string.err_get_data_fial);
                return;
            }
            Intent intent = new Intent();
            // The new remote row travels as an extra; RmMenuActivity reads it under the key
            // INTENT_SUB_RM.
            intent.putExtra("INTENT_SUB_RM", mIrDevice);
            intent.setClass(CheckOutRmTempActivity.this, RmMenuActivity.class);
            startActivity(intent);
            // Finishing here means leaving RmMenuActivity does not return to the search screen.
            finish();
        }
    }

    /**
     * Stores a downloaded .gz cloud AC code file as a new type 0 remote with the stock AC icon.
     */
    class CloudAcSaveTask extends AsyncTask<String, Void, Void> {
        private MyProgressDialog progressDialog;
        private SubIRTableData mIrDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyProgressDialog.createDialog(CheckOutRmTempActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.parse_data));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String macFilePath = Settings.IR_DATA_PATH + File.separator
                    + CommonUnit.removeColon(mDevice.getDeviceMac());
            File file = new File(macFilePath);
            // The MAC folder is created on first use; the .nomedia entry is made with mkdirs, so
            // it is a directory.
            if (!file.exists()) {
                file.mkdirs();
                (new File(macFilePath, ".nomedia")).mkdirs();
            }
            try {
                SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
                List<SubIRTableData> list = new ArrayList<SubIRTableData>();

                list.addAll(dao.queryAllorderById());

                mIrDevice = new SubIRTableData();
                mIrDevice.setDeviceId(mDevice.getId());
                mIrDevice.setDeviceMac(mDevice.getDeviceMac());
                // The remote takes its name from the first entry of the ir_array resource and has
                // type 0.
                mIrDevice.setName(getResources().getStringArray(R.array.ir_array)[0]);
                mIrDevice.setType(0);
                if (list.isEmpty()) {
                    mIrDevice.setId(1);
                } else {
                    mIrDevice.setId(list.get(list.size() - 1).getId() + 1);
                }
                mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");

                CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(getHelper());
                CloudCodeData cloudCodeData = new CloudCodeData();
                // The code file name follows the remote id, for example id 6 gives 6.gz, the same
                // name the copy below writes under CON_CODE.
                cloudCodeData.setCodeName(mIrDevice.getId() + ".gz");
                cloudCodeData.setSubIRId(mIrDevice.getId());
                // The code record is stored before the remote row, so a failure when saving the
                // remote leaves this record behind.
                cloudCodeDataDao.createOrUpdate(cloudCodeData);

                dao.createOrUpdate(mIrDevice);
                FileUtils.copyFile(new File(params[0]), new File(Settings.CON_CODE + File.separator
                        + mIrDevice.getId() + ".gz"));
                FileUtils.saveBitmapToFile(
                        BitmapFactory.decodeResource(getResources(), R.drawable.icon_ac),
                        macFilePath + File.separator + mIrDevice.getIcon());
                createShort(mIrDevice);
            } catch (SQLException e) {
                e.printStackTrace();
                mIrDevice = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (mIrDevice == null) {
                CommonUnit.toastShow(CheckOutRmTempActivity.this, R.string.err_get_data_fial);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("INTENT_SUB_RM", mIrDevice);
            intent.setClass(CheckOutRmTempActivity.this, RmMenuActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads the unpacked template's buttons and IR codes into the database for subIRTableData,
     * copying each button's background into the device folder. Any exception stops the import at
     * that point and is only logged. Buttons and codes are inserted once every button has been read.
     */
    public void parseButtonJsonToDB(String rmTempPath, SubIRTableData subIRTableData) {
        try {
            String joson;
            int dpi_height = 0;
            int dpi_width = 0;
            joson = FileUtils.getStringByFile(rmTempPath + File.separator + "phone_dpi");
            JSONArray jsonArray = new JSONArray(joson);
            // Each entry overwrites the previous values, so with several entries the last one's
            // window size is used.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                dpi_height = jsonObject.getInt("window_h");
                dpi_width = jsonObject.getInt("window_w");
            }

            // Scale button positions from the template's screen size to this screen
            float widthPrenct = (float) Settings.P_WIDTH / dpi_width;
            // For a template made at 720 by 1280 on a 1080 by 1920 screen both factors are 1.5, so
            // a button stored at x 100 is placed at x 150.
            float hightPrenct = (float) Settings.P_HEIGHT / dpi_height;

            String buttonJson = FileUtils.getStringByFile(rmTempPath + File.separator + "jsonButton");
            // When buttonJson is null nothing is inserted and the remote keeps no buttons.
            if (buttonJson != null) {
                ButtonDataDao dao = new ButtonDataDao(getHelper());
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                JSONArray array = new JSONArray(buttonJson);
                List<ButtonData> buttonList = new ArrayList<ButtonData>();
                List<CodeData> codeList = new ArrayList<CodeData>();
                long buttonBaseId = 1;
                // New button ids continue from the last row returned by queryForAll: if it has id
                // 40, the template's first button gets 41, the second 42, and so on.
                List<ButtonData> list = dao.queryForAll();
                if (list.isEmpty()) {
                    buttonBaseId = 1;
                } else {
                    buttonBaseId = list.get(list.size() - 1).getId() + 1;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ButtonData b = new ButtonData();
                    b.setSubIRId(subIRTableData.getId());

                    b.setIndex((jsonObject.getInt(JsonFileUnit.INDEX)));
                    b.setName(jsonObject.getString(JsonFileUnit.NAME));
                    b.setX(Float.parseFloat(jsonObject.getString(JsonFileUnit.X)) * widthPrenct);
                    b.setY(Float.parseFloat(jsonObject.getString(JsonFileUnit.Y)) * hightPrenct);
                    b.setType((jsonObject.getInt(JsonFileUnit.TYPE)));
                    b.setOrder((jsonObject.getInt(JsonFileUnit.ORDER)));
                    b.setBackground(jsonObject.getString(JsonFileUnit.BACK_GROUND));
                    // The id is assigned here, before the codes are read, because each CodeData
                    // links to it through setButtonId.
                    b.setId(i + buttonBaseId);
                    buttonList.add(b);
                    // Backgrounds keep their template file names in the device folder; fileInside
                    // rejects names that resolve outside either folder.
                    FileUtils.copyFile(fileInside(rmTempPath + File.separator + "images",
                            b.getBackground()),
                            fileInside(Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac()),
                                    b.getBackground()));

                    // Codes are looked up by the button's id in the template, for example ID 7
                    // reads jsonIrCode7, but stored against the new id b.getId().
                    String codeJson = FileUtils.getStringByFile(rmTempPath + File.separator + "jsonIrCode"
                            + jsonObject.getLong(JsonFileUnit.ID));
                    JSONArray codeJsonArray = new JSONArray(codeJson);
                    for (int j = 0; j < codeJsonArray.length(); j++) {
                        JSONObject codeJsonObject = codeJsonArray.getJSONObject(j);
                        CodeData codeData = new CodeData();
                        codeData.setName(codeJsonObject.getString(JsonFileUnit.NAME));
                        codeData.setOrder(codeJsonObject.getInt(JsonFileUnit.ORDER));
                        codeData.setDelay(codeJsonObject.getInt(JsonFileUnit.DELAY));
                        codeData.setButtonId(b.getId());
                        JSONArray irCodeArray = codeJsonObject.getJSONArray(JsonFileUnit.CODE);
                        byte[] codes = new byte[irCodeArray.length()];
                        for (int x = 0; x < irCodeArray.length(); x++) {
                            // Each value is parsed as an int and narrowed to one byte, so 200 is
                            // stored as -56 while 0 to 127 keep their value.
                            codes[x] = (byte) Integer.parseInt(irCodeArray.get(x).toString());
                        }
                        codeData.setIrCode(codes);
                        codeList.add(codeData);
                    }
                }
                // Codes and buttons are written only after every button is read, so an exception
                // in any button inserts none of them, though background files copied in earlier
                // passes stay on disk.
                codeDataDao.insertData(codeList);
                dao.insertData(buttonList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves name inside baseDir through canonical paths, which removes dot segments and follows
     * links, and returns it only if it lies strictly below baseDir. Base /data/ir with a.png gives
     * /data/ir/a.png; ../x.png, or a name resolving to the base itself, throws IOException.
     * Appending the separator keeps a sibling such as /data/ir2 from matching /data/ir.
     */
    private static File fileInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Adds a shortcut tying the remote's id and name to mDevice's id and MAC; a SQLException is
     * only logged and the caller carries on.
     */
    private void createShort(SubIRTableData irDevice) {
        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            shortcutDataDao.createShortcut(mDevice.getId(), irDevice.getId(), mDevice.getDeviceMac(),
                    irDevice.getName());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

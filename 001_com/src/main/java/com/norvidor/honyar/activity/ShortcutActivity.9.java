package com.norvidor.honyar.activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity extends TitleActivity {

    private SceneListAdapter   mSceneListAdapter;
    private ShortcutListAdapter mShortcutListAdapter;
    private Context             mContext;

    class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
        }
    }

    /**
     * Deletes one shortcut in the background, shows a progress dialog while it runs, and then
     * refreshes the shortcut list.
     */
    class DeleteShortcutTask extends AsyncTask<ShortcutData, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created in onPreExecute, on the UI thread, and dismissed in
            // onPostExecute.
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(ShortcutData... params) {
            try {
                ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
                shortcutDataDao.delete(params[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The list is re-queried on the worker thread after the delete. The adapter is
            // notified only in onPostExecute, on the UI thread.
            queryShortcutList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            mShortcutListAdapter.notifyDataSetChanged();
            new GetDataTaskThread().start();
        }
    }

    /**
     * Deletes the scene passed as the first parameter and refreshes the scene list, showing a
     * progress dialog meanwhile.
     */
    class DeleteSceneTask extends AsyncTask<SceneData, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.deleting));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(SceneData... params) {
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                sceneDataDao.deleteSceneBySceneId(params[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The scene list is reloaded after the delete, and before onPostExecute notifies the
            // adapter.
            querySceneList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies a scene's row, its icon file and all of its content rows under a new scene id.
     */
    class CopySceneTask extends AsyncTask<SceneData, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.copying));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(SceneData... params) {
            SceneData sceneData = params[0];
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());

                SceneData newSceneData = new SceneData();
                newSceneData.setFolderId(sceneData.getFolderId());
                newSceneData.setName(sceneData.getName());
                newSceneData.setOrder(sceneData.getOrder());

                List<SceneData> sceneDataList = new ArrayList<SceneData>();
                sceneDataList.addAll(sceneDataDao.queryForAll());

                // The new id is the id of the last row returned by queryForAll plus one; if that
                // row has id 7, the copy gets id 8. The id is set explicitly rather than left for
                // the database to assign.
                long newId = sceneDataList.get(sceneDataList.size() - 1).getId() + 1;
                newSceneData.setId(newId);
                // The icon file name is derived from the new id, so id 8 gives "scene_8.png". Each
                // copy therefore has its own icon file rather than sharing the original's.
                newSceneData.setBackground("scene_"
                        + newSceneData.getId() + ".png");
                // The scene row is written before its content rows are copied, because every
                // copied row is tagged with this scene's id.
                sceneDataDao.createOrUpdate(newSceneData);

                File originFile = new File(Settings.SCENE_ICON_PATH
                        + File.separator + sceneData.getBackground());
                File descFile = new File(Settings.SCENE_ICON_PATH
                        + File.separator + newSceneData.getBackground());
                // The original icon is copied under the new name, so the background stored on the
                // new row refers to a file on disk.
                FileUtils.copyFile(originFile, descFile);

                List<SceneContentData> sceneContentList = sceneContentDataDao
                        .querySceneContentBySceneId(sceneData.getId());
                for (SceneContentData sceneContentData : sceneContentList) {
                    SceneContentData newSceneContentData = new SceneContentData();
                    newSceneContentData.setAction(sceneContentData.getAction());
                    newSceneContentData.setDelay(sceneContentData.getDelay());
                    newSceneContentData.setDeviceId(sceneContentData
                            .getDeviceId());
                    newSceneContentData.setName(sceneContentData.getName());
                    newSceneContentData.setOrder(sceneContentData.getOrder());
                    newSceneContentData.setDeviceMac(sceneContentData.getDeviceMac());
                    // Copied contents point at the new scene's id, not the original's, so the two
                    // scenes can later be edited or deleted independently.
                    newSceneContentData.setSceneId(newSceneData.getId());
                    newSceneContentData.setSubDevId(sceneContentData.getSubDevId());
                    newSceneContentData.setHonyar_sl_param_color(sceneContentData.getHonyar_sl_param_color());
                    newSceneContentData.setHonyar_sl_param_light(sceneContentData.getHonyar_sl_param_light());
                    newSceneContentData.setHonyar_sl_param_saturation(sceneContentData.getHonyar_sl_param_saturation());
                    newSceneContentData.setHonyar_sl_param_tem(sceneContentData.getHonyar_sl_param_tem());
                    sceneContentDataDao.createOrUpdate(newSceneContentData);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The list is reloaded even if the copy threw, so the adapter reflects whatever rows
            // were written.
            querySceneList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            mSceneListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers the scene for going home, or removes it if already registered, and reports the
     * outcome in a toast.
     */
    class AutoHomeSaveTask extends AsyncTask<SceneData, Void, Integer> {
        private MyProgressDialog myProgressDialog;
        private ManageDevice manageDevice;
        private final int ERR_NO_LOCATION = 2;
        private final int ERR_SUCCESS = 3;
        private final int ERR_SCANE_EXIST = 4;
        private final int ERR_DEVICE_RESULT = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(SceneData... params) {
            SceneData sceneData = params[0];

            try {
                // 如果已经设置过回家智能，就会早已经存在数据库中，取消智能就是将数据删除
                GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());
                // This task is a toggle. If the scene is already registered for going home, the
                // registration is removed and the task reports a cancel, without checking any
                // devices.
                if (goHomeDataDao.sceneExist(sceneData.getId())) {
                    goHomeDataDao.deleteBySceneId(sceneData.getId());
                    return ERR_SCANE_EXIST;
                }

                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());

                // 查询场景中包含的所有设备，如果有任意设备的没有经纬度存在，则本次设置不成功
                List<SceneContentData> sceneContentDataList = new ArrayList<SceneContentData>();
                sceneContentDataList.addAll(sceneContentDataDao.querySceneContentBySceneId(sceneData.getId()));

                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                // Every device in the scene must be found by its MAC and must have a location
                // before the scene is registered. The first failing device stops the loop. A scene
                // with no contents skips the checks and is registered.
                if(!sceneContentDataList.isEmpty()){
                    for (SceneContentData sceneContentData : sceneContentDataList) {
                        // The device is kept in a field rather than a local, so onPostExecute can
                        // put its name in the no-location message.
                        manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                        if(manageDevice == null){
                            return ERR_DEVICE_RESULT;
                        }
                        // A longitude or latitude equal to 0 counts as no location.
                        if (manageDevice.getLongitude() == 0 || manageDevice.getLatitude() == 0) {
                            // 没有当前位置
                            return ERR_NO_LOCATION;
                        }
                    }
                }

                GoHomeData goHomeData = new GoHomeData();
                goHomeData.setSceneId(sceneData.getId());
                goHomeDataDao.createOrUpdate(goHomeData);
            } catch (SQLException e) {
                e.printStackTrace();
            }


            return ERR_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // The codes 2 to 5 are local to this task. The switch has no default branch, so any
            // other value shows no message.
            switch (result) {
                case ERR_SUCCESS:
                    Toast.makeText(mContext, R.string.set_success, Toast.LENGTH_SHORT).show();
                    break;
                case ERR_NO_LOCATION:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_location,
                            manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
                    break;
                case ERR_SCANE_EXIST:
                    Toast.makeText(mContext, R.string.cancel_success, Toast.LENGTH_SHORT).show();
                    break;
                case ERR_DEVICE_RESULT:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_device), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Does the same as AutoHomeSaveTask, but registers the scene in the leaving-home table.
     */
    class AutoAwaySaveTask extends AsyncTask<SceneData, Void, Integer> {
        private MyProgressDialog myProgressDialog;
        private ManageDevice manageDevice;
        private final int ERR_NO_LOCATION = 2;
        private final int ERR_SUCCESS = 3;
        private final int ERR_SCANE_EXIST = 4;
        private final int ERR_DEVICE_RESULT = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(SceneData... params) {
            SceneData sceneData = params[0];

            try {
                // 如果已经设置过离家智能，就会早已经存在数据库中，取消智能就是将数据删除
                OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());
                // This is the same toggle as in AutoHomeSaveTask: a scene already registered for
                // leaving home is removed, and no devices are checked.
                if (outHomeDataDao.sceneExist(sceneData.getId())) {
                    outHomeDataDao.deleteBySceneId(sceneData.getId());
                    return ERR_SCANE_EXIST;
                }

                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
                        getHelper());

                // 查询场景中包含的所有设备，如果有任意设备的没有经纬度存在，则本次设置不成功
                List<SceneContentData> sceneContentDataList = new ArrayList<SceneContentData>();
                sceneContentDataList.addAll(sceneContentDataDao
                        .querySceneContentBySceneId(sceneData.getId()));

                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                // Every device must exist and have a nonzero longitude and latitude. An empty
                // scene is registered without checks.
                if(!sceneContentDataList.isEmpty()){
                    for (SceneContentData sceneContentData : sceneContentDataList) {
                        // The last device looked up is kept in a field, so onPostExecute can show
                        // its name in the message.
                        manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                        if(manageDevice == null){
                            return ERR_DEVICE_RESULT;
                        }
                        if (manageDevice.getLongitude() == 0 || manageDevice.getLatitude() == 0) {
                            // 没有当前位置
                            return ERR_NO_LOCATION;
                        }
                    }
                }

                OutHomeData outHomeData = new OutHomeData();
                outHomeData.setSceneId(sceneData.getId());
                outHomeDataDao.createOrUpdate(outHomeData);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return ERR_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            switch (result) {
                case ERR_SUCCESS:
                    Toast.makeText(mContext, R.string.set_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case ERR_NO_LOCATION:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_location,
                            manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
                    break;
                case ERR_SCANE_EXIST:
                    Toast.makeText(mContext, R.string.cancel_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case ERR_DEVICE_RESULT:
                    Toast.makeText(mContext, getString(R.string.scene_content_no_device),
                            Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }
}

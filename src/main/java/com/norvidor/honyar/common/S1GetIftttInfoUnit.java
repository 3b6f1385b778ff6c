/*
 * Loads IFTTT task info for each task id on behalf of list view holders. It keeps results in
 * memory and shares one network request among callers that ask for the same id while a download is
 * running. downLoadIftttInfo answers from mIftttCache when it can. Otherwise
 * downLoadIftttInfoFromClud attaches the caller to a DownIftttInfoTask already in mTaskManager, or
 * starts a new one. When a task finishes it leaves mTaskManager, its result goes into the cache,
 * and it calls each attached listener with that listener's own holder.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.norvidor.honyar.fragment.S1IFTTTFragment.IFTTTAdapter.S1IftttViewHolder;
import com.norvidor.honyar.net.BLAesHttpAccessor;
import com.norvidor.honyar.net.data.S1GetIftttInfoParam;
import com.norvidor.honyar.net.data.S1GetIftttInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class S1GetIftttInfoUnit {

    private Context mContext;
    /**
     * Keyed by task id and filled only in onPostExecute. Entries are never removed, so a result, a
     * null one included, is reused for the life of this object without a new request.
     */
    private Map<String, S1GetIftttInfoResult> mIftttCache = new HashMap<String, S1GetIftttInfoResult>();
    private Map<String, DownIftttInfoTask> mTaskManager = new HashMap<String, S1GetIftttInfoUnit.DownIftttInfoTask>();
    /**
     * A cached pool lets downloads for different ids run at the same time instead of queueing on
     * AsyncTask's default serial executor.
     */
    private ExecutorService FULL_TASK_EXECUTOR;

    public S1GetIftttInfoUnit(Context context) {
        this.mContext = context;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public interface OnLoadIftttInfoListener {
        public void onLoad(S1IftttViewHolder holder, S1GetIftttInfoResult info);
    }

    /**
     * Pairs a view holder with its listener, so a shared task can hand each caller its own holder
     * back.
     */
    private class ImageLoaderHolder {
        public S1IftttViewHolder targetView;
        public OnLoadIftttInfoListener onLoadListener;
    }

    public void downLoadIftttInfo(String id , S1IftttViewHolder s1IftttViewHolder , OnLoadIftttInfoListener onLoadIftttInfoListener){

        // On a cache hit the listener runs right away on the calling thread, before this method
        // returns.
        if (mIftttCache.containsKey(id)) {
            if (onLoadIftttInfoListener != null) {
                onLoadIftttInfoListener.onLoad(s1IftttViewHolder, mIftttCache.get(id));
            }
        } else {
            downLoadIftttInfoFromClud(id, s1IftttViewHolder, onLoadIftttInfoListener);
        }

    }

    private void downLoadIftttInfoFromClud(String id , final S1IftttViewHolder s1IftttViewHolder , final OnLoadIftttInfoListener onLoadIftttInfoListener) {
        final ImageLoaderHolder holder = new ImageLoaderHolder();
        holder.onLoadListener = onLoadIftttInfoListener;
        holder.targetView = s1IftttViewHolder;

        // A second request for an id that is already downloading only adds its holder to that
        // task; no extra request is sent.
        if (mTaskManager.containsKey(id)) {
            mTaskManager.get(id).addHolder(holder);
        } else {
            DownIftttInfoTask downIftttInfoTask = new DownIftttInfoTask();
            downIftttInfoTask.addHolder(holder);
            if(Build.VERSION.SDK_INT >= 11){
                downIftttInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, id);
            }else{
                downIftttInfoTask.execute(id);
            }
            mTaskManager.put(id, downIftttInfoTask);
        }
    }

    class DownIftttInfoTask extends AsyncTask<String, Void, S1GetIftttInfoResult> {
        private String id;
        private List<ImageLoaderHolder> mHolderList = new ArrayList<ImageLoaderHolder>();

        public void addHolder(ImageLoaderHolder holder) {
            mHolderList.add(holder);
        }

        @Override
        protected S1GetIftttInfoResult doInBackground(String... params) {
            id = params[0];

            S1GetIftttInfoParam headerParam = new S1GetIftttInfoParam(mContext);
            headerParam.setTaskid(id);

            return new BLAesHttpAccessor(mContext).execute(
                    CommonUnit.getDistrictUrl("http://%1$s-ifttt.iot-cloud.example/sensor/tasklist/downapp"),
                    headerParam, null, S1GetIftttInfoResult.class);
        }

        @Override
        protected void onPostExecute(S1GetIftttInfoResult result) {
            super.onPostExecute(result);
            // Removing the task before caching means a later request for this id is served from
            // the cache instead of joining a task that has already finished.
            mTaskManager.remove(id);
            mIftttCache.put(id, result);
            for (ImageLoaderHolder holder : mHolderList) {
                if (holder.onLoadListener != null) {
                    holder.onLoadListener.onLoad(holder.targetView, result);
                }
            }
            mHolderList.clear();
        }
    }

}

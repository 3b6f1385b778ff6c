/*
 * Shows Xiami ranking categories as swipeable tabs, with one XiaMiRankFragment page per category.
 * onCreate first fills the parallel lists mTypeList and mFragmentList from a cached JSON file,
 * then binds the adapter and tab strip, then starts GetXiaMiMusicTask. When that task returns a
 * result, onPostExecute removes the old fragments, rebuilds both lists from the result and
 * notifies the pager and tabs. The task is given the same directory and file name that
 * loadLocalFile reads.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.fragment.BaseFragment;
import com.norvidor.honyar.fragment.XiaMiRankFragment;
import com.norvidor.honyar.net.data.XiaMiRankResult;
import com.norvidor.honyar.net.data.XiaMiRankTypeInfo;
import com.norvidor.honyar.view.PagerSlidingTabStrip;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaMiRankActivity extends TitleFrameActivity {

	
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabsView;
	private MyPagerAdapter mMyPagerAdapter;
	
	/**
	 * Holds one category per page, index-aligned with mFragmentList. getCount and the titles come
	 * from this list while getItem reads the other, so both lists must always have the same
	 * length.
	 */
	private List<XiaMiRankTypeInfo> mTypeList = new ArrayList<XiaMiRankTypeInfo>();
	
	private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	
	private GetXiaMiMusicTask mGetXiaMiMusicTask;
	
	
	public M1BoundUnit mXiamiBoundUnit;
	
	public String mBindSourceName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_radio_layout);
		setBackVisible(R.drawable.m1_back,R.color.m1_orange);
		setTitle(R.string.xiami_rank,R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		mXiamiBoundUnit = new M1BoundUnit(this);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		
		// Show the cached ranking first, then refresh it from the network
		loadLocalFile();
		findView();
		// The adapter is created after loadLocalFile so that its first count already includes the
		// cached pages. With no cache, the pager starts empty until the task delivers.
		mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyPagerAdapter);
		mTabsView.setViewPager(mViewPager);
		
		
		mGetXiaMiMusicTask = new GetXiaMiMusicTask();
		mGetXiaMiMusicTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		// a late result must not rebuild the pages of a destroyed screen
		mGetXiaMiMusicTask.cancel(false);
		super.onDestroy();
	}
	
	
	private void findView(){
		mTabsView = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}
	
	/**
	 * Reads the cached ranking JSON and parses it with Gson. Any failure, such as a missing file,
	 * bad JSON or a null field in the response, is only logged, so the screen still opens and
	 * waits for the network load.
	 */
	private void loadLocalFile(){
		try {
			String json = FileUtils.getStringByFile(Settings.TEMP_PATH + File.separator + "rank");
			if(!TextUtils.isEmpty(json)){
				Gson gson = new Gson();
				XiaMiRankResult result = gson.fromJson(json,XiaMiRankResult.class);
				if(result !=null){
					mTypeList.addAll(result.getUser_get_response().getData());
					for(int i=0;i<mTypeList.size();i++){				
						mFragmentList.add(XiaMiRankFragment.newInstance(mTypeList.get(i).getItems()));
					}
				}
			}
		} catch (Exception e) {
			Log.i(">>>>>xiami rank", e.getMessage(),e);
		}
	}
	
	

	public class MyPagerAdapter extends FragmentPagerAdapter {

		

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTypeList.get(position).getCategory();
		}

		@Override
		public int getCount() {
			return mTypeList.size();
		}
		
		/**
		 * Fragments still in mFragmentList keep their page. Any other fragment gets POSITION_NONE,
		 * so after notifyDataSetChanged the pager discards the old pages and asks getItem for the
		 * new ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			return mFragmentList.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
		}
		
		
		
		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}
		
		

	}
	
	
	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiRankResult>{

		@Override
		protected XiaMiRankResult doInBackground(Void... arg0) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			// Passes the same directory and name, TEMP_PATH and "rank", that loadLocalFile reads
			// from.
			taobaoUtil.setSaveFile(true, Settings.TEMP_PATH, "rank");
			return taobaoUtil.getResult("alibaba.xiami.api.rank.index.get",XiaMiRankResult.class);
		}

		@Override
		protected void onPostExecute(XiaMiRankResult result) {
			super.onPostExecute(result);
			// On a null result, the pages already shown, cached or empty, stay as they are.
			if(result != null){
				// The pager finds pages it made before by their position tag, so those are removed first.
				removeFragments(mFragmentList);
				mTypeList.clear();
				mTypeList.addAll(result.getUser_get_response().getData());
				mFragmentList.clear();
				for(int i=0;i<mTypeList.size();i++){
					mFragmentList.add(XiaMiRankFragment.newInstance(mTypeList.get(i).getItems()));
				}
				// The pager and the tab strip are each notified on their own, and only after both
				// lists are complete.
				mMyPagerAdapter.notifyDataSetChanged();
				mTabsView.notifyDataSetChanged();
			}
			
		}
		
	}


}

/*
 * Screen for naming a custom remote button and choosing its icon from bundled asset sets, a camera
 * photo or a gallery image, then saving it. onCreate reads the sub-remote, button index and RF
 * flag from the intent, puts three icon grids into a ViewPager and loads any existing button;
 * AddDataTask then fills the grids from assets off the main thread. Saving goes through
 * SaveButtonTask, or through AddRFButtonTask after an RF type is picked; both reuse or create
 * mButtonData and write the icon to a per-device folder. The background drawable of mIconButton
 * carries the chosen icon between picking and saving.
 */
package com.norvidor.honyar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.broadlink.broadlinkrfswitch.BLRFCustomSwitchLearningCode;
import cn.com.broadlink.broadlinkrfswitch.BLRFSwitch;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmEditCoustomButtonActivity extends TitleActivity {
	private Button						  mIconButton, mAddNoneButton;
	private EditText					  mButtonNameText;
	private Button						  mDeleteTextButton;
	private ViewPager					  mViewPager;
	private FlowIndicator				  mFlowIndicator;
	private GridView					  mWhiteIconGridView, mBuleIconGridView, mBlackGridView;

	/**
	 * Asset folder names, in the same order as the grids added to the pager (white, blue, black);
	 * AddDataTask lists them by index 0 to 2.
	 */
	private String[]					  mIconFolders	= { "white", "blue", "black" };
	private String[]					  mWhiteIcons;
	private String[]					  mBlueIcons;
	private String[]					  mBlackIcons;
	private List<View>					  mIconListViews;
	/**
	 * File name under Settings.CACHE_PATH where the camera writes its photo before it is cropped.
	 */
	private String						  mTempImage	= "temp_icon.png";
	private BitmapUtils					  mBitmapUtils;
	private int							  mButtonIndex;
	private ButtonData					  mButtonData;
	private SubIRTableData				  mSubIRTableData;
	private boolean						  mEditRF;
	/**
	 * Request codes for startActivityForResult; NONE is compared against resultCode, and 0 is
	 * Activity.RESULT_CANCELED, so a cancelled pick or crop is ignored.
	 */
	private static final int			  NONE			= 0;
	private static final int			  PHOTOHRAPH	= 1;
	private static final int			  PHOTOZOOM		= 2;
	private static final int			  PHOTO_CODE	= 3;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.rm_edit_coustom_button_layout );
		setBackVisible();
		this.mIconListViews = new ArrayList<View>();
		this.mBitmapUtils = BitMapHelpUnit.getBitmapUtils( this );
		// Empty arrays give the adapters a valid length if an asset listing throws before
		// assigning them.
		this.mWhiteIcons = new String[0];
		this.mBlueIcons = new String[0];
		this.mBlackIcons = new String[0];
		mEditRF = getIntent().getBooleanExtra( "INTENT_EDIT_RF", false );
		mButtonIndex = getIntent().getIntExtra( "INTENT_INDEX", 0 );
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra( "INTENT_SUB_RM" );
		findView();
		setListener();
		// Columns per grid are P_WIDTH divided by the pixel value of 90 dp; for example 1080 / 270
		// gives 4, and integer division drops any remainder.
		int count = Settings.P_WIDTH / CommonUnit.dip2px( this, 90 );
		mWhiteIconGridView.setNumColumns( count );
		mBuleIconGridView.setNumColumns( count );
		mBlackGridView.setNumColumns( count );
		this.mIconListViews.add( mWhiteIconGridView );
		this.mIconListViews.add( mBuleIconGridView );
		this.mIconListViews.add( mBlackGridView );
		this.mViewPager.setAdapter( new MyViewPagerAdapter( mIconListViews ) );
		// Page 1 is the blue grid, because the views were added white, blue, black.
		this.mViewPager.setCurrentItem( 1 );
		// The existing button is read from the database here, before the icon grids are filled in
		// AddDataTask.onPostExecute.
		initView();
		new AddDataTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}

	private void findView() {
		this.mIconButton = (Button) findViewById( R.id.button_icon );
		this.mAddNoneButton = (Button) findViewById( R.id.add_none_button );
		this.mDeleteTextButton = (Button) findViewById( R.id.delete_btn );
		this.mButtonNameText = (EditText) findViewById( R.id.button_name );
		this.mViewPager = (ViewPager) findViewById( R.id.view_page );
		this.mFlowIndicator = (FlowIndicator) findViewById( R.id.icon_point_view );
		this.mWhiteIconGridView = (GridView) getLayoutInflater().inflate( R.layout.custom_button_gridview_layout, null );
		this.mBlackGridView = (GridView) getLayoutInflater().inflate( R.layout.custom_button_gridview_layout, null );
		this.mBuleIconGridView = (GridView) getLayoutInflater().inflate( R.layout.custom_button_gridview_layout, null );
	}

	private void setListener() {
		setSaveButtonOnClick( new OnSingleClickListener() {

			@Override
			public void doOnClick( View view ) {
				// An empty name blocks saving; otherwise RF buttons go through the RF type chooser
				// and the rest are saved with type 0.
				if ( TextUtils.isEmpty( mButtonNameText.getText().toString() ) ) {
					CommonUnit.toastShow( RmEditCoustomButtonActivity.this, R.string.m4_name_not_null );
				} else {
					if ( mEditRF ) {
						addRFButton();
					} else {
						new SaveButtonTask().execute( 0 );
					}
				}

			}
		} );

		this.mDeleteTextButton.setOnClickListener( new OnSingleClickListener() {

			@Override
			public void doOnClick( View view ) {
				mButtonNameText.setText( "" );
			}
		} );
		this.mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged( int arg0 ) {
			}

			@Override
			public void onPageScrolled( int arg0, float arg1, int arg2 ) {
			}

			@Override
			public void onPageSelected( int position ) {
				mFlowIndicator.setSeletion( position );
			}
		} );

		mBlackGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
				// The adapter item is the asset path of the tapped icon; drawing it onto
				// mIconButton replaces the drawable that the save tasks later write to disk.
				mBitmapUtils.display( mIconButton, ( (IconAdapter) arg0.getAdapter() ).getItem( arg2 ) );
			}
		} );

		mBuleIconGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
				mBitmapUtils.display( mIconButton, ( (IconAdapter) arg0.getAdapter() ).getItem( arg2 ) );
			}
		} );

		mWhiteIconGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
				mBitmapUtils.display( mIconButton, ( (IconAdapter) arg0.getAdapter() ).getItem( arg2 ) );
			}
		} );

		this.mIconButton.setOnClickListener( new OnSingleClickListener() {

			@Override
			public void doOnClick( View view ) {
				BLListAlert.showAlert( RmEditCoustomButtonActivity.this,
						"",
						getResources().getStringArray( R.array.chose_picture_array ),
						null,
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick( int whichButton ) {
								// Choice 0 opens the camera and choice 1 the gallery, following
								// the order of chose_picture_array.
								switch ( whichButton ) {
								case 0:
									initCamera();
									break;
								case 1:
									starrtToImage();
									break;

								default:
									break;
								}
							}
						},
						null ).show();

			}
		} );

		this.mAddNoneButton.setOnClickListener( new OnSingleClickListener() {

			@Override
			public void doOnClick( View view ) {
				addNoneButton();
			}
		} );

	}

	private void addRFButton() {
		String[] items = getResources().getStringArray( R.array.rf_type_array );
		BLListAlert.showAlert( this, null, items, null, new BLListAlert.OnAlertSelectId() {

			@Override
			public void onClick( int whichButton ) {
				// The chosen index becomes the button type and selects the learning code in
				// AddRFButtonTask.
				switch ( whichButton ) {
				case 0:
					new AddRFButtonTask().execute( 0 );
					break;
				case 1:
					new AddRFButtonTask().execute( 1 );
					break;

				default:
					break;
				}

			}
		}, null );
	}

	private void addNoneButton() {
		BLAlert.showAlert( this, R.string.hint_add_none_button, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick( int whichButton ) {
				// Only choice 0 confirms; the button is then saved with type 1 instead of the 0
				// used by the normal save.
				if ( whichButton == 0 ) {
					new SaveButtonTask().execute( 1 );
				}

			}
		} );
	}

	private void initCamera() {
		// EXTRA_OUTPUT makes the camera write to CACHE_PATH/temp_icon.png, so onActivityResult
		// reads that file rather than the returned intent.
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE, null );
		File dir = new File( Settings.CACHE_PATH );
		File imageFile = new File( dir, mTempImage );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( imageFile ) );
		startActivityForResult( intent, PHOTOHRAPH );
	}

	private void starrtToImage() {
		Intent intent = new Intent( Intent.ACTION_PICK );
		intent.setData( MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		startActivityForResult( intent, PHOTOZOOM );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// The camera branch runs before the null check because a capture with EXTRA_OUTPUT can
		// return no data intent.
		if ( resultCode == NONE )
			return;
		if ( requestCode == PHOTOHRAPH ) {
			startPhotoZoom( null, Settings.CACHE_PATH + File.separator + mTempImage );
		}

		if ( data == null )
			return;

		// The gallery returns a content URI, so the crop step gets a URI and no path.
		if ( requestCode == PHOTOZOOM ) {
			startPhotoZoom( data.getData(), null );
		}
		// CropActivity returns the cropped image's file path in the "data" extra; it is decoded,
		// made circular and set as the icon background.
		if ( requestCode == PHOTO_CODE ) {
			if ( resultCode == Activity.RESULT_OK ) {
				Bitmap bitmap = BitmapUtil.getBitmapFromFile( new File( data.getStringExtra( "data" ) ) );
				mIconButton.setBackgroundDrawable( new BitmapDrawable( BitmapUtil.toImageCircle( bitmap ) ) );
			}

		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Exactly one of uri and url is non-null in this class's calls; the crop target is 150 by 150,
	 * and the result comes back as PHOTO_CODE.
	 */
	public void startPhotoZoom( Uri uri, String url ) {
		Intent intent = new Intent();
		intent.putExtra( "INTENT_CROP_X", 150 );
		intent.putExtra( "INTENT_CROP_Y", 150 );
		intent.putExtra( "INTENT_IMAGE_URI", uri );
		intent.putExtra( "INTENT_IMAGE_PATH", url );
		intent.setClass( this, CropActivity.class );
		startActivityForResult( intent, PHOTO_CODE );
	}

	/**
	 * Looks up a saved button by sub-remote id and index. If one exists, its icon is loaded from
	 * IR_DATA_PATH/<device MAC without colons>/icon_<id>.png, and the default button drawable is
	 * shown if loading fails.
	 */
	private void initView() {
		try {
			ButtonDataDao dao = new ButtonDataDao( getHelper() );
			mButtonData = dao.checkButtonExist( mSubIRTableData.getId(), mButtonIndex );
			if ( mButtonData != null ) {
				mBitmapUtils.display( mIconButton,
						Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon( RmtApplaction.mControlDevice.getDeviceMac() ) + File.separator + "icon_" + mButtonData.getId()
								+ ".png", new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted( View container, String uri,
									Bitmap bitmap, BitmapDisplayConfig config,
									BitmapLoadFrom from ) {
								container.setBackgroundDrawable( new BitmapDrawable( bitmap ) );
							}

							@Override
							public void onLoadFailed( View container, String uri,
									Drawable drawable ) {
								container.setBackgroundResource( R.drawable.btn_custom_normal );
							}
						} );

				mButtonNameText.setText( mButtonData.getName() );
			} else {
				if ( getIntent().getBooleanExtra( "INTENT_ACTION", false ) ) {
					mAddNoneButton.setVisibility( View.VISIBLE );
				}
			}
		} catch ( SQLException e ) {
			// On a database error mButtonData stays null, so a later save creates a new row.
			e.printStackTrace();
		}
	}

	/**
	 * Lists the three asset folders in the background and binds the grids on the main thread; an
	 * IOException keeps whatever arrays were already assigned and leaves the rest empty.
	 */
	class AddDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground( Void... arg0 ) {
			try {
				AssetManager mAssetManager = getAssets();
				mWhiteIcons = mAssetManager.list( mIconFolders[0] );
				mBlueIcons = mAssetManager.list( mIconFolders[1] );
				mBlackIcons = mAssetManager.list( mIconFolders[2] );
			} catch ( IOException e ) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			mWhiteIconGridView.setAdapter( new IconAdapter( mIconFolders[0], mWhiteIcons ) );
			mBuleIconGridView.setAdapter( new IconAdapter( mIconFolders[1], mBlueIcons ) );
			mBlackGridView.setAdapter( new IconAdapter( mIconFolders[2], mBlackIcons ) );
		}

	}

	/**
	 * Saves the button like SaveButtonTask, then stores an RF learning code for it, with a
	 * progress dialog shown until back() closes the screen.
	 */
	class AddRFButtonTask extends AsyncTask<Integer, Void, Void> {
		MyProgressDialog	myProgressDialog;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog( RmEditCoustomButtonActivity.this );
			myProgressDialog.setMessage( R.string.saving );
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground( Integer... arg0 ) {
			try {
				ButtonDataDao dao = new ButtonDataDao( getHelper() );
				// A new row takes the last id from queryForAll plus one (for example, last id 7
				// gives 8, and an empty table gives 1). Its order is the last custom button's
				// order plus one, or stays at the ButtonData default when there is none.
				if ( mButtonData == null ) {
					mButtonData = new ButtonData();
					List<ButtonData> datas = dao.queryForAll();
					if ( datas != null && !datas.isEmpty() ) {
						mButtonData.setId( datas.get( datas.size() - 1 ).getId() + 1 );
					} else {
						mButtonData.setId( 1 );
					}
					List<ButtonData> buttonDatas = dao.queryCoustomButtonBySubId( mSubIRTableData.getId() );
					if ( buttonDatas != null && !buttonDatas.isEmpty() ) {
						mButtonData.setOrder( buttonDatas.get( buttonDatas.size() - 1 ).getOrder() + 1 );
					}
					mButtonData.setType( arg0[0] );
					mButtonData.setIndex( mButtonIndex );
					mButtonData.setSubIRId( mSubIRTableData.getId() );
					// The icon file name comes from the new id, so it matches the path initView
					// reads on the next visit.
					mButtonData.setBackground( "icon_" + mButtonData.getId() + ".png" );
				}
				// For an existing button only the name changes; its id, type, order and background
				// file stay as loaded.
				mButtonData.setName( mButtonNameText.getText().toString() );
				dao.createOrUpdate( mButtonData );

				BLRFSwitch mRmLearnRFControl = new BLRFSwitch();
				BLRFCustomSwitchLearningCode bCode = null;
				// Index 0 requests the code with 315 and index 1 with 433, in the order of
				// rf_type_array; the first argument is 10 in both.
				switch ( arg0[0] ) {
				case 0:
					bCode = mRmLearnRFControl.getBLRFCustomSwtichLearningCode( 10, 315 );
					break;
				case 1:
					bCode = mRmLearnRFControl.getBLRFCustomSwtichLearningCode( 10, 433 );
					break;
				default:
					break;
				}

				CodeDataDao mCodeDataDao = new CodeDataDao( getHelper() );
				CodeData codeData = new CodeData();
				codeData.setButtonId( mButtonData.getId() );
				// The RF frame is stored in the code row's irCode field, linked to the button by
				// its id.
				codeData.setIrCode( bCode.RFFrame );

				mCodeDataDao.createOrUpdate( codeData );


			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// Runs outside the try, so the icon is written even if the database step failed; the
			// cast needs the icon background to be a BitmapDrawable.
			FileUtils.saveBitmapToFile(  ( (BitmapDrawable) mIconButton.getBackground() ).getBitmap(), Settings.IR_DATA_PATH + File.separator
					+ CommonUnit.removeColon( RmtApplaction.mControlDevice.getDeviceMac() ) + File.separator + mButtonData.getBackground() );

			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			// Dismisses the dialog before back(), after all background writes have returned.
			myProgressDialog.dismiss();
			back();
		}

	}

	/**
	 * Creates or updates the button row and writes its icon; the integer argument is stored as the
	 * type (0 for a normal button, 1 for an empty one).
	 */
	class SaveButtonTask extends AsyncTask<Integer, Void, Void> {
		MyProgressDialog	myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog( RmEditCoustomButtonActivity.this );
			myProgressDialog.setMessage( R.string.saving );
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground( Integer... arg0 ) {
			try {
				ButtonDataDao dao = new ButtonDataDao( getHelper() );
				if ( mButtonData == null ) {
					mButtonData = new ButtonData();
					List<ButtonData> datas = dao.queryForAll();
					if ( datas != null && !datas.isEmpty() ) {
						mButtonData.setId( datas.get( datas.size() - 1 ).getId() + 1 );
					} else {
						mButtonData.setId( 1 );
					}
					List<ButtonData> buttonDatas = dao.queryCoustomButtonBySubId( mSubIRTableData.getId() );
					if ( buttonDatas != null && !buttonDatas.isEmpty() ) {
						mButtonData.setOrder( buttonDatas.get( buttonDatas.size() - 1 ).getOrder() + 1 );
					}
					mButtonData.setType( arg0[0] );
					mButtonData.setIndex( mButtonIndex );
					mButtonData.setSubIRId( mSubIRTableData.getId() );
					mButtonData.setBackground( "icon_" + mButtonData.getId() + ".png" );
				}
				mButtonData.setName( mButtonNameText.getText().toString() );
				dao.createOrUpdate( mButtonData );

			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// The icon is saved under the background file name from the row, in the same
			// per-device folder that initView loads from.
			FileUtils.saveBitmapToFile( ( (BitmapDrawable) mIconButton.getBackground() ).getBitmap(), Settings.IR_DATA_PATH + File.separator
					+ CommonUnit.removeColon( RmtApplaction.mControlDevice.getDeviceMac() ) + File.separator + mButtonData.getBackground() );
			// Clearing the disk and memory cache for this path keeps an earlier icon with the same
			// file name from being shown instead of the new one.
			mBitmapUtils.clearCache(  Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon( RmtApplaction.mControlDevice.getDeviceMac() ) + File.separator + mButtonData.getBackground());
			mBitmapUtils.clearMemoryCache(Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon( RmtApplaction.mControlDevice.getDeviceMac() ) + File.separator + mButtonData.getBackground());
			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			myProgressDialog.dismiss();
			back();
		}

	}

	/**
	 * Grid adapter over one asset folder; each item is the asset path that both the cell image and
	 * the click handler use.
	 */
	class IconAdapter extends BaseAdapter {
		String[]	iconList;
		String		folder;

		public IconAdapter( String folder, String[] files ) {
			this.folder = folder;
			this.iconList = files;
		}

		@Override
		public int getCount() {
			return iconList.length;
		}

		@Override
		public String getItem( int position ) {
			return "assets" + File.separator + folder + File.separator + iconList[position];
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		class ViewHolder {
			ImageView	icon;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder holder = null;
			// Reuses recycled cells through a ViewHolder tag, so the layout is inflated only when
			// no view is handed back.
			if ( convertView == null ) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate( R.layout.icon_gridview_item_layout, null );
				holder.icon = (ImageView) convertView.findViewById( R.id.icon );
				convertView.setTag( holder );
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			mBitmapUtils.display( holder.icon, "assets" + File.separator + folder + File.separator + iconList[position] );
			return convertView;
		}

	}

	/**
	 * Pages over a fixed list of prebuilt views, here the three icon grids; the views themselves
	 * are the page keys.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View>	myViewList;

		public MyViewPagerAdapter( List<View> mListViews ) {
			this.myViewList = mListViews;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object ) {
			container.removeView( myViewList.get( position ) );
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position ) {
			// The view is returned as the page key, so isViewFromObject can compare by identity.
			container.addView( myViewList.get( position ), 0 );
			return myViewList.get( position );
		}

		@Override
		public int getCount() {
			return myViewList.size();
		}

		@Override
		public boolean isViewFromObject( View arg0, Object arg1 ) {
			return arg0 == arg1;
		}

	}

}

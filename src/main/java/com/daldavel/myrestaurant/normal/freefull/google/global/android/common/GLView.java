/*
 * Bridges an Android GL surface to a native game engine. It renders only on request: a timer
 * measures the time between runs and asks for a frame. Touches and the back key go to native
 * calls. Images, fonts and sprite data are decoded from assets or app storage into bitmaps and
 * byte arrays and handed to native calls. Most state is static and set by the constructor, so one
 * view must be built, and setActivity called, before the public static loaders, sound methods and
 * activity forwarders are used. Sprite loads are queued and run one per frame in onDrawFrame, and
 * queued unloads run after each frame.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own renderer, so the GL thread calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame on this object.
 */
public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Set through setActivity; every static forwarder below dereferences it, so it must be set
	 * before any of them run.
	 */
	public static MyRestaurantActivity mActivity;
	
	private Timer mTimer;
	private MyTask mTimerTask;
    /**
     * Milliseconds between the last two scheduled timer runs, written on the timer thread and read
     * by onDrawFrame on the GL thread as the frame time step.
     */
    private long m_lPassed;
    private long m_lPrevTime;
	
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_ZOOM = 2;
	/**
	 * Tracks the gesture between events so ACTION_MOVE knows whether to report one point or a
	 * two-finger midpoint and spread; it returns to TOUCH_NONE when any finger lifts.
	 */
	private int m_nTouchMode;
	
	private static BitmapFactory.Options mOptions;
	private static ResourceTable mResTable;
	private static Context mContext;
	private static SNG mSng;
	/**
	 * Created when the class is initialized, so it posts to the looper of the thread that first
	 * loaded the class.
	 */
	private static Handler mHandler = new Handler();
	
	/**
	 * Makes the delayed hub start run once even if several runnables posted by InitDaldavelHub
	 * fire.
	 */
	private static boolean m_bHandler;
	private static boolean m_bHandlerSoundEffect;
	
	/**
	 * Rows of two 16-bit values read from the costume table, four bytes per row.
	 */
	private static int [][] arrSprCostume;
	/**
	 * Start index of each manager's 22-name block in m_sManagerSoundName; for example kMALE_C is
	 * 44, the index of "vo_cm_01".
	 */
	private static final int kFEMALE_BASIC = 22;
	private static final int kFEMALE_A = 154;
	private static final int kFEMALE_B = 110;
	private static final int kFEMALE_C = 66;
	private static final int kMALE_BASIC = 0;
	private static final int kMALE_A = 132;
	private static final int kMALE_B = 88;
	private static final int kMALE_C = 44;
	/**
	 * Start index of each sex's block in m_sGuestSoundName; female names begin at 14, and a rank
	 * of 1 adds 7 more.
	 */
	private static final int kGUEST_FEMALE = 14;
	private static final int kGUEST_MALE = 0;
	
	/**
	 * Values of the nMethod argument to CallMethod.
	 */
	private static final int kCALL_METHOD_REMOVE_ACCOUNT = 0;
	private static final int kCALL_METHOD_REVIEW = 1;
	
	public GLView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		// GLSurfaceView accepts setRenderMode only after setRenderer. With RENDERMODE_WHEN_DIRTY a
		// frame is drawn only when requestRender is called, which the timer task does.
		setRenderer(this);	// Setup OpenGL ES 1.0
		requestFocus();
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setFocusableInTouchMode(true);
		
		// mContext must be assigned before InitSprCostume below, which opens assets through it;
		// the static fields set here serve every static method.
		mContext = context;
		mResTable = new ResourceTable();
		mMediaPlayer = null;
		// Up to 20 sound streams may play at once on the music stream.
		mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<String, Integer>();
		
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		
		// Sized to match the name tables declared further down; static initializers have already
		// run, so their lengths are known here.
		m_nSoundNo = new int[sEffectName.length];
		m_nManagerSoundNo = new int[m_sManagerSoundName.length];
		m_nGuestSoundNo = new int[m_sGuestSoundName.length];
		
		m_nTouchMode = TOUCH_NONE;
		
		mOptions = new BitmapFactory.Options();
		// Sample size 1 keeps full resolution; purgeable and dithered decoding apply to every
		// asset bitmap decoded with these options.
		mOptions.inSampleSize = 1;
		mOptions.inPurgeable = true;
		mOptions.inDither = true;
		
		m_bFileLoading = false;
		m_bLoadSprite = false;
		m_bLoadSpriteDelay = false;
		
		InitSprCostume();
		mSng = new SNG();
	}
	
	/**
	 * Unpacks the bundled image pack into numbered PNG files in a global folder on external
	 * storage.
	 */
	public void InitResource() {
		File dirPath = new File(Environment.getExternalStorageDirectory()+"/global");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}

		try {
			InputStream file = mContext.getAssets().open("img/ko.res");
			byte [] data = new byte [file.available()];
			file.read(data);
			file.close();
			
			// Pack layout: a little-endian 16-bit entry count, then for each entry a 4-byte
			// little-endian size followed by that many bytes of encoded image; nTmp walks the
			// buffer.
			int nTmp = 0;
			int nCount = 0;
			
			//	개수
			nCount = GLView.szByteToShort(data, nTmp);
			nTmp += 2;
	
			// 데이터 삽입 ( Png Type )
			for ( int i=0; i<nCount; i++ ) {
				int nDataSize	= GLView.byteToInt(data, nTmp);
				nTmp += 4;
				
				// Example: an entry whose size field is 500 takes 504 bytes, so the next size
				// field starts 504 bytes after the current one.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, nTmp, nDataSize);
				nTmp += nDataSize;
				
				// Files are named by their order in the pack, 0.png, 1.png and so on, and an
				// existing file of that name is overwritten.
				String path = Environment.getExternalStorageDirectory()+"/global/" + i + ".png";
				File file2 = new File(path);
				FileOutputStream out = new FileOutputStream(file2);
				// PNG output is lossless, so the quality argument 0 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
				out.close();
				bitmap.recycle(); // 이미지를 제작한 경우 recycle 해줘야함
			}
		} catch(Exception e) {
			// Any failure ends the loop; files already written stay in place.
			Log.e("myre", "ERROR loadResourceTest : " + e.getMessage());
		} 
	}
	
	/**
	 * Reads the costume table asset, hands the raw bytes to native code, then also keeps a Java
	 * table of pairs of little-endian shorts.
	 */
	private void InitSprCostume() {
		
		byte [] data = null;
		int nDataSize = 0;
		try {
			InputStream file = mContext.getAssets().open("spr/cos_table.dat");
			nDataSize = file.available();
			data = new byte [nDataSize];
			file.read(data, 0, nDataSize);
			file.close();
			
		} catch(Exception e) {
			// If the open fails, data stays null and nDataSize stays 0, so native code receives
			// null and the table below gets no rows.
			Log.e("myre", "Load Spr Costume : " + e.getMessage());
		}
		nativeMakeCostumeData(data, nDataSize);
		
		int nTmp = 0;
		// Each row takes four bytes: a 12-byte file gives 3 rows, and trailing bytes past a
		// multiple of four are ignored.
		arrSprCostume = new int [nDataSize/4][2];
		for( int i=0; i<nDataSize/4; i++ ) {
			arrSprCostume[i][0] = szByteToShort(data, nTmp);
			nTmp += 2;
			arrSprCostume[i][1] = szByteToShort(data, nTmp);
			nTmp += 2;
		}
		
		data = null;
	}
	
	/**
	 * Chooses a source for image nIndex of group nState. The listed states read from the country
	 * folder in app storage; the rest read from bundled assets under img/. The bitmap goes to
	 * native code and is then recycled.
	 */
	public static void LoadResource( int nState, int nIndex ) {

		try {
			Bitmap bitmap = null;
			
			String path = null;
			// True when the switch already decoded the bitmap from assets; false means a path was
			// chosen and is decoded after the switch.
			boolean bGetBmp = false;
			
			switch( nState ) {
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 19:
				case 20:
				case 25:
					// Example: state 7 with index 3 reads <files>/.global_<country>/ plus the
					// resource table's folder name for state 7, plus "3.png".
					path = mContext.getFilesDir().getAbsolutePath() + "/.global_" + MyRestaurantActivity.m_sCountry + "/" + mResTable.RESOURCE_FORDER_NAME[nState] + nIndex + ".png";
					bGetBmp = false;
					break;
					
				// State 50 reads files straight from the country folder, with no group folder in
				// the path.
				case 50:
					path = mContext.getFilesDir().getAbsolutePath() + "/.global_" + MyRestaurantActivity.m_sCountry + "/" + nIndex + ".png";
					bGetBmp = false;
					break;
					
				case 999:	// 아이템
					path = mContext.getFilesDir().getAbsolutePath() + "/.global_" + MyRestaurantActivity.m_sCountry + "/item/" + nIndex + ".png";
					bGetBmp = false;
					break;
					
				case 998:	// 아이템 문
					path = mContext.getFilesDir().getAbsolutePath() + "/.global_" + MyRestaurantActivity.m_sCountry + "/item/door_bg/" + nIndex + ".png";
					bGetBmp = false;
					break;
					
				default :
					// Default states read from bundled assets, using the same folder table.
					InputStream file = mContext.getAssets().open("img/" + mResTable.RESOURCE_FORDER_NAME[nState] + nIndex + ".png");
					bitmap = BitmapFactory.decodeStream(file,null,mOptions);
					file.close();
					bGetBmp = true;
					break;
			}
			
			// Files from app storage are decoded by path with default options, unlike assets,
			// which use mOptions.
			if( !bGetBmp ) {
				FileInputStream fs = new FileInputStream(path);
				BufferedInputStream bs = new BufferedInputStream(fs);
				
				if( bs != null ) {
					bitmap = BitmapFactory.decodeFile(path);
				}
				
				bs.close();
				fs.close();
			}
			
			// Any failure, including a missing file, is logged below and nothing more happens for
			// that image.
			nativePushData(nIndex, bitmap, nState);
			bitmap.recycle(); // 이미지를 제작한 경우 recycle 해줘야함
			
		} catch(Exception e) {
			Log.e("myre", "ERROR loadResourceTest : " + e.getMessage());
		} 
	}
	
	/**
	 * Loads sprite sheet nIndex from bundled assets under spr/ and hands it to native code under
	 * nState.
	 */
	public static void LoadResourceSprite(int nState, int nIndex) { 
		
		try {
			InputStream file = mContext.getAssets().open("spr/" + nIndex + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(file,null,mOptions);
			file.close();
			
			nativePushData(nIndex, bitmap, nState);
			bitmap.recycle(); // 이미지를 제작한 경우 recycle 해줘야함
		} catch(Exception e) {
			Log.e("myre", "ERROR loadResourceTest : " + e.getMessage());
		} 
	}
	
	/**
	 * Same as LoadResourceSprite, but reads the sheet from the spr folder inside the country
	 * folder in app storage.
	 */
	public static void LoadResourceSpriteGlobal(int nState, int nIndex) { 
		Bitmap bitmap = null;
		try {
			String path = mContext.getFilesDir().getAbsolutePath() + "/.global_" + MyRestaurantActivity.m_sCountry + "/spr/" + nIndex + ".png";
			FileInputStream fs = new FileInputStream(path);
			BufferedInputStream bs = new BufferedInputStream(fs);
			
			if( bs != null ) {
				bitmap = BitmapFactory.decodeFile(path);
			}
			
			bs.close();
			fs.close();
			
			nativePushData(nIndex, bitmap, nState);
			bitmap.recycle(); // 이미지를 제작한 경우 recycle 해줘야함
		} catch(Exception e) {
			Log.e("myre", "ERROR loadResourceTest : " + e.getMessage());
		} 
	}

	/**
	 * Costume images are named by image, draw and costume number; nDrawNum only selects the file,
	 * and native code receives the image and costume numbers.
	 */
	public static void LoadResourceCostume( int nImgNum, int nDrawNum, int nCostume ) { 
		
		try {
			InputStream file = mContext.getAssets().open("spr/" + nImgNum + "_" + nDrawNum + "_" + nCostume + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(file,null,mOptions);
			file.close();
			
			nativePushCostumeData( nImgNum, nCostume, bitmap );
			bitmap.recycle(); // 이미지를 제작한 경우 recycle 해줘야함
		} catch(Exception e) {
			Log.e("myre", "ERROR LoadResourceCostume : " + e.getMessage());
		} 
	}
	
	/**
	 * Queue of states to unload, drained by onDrawFrame after it draws.
	 */
	static boolean m_bResourceUnload = false;
	static int [] m_nUnLoadResourceState = new int [50];
	static int m_nUnLoadCur = 0;
	
	/**
	 * Only records the request; the unload itself happens on the GL thread in the next
	 * onDrawFrame.
	 */
	public static void UnLoadResource( int nState ) {	// 해제

		m_bResourceUnload = true;
		// The check leaves the last slot unused, so at most 49 requests are queued between frames
		// and any further ones are dropped.
		if( m_nUnLoadCur+1 < m_nUnLoadResourceState.length ) {
			m_nUnLoadResourceState[m_nUnLoadCur++] = nState;
		}
	}
	
	/**
	 * m_bFileLoading sends onDrawFrame to loadFile and blocks touches; m_bLoadSprite marks queued
	 * sprite loads; m_bLoadSpriteDelay makes loadFile wait one frame before loading.
	 */
	public static boolean m_bFileLoading;
	public static boolean m_bLoadSprite;
	public static boolean m_bLoadSpriteDelay;
	
	/**
	 * Stack of sprite states queued by LoadSprite; nSprLoadStackCursor is both its size and the
	 * index of the next free slot.
	 */
	private static int [] arrSprLoadStack = new int [50];
	private static int nSprLoadStackCursor = 0;
	
	private static int getLoadCount() {
		return nSprLoadStackCursor;
	}

	/**
	 * Runs once per frame while loading. It reports the queue size to native code. On frames
	 * without the delay flag it loads the top sprite and pops it, so sprites load one per frame in
	 * last-in, first-out order.
	 */
	private static void loadFile() {

		if( m_bLoadSprite ) {
			nativeLoading(getLoadCount());
			
			// The first frame after LoadSprite only clears the delay flag, so a frame showing the
			// loading count is drawn before the blocking read starts.
			if( !m_bLoadSpriteDelay ) {
				loadSpriteAll();
				if(--nSprLoadStackCursor==0 ) {
					m_bLoadSprite = false;
				}
			}
			else {
				m_bLoadSpriteDelay = false;
			}
		}
		
		// Once the stack is empty the loading state ends, and normal drawing resumes on the next
		// frame.
		if( nSprLoadStackCursor == 0 ) {
			m_bFileLoading = false;
			nativeLoadingEnd();
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeCreated();
	}
	
	private static Paint mPaint = new Paint();
	private static Paint mPaint2 = new Paint();
	private static Typeface mFace;
	
	/**
	 * Renders one string into a bitmap sized to its bounds and hands it to native code as font
	 * entry nIndex.
	 */
	public static void MakeFont( int nIndex, String string, int nTextSize, int nColor ) {
		
		// nColor is 0xRRGGBB; for example 0x3366FF gives 51, 102 and 255.
		int colR = (	nColor & 0xFF0000 ) >> 16;
		int colG = (	nColor & 0xFF00 ) >> 8;
		int colB = (	nColor & 0xFF );
		
		boolean bStroke = false;
		// A text size above 100 asks for outlined text with 100 removed, so 118 means an outline
		// at size 18.
		if( nTextSize > 100 ) {
			bStroke = true;
		}
		if( nTextSize > 100 ) {
			nTextSize -= 100;
		}
		Rect rect = new Rect();
		
		// The exact value 100 replaces the unpacked color, which would be blue 100, with pure red.
		if( nColor == 100 ) {
			colR = 255;
			colG = 0;
			colB = 0;
		}
		
		mPaint.setTextSize(nTextSize);
		mPaint.setARGB(255, colR, colG, colB);
		mPaint.setAntiAlias(true);
		if(bStroke) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
		}
		else {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
		}
		if( mFace != null ) {
			mPaint.setTypeface(mFace);
		}
		mPaint.getTextBounds(string, 0, string.length(), rect);
		
		// The bitmap is 9 pixels wider and 7 pixels taller than the measured text bounds.
		int nWidth	= 9 + rect.width();
		int nHeight	= 7	+ rect.height();
		
		// The baseline y is the bounds height, but never below 12; for bounds 10 pixels high it is
		// 12.
		int nLine = 12;
		if( rect.height() >= 12 ) {
			nLine = rect.height();
		}
		else {
			nLine = 12;
		}
		try {
			Bitmap mBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(mBitmap);
			mCanvas.drawText(string, 0, nLine, mPaint);
			// For outlined text the colored stroke is drawn first, and a black fill of the same
			// size is drawn over it.
			if(bStroke) {
				mPaint2.setTextSize(nTextSize);
				mPaint2.setColor(Color.BLACK);
				mPaint2.setAntiAlias(true);
				mCanvas.drawText(string, 0, nLine, mPaint2);
			}
			
			nativeMakeFont( nIndex, mBitmap );
			mBitmap.recycle();
			
		} catch (Exception e) {
			Log.e("myre", "ERROR : MakeFontTest : " + e.getMessage());
		}
	}
	
	/**
	 * Fetches the user's icon from a remote folder numbered nUserID / 1000, so user 12345 is in
	 * folder 12; if that returns null, a bundled placeholder is used instead.
	 */
	public static void MakeHubIcon( int nUserID, int UnitID ) {
		
		int path = nUserID / 1000;
		Bitmap bitmap =  mActivity.getUrlBitmap("http://203.0.113.25/myres/icon/"+path+"/"+nUserID+".png");	
		if(bitmap != null){
			nativeMakeHubIcon(UnitID, bitmap);
			bitmap.recycle();
		}else{
			try {
				InputStream file = mContext.getAssets().open("img/social/myroom/23.png");
				bitmap = BitmapFactory.decodeStream(file,null,mOptions);
				file.close();
				nativeMakeHubIcon(UnitID, bitmap);
				bitmap.recycle();
			} catch (Exception e) {
				Log.e("myre", "MakeHubIcon :: " + e.getMessage());
			} 
		}
	}
	
	/**
	 * Same fallback scheme as MakeHubIcon, using the activity's web image for the user and a
	 * different placeholder asset.
	 */
	public static void MakeMyPhoto( int nUserID, int nSize ) {
		
		Bitmap bitmap = mActivity.getWebImage(nUserID);
		if( bitmap != null ) {
			
			nativeMakeMyPhoto(bitmap, nSize);
			bitmap.recycle();
		}
		else {
			try {
				InputStream file = mContext.getAssets().open("img/social/myroom/38.png");
				bitmap = BitmapFactory.decodeStream(file,null,mOptions);
				file.close();
				nativeMakeMyPhoto(bitmap, nSize);
				bitmap.recycle();
			} catch (Exception e) {
				Log.e("myre", "MakeMyPhoto :: " + e.getMessage());
			} 
		}
	}
	
	public void setActivity(MyRestaurantActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * This and the static methods that follow forward to the activity and need mActivity to be
	 * set.
	 */
	public static void callHub( int nState ) {
		
		mActivity.callHub(nState);
	}
	
	public static void showEditText( int nCharNo, int nIdx ) {
		
		mActivity.showEditText( nCharNo, nIdx );
	}
	
	public static void setEmpID( int nEmpID ) {
		
		mActivity.setEmpID( nEmpID );
	}
	
	public static void sendUserID( int nUserID, int nSchool ) {
		mActivity.sendUserID( nUserID, nSchool );
	}
	
	public static void callExitGame() {
		mActivity.ExitGame(0);
	}
	
	public static void clickFromTempUserToFormalUser() {
		mActivity.clickFromTempUserToFormalUser();
	}
	
	public static void ExitPopup() {
		mActivity.ExitGame();
	}
	
	public static void ShowTabjoy() {
		mActivity.ShowTabjoy();
	}
	
	public static void ShowTerms() {
		mActivity.ShowTerms();
	}
	
	public static void SetPush( int nPush ) {
		mActivity.SetPush( nPush );
	}
	
	public static void ShowMopub() {
		mActivity.ShowMopub();
	}
	
	public static void HideMopub() {
		mActivity.HideMopub();
	}
	
	public static void ShowNewsBanner() {
		mActivity.ShowNewsBanner();
	}
	
	public static void HideNewsBanner() {
		mActivity.HideNewsBanner();
	}
	
	public static void ShowChartboost() {
		mActivity.ShowChartboost();
	}
	
	public static void BuyCash( int nIndex ) {
		mActivity.BuyCash( nIndex );
	}
	
	/**
	 * Method values other than the two constants do nothing.
	 */
	public static void CallMethod( int nMethod, int nParam ) {
		switch( nMethod ) {
			case kCALL_METHOD_REMOVE_ACCOUNT:
				mActivity.ShowRemoveAccount();
				break;
				
				
			case kCALL_METHOD_REVIEW:
				mActivity.CallReview();
				break;
		}
		
		
	}
	
	/**
	 * Defers the activity's hub start by 100 ms on mHandler. The flag is cleared first and checked
	 * in the runnable, so several calls within that window lead to a single start.
	 */
	public static void InitDaldavelHub() {
		
		m_bHandler = false;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(  !m_bHandler ) {
					m_bHandler = true;
					mActivity.InitDaldavelHub();
				}
			 }
		 }, 100);
	}
	
	/**
	 * Called on the GL thread whenever a render is requested; while loading, it runs the loader
	 * instead of the game frame.
	 */
	@Override 
	public synchronized void onDrawFrame(GL10 gl) {

		if( m_bFileLoading ) {
			loadFile();
		}
		else {
			// m_lPassed is narrowed to int; it holds the milliseconds between timer runs.
			nativeDrawFrame((int)m_lPassed);
		}
	
		// Unloads run after drawing, newest request first, and then the queue is cleared.
		if( m_bResourceUnload ) {
			for( int index=m_nUnLoadCur-1; index>=0; index-- ) {
				nativeUnLoadState(m_nUnLoadResourceState[index]);
			}
			m_nUnLoadCur = 0;
			m_bResourceUnload = false;
		}
	}
	
	/**
	 * Touches are dropped while loading, but the event is always reported as handled.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		
		if( !m_bFileLoading ) {
			
			switch (action & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_DOWN:
					nativeTouch(X, Y, 0, 0, MotionEvent.ACTION_DOWN);
					m_nTouchMode = TOUCH_DRAG;
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					// Reports the midpoint of the first two pointers and their spread: for x0 =
					// 300 and x1 = 100, x is 300 + (-200 >> 1) = 200 and the spread is 200.
					int x = (int) (event.getX(0) + ( ( (int) (event.getX(1) - event.getX(0)) ) >> 1 ));
					int y = (int) (event.getY(0) + ( ( (int) (event.getY(1) - event.getY(0)) ) >> 1 ));
					nativeTouch(x, y, (int) (event.getX(0) - event.getX(1)), (int) (event.getY(0) - event.getY(1)), MotionEvent.ACTION_POINTER_DOWN);
					m_nTouchMode = TOUCH_ZOOM;
				} break;
					
				case MotionEvent.ACTION_MOVE:
					// Moves during a pinch send the midpoint and spread again; with TOUCH_NONE,
					// moves are ignored.
					if (m_nTouchMode == TOUCH_DRAG) {
						nativeTouch(X, Y, 0, 0, MotionEvent.ACTION_MOVE);
					}
					else if(m_nTouchMode == TOUCH_ZOOM) {
						
						int x = (int) (event.getX(0) + ( ( (int) (event.getX(1) - event.getX(0)) ) >> 1 ));
						int y = (int) (event.getY(0) + ( ( (int) (event.getY(1) - event.getY(0)) ) >> 1 ));
						
						nativeTouch(x, y, (int) (event.getX(0) - event.getX(1)), (int) (event.getY(0) - event.getY(1)), MotionEvent.ACTION_MOVE);
					}
					break;
					
				case MotionEvent.ACTION_UP:
				// Any finger lifting ends the gesture, so a pinch does not turn into a drag when
				// one finger remains.
				case MotionEvent.ACTION_POINTER_UP:
					nativeTouch(X, Y, 0, 0, (action & MotionEvent.ACTION_MASK));
					m_nTouchMode = TOUCH_NONE;
					break;
			}
			
		}
		return true;
	}
	
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		// The back key is consumed and handed to native code; other keys get the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			nativeExitPopup();
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * Queues sprite set nState and enters the loading state; loadFile loads it on a later frame.
	 */
	public static void LoadSprite( int nState ) {
		
		m_bFileLoading = true;
		m_bLoadSprite = true;
		m_bLoadSpriteDelay = true;
		// Each call sets the delay flag again, so one waiting frame follows every new request.
		arrSprLoadStack[nSprLoadStackCursor++] = nState;
	}
	
	/**
	 * Reads the sprite data file for nState from the country folder and passes the bytes to native
	 * code; on failure native code receives null.
	 */
	public static void LoadGlobalSprite( int nState ) {

		byte [] data = null;
		
		try {
			String path = mContext.getFilesDir().getAbsolutePath() + "/.global_" + MyRestaurantActivity.m_sCountry + "/spr/" + nState + ".dat";
			FileInputStream fs = new FileInputStream(path);
			BufferedInputStream bs = new BufferedInputStream(fs);
			int nDataSize = bs.available();
			data = new byte [nDataSize];
			bs.read(data, 0, nDataSize);
			
			bs.close();
			fs.close();
			
		} catch( Exception e ) {
			Log.e("myre", "LoadGlobalSprite : " + e.getMessage());
		}
		
		nativeSprGlobalData( data, nState );
	}
	
	/**
	 * Reads the asset for the state on top of the load stack. The stack must not be empty, since
	 * the top is read at index cursor minus 1.
	 */
	public static void loadSpriteAll() {

		byte [] data = null;
		
		try {
			InputStream file = mContext.getAssets().open(mResTable.SPRITE_DATA_TABLE[peekSprLoadStack()]);

			int nDataSize = file.available();
			data = new byte [nDataSize];
			file.read(data, 0, nDataSize);
			file.close();
		} catch( Exception e ) {
			Log.e("myre", "loadSprite : " + e.getMessage());
		}
		
		// peekSprLoadStack leaves the top entry in place, so this is the same state that picked the
		// asset above. The entry is removed later by loadFile, which decrements the cursor.
		nativeSprData( data, peekSprLoadStack() );
		
		int cur = 0;
		int nAniCount = byteToInt(data, cur);
		cur += 4;
		
		cur = (nAniCount * 7) + 4;
		
		int nFrameCount = byteToInt(data, cur);
		cur += 4;
		
		cur += (nFrameCount * 6);
		
		int nParCount = byteToInt(data, cur);
		cur += 4;
		
		cur += (nParCount * 8);
	}
	
	private static int peekSprLoadStack() {
		return arrSprLoadStack[nSprLoadStackCursor-1];
	}
	
	/**
	 * Starts one periodic timer whose first delay and period are both nInterval ms; later calls do
	 * nothing until StopTimer clears it.
	 */
	public void SetTimer( int nInterval ) {
		
		if( mTimer == null ) {

			mTimer = new Timer();
			mTimerTask = new MyTask();
			// Seeds the previous time so the first task run measures from this moment.
			m_lPrevTime = System.currentTimeMillis();
			
			mTimer.schedule(mTimerTask, nInterval, nInterval);
		}
	}
	
	/**
	 * Cancels and drops both the timer and the task so that a later SetTimer starts fresh; with no
	 * timer running it has no effect.
	 */
	public void StopTimer() {
		
		if( mTimer != null ) {
			mTimer.cancel();
		}
		mTimer = null;
		
		if( mTimerTask != null ) {
			mTimerTask.cancel();
		}
		mTimerTask = null;
	}
	
	/**
	 * Each run requests one frame from the view held in the activity's mGLView field.
	 */
	class MyTask extends TimerTask {
		public synchronized void run () {

			// The elapsed time is the difference between scheduled times, not actual run times. On
			// the first run m_lPrevTime is the time SetTimer was called, so it is about one interval.
			m_lPassed = scheduledExecutionTime() - m_lPrevTime;
			MyRestaurantActivity.mGLView.requestRender();
			
			m_lPrevTime = scheduledExecutionTime();
		}
	}
	
	/**
	 * Sound state shared by all the static sound methods: one music player at a time, and a sound
	 * pool whose load IDs are cached in mSoundPoolMap by resource name.
	 */
	private static MediaPlayer mMediaPlayer;
	private static SoundPool mSoundPool;
	private static AudioManager mAudioManager;
	
	private static int [] m_nSoundNo;
	private static int [] m_nGuestSoundNo;
	private static int [] m_nManagerSoundNo;
	
	/**
	 * 28 guest voice names in four blocks of 7; the index is the clip number, plus 14 for female,
	 * plus 7 for rank 1.
	 */
	private static String [] m_sGuestSoundName		= { "vo_cus_ma01",	"vo_cus_ma02",	"vo_cus_ma03",	"vo_cus_ma04",	"vo_cus_ma05",	"vo_cus_ma06",	"vo_cus_ma07",
														"vo_cus_mb01",	"vo_cus_mb02",	"vo_cus_mb03",	"vo_cus_mb04",	"vo_cus_mb05",	"vo_cus_mb06",	"vo_cus_mb07",
														"vo_cus_fa01",	"vo_cus_fa02",	"vo_cus_fa03",	"vo_cus_fa04",	"vo_cus_fa05",	"vo_cus_fa06",	"vo_cus_fa07",
														"vo_cus_fb01",	"vo_cus_fb02",	"vo_cus_fb03",	"vo_cus_fb04",	"vo_cus_fb05",	"vo_cus_fb06",	"vo_cus_fb07" };
	
	/**
	 * Effect names, indexed by the no argument of PlaySound.
	 */
	private static String [] sEffectName		= { "button", "gasrange", "knife", "level", "manager_clean", "manager_move", "manager_skill", "noise", "oven", "purchase", "sp", "star" };
	
	private static HashMap<String, Integer> mSoundPoolMap;
	
	/**
	 * Manager voice names in eight blocks of 22, one per manager, starting at the kMALE and
	 * kFEMALE offsets.
	 */
	private static String [] m_sManagerSoundName	= { "vo_mm_01", "vo_mm_02", "vo_mm_03", "vo_mm_04", "vo_mm_05", "vo_mm_06", "vo_mm_07", "vo_mm_08", "vo_mm_09", "vo_mm_10", "vo_mm_11",
														"vo_mm_12", "vo_mm_13", "vo_mm_14", "vo_mm_15", "vo_mm_16", "vo_mm_17", "vo_mm_18", "vo_mm_19", "vo_mm_20", "vo_mm_21", "vo_mm_22", // 남자 기본
														
														"vo_mf_01", "vo_mf_02", "vo_mf_03", "vo_mf_04", "vo_mf_05", "vo_mf_06", "vo_mf_07", "vo_mf_08", "vo_mf_09", "vo_mf_10", "vo_mf_11", 
														"vo_mf_12", "vo_mf_13", "vo_mf_14", "vo_mf_15", "vo_mf_16", "vo_mf_17", "vo_mf_18", "vo_mf_19", "vo_mf_20", "vo_mf_21", "vo_mf_22",	// 여자 기본
																												
														"vo_cm_01", "vo_cm_02", "vo_cm_03", "vo_cm_04", "vo_cm_05", "vo_cm_06", "vo_cm_07", "vo_cm_08", "vo_cm_09", "vo_cm_10", "vo_cm_11", 
														"vo_cm_12", "vo_cm_13", "vo_cm_14", "vo_cm_15", "vo_cm_16", "vo_cm_17", "vo_cm_18", "vo_cm_19", "vo_cm_20", "vo_cm_21", "vo_cm_22",	// 남자 C
														
														"vo_cf_01", "vo_cf_02", "vo_cf_03", "vo_cf_04", "vo_cf_05", "vo_cf_06", "vo_cf_07", "vo_cf_08", "vo_cf_09", "vo_cf_10", "vo_cf_11",
														"vo_cf_12", "vo_cf_13", "vo_cf_14", "vo_cf_15", "vo_cf_16", "vo_cf_17", "vo_cf_18", "vo_cf_19", "vo_cf_20", "vo_cf_21", "vo_cf_22",	// 여자 C
														
														"vo_bm_01", "vo_bm_02", "vo_bm_03", "vo_bm_04", "vo_bm_05", "vo_bm_06", "vo_bm_07", "vo_bm_08", "vo_bm_09", "vo_bm_10", "vo_bm_11", 
														"vo_bm_12", "vo_bm_13", "vo_bm_14", "vo_bm_15", "vo_bm_16", "vo_bm_17", "vo_bm_18", "vo_bm_19", "vo_bm_20", "vo_bm_21", "vo_bm_22",	// 남자 B
														
														"vo_bf_01", "vo_bf_02", "vo_bf_03", "vo_bf_04", "vo_bf_05", "vo_bf_06", "vo_bf_07", "vo_bf_08", "vo_bf_09", "vo_bf_10", "vo_bf_11",
														"vo_bf_12", "vo_bf_13", "vo_bf_14", "vo_bf_15", "vo_bf_16", "vo_bf_17", "vo_bf_18", "vo_bf_19", "vo_bf_20", "vo_bf_21", "vo_bf_22",	// 여자 B
														
														"vo_am_01", "vo_am_02", "vo_am_03", "vo_am_04", "vo_am_05", "vo_am_06", "vo_am_07", "vo_am_08", "vo_am_09", "vo_am_10", "vo_am_11", 
														"vo_am_12", "vo_am_13", "vo_am_14", "vo_am_15", "vo_am_16", "vo_am_17", "vo_am_18", "vo_am_19", "vo_am_20", "vo_am_21", "vo_am_22",	// 남자 A
															
														"vo_af_01", "vo_af_02", "vo_af_03", "vo_af_04", "vo_af_05", "vo_af_06", "vo_af_07", "vo_af_08", "vo_af_09", "vo_af_10", "vo_af_11", 
														"vo_af_12", "vo_af_13", "vo_af_14", "vo_af_15", "vo_af_16", "vo_af_17", "vo_af_18", "vo_af_19", "vo_af_20", "vo_af_21", "vo_af_22" 	// 여자 A
														};
	
	
	/**
	 * Set by ResumeGame and cleared by PauseGame. It starts false, and every play method returns
	 * early while it is false.
	 */
	private static boolean m_bPlaySound;
	private static int m_nSoundState;
	
	private static Bitmap [] m_bmpHubIcon = new Bitmap [100];
	
	/**
	 * Preloads every guest voice and effect plus a few manager clips: indexes 0, 8, 22 and 30, and
	 * clip 16 of each of the eight blocks (16, 38, up to 170).
	 */
	public static void InitSound() {
		
		String name = "";
		
		try {
			for( int i=0; i<m_sGuestSoundName.length; i++ ) {
				// Resolves the raw resource ID by field name through reflection; the argument is
				// ignored for a static field.
				int resId = R.raw.class.getField(m_sGuestSoundName[i]).getInt(new Integer(0));
				int soundID = mSoundPool.load(mContext,  resId, 1);
				mSoundPoolMap.put(m_sGuestSoundName[i], soundID);
			}
			
			int resId, soundID;
			for( int i=0; i<sEffectName.length; i++ ) {
				resId = R.raw.class.getField(sEffectName[i]).getInt(new Integer(0));
				soundID = mSoundPool.load(mContext, resId, 1);
				mSoundPoolMap.put(sEffectName[i], soundID);
			}
			
			resId = R.raw.class.getField(m_sManagerSoundName[0]).getInt(new Integer(0));
			int soundID1 = mSoundPool.load(mContext, resId, 1);
			mSoundPoolMap.put(m_sManagerSoundName[0], soundID1);
			
			resId = R.raw.class.getField(m_sManagerSoundName[8]).getInt(new Integer(0));
			soundID1 = mSoundPool.load(mContext, resId, 1);
			mSoundPoolMap.put(m_sManagerSoundName[8], soundID1);
			
			resId = R.raw.class.getField(m_sManagerSoundName[22]).getInt(new Integer(0));
			soundID1 = mSoundPool.load(mContext, resId, 1);
			mSoundPoolMap.put(m_sManagerSoundName[22], soundID1);
			
			resId = R.raw.class.getField(m_sManagerSoundName[30]).getInt(new Integer(0));
			soundID1 = mSoundPool.load(mContext, resId, 1);
			mSoundPoolMap.put(m_sManagerSoundName[30], soundID1);
			
			for( int i=0; i<8; i++ ) {
				resId = R.raw.class.getField(m_sManagerSoundName[(22*i)+16]).getInt(new Integer(0));
				soundID = mSoundPool.load(mContext, resId, 1);
				mSoundPoolMap.put(m_sManagerSoundName[(22*i)+16], soundID);
			}
			
			return;
		} catch( Exception e ) {
			Log.e("myre", "InitSound [ Guest ] :: " + name + ", " + e.getMessage());
		}
		
	}
	
	/**
	 * Any current music stops first, so a call with vol 0, or made while sound is paused, just
	 * silences music.
	 */
	public static void PlayMusic( String fileName, int vol, int loop ) {
		StopMusic();
		if( vol == 0 ) {
			return;
		}
		if( !m_bPlaySound ) {
			return;
		}
		try {
			
			// fileName must match a field of R.raw; otherwise the lookup throws and only a log
			// entry results.
			int resId = R.raw.class.getField(fileName).getInt(new Integer(0));
			mMediaPlayer = MediaPlayer.create(mContext, resId);
			// A loop value above 0 repeats the track; 0 or less plays it once.
			if( loop > 0 ) {
				mMediaPlayer.setLooping(true);
			}
			else {
				mMediaPlayer.setLooping(false);
			}
			// vol runs from 0 to 10; the player takes it as a fraction.
			mMediaPlayer.setVolume(vol/10f, vol/10f);
			mMediaPlayer.start();
			
		} catch( Exception e ) {
			Log.e("myre", "Play Music : ERROR = " + e.getMessage() + ", fileName = " + fileName);
		}
	}
	
	/**
	 * Releases the player and clears the field, so repeat calls have no effect.
	 */
	public static void StopMusic() {
		if( mMediaPlayer != null ) {
			
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * Plays effect no at volume 1 on both channels; vol only decides whether to play.
	 */
	public static void PlaySound( int no, int vol ) {
		if( vol == 0 ) {
			return;
		}
		if( !m_bPlaySound ) {
			return;
		}
		if (mSoundPoolMap.containsKey(sEffectName[no])) {
			int soundID = (mSoundPoolMap.get(sEffectName[no])).intValue();
			mSoundPool.play(soundID, 1, 1, 0, 0, 1);
		} 
		else {
			try {
				int resId = R.raw.class.getField(sEffectName[no]).getInt(new Integer(0));
				int soundID = mSoundPool.load(mContext, resId, 1);
				mSoundPoolMap.put(sEffectName[no], soundID);
				
				PlaySound( no, vol );
			} catch( Exception e ) {
				Log.e("myre", "PlaySound :: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Plays voice clip no for the given manager, only when the language setting is 0; other
	 * languages play nothing.
	 */
	public static void PlayManagerSound( int no, int vol, int manager ) {
		if( vol == 0 ) {
			return;
		}
		if( !m_bPlaySound ) {
			return;
		}
		
		int soundID;
		int lan = mActivity.m_nLanguage;
		if( lan == 0 ) {
			// Adds the manager's block offset: no 3 for manager 2 becomes 3 + 44 = 47, which is
			// "vo_cm_04". Unknown managers keep no as it is.
			switch( manager ) {
				case 0:	no += kMALE_BASIC;				break;
				case 1:	no += kFEMALE_BASIC;			break;
				case 2: no += kMALE_C;					break;
				case 3: no += kFEMALE_C;				break;
				case 4: no += kMALE_B;					break;
				case 5: no += kFEMALE_B;				break;
				case 6: no += kMALE_A;					break;
				case 7: no += kFEMALE_A;				break;
			}
			
			if (mSoundPoolMap.containsKey(m_sManagerSoundName[no])) {
				soundID = (mSoundPoolMap.get(m_sManagerSoundName[no])).intValue();
				mSoundPool.play(soundID, vol/10f, vol/10f, 0, 0, 1);
			} 
			else {
				try {
					int resId = R.raw.class.getField(m_sManagerSoundName[no]).getInt(new Integer(0));
					soundID = mSoundPool.load(mContext, resId, 1);
					mSoundPoolMap.put(m_sManagerSoundName[no], soundID);
					
					// Passes -1 so that no, which already includes the offset, is not shifted
					// again.
					PlayManagerSound(no, vol, -1);
				} catch( Exception e ) {
					Log.e("myre", "PlayManagerSound :: " + e.getMessage());
				}
			}
		}
	}

	public static void PlayGuestSound( int no, int vol, int nSex, int nRank ) {
		
		if( vol == 0 ) {
			return;
		}
		if( !m_bPlaySound ) {
			return;
		}
		
		int soundID;
		int lan = mActivity.m_nLanguage;
		if( lan == 0 ) {
			// Example: clip 2 for sex 1 and rank 1 becomes 2 + 14 + 7 = 23, which is
			// "vo_cus_fb03".
			no += (nSex == 0) ? kGUEST_MALE : kGUEST_FEMALE;
			no += ((nRank == 1) ? 7 : 0 );
			if (mSoundPoolMap.containsKey(m_sGuestSoundName[no])) {
				soundID = (mSoundPoolMap.get(m_sGuestSoundName[no])).intValue();
				mSoundPool.play(soundID, vol/10f, vol/10f, 0, 0, 1);
			} 
			else {
				try {
					int resId = R.raw.class.getField(m_sGuestSoundName[no]).getInt(new Integer(0));
					soundID = mSoundPool.load(mContext, resId, 1);
					mSoundPoolMap.put(m_sGuestSoundName[no], soundID);
					
					// no already holds the offsets for sex and rank
					PlayGuestSound(no, vol, 0, 0);
				} catch( Exception e ) {
					Log.e("myre", "PlayGuestSound :: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Loads the 22 clips of one manager's block into the pool, skipping any already cached;
	 * manager 5 covers indexes 110 to 131.
	 */
	public static void LoadManagerSound(int nManager) {
		
		int lan = mActivity.m_nLanguage;
		if(lan == 0) {
			try{
				for( int i=0; i<m_sManagerSoundName.length; i++ ) {
					
				}
				
				int start, end;
				
				switch( nManager ) {
					case 0:		start = kMALE_BASIC;		end = start + 22;	break;
					case 1:		start = kFEMALE_BASIC;		end = start + 22;	break;
					case 2:		start = kMALE_C;		end = start + 22;	break;
					case 3:		start = kFEMALE_C;		end = start + 22;	break;
					case 4:		start = kMALE_B;		end = start + 22;	break;
					case 5:		start = kFEMALE_B;		end = start + 22;	break;
					case 6:		start = kMALE_A;	end = start + 22;	break;
					case 7:		start = kFEMALE_A;	end = start + 22;	break;
					
					default : start = 0; end = start + 22;	
				}
				
				for( int i=start; i<end; i++ ) {
					if (!mSoundPoolMap.containsKey(m_sManagerSoundName[i])) {
						int resId = R.raw.class.getField(m_sManagerSoundName[i]).getInt(new Integer(0));
						int soundID = mSoundPool.load(mContext, resId, 1);
						mSoundPoolMap.put(m_sManagerSoundName[i], soundID);
					}
				}
				
			} catch(Exception e){
				Log.e("myre", "LoadManagerSOund : "+e.getMessage());
			}
		}
	}
	
	/**
	 * Unloads one manager's 22 clips and removes them from the cache, so later plays reload them
	 * on demand.
	 */
	public static void UnLoadManagerSound(int nManager) {
		
		int lan = mActivity.m_nLanguage;
		if(lan == 0) {
			int start, end;
			
			switch( nManager ) {
				case 0:		start = kMALE_BASIC;	end = start + 22;	break;
				case 1:		start = kFEMALE_BASIC;	end = start + 22;	break;
				case 2:		start = kMALE_C;		end = start + 22;	break;
				case 3:		start = kFEMALE_C;		end = start + 22;	break;
				case 4:		start = kMALE_B;		end = start + 22;	break;
				case 5:		start = kFEMALE_B;		end = start + 22;	break;
				case 6:		start = kMALE_A;	end = start + 22;	break;
				case 7:		start = kFEMALE_A;	end = start + 22;	break;
				
				// Unknown manager values unload the first block, as LoadManagerSound loads it.
				default : start = 0; end = start + 22;
			}
			for( int i=start; i<end; i++ ) {
				// Each clip is handled in its own try, so one failure does not stop the rest.
				try {
					if (mSoundPoolMap.containsKey(m_sManagerSoundName[i])) {
						int soundID = (mSoundPoolMap.get(m_sManagerSoundName[i])).intValue();
						mSoundPool.unload(soundID);
						mSoundPoolMap.remove(m_sManagerSoundName[i]);
					}
				} catch( Exception e ) {
					Log.e("myre", "UnLoadManagerSound : " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Turns sound off first so no new clips start, stops music, then pauses native code.
	 */
	public void PauseGame() {
		m_bPlaySound = false;
		StopMusic();
		nativePause();
	}
	
	/**
	 * Music is not restarted here; it plays again at the next PlayMusic call.
	 */
	public void ResumeGame() {
		m_bPlaySound = true;
		nativeResume();
	}
	
	public static void Test( int nIndex ) {

	}
	
	/**
	 * Implemented in the library loaded by the static block at the end of the class.
	 */
	private native static void nativeChanged(int width, int height);
	public native static void nativeExitPopup();
	public native static void nativeExit(int n);
	public native static void nativePushData(int nIndex, Bitmap bitmap, int nState);
	public native static void nativePushCostumeData( int nImgNum, int nCostume, Bitmap bmp );
	public native static void nativeUnLoadState( int nState );
	public native static void nativeLoading( int count );
	public native static void nativeLoadingEnd();
	public native static void nativeMakeFont( int nIndex, Bitmap bitmap );
	public native static void nativeMakeHubIcon( int nAppID, Bitmap bitmap );
	public native static void nativeMakeMyPhoto( Bitmap bitmap, int nSize );
	public native static void nativeMakeCostumeData( byte [] b, int nSize );
	public native static void nativeSprData( byte [] b, int nSize );
	public native static void nativeSprGlobalData( byte [] b, int nSize );
	
	public native static void nativeResume();
	private native static void nativePause();
	private native static void nativeCreated();
	private native static void nativeDrawFrame(int passed);
	private native static void nativeTouch(int x, int y, int x2, int y2, int action);
	
	/**
	 * Reads four bytes as a little-endian int: bytes 0x10, 0x00, 0x00, 0x00 give 16. The caller
	 * must keep nCur + 3 inside the array.
	 */
	public static int byteToInt(byte[] data2, int nCur) {
		
		// Integer
		byte [] data = new byte [4];
		
		for( int i=0; i<4; i++ ) {
			data[i] = data2[nCur+i];
		}
		
		return ((data[3] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | ((data[0] & 0xFF) << 0);
	}
	
	/**
	 * Reads two bytes as a little-endian signed short: 0x34, 0x12 gives 0x1234, and 0xFF, 0xFF
	 * gives -1.
	 */
	public static short szByteToShort(byte[] src, int offset) {
		return (short) ( (src[offset+1] & 0xFF) << 8 | (src[offset] & 0xFF) << 0 );
	}
	
	/**
	 * Writes value as four little-endian bytes, the inverse of byteToInt: 258 becomes 0x02, 0x01,
	 * 0x00, 0x00.
	 */
	public static void szIntToBytes( byte[] src, int offset, int value ) {
		
		src[offset+3] = (byte)((value & 0xff000000) >> 24);
		src[offset+2] = (byte)((value & 0xff0000) >> 16);
		src[offset+1] = (byte)((value & 0xff00) >> 8);
		src[offset] = (byte)(value & 0xff);
	}
	
	/**
	 * Shows a short toast using the context saved by the constructor.
	 */
	public static void ShowToast( String text ) {
		
		Toast toast = Toast.makeText( mContext, text, Toast.LENGTH_SHORT );
		toast.show();
	}
	
	static {
		// Runs when the class is first loaded, before any native method can be called.
		System.loadLibrary("myrestaurant");
	}
}

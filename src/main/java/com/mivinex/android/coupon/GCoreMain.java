/*
 * Runs the app's main menu screen and holds the static state that the other screens read:
 * fixed-size map structures for a course, the current CourseData, display sizes, club icons and
 * distances, and the latest GPS position. onCreate loads preferences, wires each menu button to an
 * activity, and builds the Handlers that carry results from worker threads back to the UI thread.
 * It then either shows the registration dialog or posts the start routine. The start routine runs
 * the club list, notice, saved coupon and club notice checks on a worker thread, then opens auto
 * search or asks for GPS to be turned on. Server queries go through GCoreUtils.DownloadPhpStream,
 * after which the first line of temp.dat in the Course directory is read and split into whitespace
 * tokens; dialogs are built by id in onCreateDialog.
 */
package com.mivinex.android.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.advance.AdvanceGPSInformation;
import com.mivinex.android.coupon.advance.AdvanceMeasureDistance;
import com.mivinex.android.coupon.main.MainAdvanceFunctions;
import com.mivinex.android.coupon.main.MainAutoSearch;
import com.mivinex.android.coupon.main.MainCourseSelect;
import com.mivinex.android.coupon.main.MainMenuHelp;
import com.mivinex.android.coupon.main.MainSelectCourse;
import com.mivinex.android.coupon.play.PlayPlayMode;
import com.mivinex.android.coupon.play.PlayScoreCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Activity that also acts as a holder of process-wide static state; the constants below size the
 * fixed arrays allocated by the nested data classes.
 */
public class GCoreMain extends Activity {
    public final static int MAX_COURSE_NUMBERS  = 8;
    public final static int MAX_HOLE_NUMBERS    = 72;
    public final static int MAX_TEEBOX_PER_HOLE = 8;
    public final static int MAX_FAIRWAY_PER_HOLE= 4;
    public final static int MAX_IP_PER_HOLE     = 8;
    public final static int MAX_GREEN_PER_HOLE  = 4;
    public final static int MAX_GRASS_PER_HOLE  = 8;
    public final static int MAX_BUNKER_PER_HOLE = 24;
    public final static int MAX_GREEN_SLOPE_HOLE= 10;
    public final static int MAX_WATER_PER_HOLE  = 8;
    public final static int MAX_OBLINE_PER_HOLE = 4;
    /**
     * Capacity of pubList in _tClubList, while MAX_CLUB_LIST sizes memList and MAX_CLUB_NOTICE
     * sizes the clubString and clubImage tables.
     */
    public final static int MAX_CLUB_PUB        = 100;
    public final static int MAX_CLUB_LIST       = 1500;
    public final static int MAX_CLUB_NOTICE     = 1024;
    public final static int MAX_H_WIDTH         = 256;
    public final static int MAX_H_HEIGHT        = 256;
    public final static int MAX_G_WIDTH         = 512;
    public final static int MAX_G_HEIGHT        = 512;
    /**
     * Capacity of every _mapdata_ point buffer; the count field records how many of these 128
     * slots are in use.
     */
    public final static int MAX_DATA_BUFFER     = 128;
    /**
     * Returned by GCoreParsing.LoadClubList on failure and reused as Message.what for
     * mDownloadHandler; 0xFFFF is 65535, which cannot clash with the dialog ids 1 to 14 or the
     * success code 0.
     */
    public final static int NETWORK_FAIL        = 0xFFFF;

	/**
	 * Plain point of two doubles, zeroed when built.
	 */
	public final static class _data_ {
		public double x;
		public double y;
		
		public _data_() {
			x = 0;
			y = 0;
		}
	}
	
    /**
     * Four index fields and four bounds, all zero until filled by the map code.
     */
    public final static class _border_ {
    	public int r_ind;
    	public int b_ind;
		public int t_ind;
		public int l_ind;
	    public int left;
	    public int right;
	    public int top;
	    public int bottom;

	    public _border_() {
			r_ind = 0;
			b_ind = 0;
			t_ind = 0;
			l_ind = 0;
	    	left = 0;
			right = 0;
			top = 0;
	    	bottom = 0;
	    }
    }

    /**
     * Point list of up to MAX_DATA_BUFFER entries; the array starts with 128 null slots, so
     * readers may only touch indexes below count and the filler must create each _data_ itself.
     */
    public final static class _mapdata_ {
       	int number;
       	public int count;
    	public _data_[] data;
    	
    	public _mapdata_() {
    		data = new _data_[MAX_DATA_BUFFER];
    		count = 0;
    	}
    }

    /**
     * Green data for the course in play; p_green has 8 slots and points has MAX_G_HEIGHT / 4 = 128
     * slots, all null until filled.
     */
    public final static class _green_ {
    	public _border_	border;
	    public _mapdata_[] p_green;
	    public int count;
		public int pin_x;
    	public int pin_y;
		public int pg_cnt;
		public Point points[];

		public _green_() {
    		border = new _border_();
    		p_green = new _mapdata_[8];
		    count = 0;
		    pg_cnt = 0;
			pin_x = 0;
			pin_y = 0;
			points = new Point[MAX_G_HEIGHT / 4];
	    }
    }

    /**
     * Per-hole advice values; comment stays null until something assigns it.
     */
    public final static class _advice_ {
    	public double dog_x;
    	public double dog_y;
    	int dog_leg;
    	public int par_cnt;
        public int handicap;
        public String comment;
        
        public _advice_() {
        	dog_x = 0;
        	dog_y = 0;
        	dog_leg = 0;
        	par_cnt = 0;
            handicap = 0;
        }
    }
    
    /**
     * Score record for one player on one hole, all counters starting at 0.
     */
    public final static class _result_ {
		public int putting;
		public int score;
		public int hazard;
		public int out_bound;
		
		public _result_() {
			putting   = 0;
			score     = 0; 
			hazard    = 0;
			out_bound = 0;
		}
    }
    
    /**
     * Map record for one hole; the arrays are sized by the MAX_ constants and hold nulls until
     * filled, and every counter starts at 0.
     */
    public final static class _hole_ {
    	public int h_width;			// 호 영역 비트맵 폭
    	public int h_height;		// 호 영역 비트맵 높이
    	public int h_ground;		// 호 비트맵 실제 크기
    	public int h_length;		// 호 실제 높이
		public long h_position;		// 비트맵 데이터 위치

    	public int[] g_width;			// 그린 영역 비트맵 폭
    	public int[] g_height;		// 그린 영역 비트맵 높이
    	public int[] g_ground;		// 그린 비트맵 실제 크기
    	public int[] g_length;		// 그린 실제 d 값
		public long[] g_position;		// 그린별 비트맵 데이터 위치
    	
    	public _data_ h_base;		// 호 기준점
    	public _data_[] g_base;	// 그린 기준점
    	
    	public _data_[] center;
    	public _mapdata_  outline;
    	public _mapdata_  teebox;
    	public _mapdata_  IP;
    	public _mapdata_  trees;
    	public _mapdata_[]  OBlines;
    	public _mapdata_[]  fairway;
    	public _mapdata_[]  green;
    	public _mapdata_[]  bunker;
    	public _mapdata_[]  gbunker;
    	public _mapdata_[]  water;
    	public _mapdata_[]  greenslope;
    	
    	public _advice_ advice;
    	public _result_[] result;
    	
    	public int bk_cnt;
		public int fw_cnt;
		public int gb_cnt;
		public int gh_cnt;
		public int gr_cnt;
		public int gs1_cnt;
		public int gs2_cnt;
		public int ob_cnt;
		public int wt_cnt;
		
		public int[] pin_x;
		public int[] pin_y;
		public _data_[] pin_center;

		public _hole_() {
			h_width  = 0;
			h_height = 0;
			h_ground = 0;
			h_length = 0;
			h_position = 0;
			g_width  = new int[MAX_GREEN_PER_HOLE];
			g_height = new int[MAX_GREEN_PER_HOLE];
			g_ground = new int[MAX_GREEN_PER_HOLE];
			g_length = new int[MAX_GREEN_PER_HOLE];
			g_position = new long[MAX_GREEN_PER_HOLE];
			h_base = new _data_();
			g_base = new _data_[MAX_GREEN_PER_HOLE];
			center = new _data_[MAX_FAIRWAY_PER_HOLE];
			outline = new _mapdata_();
			teebox = new _mapdata_();
			IP = new _mapdata_();
			trees = new _mapdata_();
			OBlines = new _mapdata_[MAX_OBLINE_PER_HOLE];
			fairway = new _mapdata_[MAX_FAIRWAY_PER_HOLE];
			green = new _mapdata_[MAX_GREEN_PER_HOLE];
			bunker = new _mapdata_[MAX_BUNKER_PER_HOLE];
			gbunker = new _mapdata_[MAX_GRASS_PER_HOLE];
			water = new _mapdata_[MAX_WATER_PER_HOLE];
			// Room for MAX_GREEN_SLOPE_HOLE entries per green across MAX_GREEN_PER_HOLE greens, 10
			// * 4 = 40 slots.
			greenslope = new _mapdata_[MAX_GREEN_SLOPE_HOLE * MAX_GREEN_PER_HOLE];
			advice = new _advice_();
	    	// One result slot per player, sized by PlayScoreCard.MAX_PLAYERS; the entries stay
	    	// null until created elsewhere.
	    	result = new _result_[PlayScoreCard.MAX_PLAYERS];
    	
	    	bk_cnt = 0;
		    fw_cnt = 0;
		    gb_cnt = 0;
			gh_cnt = 0;
			gr_cnt = 0;
			gs1_cnt = 0;
			gs2_cnt = 0;
			ob_cnt = 0;
			wt_cnt = 0;

			pin_x = new int[MAX_GREEN_PER_HOLE];
			pin_y = new int[MAX_GREEN_PER_HOLE];
			pin_center = new _data_[MAX_GREEN_PER_HOLE];
		}
    }

    /**
     * One adjustment entry tied to a hole and course index.
     */
    public final static class _adjdata_ {
		public int hole;
		public int course;
		public _data_  data;

    	public _adjdata_() {
			hole = 0;
			course = 0;
			data = new _data_();
    	}
    }

    /**
     * Map adjustment settings; one has MAX_HOLE_NUMBERS (72) slots, which onCreate fills with
     * _adjdata_ objects whose hole is -1.
     */
    public final static class _adjust_ {
		public double map_ver;
		public int all_f;
		public _data_  all;
		public int one_f;
		public _adjdata_[] one;

    	public _adjust_() {
    		map_ver = 0;
    		all_f = 0;
    		all = new _data_();
    		one_f = 0;
    		one = new _adjdata_[MAX_HOLE_NUMBERS];
    	}
    }
    
    /**
     * Non-static inner class, so each instance needs a GCoreMain; onCreate builds two of them for
     * GCoreParsing.ClubListData and GCoreParsing.LocalClubList, each with 100 pubList and 1500
     * memList slots.
     */
    public final class _tClubList {
		public int pubCnt;				// 네트워크 다운로드 개수
		public _clublist_[] pubList;
		public int memCnt;				// 사용자 파일 개수 
		public _clublist_[] memList;
		public int zone;				// 클럽리스트 열람 중 지역 선택
		public boolean down;
		
		public _tClubList() {
			zone = 0;
			down = false;
			pubCnt = 0;
			pubList = new _clublist_[MAX_CLUB_PUB];
			memCnt = 0;
			memList = new _clublist_[MAX_CLUB_LIST];
		}
	}

    /**
     * Download request state with one _clublist_ allocated up front.
     */
    public final static class _download_ {
  		public boolean ninehole;
   		public boolean areafree;
   		public _clublist_ club;
 		
  		public _download_() {
 			ninehole = false;
 			areafree = false;
 			club = new _clublist_();
 		}
    }

    /**
     * One club list entry; all seven points are allocated in the constructor, so callers can write
     * x and y without a null check.
     */
    public final static class _clublist_ {
    	public int area;				// 지역코드
    	public double ver;
    	public String nameKor;
    	public String nameEng;
    	public int updated;

        public _data_  lefttop;
        public _data_  rightbot;
        public _data_  center;
        public _data_  left;
        public _data_  right;
        public _data_  top;
        public _data_  bottom;

        public _clublist_() {
        	area = 0;
        	updated = 0;
        	lefttop  = new _data_();
        	rightbot = new _data_();
        	center   = new _data_();
        	left     = new _data_();
        	right    = new _data_();
        	top      = new _data_();
        	bottom   = new _data_();
        }
    }

    /**
     * Everything about the course in play; onCreate allocates one as CourseData, which the play
     * and map screens share.
     */
    public final static class _course_ {
    	public int curr_hole;
    	public int curr_course;
    	public int g_count;
    	public char g_middle;
    	public _green_ green;

    	public boolean valid;
    	public boolean g_loaded;
    	public boolean f_mycc;
		public boolean f_cancel;
    	public double map_ver;
 		public double north;
 		public double east;
 		
 		public int zone;
		public int index;
		public int area;
 		public String clubname_kr;
 		public String clubname_en;
 		public int course_unit;
 		public int course_cnt;
 		public String[] coursename;
 		public String[] course_cap;
 		public int max_holes;
 		public int out_in;
 		public int f_second;
 		public int load_type;

 		public _adjust_ adjust;
 		public _hole_ [] hole;
 		public char [] g_data;
 		public char [] g_buffer;
 		public char [] h_buffer;
 		public int h_offset;
 		
 		public  _course_() {
 			zone = 0;
 			index = 0;
 			area = 0;
 			g_count = 0;
 			g_middle = 0;
 			h_offset = 0;
 			g_loaded = false;
 			f_mycc = false;
			f_cancel = false;
 			load_type = 0;
 			valid     = false;
       		green = new _green_();
        	adjust = new _adjust_();
    		hole = new _hole_[MAX_HOLE_NUMBERS];
    		// 512 * 512 * 16 = 4,194,304 chars, about 8 MB since a Java char is two bytes,
    		// allocated every time a _course_ is built.
    		g_data   = new char[MAX_G_WIDTH * MAX_G_HEIGHT * 16];
    		// 512 * 512 = 262,144 chars, next to h_buffer's 256 * 256 = 65,536.
    		g_buffer = new char[MAX_G_WIDTH * MAX_G_HEIGHT];
    		h_buffer = new char[MAX_H_WIDTH * MAX_H_HEIGHT];
    		coursename = new String[MAX_COURSE_NUMBERS];
    		course_cap = new String[MAX_COURSE_NUMBERS];
    	}
    }

    /**
     * Date and time fields filled by GetSystemTime; wMilliseconds is not set there and stays 0.
     */
    public final static class tSYSTEMTIME {
    	public int   wYear;
    	public int   wMonth;
    	public int   wDayOfWeek;
    	public int   wDay;
    	public int   wHour;
    	public int   wMinute;
    	public int   wSecond;
    	public int   wMilliseconds;

    	public tSYSTEMTIME() {
    		wYear = 0;
    		wMonth = 0;
    		wDayOfWeek = 0;
    		wDay = 0;
    		wHour = 0;
    		wMinute = 0;
    		wSecond = 0;
    		wMilliseconds = 0;
    	}
    }

    /**
     * Each menu action stores its label here before starting the next activity, which can read it
     * as its title.
     */
    public static String menuTitle;	// 메뉴 타이틀 바 내용 저장

    /**
     * Written by dialog buttons on the UI thread and read by worker threads; a cancel sets it true
     * and each new operation clears it before starting.
     */
    static boolean actCanceled = false;						// 취소 버튼 확인용
    public  static Context appContext;							// 본 어플리케이션 콘텍스트
    public  static Button buttonPlayMode;						// 플레이 모드 버튼
    /**
     * Indexed by the GCoreUserData.CLUB_ constants and filled with drawable ids in onCreate;
     * GetClubBitmap decodes these ids.
     */
    public  static int[] drawableClub = new int[GCoreUserData.CLUB_MAX];			// 골프채 아이콘 
    /**
     * Number of filled entries in clubString and clubImage, which are parallel: entry i holds one
     * notice token and the device name it came from.
     */
    public  static int clubNotice = 0;							// 클럽 대체 정보 갯수
    public  static String[] clubString = new String[MAX_CLUB_NOTICE]; 
    public  static String[] clubImage  = new String[MAX_CLUB_NOTICE]; 
    public  static int displayWidth;				// 스크린 폭 값
    public  static int displayHeight;
    public  static float dispDensity;
    public  static LocationManager locatManager;		// 본 어플리케이션 로케이션 매니저
    /**
     * Stored as four blocks joined by dashes, c1-c2-c3-c4, both in memory and under the key_coupon
     * preference.
     */
    public  static String keyCoupon = null;			// 쿠폰번호 저장 영역
    public  static _course_ CourseData;				// 플레이 코스 데이터
    /**
     * Lets worker threads show any dialog: the Message.what they send is the dialog id.
     */
    public  static Handler mFailHandler;			// failed handler
    /**
     * Set in onCreate to one twentieth of the screen width.
     */
    public  static float zoomLength = 0;			// 스코어 카드 확대 비율
    
    private  static boolean phoneRegistered = false;
    private  static boolean listChecked = false;
    /**
     * Dialog ids passed to showDialog and handled by onCreateDialog; mFailHandler also receives
     * them as Message.what.
     */
    private  static final int MDIALOG_QUIT = 1;		// 종료확인 dialog
    private  static final int MDIALOG_DOWNLOAD = 2;	// 코스 리스트 다운로드
    private  static final int MDIALOG_NETFAIL  = 3;	// 네트워크 fail 다이얼로그
    private  static final int MDIALOG_DOWN_SELECT  = 4;	// 다운로드 다이얼로그
    private  static final int MDIALOG_LOADING = 5;	// 리스트 로딩 다이얼로그
    private  static final int MDIALOG_NODEVICEID  = 6;// get device id failed
    private  static final int MDIALOG_REGISTER  = 7;	// 사용자 일련번호 등록 
    private  static final int MDIALOG_WATING = 8;		// network select waiting
    private  static final int MDIALOG_MISMATCH = 9;// id mismatch
    private  static final int MDIALOG_COUPON = 10;// coupon dialog
    private  static final int MDIALOG_INVALID = 11;// invalid coupon info
    private  static final int MDIALOG_WRONG_NUMBER = 12;// invalid phone4 info
    private  static final int MDIALOG_CHECK_CLUB = 13;// invalid club number
    private  static final int MDIALOG_NO_MAP = 14;// no map files

    // coupon key multipliers (placeholder values)
    private  static int[]  numTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; 
    /**
     * Set by CheckDownloadCount from the server reply: the part above 100000 picks a country label
     * and the part below is a total count.
     */
    public  static int downTotal = 0;					// 최대 다운로드 개수
    /**
     * Count the server reports as already used, also from CheckDownloadCount.
     */
    public  static int downDowned = 0;				// 다운로드 된 개수
    private TextView textAutoSearch;
    private TextView textSelectCourse;
    private TextView textPreviewCourse;
    private TextView textDownloadCourse;
    private TextView textAdvance;
    public  static TextView textPlayMode;
    
    /**
     * Hides the menu labels 2 s after the menu button is tapped.
     */
    private Handler menuHandler;
    private Runnable menuRunnable;
    /**
     * Runs noticeRunnable 3 s after a notice image appears; onPause and a tap on the big notice
     * cancel it.
     */
    private Handler noticeHandler;
    private Runnable noticeRunnable;
    private Button smallNotice;
    private Button buttonNotice;
    /**
     * Set once a notice is shown, so the start routine does not open auto search itself;
     * noticeRunnable does it after the delay.
     */
    private boolean isNotice;

    /**
     * One listener for the whole process, registered by startListening and removed by
     * stopListening.
     */
    private static GCoreLocationListener locationListener;		// 본 어플리케이션 로케이션 리스너
    /**
     * Edit fields shared by two dialogs: key1 is the phone field in the register dialog and the
     * first coupon block in the coupon dialog, key2 to key4 and phone4 belong only to the coupon
     * dialog.
     */
    private EditText key1;
    private EditText key2;
    private EditText key3;
    private EditText key4;
    private EditText phone4;
    /**
     * Device id the server holds for the saved coupon; CheckSavedCoupon sets it and the mismatch
     * dialog shows it.
     */
    private String savedDevice;	
    /**
     * Number stored at registration, taken from the SIM line number or typed by the user;
     * CheckCouponNumber falls back to it for the last-four-digit check.
     */
    private String phoneNumber;	
    /**
     * Message for MDIALOG_INVALID, set by CheckCouponNumber on each path that returns false.
     */
    private String msgString;
    /**
     * Custom title view for the download select dialog; that dialog is built once, so
     * CheckDownloadCount refills this same layout before each showing.
     */
    private LinearLayout selectTitle;
    /**
     * Set when the GPS settings screen is opened so onResume reruns the start routine on return.
     */
    private boolean checkGps;
    /**
     * True after a fix arrives while a screen that polls gpsGetStatus is active; cleared by
     * gpsClearStatus and by startListening.
     */
    private static boolean gpsUpdated = false;  
    private static boolean isDownlaodCourse = false;
    /**
     * Fix time in ms of the last message sent to the course select screen, used for the 5 s
     * throttle.
     */
    private static long gpsTime;
    /**
     * View that receives GPS updates; compared by identity against the known screens in
     * onLocationChanged.
     */
    private static View gpsActiveView = null;
    /**
     * Totals from the preferred area check, stored here by the worker and read when
     * MDIALOG_CHECK_CLUB is built.
     */
    private static int checkAdded;
    private static int checkUpdated;

	/**
	 * Back stops GPS updates and asks for confirmation; returning true consumes the key so the
	 * default finish does not run, while other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bProcessed = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	stopListening();
			showDialog(MDIALOG_QUIT);
            break;
        default:
        	bProcessed = super.onKeyDown(keyCode, event);
            break;        	
		}

        return bProcessed;
	}

    /**
     * Sets up display values, menu buttons, preferences, shared static state and the handlers, in
     * that order, then either shows the register dialog or queues the start routine.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setTitle(R.string.main_title);
        setContentView(R.layout.gcore_main);

        menuHandler = new Handler();
        noticeHandler = new Handler();
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // The density is kept so later layout sizes in dp can be turned into pixels.
        dispDensity = metrics.density;
        displayWidth = d.getWidth();
        displayHeight = d.getHeight();
        // displayHeight loses 50 dp: at density 1.5 that is 75 px, so an 800 px tall display gives
        // 725.
        displayHeight -= (int)(50.0 * dispDensity);

        // Integer division before the float store: a 480 px wide display gives 24.
        zoomLength = displayWidth / 20;

        textAutoSearch = (TextView)findViewById(R.id.main_autosearch);
        textSelectCourse = (TextView)findViewById(R.id.main_course);
        textPreviewCourse = (TextView)findViewById(R.id.main_preview);
        textDownloadCourse = (TextView)findViewById(R.id.main_download);
        textAdvance = (TextView)findViewById(R.id.main_advance);
        textPlayMode = (TextView)findViewById(R.id.main_play);
        
        // A tap hides both notice buttons, shows all menu labels and schedules them to hide again
        // after 2000 ms.
        Button button = (Button)findViewById(R.id.MainMenu);
        button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		buttonNotice.setVisibility(View.INVISIBLE);
        		smallNotice.setVisibility(View.INVISIBLE);
        		SetMenuString(View.VISIBLE);
        		menuRunnable = new Runnable() {
        			public void run() {
        				SetMenuString(View.INVISIBLE);
        			}
        		};

        		menuHandler.postDelayed(menuRunnable, 2000);
        	}
        });

        // A long press skips the labels and opens the help screen with the help title.
        button.setOnLongClickListener(new OnLongClickListener() {   
        	public boolean onLongClick(View v) {   
        		buttonNotice.setVisibility(View.INVISIBLE);
        		smallNotice.setVisibility(View.INVISIBLE);
        		menuTitle = new String(getString(R.string.main_menu_help));
        		startActivity(new Intent(getBaseContext(), MainMenuHelp.class));
        		return true;   
        	}  
        });  

        // Each map-dependent action first calls GCoreParsing.CheckMapExist; with no maps it offers
        // a download through MDIALOG_NO_MAP instead.
        button = (Button)findViewById(R.id.MainMenu_Auto);
        button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (GCoreParsing.CheckMapExist() == false)        			
        			showDialog(MDIALOG_NO_MAP);
        		else {
	        		buttonNotice.setVisibility(View.INVISIBLE);
	        		smallNotice.setVisibility(View.INVISIBLE);
	        		SetMenuString(View.INVISIBLE);
	        		menuTitle = new String(getString(R.string.auto_search));

	        		isDownlaodCourse = false;
	        		startActivity(new Intent(getBaseContext(), MainAutoSearch.class));
        		}
        	}
        });

        // Both mode flags of MainCourseSelect are cleared so the course screen opens in its plain
        // listing mode.
        button = (Button)findViewById(R.id.MainMenu_Select);
        button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (GCoreParsing.CheckMapExist() == false)        			
        			showDialog(MDIALOG_NO_MAP);
        		else {
        			buttonNotice.setVisibility(View.INVISIBLE);
	        		smallNotice.setVisibility(View.INVISIBLE);
	        		SetMenuString(View.INVISIBLE);
	        		menuTitle = new String(getString(R.string.select_course));

	        		isDownlaodCourse = false;
	        		MainCourseSelect.byDistanceMode = false;
	        		MainCourseSelect.checkUpdateMode = false;
	        		startActivity(new Intent(getBaseContext(), MainSelectCourse.class));
        		}
        	}
        });

        // Preview starts the same activity with the same flags as course select; only menuTitle
        // differs between the two.
        button = (Button)findViewById(R.id.MainMenu_Preview);
        button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (GCoreParsing.CheckMapExist() == false)        			
        			showDialog(MDIALOG_NO_MAP);
        		else {
	        		buttonNotice.setVisibility(View.INVISIBLE);
	        		smallNotice.setVisibility(View.INVISIBLE);
	        		SetMenuString(View.INVISIBLE);
	        		menuTitle = new String(getString(R.string.preview_course));

	        		isDownlaodCourse = false;
	        		MainCourseSelect.byDistanceMode = false;
	        		MainCourseSelect.checkUpdateMode = false;
	        		startActivity(new Intent(getBaseContext(), MainSelectCourse.class));
        		}
        	}
        });

        // Goes through mMapDownloadHandler so this button, the no-map dialog and the check-club
        // dialog share one download path.
        button = (Button)findViewById(R.id.MainMenu_Download);
        button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		mMapDownloadHandler.sendEmptyMessage(0); 
        	}
        });

        button = (Button)findViewById(R.id.MainMenu_Advance);
        button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		buttonNotice.setVisibility(View.INVISIBLE);
        		smallNotice.setVisibility(View.INVISIBLE);
        		SetMenuString(View.INVISIBLE);
        		menuTitle = new String(getString(R.string.advance_functions));

        		startActivity(new Intent(getBaseContext(), MainAdvanceFunctions.class));
        	}
        });

        // With a valid loaded course this opens play mode; otherwise it falls back to the help
        // screen.
        buttonPlayMode = (Button)findViewById(R.id.MainMenu_Play);
        buttonPlayMode.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		buttonNotice.setVisibility(View.INVISIBLE);
        		smallNotice.setVisibility(View.INVISIBLE);
        		SetMenuString(View.INVISIBLE);
        		if (CourseData.valid == true) {
	        		menuTitle = new String(getString(R.string.play_mode));
	        		startActivity(new Intent(getBaseContext(), PlayPlayMode.class));
        		}
        		else {
	        		menuTitle = new String(getString(R.string.main_menu_help));
	        		startActivity(new Intent(getBaseContext(), MainMenuHelp.class));
        		}
        	}
        });

        // These run before preferences are read, so the stored values assigned below overwrite
        // whatever the init calls put in the user data arrays.
        GCoreMapDisplay.InitMapDisplay();
        GCoreParsing.InitUSAZoneTabe();
        PlayScoreCard.InitScoreCard();
        GCoreUserData.InitUserData();

        // Maps each club constant to its icon drawable, used by GetClubBitmap and the screens that
        // draw club icons.
        drawableClub[GCoreUserData.CLUB_DRIVER]  = R.drawable.icon_d1;
        drawableClub[GCoreUserData.CLUB_WOOD3]  = R.drawable.icon_w3;
        drawableClub[GCoreUserData.CLUB_WOOD5]  = R.drawable.icon_w5;
        drawableClub[GCoreUserData.CLUB_WOOD7]  = R.drawable.icon_w7;
        drawableClub[GCoreUserData.CLUB_WOOD9]  = R.drawable.icon_w9;
        drawableClub[GCoreUserData.CLUB_UTIL3]  = R.drawable.icon_u3;
        drawableClub[GCoreUserData.CLUB_UTIL4]  = R.drawable.icon_u4;
        drawableClub[GCoreUserData.CLUB_UTIL5]  = R.drawable.icon_u5;
        drawableClub[GCoreUserData.CLUB_IRON2]  = R.drawable.icon_i2;
        drawableClub[GCoreUserData.CLUB_IRON3] = R.drawable.icon_i3;
        drawableClub[GCoreUserData.CLUB_IRON4] = R.drawable.icon_i4;
        drawableClub[GCoreUserData.CLUB_IRON5] = R.drawable.icon_i5;
        drawableClub[GCoreUserData.CLUB_IRON6] = R.drawable.icon_i6;
        drawableClub[GCoreUserData.CLUB_IRON7] = R.drawable.icon_i7;
        drawableClub[GCoreUserData.CLUB_IRON8] = R.drawable.icon_i8;
        drawableClub[GCoreUserData.CLUB_IRON9] = R.drawable.icon_i9;
        drawableClub[GCoreUserData.CLUB_PITCHING] = R.drawable.icon_pw;
        drawableClub[GCoreUserData.CLUB_APPROACH] = R.drawable.icon_aw;
        drawableClub[GCoreUserData.CLUB_SAND] = R.drawable.icon_sw;
        drawableClub[GCoreUserData.CLUB_WEDGE58] = R.drawable.icon_58;
        drawableClub[GCoreUserData.CLUB_WEDGE60] = R.drawable.icon_60;
        
        // Mode 0 is Context.MODE_PRIVATE; every preference in this class lives in the GCore_Pref
        // file.
        SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
        
        // Stored distances with built-in defaults for a standard set and 0 for the others; the min
        // and max loop below ignores zero entries.
        GCoreUserData.userClubLength[GCoreUserData.CLUB_DRIVER]  = prefs.getInt("key_c_d1", 230);//230
        GCoreUserData.userClubLength[GCoreUserData.CLUB_WOOD3]  = prefs.getInt("key_c_w3", 210);//210
        GCoreUserData.userClubLength[GCoreUserData.CLUB_WOOD5]  = prefs.getInt("key_c_w5", 190);//190
        GCoreUserData.userClubLength[GCoreUserData.CLUB_WOOD7]  = prefs.getInt("key_c_w7", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_WOOD9]  = prefs.getInt("key_c_w9", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_UTIL3]  = prefs.getInt("key_c_u3", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_UTIL4]  = prefs.getInt("key_c_u4", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_UTIL5]  = prefs.getInt("key_c_u5", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON2]  = prefs.getInt("key_c_i2", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON3] = prefs.getInt("key_c_i3", 170);//170
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON4] = prefs.getInt("key_c_i4", 160);//160
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON5] = prefs.getInt("key_c_i5", 150);//150
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON6] = prefs.getInt("key_c_i6", 140);//140
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON7] = prefs.getInt("key_c_i7", 130);//130
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON8] = prefs.getInt("key_c_i8", 120);//120
        GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON9] = prefs.getInt("key_c_i9", 110);//110
        GCoreUserData.userClubLength[GCoreUserData.CLUB_PITCHING] = prefs.getInt("key_c_pw", 100);//100
        GCoreUserData.userClubLength[GCoreUserData.CLUB_APPROACH] = prefs.getInt("key_c_aw", 90);//90
        GCoreUserData.userClubLength[GCoreUserData.CLUB_SAND] = prefs.getInt("key_c_sw", 70);//70
        GCoreUserData.userClubLength[GCoreUserData.CLUB_WEDGE58] = prefs.getInt("key_c_58", 0);
        GCoreUserData.userClubLength[GCoreUserData.CLUB_WEDGE60] = prefs.getInt("key_c_60", 0);

        // Starts at index 1, so slot 0 never affects club_max or club_min; for example, stored
        // values 230 and 70 raise club_max to at least 230 and lower club_min to at most 70.
        for (int Index = 1; Index < GCoreUserData.CLUB_MAX; ++Index) {
	        if (GCoreUserData.userClubLength[Index] != 0) {
		        if (GCoreUserData.userClubLength[Index] >  GCoreUserData.club_max)	// 최크 비거리
		        	GCoreUserData.club_max  = GCoreUserData.userClubLength[Index];
		        if (GCoreUserData.userClubLength[Index] < GCoreUserData.club_min)	// 최소 비거리
		        	GCoreUserData.club_min  = GCoreUserData.userClubLength[Index];
	        }
        }
        
        // One stored unit setting feeds both meterYard and unitYard.
        GCoreUtils.meterYard = GCoreUtils.unitYard = prefs.getInt("key_unit", 0);

        PlayPlayMode.resultManual = prefs.getBoolean("key_resultmode", false);

        keyCoupon = prefs.getString("key_coupon", null);
        phoneRegistered = prefs.getBoolean("demo_registered", false);
        phoneNumber = prefs.getString("phone_number", null);
        
        // One-time step: while update_required2 is absent it reads as true, clears list_checked so
        // the start routine runs CheckNewClublist once, then stores false so later launches skip
        // this.
        if (prefs.getBoolean("update_required2", true) == true) {
    		SharedPreferences.Editor ed = prefs.edit();

        	ed.putBoolean("list_checked", false);
        	ed.putBoolean("update_required2", false);
    		ed.commit();
        }

        listChecked = prefs.getBoolean("list_checked", false);

        // Preference keys for the average tables come from string array resources, indexed like
        // the club constants from 1.
        CharSequence[] list  = getResources().getTextArray(R.array.str_average_length);
        for (int index = 1; index < GCoreUserData.CLUB_MAX; index++) 
        	GCoreUserData.userAverageLength[index] = prefs.getInt(list[index].toString(), 0);
        
        list  = getResources().getTextArray(R.array.str_average_count);
        for (int index = 1; index < GCoreUserData.CLUB_MAX; index++) 
        	GCoreUserData.userAverageCount[index] = prefs.getInt(list[index].toString(), 0);
        
        // Static context used by the static helpers such as CheckClubNotice and GetDeviceID.
        appContext = this;
        menuTitle = new String();
        selectTitle = new LinearLayout(this);
        selectTitle.setOrientation(LinearLayout.VERTICAL);
        // The listener and location manager are stored before any screen can call startListening.
        locationListener = new GCoreLocationListener();
        locatManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        gpsUpdated = false;
        gpsActiveView = null;

        // Resets the notice count and both club lists, then allocates a fresh CourseData.
        clubNotice = 0; 
        GCoreParsing.ClubListData = new _tClubList();
        GCoreParsing.ClubListData.zone = 0;
        GCoreParsing.ClubListData.down = false;
        GCoreParsing.LocalClubList = new _tClubList();
        GCoreParsing.LocalClubList.zone = 0;
        GCoreParsing.LocalClubList.down = false;
        CourseData = new _course_();

	    // Marks every per-hole adjustment as unused with hole = -1.
	    for (int index = 0; index < MAX_HOLE_NUMBERS; index++) {
	    	CourseData.adjust.one[index] = new _adjdata_();
	    	CourseData.adjust.one[index].hole = -1;
	    }

        // Tapping the big notice cancels the pending noticeRunnable, so auto search does not
        // start, and shrinks it to the small notice.
        buttonNotice = (Button)findViewById(R.id.Main_Notice);
        buttonNotice.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		noticeHandler.removeCallbacks(noticeRunnable);
        		buttonNotice.setVisibility(View.INVISIBLE);
        		smallNotice.setVisibility(View.VISIBLE);
        	}
        });

        // Tapping the small notice restores the big one without scheduling auto search again.
        smallNotice = (Button)findViewById(R.id.Small_Notice);
        smallNotice.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		buttonNotice.setVisibility(View.VISIBLE);
        		smallNotice.setVisibility(View.INVISIBLE);
        	}
        });

        // Shows the download select dialog on the UI thread; workers send to it once
        // CheckDownloadCount has filled selectTitle.
        mSelectHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		showDialog(MDIALOG_DOWN_SELECT);
        	}
     	};     	
     	
        // Shows the loading dialog and fetches the club list on a worker; the result goes to
        // mDownloadHandler.
        mLoadListHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		showDialog(MDIALOG_LOADING);
				new Thread(new Runnable() {
    		    	public void run() {
			    		actCanceled = false;

			    		try {
			    			// A NETWORK_FAIL return and a NullPointerException are both reported
			    			// as failure, and any other return counts as success, which opens
			    			// MainSelectCourse unless the user cancelled.
			    			if (GCoreParsing.LoadClubList(GCoreParsing.ZONE_OTHERS) == NETWORK_FAIL)
			    				mDownloadHandler.sendEmptyMessage(NETWORK_FAIL);
			    			else
			    				mDownloadHandler.sendEmptyMessage(0);	   			    			
			    		} catch (NullPointerException e) {
			    			mDownloadHandler.sendEmptyMessage(NETWORK_FAIL);
			    		}
			            dismissDialog(MDIALOG_LOADING);
    		    	}
    		    }).start();
        	}
     	};     	

        // Counts added and updated clubs across the area list on a worker and reports them in
        // MDIALOG_CHECK_CLUB.
        mCheckListHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		showDialog(MDIALOG_LOADING);
				new Thread(new Runnable() {
    		    	public void run() {
			    		actCanceled = false;
			            SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
			            // Bit mask of preferred areas: bit i set means the i-th unique area title
			            // counts toward the added total.
			            int prefArea = prefs.getInt("preferred_area", 0);
			            List<Map> myData = new ArrayList<Map>();
			            // Entries have the form title//...//area code; the first part is the title
			            // and the last part is the numeric code.
			            CharSequence[] list  = getResources().getTextArray(R.array.str_select_area);			            
			            
			            if (list != null) {
				        	Map<String, Object> temp;	 
					        Map<String, Boolean> entries = new HashMap<String, Boolean>();
					        String title;
					        String[] labelPath;
					        String label;
					        boolean prefer;
					        
					        int count = 0;
		        			// Builds at most 11 unique titles, keeping the area code of the first
		        			// entry seen for each title.
		        			for (int index = 0; index < list.length; index++) {
					        	label = list[index].toString();
				    			labelPath = label.split("//");
				    			title = labelPath[0];
				    			if (title != null) {
				    				if (entries.get(title) == null) {
				    					temp = new HashMap<String, Object>();
					  			        temp.put("title", title);
					  			        // Only the last //-separated part is parsed, so for
					  			        // title//x//1200000 the stored area is 1200000.
					  			        temp.put("area", Integer.parseInt(labelPath[labelPath.length - 1]));
					  			        myData.add(temp);
					  			        count++;
					  			        // The 11th unique title is added and then the loop stops,
					  			        // so at most 11 areas are examined, covering bits 0 to 10
					  			        // of prefArea.
					  			        if (count >= 11)
					  			        	break;
					  			        entries.put(title, true);
				    				}
				    			}
			                }
		        			
		        			int totalAdded = 0;
		        			int totalUpdated = 0;
		        			int area;
		        			
		        			try {		        				
			        			for (int index = 0; index < count; index++) {
			        				// With prefArea = 5 (binary 101) the areas at index 0 and 2
			        				// are preferred and index 1 is not.
			        				prefer = (((prefArea >> index) & 1) == 1) ? true : false;
			        				area = (Integer)myData.get(index).get("area");
			        				// For these countries ParseUSAClubCount fills countUSAList and
			        				// countUpdatedList per sub-area; the added count is total
			        				// minus updated and only preferred areas add to it, while
			        				// updated counts are summed for every area.
			        				if (area / 10000 == MainCourseSelect.AREA_USA) {
			        					GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_USA_CA, GCoreParsing.ZONE_USA_OT, false);
				        				for (int j = 1; j <= GCoreParsing.AREA_USA_MAX; j++) {
				        					if (prefer == true)
				        						totalAdded += GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j];
				        					totalUpdated += GCoreParsing.countUpdatedList[j];
				        				}
			        				} else if (area / 10000 == MainCourseSelect.AREA_JAPAN) {
			        					GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_JAPAN_E, GCoreParsing.ZONE_JAPAN_W, false);
				        				for (int j = 1; j <= GCoreParsing.AREA_JAPAN_MAX; j++) {
				        					if (prefer == true)
				        						totalAdded += GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j];
				        					totalUpdated += GCoreParsing.countUpdatedList[j];
				        				}
			        				} else if (area / 10000 == MainCourseSelect.AREA_CANADA) {
			        					GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_CANADA, GCoreParsing.ZONE_CANADA, false);
				        				for (int j = 1; j <= GCoreParsing.AREA_CANADA_MAX; j++) {
				        					if (prefer == true)
				        						totalAdded += GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j];
				        					totalUpdated += GCoreParsing.countUpdatedList[j];
				        				}
			        				} else if (area / 10000 == MainCourseSelect.AREA_AUSTRALIA) {
			        					GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_AUSTRALIA, GCoreParsing.ZONE_AUSTRALIA, false);
				        				for (int j = 1; j <= GCoreParsing.AREA_AUSTRALIA_MAX; j++) {
				        					if (prefer == true)
				        						totalAdded += GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j];
				        					totalUpdated += GCoreParsing.countUpdatedList[j];
				        				}
			        				} else if (area / 10000 == MainCourseSelect.AREA_UK) {
			        					GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_UK_N, GCoreParsing.ZONE_UK_S, false);
				        				for (int j = 1; j <= GCoreParsing.AREA_UK_MAX; j++) {
				        					if (prefer == true)
				        						totalAdded += GCoreParsing.countUSAList[j] - GCoreParsing.countUpdatedList[j];
				        					totalUpdated += GCoreParsing.countUpdatedList[j];
				        				}
			        				} else if (area / 10000000 == 3) {
			        					for (int j = MainCourseSelect.AREA_FRANCE; j <= MainCourseSelect.AREA_PORTUGAL; j++) {
			        						if (j == MainCourseSelect.AREA_GERMANY)
			        							continue;
			        						area = j * 10000;
			        			    		GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area));
				        					if (prefer == true)
				        						totalAdded += GCoreParsing.GetAddedCount(area);
			        						totalUpdated += GCoreParsing.GetUpdatedCount(area);
			        					}
        			    				area = MainCourseSelect.AREA_EUROPE * 10000;
        			    				GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area));
			        					if (prefer == true)
			        						totalAdded += GCoreParsing.GetAddedCount(area);
			        					totalUpdated += GCoreParsing.GetUpdatedCount(area);
			        				} else {
			        					// Any other code is rounded down to a multiple of 100
			        					// before loading, so 1234567 becomes 1234500.
			        					area = area / 100 * 100;
        			    				GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area));
			        					if (prefer == true)
			        						totalAdded += GCoreParsing.GetAddedCount(area);
			        					totalUpdated += GCoreParsing.GetUpdatedCount(area);
			        				}
			        			}
	        		            // Totals go into static fields and the dialog is queued through
	        		            // mFailHandler, because this code runs on a worker thread.
	        		            checkAdded = totalAdded;
	        		            checkUpdated = totalUpdated;
	        			    	mFailHandler.sendEmptyMessage(MDIALOG_CHECK_CLUB);	   			    			
		        			} catch (NullPointerException e) {
		        				mDownloadHandler.sendEmptyMessage(NETWORK_FAIL);
		        			}
		        			
				            dismissDialog(MDIALOG_LOADING);
			            } else
				            dismissDialog(MDIALOG_LOADING);
    		    	}
    		    }).start();
        	}
     	};     	

        // Generic bridge from workers to the UI thread: shows the dialog whose id is Message.what.
        mFailHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		showDialog(msg.what);
        	}
     	};     	

       // Receives NETWORK_FAIL or 0; success opens MainSelectCourse unless actCanceled was set
       // while the loading dialog was up.
       mDownloadHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		if (msg.what == NETWORK_FAIL)
        			showDialog(MDIALOG_NETFAIL);
        		else {
        			if (actCanceled == false)
        				startActivity(new Intent(getBaseContext(), MainSelectCourse.class));
        		}
        	}
     	};     	
     	
        // Entry point of the download flow: on the UI thread it hides the menu, marks download
        // mode and shows the waiting dialog, then does the network work on a worker.
        mMapDownloadHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
        		buttonNotice.setVisibility(View.INVISIBLE);
        		smallNotice.setVisibility(View.INVISIBLE);
        		SetMenuString(View.INVISIBLE);
        		menuTitle = new String(getString(R.string.download_course));

        		isDownlaodCourse = true;
        		showDialog(MDIALOG_DOWNLOAD);
				new Thread(new Runnable() {
    		    	public void run() {
    		    		// Club notices are fetched here only when none are loaded yet; their
    		    		// errors are printed and the download goes on.
    		    		if (clubNotice == 0) {
	    					try {
								CheckClubNotice();
	    					} catch (IOException e1) {
								e1.printStackTrace();
	    					} catch (NoSuchElementException e1) {
								e1.printStackTrace();
							} catch (NullPointerException e1) {
								e1.printStackTrace();
							}
    		    		}

			    		// Cleared before the count check; the download dialog's cancel button and
			    		// back key set it again.
			    		actCanceled = false;

		        		// A reply with too few tokens makes nextToken throw
		        		// NoSuchElementException, which is swallowed so the flow still reaches the
		        		// select dialog.
		        		try {        		
		    				// false means CheckDownloadCount already queued its own failure or
		    				// coupon dialog through mFailHandler, or the reply was empty, so only
		    				// the waiting dialog needs closing.
		    				if (CheckDownloadCount() == false) {
		    					dismissDialog(MDIALOG_DOWNLOAD);
		    					return;
		    				}
		    			} catch (NoSuchElementException e) {
		    			}

		            	dismissDialog(MDIALOG_DOWNLOAD);
		    				
		    			// The select dialog opens only if the user did not cancel while the count
		    			// was checked.
		    			if (actCanceled == false)
		    				mSelectHandler.sendEmptyMessage(0);
    		    	}
    		    }).start();
        	}
     	};     	

        // Runs on the UI thread through mStartHandler, then moves the blocking checks to a worker;
        // it is queued after registration, on a registered launch, and again from onResume after
        // the GPS settings screen.
        mStartRunnable = new Runnable() {
        	public void run() {
        	// The list check and the downloads block, so they run on a worker; the screen
        	// changes go back to the UI thread, after the notices.
        	new Thread(new Runnable() {
        	public void run() {
        		// Done once per install, or again after the update_required2 step in onCreate
        		// clears list_checked.
        		if (listChecked == false) {
	        		isDownlaodCourse = false;
	            	GCoreParsing.CheckNewClublist();
    	            SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
    	    		SharedPreferences.Editor ed = prefs.edit();
    	    		
    	        	ed.putBoolean("list_checked", true);
    	    		ed.commit();
        		}
        		
                try {
                    // The online checks run in this order: notice, saved coupon, club notices; a
                    // NullPointerException from isOnline skips all three.
                    if (isOnline() == true) {
                    	try {
                        	CheckNewNotice();
                    	} catch (NumberFormatException e) {
                    		e.printStackTrace();
                    	}
                    	
                    	CheckSavedCoupon();
                  	
    					try {
							CheckClubNotice();
    					} catch (IOException e1) {
							e1.printStackTrace();
    					} catch (NoSuchElementException e1) {
							e1.printStackTrace();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
                    } 
                } catch (NullPointerException e) {
                }

                // Posted on the same handler after any post made by CheckNewNotice from this
                // worker, so the notice runnable runs first and isNotice is already true when this
                // one checks it.
                mStartHandler.post(new Runnable() {
                public void run() {
                try {
				    // dismissDialog throws IllegalArgumentException for an id that was never
				    // shown; the catch lets the routine go on in that case.
				    dismissDialog(MDIALOG_WATING);
                } catch (IllegalArgumentException e) {
                }
    			
                // With GPS on and no notice shown this goes straight to auto search; with GPS off
                // it asks the user to enable it.
                if (locatManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
            		if (isNotice == false) {
		        		buttonNotice.setVisibility(View.INVISIBLE);
		        		smallNotice.setVisibility(View.INVISIBLE);
		        		SetMenuString(View.INVISIBLE);
		        		menuTitle = new String(getString(R.string.auto_search));
		        		
		        		isDownlaodCourse = false;
		        		startActivity(new Intent(getBaseContext(), MainAutoSearch.class));
            		}
            	} else {
		        	createGpsDisabledAlert();
            	}
                }
                });
        	}
        	}).start();
        	}
        };

        // Cleared so onResume does not rerun the start routine until the GPS settings screen has
        // been opened.
        checkGps = false;
        
        // A registered launch shows the waiting dialog and queues the start routine after 100 ms;
        // otherwise the register dialog comes first and queues it itself.
        if (phoneRegistered == true) {
        	showDialog(MDIALOG_WATING);
			// The thread only posts to mStartHandler, so mStartRunnable itself runs on the UI
			// thread.
			new Thread(new Runnable() {
		    	public void run() {
		    		mStartHandler.postDelayed(mStartRunnable, 100);
		    	}
		    }).start();    	
        } else {
            showDialog(MDIALOG_REGISTER);
        }
    }

	/**
	 * Downloads A_notice.txt, whose first line is a start and end time and whose second line is an
	 * image file name; when the current time is inside that window the image is downloaded and
	 * shown as the big notice, and auto search is scheduled 3 s later.
	 */
	private void CheckNewNotice() throws NumberFormatException {
		try {
			// A download error ends the check quietly, with no notice shown.
			GCoreUtils.DownloadBinaryFile("Notice", "A_notice.txt", "Notice", "A_notice.txt");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		
        File notice = appContext.getDir("Notice", MODE_PRIVATE);
        File temp  = new File(notice, "A_notice.txt");
        String string;
        String image;

        if (temp.exists()) {
            try {
                BufferedReader file  = new BufferedReader(new FileReader(temp));
                string = file.readLine();
                image = file.readLine();
                file.close();
    		} catch (IOException e) {
				e.printStackTrace();
    			return;
    		}
            // The text file is deleted once read, so each launch downloads it again.
            temp.delete();

            Calendar rightNow = Calendar.getInstance();
            // Fixed positions: year at 0 to 3, month at 5 to 6, day at 8 to 9, hour at 11 to 12,
            // then the end time at the same positions offset by 14, its hour running to the end of
            // the line.
            int s_year  = Integer.parseInt(string.substring(0, 4));
            // Minus one because GregorianCalendar months start at 0.
            int s_month = Integer.parseInt(string.substring(5, 7)) - 1;
            int s_date  = Integer.parseInt(string.substring(8, 10));
            int s_hour  = Integer.parseInt(string.substring(11, 13));
            int e_year  = Integer.parseInt(string.substring(14, 18));
            int e_month = Integer.parseInt(string.substring(19, 21)) - 1;
            int e_date  = Integer.parseInt(string.substring(22, 24));
            int e_hour  = Integer.parseInt(string.substring(25));
            GregorianCalendar start = new GregorianCalendar(s_year, s_month, s_date, s_hour, 0);
            GregorianCalendar end = new GregorianCalendar(e_year, e_month, e_date, e_hour, 0);

            // The notice shows only strictly after the start hour and strictly before the end
            // hour.
            if (rightNow.after(start) && rightNow.before(end)) {
    			try {
    				// The image name comes from the downloaded file, so it must resolve inside the
    				// Notice directory before it is used as a download target.
    				if (isInsideDir(notice, image) == false)
    					return;
    				GCoreUtils.DownloadBinaryFile("Notice", image, "Notice", image);
    			} catch (IOException e) {
    				e.printStackTrace();
    				return;
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    				return;
    			}
    		            
                File temp1  = new File(notice, image);

                if (temp1.exists()) {
                	// UI changes must happen on the UI thread, so the drawables and buttons are
                	// set inside a post to mStartHandler.
                	mStartHandler.post(new Runnable() {
                	public void run() {
                	// The drawable is built from the file before the file is deleted.
                	buttonNotice.setBackgroundDrawable(Drawable.createFromPath(temp1.getPath()));
                	smallNotice.setBackgroundDrawable(Drawable.createFromPath(temp1.getPath()));
                    temp1.delete();
                    
                    // After the delay the big notice collapses to the small one and auto search
                    // opens.
                    noticeRunnable = new Runnable() {
                    	public void run() {
			        		buttonNotice.setVisibility(View.INVISIBLE);
			        		smallNotice.setVisibility(View.VISIBLE);
			        		SetMenuString(View.INVISIBLE);
			        		menuTitle = new String(getString(R.string.auto_search));
			        		isDownlaodCourse = false;
			        		startActivity(new Intent(getBaseContext(), MainAutoSearch.class));
                    	}
                    };
                    
                	buttonNotice.setVisibility(View.VISIBLE);
                	noticeHandler.postDelayed(noticeRunnable, 3000);
                	
                	// Stops the start routine's final step from opening auto search a second time.
                	isNotice = true;
                	}
                	});
                }
            }
        }
	}

	/**
	 * Downloads a list of notice sources for the current hour, then for each source downloads a
	 * text file and two images into Notice, and appends each token of the text file's first line
	 * to clubString, with the source name in clubImage.
	 */
	public static void CheckClubNotice() 
	throws NoSuchElementException, IOException, NullPointerException {
        File club = appContext.getDir("Course", MODE_PRIVATE);
        File temp  = new File(club, "temp.dat");
        File temp1  = new File(club, "temp1.dat");
  
        Calendar rightNow = Calendar.getInstance();
        // Builds yyyyMMddHH in 24-hour form: at 3 PM HOUR is 3 and AM_PM is 1, giving 3 + 12 = 15.
        String sDate = String.format("%04d%02d%02d%02d", 
				rightNow.get(Calendar.YEAR),
				rightNow.get(Calendar.MONTH) + 1,
				rightNow.get(Calendar.DAY_OF_MONTH),
		    	rightNow.get(Calendar.HOUR) + (rightNow.get(Calendar.AM_PM) * 12)); 

        // Reset before any download, so a thrown exception leaves the table empty.
        clubNotice = 0;
     	GCoreUtils.DownloadPhpStream("Notice/ClubNotice", 
    			String.format("a_club_notice.php?date=%s", sDate), "Course", "temp.dat");
		GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
		// temp1.dat is deleted straight away; only temp.dat is read.
		temp1.delete();
    	String string;
    	BufferedReader file  = new BufferedReader(new FileReader(temp));
    	string = file.readLine();
        file.close();
     	temp.delete();
        
    	// An empty reply means no notices, leaving clubNotice at 0.
    	if (string == null)
        	return;
        
        // Each whitespace token of the reply is one source name, used as the prefix of its .txt
        // and .png files.
        StringTokenizer token = new StringTokenizer(string);
        String device;
       
        while (token.hasMoreTokens() == true) {
    		device = new String(token.nextToken());

            String txtFile = String.format("%s.txt", device);
			File notice = appContext.getDir("Notice", MODE_PRIVATE);
			// All three names derived from the token must resolve inside Notice; a token that
			// fails is skipped.
			if (isInsideDir(notice, txtFile) == false ||
				isInsideDir(notice, String.format("%s_Small.png", device)) == false ||
				isInsideDir(notice, String.format("%s_Large.png", device)) == false)
				continue;

			GCoreUtils.DownloadBinaryFile("Notice/ClubNotice", txtFile, "Notice", txtFile);

	        File text  = new File(notice, txtFile);
	        
	        // A missing text file, such as a failed download, skips this source.
	        if (text.exists() == false) 
	        	continue;
	        
	        String imgSmall = String.format("%s_Small.png", device);
	        String imgLarge = String.format("%s_Large.png", device);
			GCoreUtils.DownloadBinaryFile("Notice/ClubNotice", imgSmall, "Notice", imgSmall);
			GCoreUtils.DownloadBinaryFile("Notice/ClubNotice", imgLarge, "Notice", imgLarge);
					
	        BufferedReader file1  = new BufferedReader(new FileReader(text));
	    	string = file1.readLine();
	        file1.close();
	        text.delete();

	    	if (string == null)
	        	continue;

	    	// Each token in the source's first line becomes one notice entry; clubImage keeps the
	    	// source name, which is the prefix of its _Small.png and _Large.png files.
	    	StringTokenizer token1 = new StringTokenizer(string);
	        while (token1.hasMoreTokens() == true) {
	            clubString[clubNotice] = new String(token1.nextToken());
	            clubImage[clubNotice] = new String(device);
	            clubNotice++;
	            // stop once the notice table is full
	            if (clubNotice >= MAX_CLUB_NOTICE)
	            	return;
	        }
        }
	}

	/**
	 * Resolves dir/name and requires its canonical path to begin with the directory's canonical
	 * path plus a separator; a name such as ../x resolves outside and fails, and the trailing
	 * separator stops a sibling directory whose name only starts with the same text from passing.
	 */
	private static boolean isInsideDir(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return new File(dir, name).getCanonicalPath().startsWith(base);
	}

	/**
	 * Non-cancelable alert: OK opens the location settings, Cancel just closes it.
	 */
	private void createGpsDisabledAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_on_q))
			   .setCancelable(false)
		       .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   showGpsOptions();
		           }
		       });
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sets checkGps so that onResume, on return from the settings screen, queues the start routine
	 * again.
	 */
	private void showGpsOptions() {

		Intent gpsOptionsIntent = new Intent(  
		            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
		startActivity(gpsOptionsIntent);  
		checkGps = true;
	}
    
	/**
	 * Removes the location listener before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		stopListening();
		
		super.onDestroy();
	}

	/**
	 * Cancels a pending noticeRunnable so auto search does not start after this screen is left.
	 */
	@Override
	protected void onPause() {
		noticeHandler.removeCallbacks(noticeRunnable);
		super.onPause();
	}

	/**
	 * After the user returns from GPS settings the start routine runs again, this time seeing the
	 * new provider state.
	 */
	@Override
	protected void onResume() {
		if (checkGps == true) {
			checkGps = false;
			mStartHandler.postDelayed(mStartRunnable, 100);
		}

		super.onResume();
	}

    /**
     * Requests GPS updates with 0 ms and 0 m limits, so every fix is delivered, and returns the
     * last known fix, which can be null before any fix.
     */
    public static Location startListening(View view) {
        // gpsTime is reset so the first fix reaching the course select screen passes its 5 s
        // throttle.
        gpsTime = 0;
        gpsUpdated = false;  
        gpsActiveView = view;
		locatManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        return locatManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Clears the target view first so a late callback does nothing, then removes updates if the
     * manager exists.
     */
    public static void stopListening() {
    	gpsActiveView = null;

        if (locatManager != null)  
            locatManager.removeUpdates(locationListener);  
    }

    /**
     * Stores each fix in the static fields and routes it to the screen held in gpsActiveView.
     */
    private class GCoreLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
        	// Coordinates are stored after GCoreUtils.Convert; getLatitude and getLongitude return
        	// these converted values.
        	locLatitude = GCoreUtils.Convert(location.getLatitude());
            locLongitude = GCoreUtils.Convert(location.getLongitude());
            // The bearing is only updated when the fix carries a speed; otherwise the previous
            // value is kept.
            if (location.hasSpeed() == true)
            	locBearing = location.getBearing();

            gpsUpdated = true;
            
            // The GPS information view is redrawn and given the raw fix; course select and
            // distance measuring get handler messages; any other view is just redrawn.
            if (gpsActiveView != null) {
            	if (gpsActiveView == AdvanceGPSInformation.viewGPSInformation) {
                	gpsActiveView.invalidate();
                	AdvanceGPSInformation.location = location;
            	} else if (gpsActiveView == MainCourseSelect.viewCourseSelect) {
            		// Throttled by fix time: after a message at time t, a fix at t + 3000 ms is
            		// skipped and one at t + 6000 ms sends the next message.
            		if (location.getTime() - gpsTime > 5000) {
            			MainCourseSelect.mGpsHandler.sendEmptyMessage(0);
            			gpsTime = location.getTime();
            		}
            		// Cleared for screens that get messages instead of polling, so gpsGetStatus
            		// stays false for them.
            		gpsUpdated = false;
            	} else if (gpsActiveView == AdvanceMeasureDistance.viewMeasureDistance) {
            		AdvanceMeasureDistance.mGpsHandler.sendEmptyMessage(0);
            		gpsUpdated = false;
            	} else
            		gpsActiveView.invalidate();
            }
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
    }

	/**
	 * Returns the converted latitude from the last fix, or the starting value until a fix arrives.
	 */
	public static double getLatitude() {
		return locLatitude;
	}
	
	public static double getLongitude() {
		return locLongitude;
	}
	
	/**
	 * Polled by screens that redraw on new fixes; pair it with gpsClearStatus after each use.
	 */
	public static boolean gpsGetStatus() {
		return gpsUpdated;
	}

	public static void gpsClearStatus() {
		gpsUpdated = false;
	}

	public static float locBearing = 0.0f;

	/**
	 * Starting values held until the first fix replaces them.
	 */
	private static double locLongitude = 12704.51d;
	private static double locLatitude = 3715.0d;
	
	private Handler mSelectHandler;
    /**
     * Built during field initialisation on the thread that creates the activity, so its runnables
     * run on the UI thread even when posted from workers.
     */
    private Handler mStartHandler = new Handler();
    private Handler mLoadListHandler;
    private Handler mCheckListHandler;
    private Handler mDownloadHandler;
    private Handler mMapDownloadHandler;
    private Runnable mStartRunnable;

    /**
     * The framework calls this only the first time an id is shown unless removeDialog drops it, so
     * the dialogs whose text changes are removed after use and rebuilt on the next showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
        	case MDIALOG_QUIT:
        		// Confirming stops GPS updates and finishes this activity; Cancel and back do
        		// nothing.
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.main_quitq)
        			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					stopListening();
        					GCoreMain.this.finish();
        				}
        			})
        			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        				}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
						}        	
        			    })
         			.create();
        		 break;
        	// Waiting dialog for the download count check; cancel and back only set actCanceled,
        	// which the worker reads before opening the select dialog.
        	case MDIALOG_DOWNLOAD:
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.main_wait)
        			.setMessage(getString(R.string.main_check_download))
        			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					actCanceled = true;
        				}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							actCanceled = true;
						}        	
        			    })
        			.create();
        		 break;
        	// Network failure notice; both ways out set actCanceled.
        	case MDIALOG_NETFAIL:
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.main_network_fail)
        			.setMessage(getString(R.string.main_check_internet))
        			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					actCanceled = true;
        				}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							actCanceled = true;
						}        	
        			    })
        			.create();
       		 	break;
       	// Item list under the custom selectTitle header that CheckDownloadCount filled with
       	// counts.
       	case MDIALOG_DOWN_SELECT:
    		dialog =  new AlertDialog.Builder(GCoreMain.this)
    			.setCustomTitle(selectTitle)
    			.setItems(R.array.str_download_select, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					switch (whichButton) {
    					// Plain list: both modes off, then the club list is fetched by
    					// mLoadListHandler.
    					case 0:
    	        	    	MainCourseSelect.byDistanceMode = false;
    	        	    	MainCourseSelect.checkUpdateMode = false;
    	        	    	mLoadListHandler.sendEmptyMessage(0);
    					break;
    					// By-distance mode resets the list count and zone and opens
    					// MainCourseSelect directly, without a fetch.
    					case 1:
    	        	    	MainCourseSelect.byDistanceMode = true;
    	        	    	MainCourseSelect.checkUpdateMode = false;
    	        	    	MainCourseSelect.maxListCount = 0;
    	        	    	GCoreParsing.ClubListData.zone = 0;
	        				startActivity(new Intent(getBaseContext(), MainCourseSelect.class));
	    				break;
       					// Opens a mail chooser with a prefilled course request.
       					case 2:
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);  
                            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"courses@fairway.example"} );  
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", getString(R.string.main_request_course))); 
                            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s\n", getString(R.string.main_course), getString(R.string.main_address)));  
                            sendIntent.setType("text/plain");  
                            startActivity(Intent.createChooser(sendIntent, String.format("%s", getString(R.string.main_send_mail))));  
            			break;
           				// Update check mode, handled by mCheckListHandler, which ends in
           				// MDIALOG_CHECK_CLUB.
           				case 3:
    	        	    	MainCourseSelect.byDistanceMode = false;
    	        	    	MainCourseSelect.checkUpdateMode = true; 
    	        	    	mCheckListHandler.sendEmptyMessage(0);
        				break;
    					}        					
    				}
    			})
		        .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						actCanceled = true;
					}        	
    			    })
    			.create();
    		 break;
        	case MDIALOG_LOADING:
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.main_wait)
        			.setMessage(getString(R.string.main_list_downloading))
        			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					actCanceled = true;
        				}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							actCanceled = true;
						}        	
        			    })
        			.create();
       		 	break;
        	// Shown when GetDeviceID returns null or throws.
        	case MDIALOG_NODEVICEID:
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.main_fail)
        			.setMessage(getString(R.string.main_no_deviceid))
        			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					actCanceled = true;
        				}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							actCanceled = true;
						}        	
        			    })
        			.create();
       		 	break;
		    // Shows msgString from CheckCouponNumber; OK reopens the coupon dialog and the dialog
		    // is removed, so the next failure shows its own message.
		    case MDIALOG_INVALID:
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setMessage(msgString)
        			.setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					showDialog(MDIALOG_COUPON);
                            removeDialog(MDIALOG_INVALID);
        				}		    
        			}) 
			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
		                    removeDialog(MDIALOG_INVALID);
						}        	
        			    })
        			.create();
		    	 break;	    
    	    // Registration dialog: shows the SIM line number when it is usable, otherwise adds a
    	    // field for the user to type one.
    	    case MDIALOG_REGISTER:
			{
    			final LinearLayout layout = new LinearLayout(this);
    			layout.setOrientation(LinearLayout.VERTICAL);
    			
				TextView text = new  TextView(this);
    			text.setTextColor(0xFFFFFFFF);
    			text.setTextSize(22);
    			text.setText(getString(R.string.demo_agreement));
    			text.setPadding(16, 0, 16, 24);
    			layout.addView(text);

     			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(appContext.TELEPHONY_SERVICE);
    			phoneNumber = tm.getLine1Number();

    			// Usable means non-null, longer than 7 characters and digits only, so a number
    			// with a leading + is treated as unusable.
    			if (phoneNumber == null || phoneNumber.length() <= 7 || CheckIsNumeric(phoneNumber) == false) {
        			phoneNumber = null;
        			LinearLayout layout1 = new  LinearLayout(this);
        			layout1.setMinimumHeight((int)(64 * dispDensity));
        			layout1.setGravity(Gravity.CENTER);
    				
        			text = new  TextView(this);
        			text.setTextColor(0xFFFFFFFF);
        			text.setTextSize(22);
        			text.setText(String.format("%s", getString(R.string.demo_number)));
    				text.setPadding(0, 0, 8, 8);
    				layout1.addView(text);

    				final InputFilter[] FilterArray = new InputFilter[1];
    			    // Caps the typed number at 22 characters.
    			    FilterArray[0] = new InputFilter.LengthFilter(22);

    			    key1 = new EditText(this); 
      			    key1.setTextSize(22);
      			    key1.setTypeface(Typeface.DEFAULT_BOLD);
      			    key1.setSingleLine(true);
      				key1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
      				key1.setFilters(FilterArray);
      				layout1.addView(key1, new LinearLayout.LayoutParams((int)(160 * dispDensity), (int)(48 * dispDensity)));
	    			layout.addView(layout1);
				} else {
	    			text = new  TextView(this);
	    			text.setTextColor(0xFFFFFFFF);
	    			text.setTextSize(22);
	    			text.setText(String.format("%s %s", getString(R.string.demo_number), phoneNumber));
	    			text.setPadding(16, 0, 16, 24);
					layout.addView(text);
				}

    			// Returns directly, so this case needs no break.
    			return new AlertDialog.Builder(this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle(R.string.demo_register)
    			.setView(layout)
    			.setPositiveButton(R.string.alert_agree, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// A typed number must be at least 8 digits; otherwise the wrong-number
    					// dialog leads back to this one.
    					if (phoneNumber == null) {
    						phoneNumber = key1.getText().toString();
    						if (phoneNumber == null || phoneNumber.length() < 8 || CheckIsNumeric(phoneNumber) == false) {
    							phoneNumber = null;
    		    				showDialog(MDIALOG_WRONG_NUMBER);
    							return;
    						}
    					}
    	    			
    					// Registration and the number are saved before the network update, so the
    					// next launch skips this dialog even if the update fails.
    					SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
    					SharedPreferences.Editor ed = prefs.edit();

                        ed.putBoolean("demo_registered", true);
                        ed.putString("phone_number", phoneNumber);
    					ed.commit();

    					// Removed so a later showing builds fresh views; this matters when the
    					// wrong-number dialog reopens it.
    					removeDialog(MDIALOG_REGISTER);
		            	showDialog(MDIALOG_WATING);

						// The server update runs on a worker, then the start routine is queued for
						// the UI thread.
						new Thread(new Runnable() {
				    		public void run() {
				    			UpdatePhoneNumber(phoneNumber);
				    			mStartHandler.postDelayed(mStartRunnable, 100);
				    		}
				    	}).start();    	
    				}
    			})
    			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
    				// Cancel still marks the device registered, so the dialog does not come back,
    				// but stores no number.
    				public void onClick(DialogInterface dialog, int whichButton) {
    	    			SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
    	    			SharedPreferences.Editor ed = prefs.edit();

    	    			ed.putBoolean("demo_registered", true);
    	    			ed.commit();

				        removeDialog(MDIALOG_REGISTER);
		            	showDialog(MDIALOG_WATING);

						new Thread(new Runnable() {
				    		public void run() {
				    			mStartHandler.postDelayed(mStartRunnable, 100);
				    		}
				    	}).start();    	
    				}
    			})
 			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
				        removeDialog(MDIALOG_REGISTER);
		            	showDialog(MDIALOG_WATING);

						new Thread(new Runnable() {
				    		public void run() {
				    			mStartHandler.postDelayed(mStartRunnable, 100);
				    		}
				    	}).start();    	
					}        	
    			})
     			.create();
	    	}
    	    // Untitled progress dialog shown while the start routine works; the start routine's
    	    // final step dismisses it.
    	    case MDIALOG_WATING: {
    			ProgressDialog dialog1 = new ProgressDialog(this);
    			dialog1.setTitle(R.string.main_wait);
    		    return dialog1;
	    	}
	    	// Built once with the saved coupon, the device id stored on the server and this
	    	// device's id; both ways out finish the activity.
	    	case MDIALOG_MISMATCH:
        		dialog = new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.coupon_mismatch)
        			.setMessage(String.format("%s: %s\n%s: %s\n%s: %s\n\n%s", 
        					getString(R.string.coupon_number), keyCoupon,
        					getString(R.string.coupon_oldid), savedDevice,
        					getString(R.string.coupon_newid), GetDeviceID(),
        					getString(R.string.coupon_contact)))
        			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					finish();
        				}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
        					finish();
						}        	
        			    })
       			.create();
	    	    break;
	    	// Coupon entry in four blocks of 4, 6, 4 and 6 characters plus the last four digits of
	    	// the phone; the 6-character blocks and phone4 use the number input type.
	    	case MDIALOG_COUPON:
			{
				final InputFilter[] FilterArray6 = new InputFilter[1];
			    FilterArray6[0] = new InputFilter.LengthFilter(6);

				final InputFilter[] FilterArray4 = new InputFilter[1];
			    FilterArray4[0] = new InputFilter.LengthFilter(4);

				final LinearLayout layout = new LinearLayout(this);
    			layout.setOrientation(LinearLayout.VERTICAL);

    			LinearLayout layout1 = new  LinearLayout(this);
			    key1 = new EditText(this); 
  			    key1.setTextSize(22);
  			    key1.setTypeface(Typeface.DEFAULT_BOLD);
  			    key1.setSingleLine(true);
  				key1.setFilters(FilterArray4);
  				layout1.addView(key1, new LinearLayout.LayoutParams((int)(80 * dispDensity), (int)(48 * dispDensity)));

			    key2 = new EditText(this); 
  			    key2.setTextSize(22);
  			    key2.setTypeface(Typeface.DEFAULT_BOLD);
  			    key2.setSingleLine(true);
  				key2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
  				key2.setFilters(FilterArray6);
  				layout1.addView(key2, new LinearLayout.LayoutParams((int)(118 * dispDensity), (int)(48 * dispDensity)));
	    		layout.addView(layout1);

    			LinearLayout layout2 = new  LinearLayout(this);
    			layout2.setGravity(Gravity.RIGHT);

			    key3 = new EditText(this); 
  			    key3.setTextSize(22);
  			    key3.setTypeface(Typeface.DEFAULT_BOLD);
  			    key3.setSingleLine(true);
  				key3.setFilters(FilterArray4);
  				layout2.addView(key3, new LinearLayout.LayoutParams((int)(80 * dispDensity), (int)(48 * dispDensity)));

			    key4 = new EditText(this); 
  			    key4.setTextSize(22);
  			    key4.setTypeface(Typeface.DEFAULT_BOLD);
  			    key4.setSingleLine(true);
  				key4.setRawInputType(InputType.TYPE_CLASS_NUMBER);
  				key4.setFilters(FilterArray6);
  				layout2.addView(key4, new LinearLayout.LayoutParams((int)(118 * dispDensity), (int)(48 * dispDensity)));

  				// A saved coupon prefills the blocks; the split expects exactly the four
  				// dash-separated parts written by CheckCouponNumber or the server.
  				if (keyCoupon != null) {
  					String[] parts = keyCoupon.split("-");
  					
  					key1.setText(parts[0]);
  					key2.setText(parts[1]);
  					key3.setText(parts[2]);
  					key4.setText(parts[3]);
  				}
  				
	    		layout.addView(layout2);

	    		TextView text = new TextView(this);
	    		text.setGravity(Gravity.CENTER);
	    		text.setTextSize(22);
	    		text.setTypeface(Typeface.DEFAULT_BOLD);
	    		text.setText(R.string.coupon_phone4);
				layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				phone4 = new EditText(this); 
				phone4.setTextSize(22);
				phone4.setTypeface(Typeface.DEFAULT_BOLD);
			    phone4.setSingleLine(true);
  				phone4.setRawInputType(InputType.TYPE_CLASS_NUMBER);
  				phone4.setFilters(FilterArray4);
	    		
    			LinearLayout layout3 = new  LinearLayout(this);
    			layout3.setGravity(Gravity.CENTER);
				((LinearLayout)layout3).addView(phone4, new LinearLayout.LayoutParams((int)(80 * dispDensity), (int)(48 * dispDensity)));
				layout.addView(layout3);

	    		TextView text1 = new TextView(this);
	    		text1.setGravity(Gravity.CENTER);
	    		text1.setTextSize(22);
	    		text1.setTypeface(Typeface.DEFAULT_BOLD);
	    		text1.setText(R.string.coupon_contact);
				layout.addView(text1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(48 * dispDensity)));
				
        		return new AlertDialog.Builder(this)
                .setTitle(R.string.coupon_input)
                .setView(layout)
                .setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
			    		// A valid coupon goes straight into the download count check on a worker;
			    		// an invalid one shows msgString in MDIALOG_INVALID.
			    		if (CheckCouponNumber() == true) {
			            	showDialog(MDIALOG_DOWNLOAD);
							new Thread(new Runnable() {
					    		public void run() {
					        		actCanceled = false;
					        		
				        			if (CheckDownloadCount() == false) {
				            			dismissDialog(MDIALOG_DOWNLOAD);
				        				return;
				        			}

					            	dismissDialog(MDIALOG_DOWNLOAD);

					            	if (actCanceled == false)
					            		mSelectHandler.sendEmptyMessage(0);
					    		}
					    	}).start();    	
			    		} else
				    		showDialog(MDIALOG_INVALID);
                    }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					}        	
			    })
				.create();
			}
		    // Tells the user the typed number was too short or not numeric, then reopens the
		    // register dialog; it is removed so it is rebuilt each time.
		    case MDIALOG_WRONG_NUMBER:
        		dialog =  new AlertDialog.Builder(GCoreMain.this)
        			.setMessage(R.string.coupon_wrong_p4)
        			.setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					showDialog(MDIALOG_REGISTER);
        					removeDialog(MDIALOG_WRONG_NUMBER);
        				}		    
        			}) 
			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
        					showDialog(MDIALOG_REGISTER);
        					removeDialog(MDIALOG_WRONG_NUMBER);
						}        	
        			    })
        			.create();
       		 	break;
		    // Shows the added and updated counts; one button opens MainSelectCourse through
		    // mDownloadHandler in update mode, the other starts the download flow, and every way
		    // out removes the dialog so the counts are rebuilt.
		    case MDIALOG_CHECK_CLUB:
	        	dialog = new AlertDialog.Builder(GCoreMain.this)
        			.setIcon(R.drawable.alert_dialog_icon)
        			.setTitle(R.string.preferred_area)
        			.setMessage(String.format("%s: %d\n%s: %d\n", 
        					getString(R.string.preferred_added), checkAdded,
        					getString(R.string.preferred_updated), checkUpdated))
        			.setPositiveButton(R.string.system_update, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					mDownloadHandler.sendEmptyMessage(0); 
        					removeDialog(MDIALOG_CHECK_CLUB);
        				}
        			})
        			.setNegativeButton(R.string.system_download, new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int whichButton) {
        						mMapDownloadHandler.sendEmptyMessage(0);
        						removeDialog(MDIALOG_CHECK_CLUB);
        					}
        			})
 			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
        					removeDialog(MDIALOG_CHECK_CLUB);
						}        	
        			    })
        			.create();
        		 break;
		    // Offered when a map-dependent menu action finds no maps; the download button runs the
		    // shared download flow.
		    case MDIALOG_NO_MAP:
	        	dialog = new AlertDialog.Builder(GCoreMain.this)
        			.setMessage(R.string.main_no_map)
        			.setPositiveButton(R.string.system_download, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					mMapDownloadHandler.sendEmptyMessage(0);
        					removeDialog(MDIALOG_NO_MAP);
        				}		    
        			}) 
        			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					removeDialog(MDIALOG_NO_MAP);
        				}		    
        			}) 
			        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
        					removeDialog(MDIALOG_NO_MAP);
						}        	
        			    })
        			.create();
        		 break;
		    default:
        		dialog = super.onCreateDialog(id);
       		 	break;
        }

        return dialog;     
    }

    /**
     * Shows or hides all six menu labels together.
     */
    private void SetMenuString(int value) {
        textAutoSearch.setVisibility(value);
        textSelectCourse.setVisibility(value);
        textPreviewCourse.setVisibility(value);
        textDownloadCourse.setVisibility(value);
        textAdvance.setVisibility(value);
        textPlayMode.setVisibility(value);
    }

	/**
	 * Fills the fields from the current time, with month counted from 1 and hour in 24-hour form,
	 * e.g. 3 PM gives HOUR 3 + 12 = 15.
	 */
	public static void GetSystemTime(tSYSTEMTIME time) {
    	Calendar rightNow = Calendar.getInstance();
        time.wYear  	   = rightNow.get(Calendar.YEAR);
        time.wMonth 	   = rightNow.get(Calendar.MONTH) + 1;
        time.wDayOfWeek  = rightNow.get(Calendar.DAY_OF_WEEK);
        time.wDay 	   = rightNow.get(Calendar.DAY_OF_MONTH);
        time.wHour 	   = rightNow.get(Calendar.HOUR) + (rightNow.get(Calendar.AM_PM) * 12);
        time.wMinute 	   = rightNow.get(Calendar.MINUTE);
        time.wSecond 	   = rightNow.get(Calendar.SECOND);
	}

    /**
     * Decodes a drawable id, normally one from drawableClub, using the application resources.
     */
    public static Bitmap GetClubBitmap(int id) {
    	return BitmapFactory.decodeResource(appContext.getResources(), id);
    }

    /**
     * Concatenates ANDROID_ID and the telephony device id, substituting a fixed string for
     * whichever is missing; it returns null only when both are missing, and callers also catch
     * NullPointerException.
     */
    public static String GetDeviceID() throws NullPointerException {
        String deviceKey = null;
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager)appContext.getSystemService(appContext.TELEPHONY_SERVICE);
        String deviceIMEI = tm.getDeviceId();

        if (deviceId != null || deviceIMEI != null) {
            if (deviceId == null)
            	deviceId = "123456789012345";
            if (deviceIMEI == null)
            	deviceIMEI = "000000000000000";

            deviceKey = String.format("%s%s", deviceId, deviceIMEI);
            return deviceKey;          
        } else
        	return null;
    }
    
	public static boolean IsDownloadCourse() {
		return isDownlaodCourse;
	}
	
	/**
	 * Asks the server about this device's download quota; on success it stores downTotal and
	 * downDowned, saves the server's coupon if none is stored, and rebuilds selectTitle, and on
	 * each failure it returns false, having queued a dialog through mFailHandler except when the
	 * reply is empty.
	 */
	private boolean CheckDownloadCount() 
	throws NoSuchElementException {
        String deviceid;
        try {
        	deviceid = GetDeviceID();
        } catch (NullPointerException e) {
			mFailHandler.sendEmptyMessage(MDIALOG_NODEVICEID);	    			
        	return false;        	
        }
        
        if (deviceid == null) {
			mFailHandler.sendEmptyMessage(MDIALOG_NODEVICEID);	    			
			return false;
        }

        File club = appContext.getDir("Course", MODE_PRIVATE);
        File temp  = new File(club, "temp.dat");
        File temp1  = new File(club, "temp1.dat");
        
    	String string;
    	try {
    		// The device id goes into the query string; the reply lands in temp.dat.
    		GCoreUtils.DownloadPhpStream("Android/Coupon", String.format("a_coupon_check.php?id=%s", deviceid), "Course", "temp.dat");
			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
			temp1.delete();
	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
	    	string = file.readLine();
	        file.close();
		} catch (IOException e) {
			e.printStackTrace();
			mFailHandler.sendEmptyMessage(MDIALOG_NETFAIL);
			return false;
		}

    	temp.delete();
    	
       	if (string == null)
       		return false;
       	
        // The first token is the device field; the literal deviceNO: means the server has no
        // record for this device, so the coupon dialog is shown.
        StringTokenizer token = new StringTokenizer(string);
        String device = new String(token.nextToken());
        if (device.equals("deviceNO:") == true) {
			mFailHandler.sendEmptyMessage(MDIALOG_COUPON);
			return false;
        } else {
            // Tokens 1 to 4 and token 6 are read and discarded; token 5 is downTotal and token 7
            // is downDowned.
            new String(token.nextToken());
            new String(token.nextToken());
            new String(token.nextToken());
            new String(token.nextToken());
            downTotal = Integer.parseInt(token.nextToken());
            new String(token.nextToken());
            downDowned = Integer.parseInt(token.nextToken());
            
            // Token 8 is read only when no coupon is stored, so the server's coupon is saved on
            // the first successful check.
            if (keyCoupon == null) {
            	String device1 = new String(token.nextToken());
            	SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
        		SharedPreferences.Editor ed = prefs.edit();

        		ed.putString("key_coupon", device1);
        		ed.commit();
            	
        		keyCoupon = device1;
            }
            
            TextView title  = new TextView(this);
            title.setTextSize(22);
            title.setPadding(8, 0, 0, 0);
            title.setTextColor(0xFFFFFFFF);
            title.setTypeface(Typeface.DEFAULT_BOLD);

            TextView title1  = new TextView(this);
            title1.setTextSize(20);
            title1.setPadding(8, 0, 0, 0);
            
            // Clears and refills the same layout the select dialog was built with, so the header
            // shows the latest counts.
            selectTitle.removeAllViews();
            // With downTotal 1200005 and downDowned 2, country is 12, so the label is list[1], the
            // total is 5 and the remainder is 3.
            int country = downTotal / 100000;
            // The value 999 selects the worldwide label with no counts; country 1 and 2 are mapped
            // to 11 and 21 so that list[country - 11] indexes from 0.
            if (country == 999) {
       			title.setText(String.format("%s", getString(R.string.main_all_worldwide)));
               	selectTitle.addView(title);
            } else if (country > 0) {
            	if (country == 1)
            		country = 11;
            	else if (country == 2)
            		country = 21;
	            CharSequence[] list  = getResources().getTextArray(R.array.str_main_country);
   				title.setText(String.format("%s", list[country - 11]));
    			title1.setText(String.format("%s (%s %d, %s %d)"
			           , getString(R.string.main_others)
                       , getString(R.string.main_total), downTotal % 100000
                       , getString(R.string.main_remain), (downTotal % 100000) - downDowned));
               	selectTitle.addView(title);
               	selectTitle.addView(title1);
            }
            else {
       			title.setText(String.format("%s", getString(R.string.download_course)));
    			title1.setText(String.format("%s %d, %s %d, %s %d", getString(R.string.main_total), downTotal % 100000
    											   , getString(R.string.main_downed), downDowned
    	                                           , getString(R.string.main_remain), (downTotal % 100000) - downDowned));
               	selectTitle.addView(title);
               	selectTitle.addView(title1);
            }
        }

        return true;
	}

	/**
	 * Returns false for the exact string 000000 or any character outside 0 to 9; callers check the
	 * length before calling it.
	 */
	private boolean CheckIsNumeric(String key) {
		boolean status = false;

		if (key.equals("000000") == false) {
			for (int index = 0; index < key.length(); index++) {
				if (key.charAt(index) < '0' || key.charAt(index) > '9')
					return status;
			}
			
			status = true;
		}
		
		return status;
	}
	
	/**
	 * Sends the phone number for this device: it first asks whether the device is known, registers
	 * it with the locale's country code when the reply starts with deviceNO:, then sends the
	 * number; each failure returns quietly.
	 */
	private void UpdatePhoneNumber(String number) {
        String deviceid;
        try {
        	deviceid = GetDeviceID();
        } catch (NullPointerException e) {
        	return;        	
        }
        
        if (deviceid == null)
			return;

        File club = appContext.getDir("Course", MODE_PRIVATE);
        File temp1  = new File(club, "temp1.dat");
        File temp  = new File(club, "temp.dat");
        
    	String string;
    	try {
    		GCoreUtils.DownloadPhpStream("Android/Demo", String.format("a_demo_check.php?id=%s", deviceid), "Course", "temp.dat");
			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
			temp1.delete();
	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
	    	string = file.readLine();
	        file.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
    	temp.delete();

    	if (string == null)
			return;

    	StringTokenizer token = new StringTokenizer(string);
        String device = new String(token.nextToken());

        if (device.equals("deviceNO:") == true) {
        	try {
        		GCoreUtils.DownloadPhpStream("Android/Demo", String.format("a_demo_register.php?id=%s&country=%s", deviceid, Locale.getDefault().getCountry()), "Course", "temp.dat");
    			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
    			temp1.delete();
    	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
    	    	string = file.readLine();
    	        file.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    			return;
    		}
        	temp.delete();
        }

    	try {
    		GCoreUtils.DownloadPhpStream("Android/Demo", String.format("a_demo_update_phone.php?id=%s&p=%s", deviceid, number), "Course", "temp.dat");
			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
			temp1.delete();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
    	temp.delete();
	}

    /**
     * True when either the mobile or the Wi-Fi network is available; the start routine catches the
     * declared NullPointerException.
     */
    private boolean isOnline() 
	throws NullPointerException {
    	ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    	if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable() == true ||
    	   	cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable() == true) {
    		return true;
    	}
      return false;
    }

    /**
     * Checks the letter blocks c1 and c3 against a value derived from the numeric blocks c2 and
     * c4; callers have already checked that c2 and c4 are six digits, which keeps parseInt and
     * every substring index in range.
     */
    private boolean CheckKeyString(String c1, String c2, String c3, String c4) {
    	int num1 = Integer.parseInt(c2);
    	int num2 = Integer.parseInt(c4);
    	
    	// A multiplier is picked from numTable by the last digit of c4.
    	int temp = (num1 + num2) * numTable[(num2 % 10)];
    	
		// Reorders digits of c2 and c4 into one number: for c2 = 123456 and c4 = 654321 the parts
		// are 6, 21, 5, 3, 45, 3, 4, 6, giving 6215345346.
		String tempString = String.format("%s%s%s%s%s%s%s%s"
									, c2.substring(5), c4.substring(4)
			                        , c4.substring(1, 2), c4.substring(3, 4)
			                        , c2.substring(3, 5), c2.substring(2, 3)
							        , c4.substring(2, 3), c4.substring(0, 1));
		
		// Formatted as uppercase hex padded to at least 12 digits; a longer result keeps only its
		// last 12.
		String key = String.format("%012x", temp + Long.parseLong(tempString)).toUpperCase();
		if (key.length() > 12) {
			int length = key.length();
			key = key.substring(length - 12);
		}
		
		// Picks the hex digits at positions 10, 8, 6, 4, then 11, 9, 7, 5 into an 8-character key.
		key = String.format("%s%s%s%s%s%s%s%s"
								, key.substring(10, 11), key.substring(8, 9)
								, key.substring(6, 7), key.substring(4, 5)
					            , key.substring(11), key.substring(9, 10)
								, key.substring(7, 8), key.substring(5, 6));

		// The first four characters must equal c1 and the last four must equal c3.
		if ((key.substring(0, 4).equals(c1) &&
			 key.substring(4).equals(c3)) == false)
			return false;
    	
    	return true;
    }
    
	/**
	 * Validates the coupon blocks, checks the phone's last four digits, then asks the server about
	 * the coupon; an unbound coupon is registered to this device and saved, and the result is
	 * confirmed with a device check, while every failure sets msgString and returns false.
	 */
	private boolean CheckCouponNumber() {
		String c1 = key1.getText().toString().toUpperCase();
		String c2 = key2.getText().toString();
		String c3 = key3.getText().toString().toUpperCase();
		String c4 = key4.getText().toString();

        // The || order matters: the length and digit checks run before CheckKeyString, so its
        // parseInt and substring calls never see short or non-numeric input.
        if (key1.length() != 4 || key2.length() != 6 || key3.length() != 4 || key4.length() != 6 ||
        	CheckIsNumeric(c2) == false || CheckIsNumeric(c4) == false || CheckKeyString(c1, c2, c3, c4) == false) {
			msgString = getString(R.string.coupon_invalid);
			return false;
        }

        
        // The SIM number is preferred when it is usable; otherwise the number stored at
        // registration is used, and with neither the phone check is skipped.
        TelephonyManager tm = (TelephonyManager)appContext.getSystemService(appContext.TELEPHONY_SERVICE);
        String phone = tm.getLine1Number();
        
        if (phone != null && phone.length() > 7 && CheckIsNumeric(phone) == true) {
        	// Compares the last four characters of the number with the first four typed in phone4;
        	// fewer than four typed characters fail the match.
        	if (phone.regionMatches(phone.length() - 4, phone4.getText().toString(), 0, 4) == false) {
    			msgString = getString(R.string.coupon_wrong_p4);
    			return false;
           	}
        } else if (phoneNumber != null) {
        	if (phoneNumber.regionMatches(phoneNumber.length() - 4, phone4.getText().toString(), 0, 4) == false) {
    			msgString = getString(R.string.coupon_wrong_p4);
    			return false;
           	}
        }

		String coupon = String.format("%s-%s-%s-%s", c1, c2, c3, c4);
        File club = appContext.getDir("Course", MODE_PRIVATE);
        File temp  = new File(club, "temp.dat");
        File temp1  = new File(club, "temp1.dat");
    	String string;

        // keyCoupon is set before the server checks, so it keeps this value even when a later step
        // fails.
        keyCoupon = coupon;
    	try {
    		GCoreUtils.DownloadPhpStream("Android/Coupon", String.format("a_coupon_valid.php?coupon=%s", coupon), "Course", "temp.dat");
			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
			temp1.delete();
	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
	    	string = file.readLine();
	        file.close();
		} catch (IOException e) {
			e.printStackTrace();
			msgString = getString(R.string.main_network_fail);
			return false;
		}

    	temp.delete();
    	
       	if (string == null) {
			msgString = getString(R.string.main_network_fail);
			return false;
       	}
       	
        StringTokenizer token = new StringTokenizer(string);
        String device = new String(token.nextToken());
        
        // On the validity query deviceNO: means the coupon is not yet bound, so this device
        // registers it; any other first token means it is already in use.
        if (device.equals("deviceNO:") == true) {
            try {
            	device = GetDeviceID();
            } catch (NullPointerException e) {
    			msgString = getString(R.string.main_no_deviceid);
    			return false;        	
            }
            
            if (device == null) {
    			msgString = getString(R.string.main_no_deviceid);
    			return false;
            }

    		// The first two digits of c2 set the count sent to the server: 12 gives 12 * 100000 +
    		// 5 = 1200005, and 99 gives 99900005.
    		int count = Integer.parseInt(c2.substring(0, 2));
    		if (count == 99)
    			count = 99900005;
    		else
    			count = count * 100000 + 5;
    			
    		try {
        		GCoreUtils.DownloadPhpStream("Android/Coupon", String.format("a_coupon_register.php?id=%s&count=%d&country=%s&coupon=%s"
        				, device, count, Locale.getDefault().getCountry(), coupon), "Course", "temp.dat");
    			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
    			temp1.delete();
    	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
    	    	// The registration reply is read but ignored; the coupon is saved once the
    	    	// requests complete without an IOException.
    	    	file.readLine();
    	        file.close();

            	SharedPreferences prefs = getSharedPreferences("GCore_Pref", 0);
        		SharedPreferences.Editor ed = prefs.edit();

        		ed.putString("key_coupon", coupon);
        		ed.commit();
    		} catch (IOException e) {
    			e.printStackTrace();
                msgString = getString(R.string.main_network_fail);
    			return false;
    		}
        	temp.delete();

        	// Confirms the binding with the same device query CheckDownloadCount uses; a deviceNO:
        	// reply here counts as a network failure.
        	try {
        		GCoreUtils.DownloadPhpStream("Android/Coupon", String.format("a_coupon_check.php?id=%s", device), "Course", "temp.dat");
    			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
    			temp1.delete();
    	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
    	    	string = file.readLine();
    	        file.close();
    		} catch (IOException e) {
    			e.printStackTrace();
                msgString = getString(R.string.main_network_fail);
    			return false;
    		}
        	temp.delete();
        	
            StringTokenizer token1 = new StringTokenizer(string);
            device = new String(token1.nextToken());
           if (device.equals("deviceNO:") == true) {
        	   msgString = getString(R.string.main_network_fail);
      		    return false;
           }
        } else {
        	msgString = getString(R.string.coupon_already);
        	return false;
        }
        
        return true;
	}

	/**
	 * At startup, checks that the saved coupon is still bound to this device; each failure or
	 * unknown coupon returns quietly, and only a different device id raises the mismatch dialog,
	 * which finishes the activity.
	 */
	private void CheckSavedCoupon() {
        if (keyCoupon == null)
        	return;
        
        if (isOnline() == false)
        	return;

        String deviceid;
        try {
        	deviceid = GetDeviceID();
        } catch (NullPointerException e) {
        	return;        	
        }
        
        if (deviceid == null)
        	return;

        File club = appContext.getDir("Course", MODE_PRIVATE);
        File temp  = new File(club, "temp.dat");
        File temp1  = new File(club, "temp1.dat");
        
    	String string;
    	try {
    		GCoreUtils.DownloadPhpStream("Android/Coupon", String.format("a_coupon_valid.php?coupon=%s", keyCoupon), "Course", "temp.dat");
			GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
			temp1.delete();
	    	BufferedReader file  = new BufferedReader(new FileReader(temp));
	    	string = file.readLine();
	        file.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
    	temp.delete();

    	if (string == null)
			return;

    	StringTokenizer token = new StringTokenizer(string);
        String device = new String(token.nextToken());

        if (device.equals("deviceNO:") == true)
        	return;
		
        // The second token of the reply is the device id the server holds for this coupon.
        savedDevice = new String(token.nextToken());		
		if (deviceid.equals(savedDevice) == false)
			mFailHandler.sendEmptyMessage(MDIALOG_MISMATCH);
	}
}

/*
 * Shows a list of courses and, on a tap, either loads the course and starts PlayPlayMode or, in
 * download mode, downloads its data files from the server. Rows come from GCoreParsing's club
 * arrays through index lists chosen by the static mode fields and selected area. A tap opens a
 * dialog whose id carries the dialog kind in the upper bits and the club index in the low 16 bits.
 * Background threads do the loading and downloading and report back through Handlers created in
 * onCreate, which show the next dialog and refresh the list on the main thread. The nowLoading and
 * actCanceled flags are shared between dialogs and workers.
 */
package com.mivinex.android.coupon.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreCompress;
import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.play.PlayPlayMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The static mode fields and the selected area are read on every list build, so they must be set
 * before the activity is created or before UpdateCourseList runs.
 */
public class MainCourseSelect extends ListActivity {

	// mode : hole list, distance list
	public static boolean byDistanceMode = false;
	/**
	 * In download mode this makes getData count rows with GetUpdatedCount, makes a tap treat the
	 * course as license-free, and decides which per-region counter a download decrements.
	 */
	public static boolean checkUpdateMode = false;
	/**
	 * Set by the download thread once both files are saved. onKeyDown reads it to return
	 * RESULT_FIRST_USER.
	 */
	public static boolean mapDowned = false;
	
	// total club list : area code
	public static final int AREA_KOREA = 0;
    public static final int AREA_CHINA = 11;
    public static final int AREA_JAPAN = 12;
    public static final int AREA_INDONESIA = 31;
	public static final int AREA_MALAYSIA = 32;
    public static final int AREA_PHILIPPINES = 33;
    public static final int AREA_THAILAND = 35;	
    /**
     * Only AREA_USA and AREA_JAPAN are compared in this class, against area / 10000. For example,
     * area 10010305 gives 1001, which is USA.
     */
    public static final int AREA_USA = 1001;
    public static final int AREA_CANADA = 1002;
    public static final int AREA_AUSTRALIA = 2001;
    public static final int AREA_UK = 3001;
    public static final int AREA_FRANCE = 3002;
    public static final int AREA_GERMANY = 3003;
    public static final int AREA_ITALIA = 3004;
    public static final int AREA_SPAIN = 3005;
    public static final int AREA_SWEDEN = 3006;
    public static final int AREA_IRELAND = 3007;
    public static final int AREA_AUSTRIA = 3008;
    public static final int AREA_DENMARK = 3009;
    public static final int AREA_FINLAND = 3010;
    public static final int AREA_NETHERLANDS = 3011;
    public static final int AREA_NORWAY = 3012;
    public static final int AREA_SWISS = 3013;
    public static final int AREA_PORTUGAL = 3014;
    public static final int AREA_EUROPE = 3999;

    // licensed map area per country code (indexed by country - 11)
    private static int[] mapCountry = new int[] {
    	0, 11, 12, 31, 32, 33, 34, 35, 36, 41,
    	1001, 1002, 1003, 1101, 1102, 0, 0, 0, 0, 0,
    	2001, 2002, 0, 0, 0, 0, 0, 0, 0, 0,
    	3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3010,
    	4001, 0,
    };
	// current area list
    private static int selectedArea = 0;
    /**
     * Number of rows getData builds from the first entries of GCoreParsing.TempCourseList. In
     * distance mode it is set by mGpsHandler, and zero produces the single "<Empty List>" row.
     */
    public static int maxListCount = 0;
    
    // for alphabetic order
    private static final Comparator<Map> sDisplayNameComparator =
	    new Comparator<Map>() {
	    // Uses the default locale's collation, so title order follows the device language rather
	    // than raw character codes.
	    private final Collator collator = Collator.getInstance();

	    // Collator.compare(Object, Object) casts both values to String, so every row's "title"
	    // must be a String.
	    public int compare(Map map1, Map map2) {
	        return collator.compare(map1.get("title"), map2.get("title"));
	    }
	};
    
    // dialog ID
	private static final int DIALOG_SELECT = 0x10000;
    /**
     * Every kind uses only bits 16 and up. Club indexes OR-ed into the low 16 bits must stay below
     * 0x10000, or they would corrupt the kind that onCreateDialog recovers with id & ~0x0ffff.
     */
    private static final int DIALOG_DOWN_START = 0x20000;
    private static final int DIALOG_DOWN_WAIT = 0x30000;
    private static final int DIALOG_DOWN_SUCCESS = 0x40000;
    private static final int DIALOG_DOWN_FAIL = 0x50000;
	private static final int DIALOG_DOWN_ALREADY = 0x60000;
    private static final int DIALOG_MORE_LICENSE = 0x70000;
	private static final int DIALOG_DOWN_GREEN = 0x80000;
    
    // course list management
    public static Handler mGpsHandler;
    /**
     * Index into memList or pubList of the tapped row. It stays valid after sorting because it
     * comes from the row's "index" value, not its position.
     */
    private int clickIndex;
    /**
     * List position of the tapped row. The download thread uses it to find the row map and its
     * tpCourseDistance entry.
     */
    private int clickPosition;
    /**
     * Filled by onListItemClick and read later by the download thread and the wait dialog. Its
     * ninehole and areafree flags decide whether a download is counted against the license.
     */
    private GCoreMain._download_ downItem = new GCoreMain._download_();
    /**
     * Passed to GCoreMain.startListening in distance mode.
     */
    public static ViewCourseSelect viewCourseSelect;
    public static final int MAX_PROGRESS = 100;
    /**
     * Built before the start, already-downloaded and success dialogs are shown. It is read only
     * when onCreateDialog builds a dialog.
     */
    private String downloadMessage;
    /**
     * While true, onListItemClick ignores taps. Dialog buttons and worker endings clear it.
     */
    private boolean nowLoading;
    
    // progressbar
    private ProgressDialog mProgressDialog;
    /**
     * Started on the main thread by the loader thread after a course loads successfully.
     */
    private Handler mProgressHandler;
    /**
     * Static, so a cancel from the progress dialog is seen by the loader thread, which marks the
     * loaded course invalid instead of starting play.
     */
    private static boolean actCanceled;

    // download handler
    private Handler mDownloadHandler, mUpdateHandler, mResultHandler;
    
	/**
	 * Sets up the list first, then resets the per-visit counters, then creates the handlers. A
	 * worker that posts to one of these handlers before they exist would fail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(GCoreMain.menuTitle + "//" + getString(R.string.course_list));
        
        // The view and location listening are created only for distance mode in download mode. The
        // back key, or onDestroy without it, stops the listening.
        if (byDistanceMode && GCoreMain.IsDownloadCourse()) {
        	// The nearby list indexes memList in distance order; an area left from an earlier visit
        	// (My Course, Others) would send its rows and dialogs to pubList or sort it by name.
        	selectedArea = 0;
    		viewCourseSelect = new ViewCourseSelect(this);
    		GCoreMain.startListening(viewCourseSelect);
        }
        
        String path = getIntent().getStringExtra("com.mivinex.android.apis.Path");
		if (path == null) path = "";

        // SelectAdapter overrides getView, so the from/to mapping is never used to bind rows.
        // Every row is filled by hand from the club data.
        setListAdapter(new SelectAdapter(
        		this,
        		getData(path), 
        		R.layout.gcore_course_list,
                new String[] { "title", "image", "image" }, 
                new int[] { R.id.list_text, R.id.list_image, R.id.list_image1 }));
        getListView().setTextFilterEnabled(true);

        // init process
        maxListCount = 0;
        // It is cleared for each visit, so the back key returns RESULT_FIRST_USER only if a course was
        // downloaded during this visit.
        mapDowned = false;
        
	    // play 진입 핸들러
		mProgressHandler = new Handler() {
			// Runs on the main thread because the Handler was created in onCreate. The loader
			// thread sends message 0 here after the course data is filled.
			@Override
			public void handleMessage(Message msg) {
				try
				{
		    		// Prepares the display at its first entry before the play screen opens. A
		    		// NullPointerException from either call is swallowed, so play simply does not
		    		// start.
		    		GCoreMapDisplay.InitHole(GCoreMain.CourseData, 0, 0);
					startActivity(new Intent(getBaseContext(), PlayPlayMode.class));
				} catch (NullPointerException e) { }
			}
		};
		
	    // download 시작 핸들러
		mDownloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the whole id of the start or already-downloaded dialog that was
				// confirmed. Its low bits are reused for the wait, success and fail dialogs so
				// they all refer to the same club.
				final int id = msg.what;
				// The club is captured into a final local for the worker, while downItem's flags
				// are still read from the field later.
				final GCoreMain._clublist_ index = downItem.club;
				// The non-cancelable wait dialog appears before the worker starts. Only
				// mResultHandler removes it.
				showDialog(DIALOG_DOWN_WAIT | (id & 0x0ffff));
	    		// The worker downloads both files, updates the club list and counters, then posts
	    		// the outcome to mResultHandler.
	    		new Thread(new Runnable() {
					public void run() {
						try
						{
							// set download path
							String serverPath, saveDir;
					    	// Areas below 10000 use the fixed folder 501000, for example area 305
					    	// and name X give "Course_V30/501000/05/XCC". Areas below 10,000,000
					    	// add 500000 to area / 100, so 1234567 gives
					    	// "Course_V30/512345/67/XCC". Larger areas use area / 100 as is, so
					    	// 10010305 gives "Course_V30/100103/05/XCC".
					    	if (index.area / 10000 == 0) 
					    		serverPath = String.format("Course_V30/501000/%02d/%sCC",
					    			index.area % 100, 
					    			index.nameEng);
					    	else if (index.area / 10000000 == 0)
					    		serverPath = String.format("Course_V30/%06d/%02d/%sCC",
						    			index.area / 100 + 500000,
						    			index.area % 100, 
						    			index.nameEng);
					    	else 
					    		serverPath = String.format("Course_V30/%06d/%02d/%sCC",
						    			index.area / 100,
						    			index.area % 100, 
						    			index.nameEng);
					    	// The local folder always uses area / 100 without the 500000 offset,
					    	// joined by single backslashes. Area 10010305 gives
					    	// Course\100103\05\XCC, and area 305 gives Course\000003\05\XCC.
					    	saveDir = String.format("Course\\%06d\\%02d\\%sCC",
					    			(index.area / 100), 
					    			index.area % 100, 
					    			index.nameEng);

					    	// download
				    		if (index.area < 999) { // local CC
				        		// The CC.dat file is fetched as text for areas below 999 and as
				        		// binary otherwise. In both cases it keeps its server name in
				        		// saveDir.
				        		GCoreUtils.DownloadTextFile(
				        					serverPath, 
				        					String.format("%sCC.dat", index.nameEng),
				        					saveDir,
				        					String.format("%sCC.dat", index.nameEng));
				    		}
				    		else {
					    	    GCoreUtils.DownloadBinaryFile(
				        					serverPath,
				        					String.format("%sCC.dat", index.nameEng),
				        					saveDir,
				        					String.format("%sCC.dat", index.nameEng));
				    		}
				    	    // The DD.dat file is always fetched in binary. An IOException here
				    	    // skips everything below through to the FAIL result.
				    	    GCoreUtils.DownloadBinaryFile(
			    					serverPath,
			    					String.format("%sDD.dat", index.nameEng),
			    					saveDir,
			    					String.format("%sDD.dat", index.nameEng));
				    	    // update data
				    	    GCoreParsing.AddToClubList(id & 0x0ffff);
				    	    // Set only after both files are saved and the club list is updated, so
				    	    // a failed download leaves it unchanged.
				    	    mapDowned = true;

				    	    // DECREMENT DOWNLOADABLE CNT (FROM SERVER)
				            if (downItem.ninehole == false && downItem.areafree == false && index.updated == 1) {
				            	// Only full, non-free downloads of new courses (updated == 1) are
				            	// reported. On false the thread ends here, skipping the row update
				            	// and the result message. IncrementDownloadCount has already
				            	// cleared the flags and posts FAIL only if a server request threw.
				            	if (!IncrementDownloadCount(id)) return;
				            }
				            
				    	    // update TextView
				            if (index.updated == 1 || index.updated == 2) {
				            	// getView rebuilds the visible marker from index.updated, which is
				            	// set to 3 below. The edits to the map's title only change the
				            	// value stored in the row map.
				            	Map map = (Map) getListView().getItemAtPosition(clickPosition);
				            	String str = (String)map.get("title");
								if (index.updated == 1) {
									str = str.replaceFirst("\\(N", "\\(D");
								}
								else {
									str = str.replaceFirst("\\(U", "\\(D");
								}
				            	if (byDistanceMode) {
									// The distance is truncated to an int, so 1234.7 becomes "1234
									// : " in front of the title.
									map.put("title", String.format("%d : %s", (int)GCoreParsing.tpCourseDistance[clickPosition], str));
				            	}
				            	else {
				            		map.put("title", str);
				            	}
				            	
								// notifyDataSetChanged must run on the main thread, so the worker
								// posts to mUpdateHandler instead of calling it directly.
								mUpdateHandler.sendEmptyMessage(id);

								// SUBTRACT UPDATABLE COUNT
								if ((index.area / 10000 == AREA_USA) || (index.area / 10000 == AREA_JAPAN)) {
									// The counter slot is (area / 100) % 100. For USA area
									// 10010305 that is 100103 % 100 = 3, so countLocalUSAList[3]
									// is decremented, or countUpdatedList[3] in update mode.
									if (checkUpdateMode) 
										GCoreParsing.countUpdatedList[(index.area / 100) % 100]--;
									else 
										GCoreParsing.countLocalUSAList[(index.area / 100) % 100]--;
								}
								
								// Marks the club as downloaded. Later taps show the
								// already-downloaded dialog, and this block and the license count
								// are skipped, since both require updated 1 or 2.
								index.updated = 3;
				            }
				            
				            
				            // create message
				    		if (downItem.ninehole == false && downItem.areafree == false) {
					            // Total is the low five digits of downTotal, and downDowned
					            // already includes this download. For downTotal 1100050 and
					            // downDowned 3 it shows total 50, downed 3, remain 47.
					            downloadMessage = String.format(
					    				"%s\n(%s %d, %s %d, %s %d)", 
					    				index.nameKor, 
					    				getString(R.string.main_total),
					    				GCoreMain.downTotal % 100000,
					    				getString(R.string.main_downed),
					    				GCoreMain.downDowned,
					    				getString(R.string.main_remain),
					    				(GCoreMain.downTotal % 100000) - GCoreMain.downDowned);
				    		}
				    		else if (index.area < 999) 
				    			downloadMessage = String.format("%s CC", index.nameKor);
				    		else
				    			downloadMessage = String.format("%s", index.nameKor);
				            // The club index is kept in the low bits so the success dialog can
				            // find the same club.
				            mResultHandler.sendEmptyMessage((id & 0x0ffff) | DIALOG_DOWN_SUCCESS);
				            
						} catch (IOException e) {
			    			// A download error and a NullPointerException both end in the fail
			    			// dialog, which shows the club name.
			    			e.printStackTrace();
			    			mResultHandler.sendEmptyMessage((id & 0x0ffff) | DIALOG_DOWN_FAIL);
				    	} catch (NullPointerException e) {
			    			e.printStackTrace();
			    			mResultHandler.sendEmptyMessage((id & 0x0ffff) | DIALOG_DOWN_FAIL);
				    	}
						
						// Reached after success or a caught exception, but not after the early
						// return above.
						nowLoading = false;
						actCanceled = false;
					}
				}).start();
			}
		};

		mUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		};

	    // download 결과출력 핸들러
		mResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Removes the wait dialog with the same low bits as the one shown when the
				// download started, then shows the success or fail dialog carried in msg.what.
				removeDialog(DIALOG_DOWN_WAIT | (msg.what & 0x0ffff));
				showDialog(msg.what);
			}
		};
		
	    // locationbasedlist 핸들러
        mGpsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Location-based lists are not sorted, so row position i matches
				// tpCourseDistance[i], which getView and the download thread both use.
				maxListCount = GCoreParsing.GetCountByLocation(GCoreMain.getLongitude(), GCoreMain.getLatitude());
            	UpdateCourseList();
			}
		};
	}
	
	/**
	 * Raises the local downloaded count, then reports it to the server in two requests. Returns
	 * false without posting a result when the device id is missing, or after posting FAIL when a
	 * request throws. Each false path clears the flags itself because the caller returns right
	 * away.
	 */
	private boolean IncrementDownloadCount(int id) {
		
		// The increment comes first so the request sends the new count. With three downloads so
		// far it sends down=4. The increment is kept even if a later step fails.
		GCoreMain.downDowned++;
		
		String id_str;
		try {
			id_str = GCoreMain.GetDeviceID();
		} catch (NullPointerException e) {
			nowLoading = false;
			actCanceled = false;
			return false;
		}
		if (id_str == null) {
			nowLoading = false;
			actCanceled = false;
			return false;
		}
		// Both temporary responses are deleted from the private "Course" directory. temp.dat is
		// deleted only on success.
		File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);
    	try {
			GCoreUtils.DownloadPhpStream("Android/Coupon", String.format("a_coupon_update.php?id=%s&down=%d", id_str, GCoreMain.downDowned), "Course", "temp.dat");
    	    GCoreUtils.DownloadPhpStream("Android", "temp.dat", "Course", "temp1.dat");
    	    File file = new File(dir, "temp1.dat");
    	    file.delete();
    	} catch (IOException e1) {
			e1.printStackTrace();
			mResultHandler.sendEmptyMessage((id & 0x0ffff) | DIALOG_DOWN_FAIL);
			nowLoading = false;
			actCanceled = false;
			return false;
    	}
    	File file = new File(dir, "temp.dat");
	    file.delete();
	    return true;
	}
	
	/**
	 * Only download mode is handled here. Leaving distance mode stops location listening and
	 * clears the static flag without setting a result, and the superclass still handles the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK && GCoreMain.IsDownloadCourse()) {
		    if (byDistanceMode) {
		    	GCoreMain.stopListening();
				byDistanceMode = false;
		    }
		    else if (mapDowned) {
		    	setResult(RESULT_FIRST_USER);
		    }
		    else {
		    	setResult(RESULT_CANCELED);
		    }
    	}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Uses the same test as onCreate. After the back key has cleared byDistanceMode, listening is
	 * not stopped a second time.
	 */
	@Override
	protected void onDestroy() {
		if (byDistanceMode && GCoreMain.IsDownloadCourse())
			GCoreMain.stopListening();
		super.onDestroy();
	}
	
    /**
     * Builds the course list entries for the selected area.
     * @return A list of maps with title, name, area and index of each course.
     */
    protected List getData(String prefix) {
	    // Each row map holds title, name, area and the club array index. SelectAdapter and
	    // onListItemClick read these keys back by name.
	    List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
	    Map<String, Object> temp;
	    boolean download = false;
	    if (GCoreMain.IsDownloadCourse()) {
	    	download = true;
	    	if (byDistanceMode) {
	    		// no more GPS point : exit
		    	if (maxListCount == 0) {
			    	// The placeholder row has index 0. Taps on it are rejected by its title, and
			    	// getView draws it without reading any club.
			    	temp = new HashMap<String, Object>();
			    	temp.put("title", "<Empty List>");
			    	temp.put("name", "");
			    	temp.put("area", 0);
			    	temp.put("index", 0);
		    		myData.add(temp);
			    	return myData;
		    	}
	    	}
	    	else {
	    		// The loop below reads the first maxListCount entries of
	    		// GCoreParsing.TempCourseList as club indexes, so the count chosen here must match
	    		// what that array currently holds.
	    		if (checkUpdateMode) {
	    			maxListCount = GCoreParsing.GetUpdatedCount(selectedArea);
	    		}
	    		else {
	    			maxListCount = GCoreParsing.GetAreaCount(selectedArea);
	    		}
	    	}
	    } 
	    else {
	    	maxListCount = GCoreParsing.GetAreaCount(selectedArea);
	    }

	    // This choice is repeated in getView, onCreateDialog and the loader thread, and all of
	    // them must agree. The download tap path always uses memList.
	    GCoreMain._clublist_[] club;
	    
	    // load club list
	    if (selectedArea == GCoreParsing.SSIA_MYCOURSE_AREA) club = GCoreParsing.ClubListData.pubList;
	    else club = GCoreParsing.ClubListData.memList;
	    
		// The stored "index" is the club's array index, not its list position, so a row still
		// finds its club after sorting.
		for (int i = 0; i < maxListCount; i++) {
			GCoreMain._clublist_ temp1 = club[GCoreParsing.TempCourseList[i]];
			temp = new HashMap<String, Object>();
			temp.put("title", temp1.nameKor);
	    	temp.put("name", temp1.nameEng);
	    	temp.put("area", temp1.area);
	    	temp.put("index", GCoreParsing.TempCourseList[i]);
	    	myData.add(temp);
		}
		// Download lists keep the order in which TempCourseList delivers them, which keeps
		// positions aligned with tpCourseDistance in distance mode. Only area 9990000 is sorted by
		// name there.
		if (!download || selectedArea == 9990000) {
			Collections.sort(myData, sDisplayNameComparator);
		}

	    return myData;
    }
    
	/**
	 * Takes effect at the next getData call, in onCreate or UpdateCourseList.
	 */
	public static void SetSelectedArea(int area) {
		selectedArea = area;
	}
	
	/**
	 * Tells whether the license, coded above the low five digits of downTotal, covers the given
	 * area without counting downloads.
	 */
	public static boolean CheckMapArea(int index) {
		int country = GCoreMain.downTotal / 100000;
		if (country == 0) return false;

		// Country codes 1 and 2 are mapped to 11 and 21 before the table lookup. After that, only
		// values from 11 to 52 or 999 avoid an ArrayIndexOutOfBoundsException.
		if (country == 1) country += 10;
		else if (country == 2) country += 19;
		
		// free license for public map
		if (country == 999) return true;
		
		// For downTotal 1100050, country is 11 and mapCountry[0] is 0, so only areas below 10000
		// match. For downTotal 200050, country becomes 21 and mapCountry[10] is 1001, so areas
		// whose area / 10000 is 1001 match.
		return (index / 10000 == mapCountry[country - 11]);
	}
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map map = (Map) l.getItemAtPosition(position);
		if (nowLoading == true) return;
		if (byDistanceMode) {
			// Only distance mode produces the placeholder row, so only there is its title checked.
			if (((String)map.get("title")).equals("<Empty List>")) return;
		}
		
	    clickIndex = (Integer)map.get("index");
	    clickPosition = position;
	    
	    // The download path only shows dialogs and does the actual download in mDownloadHandler.
	    // The other path loads the course in a worker thread.
	    if (GCoreMain.IsDownloadCourse()) {
	    	GCoreMain._clublist_ index = GCoreParsing.ClubListData.memList[clickIndex];
	    	downItem.club = index;
			downItem.ninehole = false;
		
		    // check local course
	    	if (checkUpdateMode || CheckMapArea(index.area)) {
	    		// Update mode and licensed areas skip both the header probe and the license count.
	    		downItem.areafree = true;
	    	}
	    	else {
	    		downItem.areafree = false;
			    // Downloads the course file to a temporary file only to read its header. On an
			    // IOException ninehole stays false.
			    File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);
		    	File file = new File(dir, "temp.dat");
			    try {
			    	String serverPath;
			    	if (index.area / 10000 == 0) 
			    		serverPath = String.format("Course_V30/501000/%02d/%sCC",
			    			index.area % 100, 
			    			index.nameEng);
			    	else if (index.area / 10000000 == 0) 
			    		serverPath = String.format("Course_V30/%06d/%02d/%sCC",
					    			index.area / 100 + 500000,
					    			index.area % 100, 
					    			index.nameEng);
			    	else 
			    		serverPath = String.format("Course_V30/%06d/%02d/%sCC",
					    			index.area / 100,
					    			index.area % 100, 
					    			index.nameEng);
		    		if (index.area < 999) { // local CC
		        		GCoreUtils.DownloadTextFile(
		        					serverPath, 
		        					String.format("%sCC.dat", index.nameEng),
		        					"Course",
		        					"temp.dat");
		    		} else {
			    	    GCoreUtils.DownloadBinaryFile(
		    					serverPath,
		    					String.format("%sCC.dat", index.nameEng),
		    					"Course",
		    					"temp.dat");
		    		}
			    	
			    	// read head info
			    	BufferedReader rdr = new BufferedReader(new FileReader(file));
			    	// The second line must start with two integers. Their product below 18, for
			    	// example "9 1", marks the course as a short one that does not use up the
			    	// license. "9 2" gives 18, so it still counts.
			    	String line = rdr.readLine();	// skip title
			    	line = rdr.readLine();
			    	rdr.close();
			    	
			        StringTokenizer token = new StringTokenizer(line);
			        int walksCount = Integer.parseInt(token.nextToken());
			        int ballsCount = Integer.parseInt(token.nextToken());
				    
				    if (walksCount * ballsCount < 18 ) {
				    	downItem.ninehole = true;
				    }
				} catch (IOException e) {
					e.printStackTrace();
				}
			    // The temporary file is deleted whether or not reading it succeeded.
			    file.delete();
	    	}

	        // no downloads left on the license
	        if ((downItem.ninehole == false) && (downItem.areafree == false)) {
	        	// Only new courses (updated == 1) need a free download left. With downTotal
	        	// 1100050 and 50 already downloaded, 50 - 50 = 0 opens the license dialog and
	        	// stops here.
	        	if (index.updated == 1 && (GCoreMain.downTotal % 100000) - GCoreMain.downDowned <= 0) {
	    			showDialog(DIALOG_MORE_LICENSE | clickIndex);
	    			return;
	        	}
	        }

	        // create message
        	if ((downItem.ninehole == false) && (downItem.areafree == false)) {
        		downloadMessage = String.format(
	    				"%s\n(%s %d, %s %d, %s %d)", 
	    				index.nameKor,
	    				getString(R.string.main_total),
	    				GCoreMain.downTotal % 100000,
	    				getString(R.string.main_downed),
	    				GCoreMain.downDowned,
	    				getString(R.string.main_remain),
	    				(GCoreMain.downTotal % 100000) - GCoreMain.downDowned);
        	}
        	else if (index.area < 999) 
        		downloadMessage = String.format("%s CC", index.nameKor);
        	else
        		downloadMessage = String.format("%s", index.nameKor);
        	
        	// The already-downloaded dialog can still start a new download, because its download
        	// button sends its id to mDownloadHandler.
        	if (index.updated == 3) // already downloaded
        		showDialog(DIALOG_DOWN_ALREADY | clickIndex);
	    	else
	    		showDialog(DIALOG_DOWN_START | clickIndex);
	    }
	    else {
        	// Blocks further taps until the loader thread or a dialog button clears it.
        	nowLoading = true;
        	actCanceled = false;
			// The first showDialog for an id calls onCreateDialog at once, so mProgressDialog
			// exists before the thread hands it to InitUnZipper.
			showDialog(DIALOG_SELECT | clickIndex);

			new Thread(new Runnable() {
	    		public void run() {
	    			GCoreMain._clublist_ index;
	    	        if (selectedArea == GCoreParsing.SSIA_MYCOURSE_AREA) 
	    	        	index = GCoreParsing.ClubListData.pubList[clickIndex];
	    	        else
	    	        	index = GCoreParsing.ClubListData.memList[clickIndex];

					// create ZipReader
	    			GCoreCompress.InitUnZipper(mProgressDialog);

	    			// fill coursedata
					GCoreMain.CourseData.map_ver = index.ver;
					GCoreMain.CourseData.index = clickIndex;
					// Loads using the area and name stored in the tapped row. A false result skips
					// straight to closing the dialog, and no result is set.
					if (GCoreParsing.InitCourse((Integer)map.get("area"), (String)map.get("name"), GCoreMain.CourseData, false)) {
						// A cancel during loading discards the course by marking it invalid
						// instead of starting play.
						if (actCanceled) GCoreMain.CourseData.valid = false;
						else {
				    		GCoreMain.CourseData.load_type = GCoreParsing.LOAD_SELECT;	// zip map
				    		GCoreMain.CourseData.east = index.center.x;
				    		GCoreMain.CourseData.north = index.center.y;

				    		mProgressHandler.sendEmptyMessage(0);
				    		setResult(RESULT_OK);
				    		finish();			
						}
			    	}

			    	// Runs on every outcome, including after finish(), and then clears both flags.
			    	dismissDialog(DIALOG_SELECT | clickIndex);
	        		nowLoading = false;
					actCanceled = false;
    			}
			}).start();
	    }	
	}
    
    /**
     * Rebuilds the whole adapter from getData. mGpsHandler calls it on the main thread each time
     * the location count changes.
     */
    public void UpdateCourseList() {
        String path = getIntent().getStringExtra("com.mivinex.android.apis.Path");
		if (path == null) path = "";

        setListAdapter(new SelectAdapter(
        		this,
        		getData(path), 
        		R.layout.gcore_course_list,
                new String[] { "title", "image", "image" }, 
                new int[] { R.id.list_text, R.id.list_image, R.id.list_image1 }));
        getListView().setTextFilterEnabled(true);
    }
    
    /**
     * Keeps its own reference to the row list so getView can read each row map directly. The maps
     * actually hold Integer and String values despite the declared String type, which type erasure
     * allows.
     */
    private class SelectAdapter extends SimpleAdapter {
    	List<HashMap<String, String>> myData;
		public SelectAdapter(Context context,
				List<HashMap<String, String>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			myData = data;
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses a recycled row when one is offered, which is why the color, text and images
        	// below are reset on every call.
        	View v = convertView;
        	if (v == null) {
	            LayoutInflater vi = (LayoutInflater)MainCourseSelect.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    v = vi.inflate(R.layout.gcore_course_list, null);
        	}
        	
        	boolean download = false;
		    TextView text = (TextView)v.findViewById(R.id.list_text);
		    // Set every time because a recycled view may carry an earlier state.
		    text.setTextColor(Color.WHITE);
		    if (GCoreMain.IsDownloadCourse()) {
		    	download = true;
		    	if (byDistanceMode && maxListCount == 0) {
		    		text.setText("<Empty List>");
		    		return v;
		    	}
		    }

	        Map map = myData.get(position);
        	// The club array index stored by getData, not the row position.
        	Integer ind = (Integer)map.get("index");

        	// read club from index
    		GCoreMain._clublist_ index;
	        if (selectedArea == GCoreParsing.SSIA_MYCOURSE_AREA) 
	        	index = GCoreParsing.ClubListData.pubList[ind];
	        else 
	        	index = GCoreParsing.ClubListData.memList[ind];

	        // set club name
    		String title, temp = "";
	    	// The marker comes from updated: 2 gives U, 3 gives D, and any other value gives N. It
	    	// appears only in download mode.
	    	if (download) {
	    		temp = "(";
	    		if (index.updated == 2)	// updatable
	    			temp += "U";
	    		else if (index.updated == 3)	// downloaded
	    			temp += "D";
	    		else
	    			temp += "N";
	    		temp += ") ";
	    	}

            // for korea
	    	if (index.area < 999)
                title = String.format("%s%s (v%.2f)", temp, index.nameKor, index.ver);
	    	else
	    		title = String.format("%s%s", temp, index.nameKor);

	    	// Version 4.0 and above adds " (G)" to the end.
	    	if (index.ver >= 4.0) 
	    		title += " (G)";

		    if (byDistanceMode) {
				// Indexed by position, which relies on distance lists being left unsorted.
				text.setText(String.format("%d : %s", (int)GCoreParsing.tpCourseDistance[position], title));
		    }
		    else {
		    	text.setText(title);
		    }
	    
		    // set vendor logo image
	        ImageView image = (ImageView) v.findViewById(R.id.list_image);
	        // Both logo slots are hidden first so a recycled row never keeps another club's logos.
	        image.setAlpha(0);
	        ImageView image1 = (ImageView) v.findViewById(R.id.list_image1);
	        image1.setAlpha(0);
	        
		    // find Logo and Sponsor
		    File dir = GCoreMain.appContext.getDir("Notice", Context.MODE_PRIVATE);
		    // The first notice entry whose name matches fills the first image, and the next match
		    // after it fills the second. The scan stops there, so at most two logos appear.
		    for (int i = 0; i < GCoreMain.clubNotice; i++) {
		    	if (GCoreMain.clubString[i].equals(index.nameEng)) {
					File file = new File(dir, String.format("%s_Small.png", GCoreMain.clubImage[i]));
					image.setImageDrawable(Drawable.createFromPath(file.getPath()));
	        		image.setAlpha(255);
	    	        for (int i1 = i+1; i1 < GCoreMain.clubNotice; i1++) {
	    		    	if (GCoreMain.clubString[i1].equals(index.nameEng)) {
	    		    		File file1 = new File(dir, String.format("%s_Small.png", GCoreMain.clubImage[i1]));
	    		    		image1.setImageDrawable(Drawable.createFromPath(file1.getPath()));
	    		        	image1.setAlpha(255);
	    		    		break;
	    		    	}
	    	        }
		    		break;
		    	}
			}
	            
 		    return v;
        }
    }
    
	/**
	 * Passed to GCoreMain.startListening. Its onDraw is empty, so it draws nothing.
	 */
	public class ViewCourseSelect extends View {

		public ViewCourseSelect(Context context) {
			super(context);
		}
    	
    	@Override
	    protected void onDraw(Canvas canvas) {
    	}
	}

    /**
     * Android calls this once per id and then reuses the dialog until removeDialog. Buttons that
     * must show a freshly built message remove their dialog first.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
    	Dialog dialog = null;
    	
    	GCoreMain._clublist_ index;
        if (selectedArea == GCoreParsing.SSIA_MYCOURSE_AREA) 
        	index = GCoreParsing.ClubListData.pubList[id & 0x0ffff];
        else
        	index = GCoreParsing.ClubListData.memList[id & 0x0ffff];
        
        // The upper bits select the kind. The club for every case was already looked up from the
        // low bits above.
        switch (id & ~0x0ffff) {
        case DIALOG_SELECT:
            // The cancel button and the back key both stop the unzipper and set actCanceled, which
            // the loader thread checks after InitCourse returns.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
            mProgressDialog.setTitle(index.nameKor);
            mProgressDialog.setMessage(getString(R.string.main_loading));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(MAX_PROGRESS);
            mProgressDialog.setButton2(getText(R.string.alert_dialog_cancel),
            		new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	GCoreCompress.UnZipperCancel();
                        	actCanceled = true;
                        }
            		});
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	GCoreCompress.UnZipperCancel();
                    actCanceled = true;
                }
            });
            dialog = mProgressDialog;
            break;
            
        case DIALOG_DOWN_START:
            // OK removes this cached dialog and passes the same id to mDownloadHandler. Cancel or
            // back clears nowLoading and sets actCanceled.
            dialog = new AlertDialog.Builder(this)
            		.setIcon(R.drawable.alert_dialog_icon)
            		.setTitle(String.format("%s ?", getString(R.string.download_course)))
            		.setMessage(downloadMessage)
            		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				// Removing the dialog here means the next showDialog with this id
            				// builds it again with the current downloadMessage.
            				removeDialog(id);
            				mDownloadHandler.sendEmptyMessage(id);
            			}
            		})
            		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	nowLoading = false;
                        	actCanceled = true;
                        }
            		})
                   	.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
                        	nowLoading = false;
                        	actCanceled = true;
	                    }
            		})
            		.create();
            break;

        case DIALOG_DOWN_WAIT:
			// Titled from downItem.club, the same club the worker downloads. It cannot be
			// cancelled, so only mResultHandler closes it.
			ProgressDialog waitDialog = new ProgressDialog(this);
			waitDialog.setTitle(downItem.club.nameKor);
			waitDialog.setMessage(getString(R.string.main_downloading));
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(false);
			dialog = waitDialog;
            break;
          
        case DIALOG_DOWN_ALREADY:
            // Same flow as the start dialog. Confirming downloads the course again even though it
            // is marked as downloaded.
            dialog = new AlertDialog.Builder(this)
            		.setIcon(R.drawable.alert_dialog_icon)
            		.setTitle(R.string.already_download)
            		.setMessage(downloadMessage)
            		.setPositiveButton(getString(R.string.system_download), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				removeDialog(id);
            				mDownloadHandler.sendEmptyMessage(id);
            			}
            		})
            		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	nowLoading = false;
                        	actCanceled = true;
                        }
            		})
                   	.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
                        	nowLoading = false;
                        	actCanceled = true;
	                    }
            		})
                    .create();
            break;

        case DIALOG_DOWN_FAIL:
            // The positive button leaves the flags as the worker left them. Cancel and back clear
            // nowLoading, and back also sets actCanceled.
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.download_failed)
                .setMessage(index.nameKor)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}
                })
        		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	nowLoading = false;
                    	actCanceled = false;
                    }
        		})
               	.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    	nowLoading = false;
                    	actCanceled = true;
                    }
        		})
                .create();
    		break;
    		
        case DIALOG_DOWN_SUCCESS:
            // Shows the message the worker built after counting. Either way of closing it clears
            // nowLoading.
            dialog = new AlertDialog.Builder(this)
            		.setIcon(R.drawable.alert_dialog_icon)
            		.setTitle(R.string.download_success)
            		.setMessage(downloadMessage)
            		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
                        	nowLoading = false;
                        	actCanceled = false;
            			}
            		})
                   	.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
                        	nowLoading = false;
                        	actCanceled = true;
	                    }
            		})
            		.create()
            		;
            break;
	
        case DIALOG_MORE_LICENSE:
            // The counts are read when the dialog is first built. With downTotal 1100050 and 50
            // downloaded it shows total 50, downed 50, remain 0.
            dialog = new AlertDialog.Builder(this)
            		.setIcon(R.drawable.alert_dialog_icon)
            		.setTitle(R.string.license_expired)
            		.setMessage(String.format(
            				"%s\n(%s %d, %s %d, %s %d)", 
            				getString(R.string.buy_license),
            				getString(R.string.main_total),
            				GCoreMain.downTotal % 100000,
            				getString(R.string.main_downed),
            				GCoreMain.downDowned,
            				getString(R.string.main_remain),
            				(GCoreMain.downTotal % 100000) - GCoreMain.downDowned))
            		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				nowLoading = false;
                        	actCanceled = true;
            			}
            		})
                   	.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
            				nowLoading = false;
                        	actCanceled = true;
	                    }
            		})
            		.create()
            		;
            break;
        	
        case DIALOG_DOWN_GREEN:
            // Confirming only discards this cached dialog. No download is started from it.
            dialog = new AlertDialog.Builder(this)
            	.setIcon(R.drawable.alert_dialog_icon)
                .setTitle(String.format("%s ?", getString(R.string.download_green)))
                .setMessage(downloadMessage)
                .setPositiveButton(R.string.system_download, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		removeDialog(id);
                	}
                })
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	nowLoading = false;
				    	actCanceled = true;
				    }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    public void onCancel(DialogInterface dialog) {
				    	nowLoading = false;
				    	actCanceled = true;
				    }
				})
				.create();
    		break;
    	}
        return dialog;
    }
}

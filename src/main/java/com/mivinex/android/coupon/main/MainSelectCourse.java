/*
 * Shows golf course areas as a drill-down list in which every level is a new instance of this
 * activity whose path extra grows by one "//"-separated segment taken from menu resource strings.
 * In download mode each row shows paired counts, and a long press offers to download every course
 * of that area. A worker thread fetches the files, advances a progress dialog and rewrites row
 * titles, then posts to handlers created on the UI thread to refresh the list and report success.
 * Tapping a row loads the zone's club list on a worker thread behind a cancellable progress
 * dialog, then opens the next level or the course list. Dialog ids pack a kind and an argument,
 * and static fields carry clicked positions and the cancel flag across instances and threads.
 */
package com.mivinex.android.coupon.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Every nested level is another instance of this class, so the static fields below are shared
 * between a parent screen and its children.
 */
public class MainSelectCourse extends ListActivity {
	// 다이얼로그 id의 상위 4비트는 종류, 하위 28비트는 인자로 사용한다.
	private static final int DIALOG_ZONE_SELECT		 = 0x10000000;
	private static final int DIALOG_AREA_DOWNLOAD		 = 0x20000000;
	private static final int DIALOG_START_DOWNLOAD		 = 0x30000000;
	private static final int DIALOG_DOWN_SUCCESS		 = 0x40000000;

	/**
	 * Used for both the USA and the Japan loading dialogs; the low 28 bits carry the progress
	 * maximum (15 or 3) rather than a zone.
	 */
	private static final int DIALOG_ZONE_USA			 = 0x50000000;
	
	/**
	 * Holds the list position of a state-level row in USA/Japan; -1 means the user is outside
	 * USA/Japan. onKeyDown and onActivityResult read it.
	 */
	private static int usaStateClicked;
	/**
	 * Position of the county row last tapped under USA/Japan; it is reset to -1 after it is used
	 * to restore the scroll position.
	 */
	private static int usaCountyClicked;

	/**
	 * Last tapped or long-pressed row; the download thread uses it to find the row whose title it
	 * rewrites.
	 */
	private static int positionClicked;

	private ProgressDialog mProgressDialog;
	public static ProgressDialog mClublistDialog;

	private Handler mDownloadHandler;
	private Handler mUpdateHandler;
	private Handler mResultHandler;
	
	private String downloadName;

	/**
	 * Set by the cancel handlers of the dialogs on the UI thread and reset and polled by the
	 * worker threads.
	 */
	private static boolean actionCanceled = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Outside download mode no result is set, so the parent keeps its list as it is.
	    	if (!GCoreMain.IsDownloadCourse())
	    		break;
	    	// RESULT_FIRST_USER makes the parent's onActivityResult rebuild its adapter so that
	    	// its counts reflect downloads made here.
	    	if (usaStateClicked == -1 || MainCourseSelect.mapDowned == false) {
	    		setResult(RESULT_CANCELED);
	    	} else {
	    		setResult(RESULT_FIRST_USER);
	    	}
	    	break;
	    }

	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(GCoreMain.menuTitle);

		// An empty path means the top level, which lists countries.
		String path = getIntent().getStringExtra("com.mivinex.android.apis.Path");
		if (path == null) {
			path = "";
		}

		InitListAdapter(path);
		
		// 다운로드의 경우 특별히 long click 이벤트를 추가해야 한다.
		if (GCoreMain.IsDownloadCourse()) {
			// Splitting "" yields a single empty element, so split_path[0] exists even at the top
			// level.
			String[] split_path = path.split("//");
			if (!(split_path[0].equals(getString(R.string.area_usa)) || split_path[0].equals(getString(R.string.area_japan)))) {
				usaStateClicked = -1;
			}
			
			ListView listview = getListView();

			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Each row is a map built in getData with the keys icon, title, intent, area
					// and next.
					Map map = (Map) parent.getItemAtPosition(position);

					// Rows that open a submenu take no long press.
					if (((String) map.get("next")).equals("next"))
						return false;

					// "area" holds the last "//" segment of the menu entry, which is the numeric
					// area code.
					int area = Integer.parseInt((String) map.get("area"));
					
					// 전체업데이트 중이 아닐때 업데이트 가능 지역이 아니면 long click 이벤트 처리하지 않음.
					if (MainCourseSelect.checkUpdateMode == false && MainCourseSelect.CheckMapArea(area) == false) {
						return false;
					}
					
					positionClicked = position;
					
					// Used as the title of the download dialogs, and its " (" suffix is cut off
					// later to rebuild the counts.
					downloadName = new String((String) map.get("title"));
					
					// The area code goes in the low 28 bits, e.g. area 120305 gives id 0x20000000
					// | 120305; onCreateDialog splits them again.
					showDialog(DIALOG_AREA_DOWNLOAD | area);
					return true;
				}
			});
		}

		// 등록된 코스 일괄 다운로드 핸들러
		mDownloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the area code sent by the OK button of the DIALOG_AREA_DOWNLOAD
				// dialog.
				int area = msg.what;

				int downloadCount;
				int localCount;
				int totalCount;
				
				// 업데이트 모드인 경우, 업데이트 되야 하는 코스 갯수부터 얻어 둔다.
				if (MainCourseSelect.checkUpdateMode) {
					// In update mode the loop covers only the courses that need updating, and
					// totalCount (already downloaded) serves as the denominator in the new title.
					localCount = GCoreParsing.GetUpdatedCount(area);
					downloadCount = localCount;
					totalCount = GCoreParsing.GetDownedCount(area);
				} else {
					downloadCount = GCoreParsing.GetAreaCount(area);
					localCount = GCoreParsing.GetLocalAreaCount(area);
					totalCount = 0;
				}
				
				// The dialog maximum is localCount, the same value that done is later compared
				// with to decide on the success message.
				showDialog(DIALOG_START_DOWNLOAD | localCount);

				// Network and file work runs off the UI thread. The list maps are changed here,
				// and mUpdateHandler then notifies the adapter on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						actionCanceled = false;
						int done = 0;
						mProgressDialog.setProgress(0);

						for (int i=0; i<downloadCount; i++) {
							// TempCourseList supplies, for each i, an index into
							// ClubListData.memList, the club list loaded for this zone.
							GCoreMain._clublist_ club = GCoreParsing.ClubListData.memList[GCoreParsing.TempCourseList[i]];
							// A club marked 3 has already been fetched by an earlier run and is
							// skipped without counting towards done.
							if (club.updated == 3)
								continue;

							try {
								String http;
								// URL folder examples: area 37 gives "Course_V30/501000/37/…",
								// area 1234567 gives 500000+12345 → "Course_V30/512345/67/…", and
								// area 12345678 gives "Course_V30/123456/78/…".
								if (club.area / 10000 == 0) {	// 세계 코스
									http = String.format("Course_V30/501000/%02d/%sCC", club.area % 100, club.nameEng);
								}
								else if (club.area / 10000000 == 0) {
									http = String.format("Course_V30/%06d/%02d/%sCC", 500000 + club.area / 100, club.area % 100, club.nameEng);
								}								
								else
									http = String.format("Course_V30/%06d/%02d/%sCC", club.area / 100, club.area % 100, club.nameEng);
								// The local destination always uses area/100 without the 500000
								// offset, so area 1234567 is stored under "Course\012345\67\…".
								String dest = String.format("Course\\%06d\\%02d\\%sCC", club.area / 100, club.area % 100, club.nameEng);
	
								// Codes below 999 fetch the CC file as text and all others fetch
								// it as binary; the DD file is always binary.
								if (club.area < 999)
									GCoreUtils.DownloadTextFile(http, String.format("%sCC.dat", club.nameEng), dest, String.format("%sCC.dat", club.nameEng));
								else
									GCoreUtils.DownloadBinaryFile(http, String.format("%sCC.dat", club.nameEng), dest, String.format("%sCC.dat", club.nameEng));
								
								GCoreUtils.DownloadBinaryFile(http, String.format("%sDD.dat", club.nameEng), dest, String.format("%sDD.dat", club.nameEng));
	
								// The club is added to the list only after both files have
								// downloaded without an exception.
								GCoreParsing.AddToClubList(GCoreParsing.TempCourseList[i]);

								club.updated = 3; 
							} catch (IOException e) {
								// A failed course ends the loop. done then stays below localCount,
								// so no success dialog appears, but titles and counts are still
								// adjusted by done.
								e.printStackTrace();
								break;
							} catch (NullPointerException e) {
								e.printStackTrace();
								break;
							}

							done++;

							mProgressDialog.setProgress(done);

							// Cancelling is checked only between courses, so the course in
							// progress always finishes.
							if (actionCanceled)	break;
						}

						ListView lv = getListView();
						Map itm = (Map) lv.getItemAtPosition(positionClicked);

						// 해당 지역의 표시 변경
						String tmp;
						// Example: downloadName "X (5/20)", localCount 5, done 3, downloadCount 20
						// → "X (2/20)". In update mode totalCount replaces 20.
						if (MainCourseSelect.checkUpdateMode)
							tmp = String.format("%s (%d/%d)", downloadName.substring(0, downloadName.indexOf(" (")), localCount - done, totalCount);
						else
							tmp = String.format("%s (%d/%d)", downloadName.substring(0, downloadName.indexOf(" (")), localCount - done, downloadCount);
						
						itm.put("title", tmp);
						
						// 해당 국가의 표시 변경
						if (area / 10000 == MainCourseSelect.AREA_USA || area / 10000 == MainCourseSelect.AREA_JAPAN) {
							// 미국, 일본의 경우 주별 카운트를 변경한다.
							if (MainCourseSelect.checkUpdateMode)
								GCoreParsing.countUpdatedList[area/100 % 100] -= done;
							else
								GCoreParsing.countLocalUSAList[area/100 % 100] -= done;
						} else {
							// Any other country leaves the USA/Japan context, so the back key
							// reports RESULT_CANCELED unless a later download sets it again.
							usaStateClicked = -1;
							if (CheckDividedCountry(area/10000)) {
								// Row 0 is recomputed from fresh counts for the area rounded down
								// to hundreds (e.g. 123456 → 123400), unless row 0 is the row that
								// was itself downloaded.
								if (positionClicked != 0) {
									itm = (Map) lv.getItemAtPosition(0);
									tmp = (String) itm.get("title");
									int key = area / 100 * 100;
									if (MainCourseSelect.checkUpdateMode)
										tmp = String.format("%s (%d/%d)", tmp.substring(0, tmp.indexOf(" (")), GCoreParsing.GetUpdatedCount(key), GCoreParsing.GetDownedCount(key));
									else
										tmp = String.format("%s (%d/%d)", tmp.substring(0, tmp.indexOf(" (")), GCoreParsing.GetLocalAreaCount(key), GCoreParsing.GetAreaCount(key));
									itm.put("title", tmp);
								}
							}
						}

						// Posting to the UI thread is needed because the adapter may only be
						// notified there.
						mUpdateHandler.sendEmptyMessage(done);

						// removeDialog discards the cached dialog so that the next download builds
						// a new one with its own maximum and zero progress.
						removeDialog(DIALOG_START_DOWNLOAD | localCount);
						
						if (done == localCount) {
							mResultHandler.sendEmptyMessage(DIALOG_DOWN_SUCCESS | done);
						}
					}
				}).start();
			}
		};

		// Created in onCreate, so the handler runs on the UI thread and can refresh the ListView.
		mUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		};

		// Shows the success dialog from the UI thread; msg.what is already a full dialog id.
		mResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showDialog(msg.what);
			}
		};
	}
	
	/**
	 * Countries for which a download also refreshes the title of the first row of the current
	 * list.
	 */
	private boolean CheckDividedCountry(int country) {
		return ((country == MainCourseSelect.AREA_KOREA) ||
				(country == MainCourseSelect.AREA_CHINA) ||
				(country == MainCourseSelect.AREA_INDONESIA) ||
				(country == MainCourseSelect.AREA_MALAYSIA) ||
				(country == MainCourseSelect.AREA_PHILIPPINES) ||
				(country == MainCourseSelect.AREA_THAILAND));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is passed up, and each level finishes in turn until the activity that started
		// the first level is reached.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;
		// A child that changed data asks this level to rebuild its rows and scroll back to the row
		// that was used before.
		case RESULT_FIRST_USER:
			if (GCoreMain.IsDownloadCourse() == true) {
				String path = getIntent().getStringExtra("com.mivinex.android.apis.Path");
				if (path == null)
					path = "";

				InitListAdapter(path);
				if (usaStateClicked != -1) {
					if (path.equals(getString(R.string.area_usa)) || path.equals(getString(R.string.area_japan))) {
						// Selecting three rows before the clicked one keeps it a few rows below
						// the top of the screen.
						getListView().setSelection(usaStateClicked - 3);
					} else if (usaCountyClicked != -1) {
						getListView().setSelection(usaCountyClicked - 3);
						usaCountyClicked = -1;
					}
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Icon tables indexed by the running count of displayed rows in getData, one table for each
	 * list that shows icons.
	 */
	public static final int MAX_COUNTRY = 12;
	private static int[] imageCountry = new int[MAX_COUNTRY];
	private static int[] imageKorea = new int[9];
	private static int[] imageUSA = new int[51];
	private static int[] imageAsia = new int[8];
	
	/**
	 * Returns a new array on every call, and its order must match the order of the top-level
	 * entries in the str_select_area resource.
	 */
	public static int [] getCountryImage() {
		// 나라 종류를 줄이거나 ui를 변경하게 될 경우 상수로 변경해주는 부분과 코드 변경이 필요.
		int	icons [] = {
				R.drawable.icon_korea,
				R.drawable.icon_usa,
				R.drawable.icon_china,
				R.drawable.icon_japan,
				R.drawable.icon_canada, 
				R.drawable.icon_australia,
				R.drawable.icon_uk,
				R.drawable.icon_germany,
				R.drawable.icon_europe,
				R.drawable.icon_asia,
				R.drawable.icon_theothers,
				R.drawable.icon_mycourse
		};
		return icons;
	}

	/**
	 * Fills the icon table for the current level, then builds the adapter from getData. Only the
	 * top level uses the layout with a trailing "more" icon.
	 */
	private void InitListAdapter(String path) {
		if (path.equals("")) {
			imageCountry = getCountryImage();			
			setListAdapter(new SimpleAdapter(this, getData(path),
					R.layout.gcore_state_list,
					new String[] {"icon", "title", "subicon"},
					new int[] {R.id.menu_icon, R.id.menu_text, R.id.menu_next}));
		} else if (path.equals(getString(R.string.area_korea))) {
			imageKorea[0] = R.drawable.icon_korea;
			imageKorea[1] = R.drawable.icon_kr_1;
			imageKorea[2] = R.drawable.icon_kr_2;
			imageKorea[3] = R.drawable.icon_kr_3;
			imageKorea[4] = R.drawable.icon_kr_4;
			imageKorea[5] = R.drawable.icon_kr_5;
			imageKorea[6] = R.drawable.icon_kr_6;
			imageKorea[7] = R.drawable.icon_kr_7;
			imageKorea[8] = R.drawable.icon_kr_8;

			// The club notice is checked only while clubNotice is 0, and any failure is logged and
			// ignored so that the list still opens.
			if (GCoreMain.clubNotice == 0) {
				try {
					GCoreMain.CheckClubNotice();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NoSuchElementException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			setListAdapter(new SimpleAdapter(this, getData(path),
					R.layout.gcore_iconmenu_list,
					new String[] {"icon", "title"},
					new int[] {R.id.menu_icon, R.id.menu_text}));
		} else if (path.equals(getString(R.string.area_usa))) {
			imageUSA[0] = R.drawable.icon_us_ak;
			imageUSA[1] = R.drawable.icon_us_al;
			imageUSA[2] = R.drawable.icon_us_ar;
			imageUSA[3] = R.drawable.icon_us_az;
			imageUSA[4] = R.drawable.icon_us_ca;
			imageUSA[5] = R.drawable.icon_us_co;
			imageUSA[6] = R.drawable.icon_us_ct;
			imageUSA[7] = R.drawable.icon_us_dc;
			imageUSA[8] = R.drawable.icon_us_de;
			imageUSA[9] = R.drawable.icon_us_fl;
			imageUSA[10] = R.drawable.icon_us_ga;
			imageUSA[11] = R.drawable.icon_us_hi;
			imageUSA[12] = R.drawable.icon_us_ia;
			imageUSA[13] = R.drawable.icon_us_id;
			imageUSA[14] = R.drawable.icon_us_il;
			imageUSA[15] = R.drawable.icon_us_in;
			imageUSA[16] = R.drawable.icon_us_ks;
			imageUSA[17] = R.drawable.icon_us_ky;
			imageUSA[18] = R.drawable.icon_us_la;
			imageUSA[19] = R.drawable.icon_us_ma;
			imageUSA[20] = R.drawable.icon_us_md;
			imageUSA[21] = R.drawable.icon_us_me;
			imageUSA[22] = R.drawable.icon_us_mi;
			imageUSA[23] = R.drawable.icon_us_mn;
			imageUSA[24] = R.drawable.icon_us_mo;
			imageUSA[25] = R.drawable.icon_us_ms;
			imageUSA[26] = R.drawable.icon_us_mt;
			imageUSA[27] = R.drawable.icon_us_nc;
			imageUSA[28] = R.drawable.icon_us_nd;
			imageUSA[29] = R.drawable.icon_us_ne;
			imageUSA[30] = R.drawable.icon_us_nh;
			imageUSA[31] = R.drawable.icon_us_nj;
			imageUSA[32] = R.drawable.icon_us_nm;
			imageUSA[33] = R.drawable.icon_us_nv;
			imageUSA[34] = R.drawable.icon_us_ny;
			imageUSA[35] = R.drawable.icon_us_oh;
			imageUSA[36] = R.drawable.icon_us_ok;
			imageUSA[37] = R.drawable.icon_us_or;
			imageUSA[38] = R.drawable.icon_us_pa;
			imageUSA[39] = R.drawable.icon_us_ri;
			imageUSA[40] = R.drawable.icon_us_sc;
			imageUSA[41] = R.drawable.icon_us_sd;
			imageUSA[42] = R.drawable.icon_us_tn;
			imageUSA[43] = R.drawable.icon_us_tx;
			imageUSA[44] = R.drawable.icon_us_ut;
			imageUSA[45] = R.drawable.icon_us_va;
			imageUSA[46] = R.drawable.icon_us_vt;
			imageUSA[47] = R.drawable.icon_us_wa;
			imageUSA[48] = R.drawable.icon_us_wi;
			imageUSA[49] = R.drawable.icon_us_wv;
			imageUSA[50] = R.drawable.icon_us_wy;

			setListAdapter(new SimpleAdapter(this, getData(path),
					R.layout.gcore_iconmenu_list,
					new String[] {"icon", "title"},
					new int[] {R.id.menu_icon, R.id.menu_text}));
		} else if (path.equals(getString(R.string.area_asia))) {
			imageAsia[0] = R.drawable.icon_indonesia;
			imageAsia[1] = R.drawable.icon_malaysia;
			imageAsia[2] = R.drawable.icon_philippines;
			imageAsia[3] = R.drawable.icon_thailand;
			imageAsia[4] = R.drawable.icon_singapore;
			imageAsia[5] = R.drawable.icon_vietnam;
			imageAsia[6] = R.drawable.icon_india;
			imageAsia[7] = R.drawable.icon_asia;
			
			if (GCoreMain.clubNotice == 0) {
				try {
					GCoreMain.CheckClubNotice();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NoSuchElementException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		
			setListAdapter(new SimpleAdapter(this, getData(path),
					R.layout.gcore_iconmenu_list,
					new String[] {"icon", "title"},
					new int[] {R.id.menu_icon, R.id.menu_text}));
		} else {
			// Deeper levels have no icon table, so only titles are bound.
			setListAdapter(new SimpleAdapter(this, getData(path),
					R.layout.gcore_iconmenu_list,
					new String[] {"title"},
					new int[] {R.id.menu_text}));
		}

		// Typing on the list filters rows by their text.
		getListView().setTextFilterEnabled(true);
	}

	/**
	 * Builds the rows for one level from "//"-separated menu entries whose last segment is an area
	 * code. An entry becomes a leaf row when it ends one level below the prefix; otherwise it
	 * becomes one submenu row for its next segment.
	 */
	protected List getData(String prefix) {
		List myData = new ArrayList();

		boolean downList = false;
		boolean fUSA = false;
		boolean fKorea = false;
		boolean fAsia = false;
		if (GCoreMain.IsDownloadCourse() == true) {
			downList = true;
		}			

		String[] split_path = null;
		if (prefix.equals("") == false) {
			// The title shows the full path, e.g. menuTitle + "//A//B".
			setTitle(GCoreMain.menuTitle + "//" + prefix);
			split_path = prefix.split("//");
			if (prefix.equals(getString(R.string.area_korea))) fKorea = true;
			else if (prefix.equals(getString(R.string.area_usa))) fUSA = true;
			else if (prefix.equals(getString(R.string.area_asia))) fAsia = true;
		}

		CharSequence[] menus;

		// USA and Japan subtrees use their own string arrays, chosen by the first segment of the
		// path.
		if (split_path != null && split_path[0].equals(getString(R.string.area_usa)))
			menus = getResources().getTextArray(R.array.str_select_area_usa);
		else if (split_path != null && split_path[0].equals(getString(R.string.area_japan)))
			menus = getResources().getTextArray(R.array.str_select_area_japan);
		else
			menus = getResources().getTextArray(R.array.str_select_area);

		if (null != menus) {
			Map<String, Boolean> prev = new HashMap<String, Boolean>();
			Map<String, Object> temp;
			int	j = 0;
			int	len = menus.length;
			String next, title;
			for (int i = 0; i < len; i++) {
				title = menus[i].toString();
				// A plain startsWith test, so the prefix "A" also matches entries that begin with
				// "AB".
				if ((0 == prefix.length()) || (title.startsWith(prefix) == true)) {
					String[]	words = title.split("//");

					if (split_path == null) {
						next = words[0];
					} else {
						// The segment at the current depth, e.g. with prefix "A" (depth 1) the
						// entry "A//B//1201" gives "B".
						next = words[split_path.length];
					}

					// Leaf test: depth must equal the segment count minus 2. At the top level
					// "A//12" is a leaf, while "A//B//1201" becomes a submenu "A"; under prefix
					// "A" that same entry is the leaf "B".
					if ((split_path != null ? split_path.length : 0) == (words.length - 2)) {
						title = GetListTitle(prefix, words, next, downList);

						// 없는 지역은 표시되지 않도록 한다.
						if (title != null) {
							temp = new HashMap<String, Object>();
							if (split_path == null) {
								// j counts only the rows actually added, so icons follow the
								// displayed position, not the index in the menu array.
								temp.put("icon", imageCountry[j]);
								temp.put("subicon", 0);
							} else if (fKorea) {
								temp.put("icon", imageKorea[j]);
							} else if (fUSA) {
								temp.put("icon", imageUSA[j]);
							} else if (fAsia) {
								temp.put("icon", imageAsia[j]);
							}
							temp.put("title", title);
							temp.put("intent", "none");
							temp.put("area", words[words.length - 1]);
							temp.put("next", "none");

							myData.add(temp);
							j++;
						}
					} else if (prev.get(next) == null) {
						title = GetListTitle(prefix, words, next, downList);

						// 없는 지역은 표시되지 않도록 한다.
						if (title != null) {
							temp = new HashMap<String, Object>();
							if (split_path == null) {
								temp.put("icon", imageCountry[j]);
								temp.put("subicon", R.drawable.ic_menu_more);
							} else if (fKorea) {
								temp.put("icon", imageKorea[j]);
							} else if (fUSA) {
								temp.put("icon", imageUSA[j]);
							} else if (fAsia) {
								temp.put("icon", imageAsia[j]);
							}
							temp.put("title", title);
							// The child screen receives the current path extended by this segment.
							temp.put("intent", browseIntent(prefix.equals("") ? next : prefix + "//" + next));
							temp.put("area", words[words.length - 1]);
							temp.put("next", "next");

							myData.add(temp);
							j++;

							prev.put(next, true);
						}
					}
				}
			}
		}

		return myData;
	}

	/**
	 * Returns the row text, either the bare name or the name with counts, and null to hide a row,
	 * which happens only for the my-course entry in download mode.
	 */
	private String GetListTitle(String prefix, String[] words, String next, boolean download) {
		int area;
		String tempTitle = null;
			
		// Top-level submenus show just their name, without counts.
		if ((prefix.equals("") == true) && (words.length >= 3)) {
			tempTitle = next;
		} else {
			area = Integer.parseInt(words[words.length - 1]);

			// 미국, 일본의 경우 download 여부에 관계없이 카운트를 구하는 방법이 다르다.
			if (prefix.equals(getString(R.string.area_usa)) || prefix.equals(getString(R.string.area_japan))) {
				// USA and Japan read per-state counters indexed by (area/100)%100 instead of
				// asking GCoreParsing for area counts.
				if (download) {
					if ((MainCourseSelect.checkUpdateMode == true))
						tempTitle = next + " (" + GCoreParsing.countUpdatedList[(area/100) % 100] + '/' + GCoreParsing.countDownedList[(area/100) % 100] + ")";
					else
						tempTitle = next + " (" + GCoreParsing.countLocalUSAList[(area/100) % 100] + '/' + GCoreParsing.countUSAList[(area/100) % 100] + ")";		
				} else {
					tempTitle = next + " (" + GCoreParsing.countUSAList[(area/100) % 100] + ")";
				}					
			} else {
				if ((words.length == 4) && next.equals(words[1])){
					// area code 555000, 555200 같은 경우 555 대신 55500으로 변환되야 한다.
					area = area / 100 * 100;
				}

				// The title stays null here, so getData leaves the row out.
				if (download) {
					// 나의 코스 항목은 표시하지 않는다.
					if (next.equals(getString(R.string.select_mycourse))) {
						// DO NOTHING
					} else {
						// 지역별로 다운 가능한 코스가 다를 수 있으므로 데이타를 다시 읽어들여야 한다.
						try {
							// The zone's club list is loaded before counting. A
							// NullPointerException is ignored, and the counts then come from
							// whatever list is loaded.
							GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area));
						} catch (NullPointerException e) {
						}

						if (MainCourseSelect.checkUpdateMode == true)
							tempTitle = next + " (" + GCoreParsing.GetUpdatedCount(area) + '/' + GCoreParsing.GetDownedCount(area) + ")";
						else
							tempTitle = next + " (" + GCoreParsing.GetLocalAreaCount(area) + '/' + GCoreParsing.GetAreaCount(area) + ")";
					}
				} else {
					try {
						GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(area));
					} catch (NullPointerException e) {
					}

					tempTitle = next + " (" + GCoreParsing.GetAreaCount(area) + ")";
				}
			}
		}
		return tempTitle;
	}

	/**
	 * Opens another instance of this activity one level deeper.
	 */
	protected Intent browseIntent(String path) {
		Intent result = new Intent();
		result.setClass(this, MainSelectCourse.class);
		result.putExtra("com.mivinex.android.apis.Path", path);

		return result;
	}

	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		Map map = (Map) l.getItemAtPosition(position);
		
		positionClicked = position;
		final int areaClicked = Integer.parseInt((String) map.get("area"));
		// The zone decides which club list must be loaded for the tapped area.
		final int zoneClicked = GCoreParsing.GetZoneByArea(areaClicked);

		boolean fUSA = false, fJapan = false;
		
		// submenu 클릭이면 프로그레스다이얼로그를 표시하고 클럽 리스트를 읽어들인다.
		if (((String) map.get("next")).equals("next") == true) {
			int dialog_max = 0;

			// show progress dialog			
			if (((String) map.get("title")).equals(getString(R.string.area_usa))) {
				fUSA = true;
				dialog_max = 15;

				downloadName = new String(GCoreMain.menuTitle + " - " + getString(R.string.area_usa));
				
				showDialog(DIALOG_ZONE_USA | 15);
			} else if (((String) map.get("title")).equals(getString(R.string.area_japan))) {
				fJapan = true;
				dialog_max = 3;

				downloadName = new String(GCoreMain.menuTitle + " - " + getString(R.string.area_japan));
				
				showDialog(DIALOG_ZONE_USA | 3);
			} else {
				showDialog(DIALOG_ZONE_SELECT | zoneClicked);
			}

			// Final copies let the anonymous Runnable read these values.
			final boolean fUSA2 = fUSA;
			final boolean fJapan2 = fJapan;
			final int dialogMAX = dialog_max;
			
			new Thread(new Runnable() {
				public void run() {
					actionCanceled = false;

					if (fUSA2) {
						mClublistDialog.setProgress(0);
						// 다운받은 코스의 개수를 세고 각 지역별 리스트를 만들어 준다.
						GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_USA_CA, GCoreParsing.ZONE_USA_OT, true);
					} else if (fJapan2) {
						mClublistDialog.setProgress(0);
						// 다운받은 코스의 개수를 세고 각 지역별 리스트를 만들어 준다.
						GCoreParsing.ParseUSAClubCount(GCoreParsing.ZONE_JAPAN_E, GCoreParsing.ZONE_JAPAN_W, true);
						// 다운받은 코스가 신버전인지 구버전인지.
						GCoreParsing.CheckOldVersionDowned(120001);
					} else {
						// 전체 업데이트 시 USA, Japan 체크하기 위함
						if (GCoreMain.IsDownloadCourse()) {
							// Remembers the tapped state row while browsing USA or Japan zones so
							// that onActivityResult can scroll back to it.
							if ((GCoreParsing.ZONE_USA <= zoneClicked && zoneClicked <= GCoreParsing.ZONE_USA_OT) || (GCoreParsing.ZONE_JAPAN_E <= zoneClicked && zoneClicked <= GCoreParsing.ZONE_JAPAN_W))
								usaStateClicked = positionClicked;
							else
								usaStateClicked = -1;
						}

						try {
							GCoreParsing.LoadClubList(zoneClicked);
						} catch (NullPointerException e) {
						}
					}

					// A cancelled load does not open the submenu.
					if (actionCanceled == false) {
						Intent intent = (Intent) map.get("intent");
						// The area code doubles as the request code, and the child's result
						// returns to onActivityResult.
						startActivityForResult(intent, areaClicked);
					}

					// The USA/Japan dialog is discarded because its maximum is part of its id,
					// while the zone dialog is only hidden and is reused for that zone.
					if (fUSA2 || fJapan2) {
						removeDialog(DIALOG_ZONE_USA | dialogMAX);
					} else {
						dismissDialog(DIALOG_ZONE_SELECT | zoneClicked);
					}
				}
			}).start();
			
			return;
		} else {
			// Remembered so that returning from the course list can scroll back to this county
			// row.
			if (areaClicked / 10000 == MainCourseSelect.AREA_USA || areaClicked / 10000 == MainCourseSelect.AREA_JAPAN) {	// state 에서 county로 선택시에는 저장해 둠
				usaCountyClicked = positionClicked;
			}

			try {
				// When the loaded club list already matches this mode and zone, the course list
				// opens at once without reloading.
				if (GCoreMain.IsDownloadCourse() == GCoreParsing.ClubListData.down
						&& zoneClicked == GCoreParsing.ClubListData.zone) {
					MainCourseSelect.SetSelectedArea(areaClicked);
					startActivityForResult(new Intent(getBaseContext(), MainCourseSelect.class), areaClicked);
				} else {
					showDialog(DIALOG_ZONE_SELECT | zoneClicked);

					new Thread() {
						public void run() {
								actionCanceled = false;
								try {
									GCoreParsing.LoadClubList(zoneClicked);
								} catch (NullPointerException e) {
								}

								MainCourseSelect.SetSelectedArea(areaClicked);
								// A cancelled load does not open the course list.
								if (actionCanceled == false)
									startActivityForResult(new Intent(getBaseContext(), MainCourseSelect.class), areaClicked);

								dismissDialog(DIALOG_ZONE_SELECT | zoneClicked);
						}
					}.start();
				}
			} catch (NullPointerException e) {
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The upper 4 bits choose the kind, e.g. 0x30000019 → DIALOG_START_DOWNLOAD with argument
		// 25.
		switch (0xF0000000 & id) {
		case DIALOG_ZONE_SELECT:
			ProgressDialog dlg;
			dlg = new ProgressDialog(this);
			
			dlg.setTitle(String.format("zone = %d", 0xFFFFFFF & id));
			dlg.setMessage(getString(R.string.main_loading));
			dlg.setIndeterminate(true);
			// Cancelling sets the flag and also asks the parser to stop an ongoing LoadClubList.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					actionCanceled = true;
					GCoreParsing.SetParsingCancel();
				}
			});
			dialog = dlg;
			break;

		case DIALOG_START_DOWNLOAD:
			mProgressDialog = new ProgressDialog(this);

			mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
			mProgressDialog.setTitle(downloadName);
			mProgressDialog.setMessage(getString(R.string.main_downloading));

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			// The maximum is the number of courses to download (localCount) taken from the id.
			mProgressDialog.setMax(0xFFFFFFF & id);
			mProgressDialog.setButton2(getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					actionCanceled = true;
				}
			});
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					actionCanceled = true;
				}
			});

			dialog = mProgressDialog;
			break;

		// 국가 또는 지역 선택
		case DIALOG_AREA_DOWNLOAD:
			dialog = new AlertDialog.Builder(MainSelectCourse.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.download_allq)
			.setMessage(downloadName)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Removed at once, so a later long press on the same area builds the dialog
					// again with the current downloadName.
					removeDialog(id);
					
					// The zone's club list is loaded before the handler starts, because the
					// download loop indexes into ClubListData.
					GCoreParsing.LoadClubList(GCoreParsing.GetZoneByArea(id & 0xFFFFFFF));					
					// The handler receives only the area code, stripped of the kind bits.
					mDownloadHandler.sendEmptyMessage(id & 0xFFFFFFF);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {

				}
			})
			.create();
			break;

		case DIALOG_DOWN_SUCCESS:
			dialog = new AlertDialog.Builder(MainSelectCourse.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.download_success)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {

				}
			})
			.create();
			break;

		case DIALOG_ZONE_USA:
			// The shared static dialog is rebuilt for this activity, and the id's argument becomes
			// its maximum.
			setClublistDialog(this, downloadName, 0xFFFFFFF & id, getText(R.string.alert_dialog_cancel));
			dialog = mClublistDialog;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Stores the dialog in the static field that the worker thread in onListItemClick resets to
	 * zero progress. Both cancel paths set actionCanceled and stop the parser.
	 */
	public static void setClublistDialog(Context context, String title, int max, CharSequence cancel_button) {
		mClublistDialog = new ProgressDialog(context);
		mClublistDialog.setTitle(title);
		mClublistDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mClublistDialog.setMax(max);
		mClublistDialog.setButton2(cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				actionCanceled = true;
				GCoreParsing.SetParsingCancel();
			}
		});
		mClublistDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				actionCanceled = true;
				GCoreParsing.SetParsingCancel();
			}
		});
	}
}

/*
 * Builds golf course maps and club lists from files in the app's private storage, then places
 * positions on them. InitCourse reads CC.dat, an optional CC.ini offset table and DD.dat. DD.dat
 * comes in one of two masked binary layouts or a compressed token layout parsed by
 * ParsingCourseData, and CheckUserData then restores today's round. The club-list code parses zone
 * files into the shared ClubListData and LocalClubList, marks downloaded entries new, changed or
 * current, and rewrites list files. GetAreaZone, SearchCC, CheckClubOutline and SearchHole find a
 * position's zone, club and hole, and InitUSAZoneTabe must run before GetAreaZone. The static
 * scratch arrays are overwritten by each call.
 */
package com.mivinex.android.coupon;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;

import com.mivinex.android.coupon.GCoreMain._adjdata_;
import com.mivinex.android.coupon.GCoreMain._clublist_;
import com.mivinex.android.coupon.GCoreMain._course_;
import com.mivinex.android.coupon.GCoreMain._data_;
import com.mivinex.android.coupon.GCoreMain._hole_;
import com.mivinex.android.coupon.GCoreMain._mapdata_;
import com.mivinex.android.coupon.GCoreMain._result_;
import com.mivinex.android.coupon.GCoreMain._tClubList;
import com.mivinex.android.coupon.GCoreMain.tSYSTEMTIME;
import com.mivinex.android.coupon.advance.AdvanceCourseRecording;
import com.mivinex.android.coupon.advance.AdvanceViewRecord;
import com.mivinex.android.coupon.advance.AdvanceViewRecord._record_;
import com.mivinex.android.coupon.main.MainCourseSelect;
import com.mivinex.android.coupon.main.MainSelectCourse;
import com.mivinex.android.coupon.play.PlayScoreCard;
import com.mivinex.android.coupon.play.PlaySetScore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import static com.mivinex.android.coupon.GCoreCompress.CheckCanceled;
import static com.mivinex.android.coupon.GCoreCompress.UnZipper;
import static com.mivinex.android.coupon.GCorePolygon.CheckInside2;
import static com.mivinex.android.coupon.GCoreUtils.Addition;
import static com.mivinex.android.coupon.GCoreUtils.Convert;
import static com.mivinex.android.coupon.GCoreUtils.GetCenter;
import static com.mivinex.android.coupon.GCoreUtils.GetLength;
import static com.mivinex.android.coupon.GCoreUtils.GetLength2;
import static com.mivinex.android.coupon.GCoreUtils.Reverse;

public class GCoreParsing {    
    /**
     * Values for _course_.load_type. InitCourse returns at once, without rereading, when the
     * course is valid, has the same clubname_en, and either load_type is LOAD_AUTO or the call is
     * a record load.
     */
    static public final int LOAD_NONE = 0;
    static public final int LOAD_AUTO = 1;
    static public final int LOAD_SELECT = 2;
    static public final int LOAD_PREVIEW = 3;    

    static public final int AREA_KOREA_MAX = 999;
    static public final int AREA_JAPAN_MAX = 8;
    static public final int AREA_USA_MAX = 51;
    static public final int AREA_CANADA_MAX = 13;
    static public final int AREA_AUSTRALIA_MAX = 8;
    static public final int AREA_UK_MAX = 5;

	/**
	 * Zone ids choose the club list file in GetClubListFileName and are what GetAreaZone and
	 * GetZoneByArea return. ClubListData.zone holds the id whose list is loaded.
	 */
	static public final int ZONE_KOREA = 1;
	static public final int ZONE_JAPAN_E = 1201;
	static public final int ZONE_JAPAN_W = 1202;
	static public final int ZONE_CHINA = 2;
	/**
	 * Each regional id is ZONE_USA plus the USAZone index of its polygon, because GetAreaZone
	 * returns ZONE_USA + i for the first region i containing the point. The offsets 1 to 14 follow
	 * the order InitUSAZoneTabe fills. ZONE_USA_OT (+15) has no polygon and shares a list file
	 * with ZONE_USA.
	 */
	static public final int ZONE_USA = 100100;
        static public final int ZONE_USA_NW	= ZONE_USA + 10;
        static public final int ZONE_USA_SW	= ZONE_USA + 13;
        static public final int ZONE_USA_CA	= ZONE_USA + 1;
        static public final int ZONE_USA_NC	= ZONE_USA + 8;
        static public final int ZONE_USA_SC	= ZONE_USA + 12;
        static public final int ZONE_USA_MI	= ZONE_USA + 7;
        static public final int ZONE_USA_NE	= ZONE_USA + 9;
        static public final int ZONE_USA_EC	= ZONE_USA + 3;
        static public final int ZONE_USA_FL	= ZONE_USA + 6;
        static public final int ZONE_USA_ES	= ZONE_USA + 5;
        static public final int ZONE_USA_NY	= ZONE_USA + 11;
        static public final int ZONE_USA_TX	= ZONE_USA + 14;
        static public final int ZONE_USA_EN	= ZONE_USA + 4;
        static public final int ZONE_USA_CN	= ZONE_USA + 2;
        static public final int ZONE_USA_OT	= ZONE_USA + 15;
	
	static public final int ZONE_CANADA = 100200;
	static public final int ZONE_AUSTRALIA = 200100;	  
	static public final int ZONE_UK_N = 300100;
	static public final int ZONE_UK_S = 300101;
	static public final int ZONE_FRANCE = 300200;
	static public final int ZONE_GERMANY = 300300;
	static public final int ZONE_EUROPE = 399900;	
	static public final int ZONE_SWEDEN = 300600;
	static public final int ZONE_OTHERS = 999900;	
	/**
	 * For this zone LoadClubList fills the list only from recorded courses, and
	 * GetClubListFileName gives it the default file name.
	 */
	static public final int ZONE_MYCOURSE = 999999;
	static public final int ZONE_NONE = 0;		

    /**
     * Area value stamped on recorded-course entries by LoadMyCourseClubList. InitCourse reads such
     * a club from the MyCourse directory, and GetZoneByArea maps this value back to ZONE_MYCOURSE.
     */
    static public final int SSIA_MYCOURSE_AREA = 99999999;
    
    /**
     * List for the zone in ClubListData.zone. memList holds the entries parsed from the zone file,
     * and pubList holds recorded courses appended by LoadMyCourseClubList. An index with the
     * 0x8000 bit set refers to pubList: CheckClubOutline and SearchCC build it that way, and
     * InitCourse reads it back with & 0x7FFF.
     */
    static public _tClubList ClubListData;
    /**
     * The list as it is on the device before a download. ParseClubList in download mode removes
     * each entry it matches, so only names absent from the downloaded list remain. AddToClubList
     * and RemoveFromClubList also reuse it as a scratch copy of the file they rewrite.
     */
    static public _tClubList LocalClubList;
    
    /**
     * Order in which CheckMapExist tries zones; the first zone whose list is non-empty ends the
     * search.
     */
    static private int[] zoneList = {						
    	ZONE_KOREA,
    	ZONE_CHINA,
    	ZONE_JAPAN_E,
    	ZONE_JAPAN_W,

    	ZONE_USA,
    	ZONE_USA_CA,
    	ZONE_USA_CN,
	    	ZONE_USA_EC,
	    	ZONE_USA_EN,
	    	ZONE_USA_ES,
	    	ZONE_USA_FL,
	    	ZONE_USA_MI,
	    	ZONE_USA_NC,
	    	ZONE_USA_NE,
	    	ZONE_USA_NW,
	    	ZONE_USA_NY,
	    	ZONE_USA_SC,
	    	ZONE_USA_SW,
	    	ZONE_USA_TX,
	    	ZONE_USA_OT,
	
	    ZONE_CANADA,
    	ZONE_AUSTRALIA,
    	ZONE_UK_N,
    	ZONE_UK_S,
    	ZONE_FRANCE,
    	ZONE_GERMANY,
	    	ZONE_SWEDEN,
    	ZONE_EUROPE,
    	
    	ZONE_OTHERS,
    	ZONE_MYCOURSE,
	};


// ------------------------------------------------------------------------------
// Course Data Parsing
// ------------------------------------------------------------------------------

    static boolean CheckUserData(_course_ cp)
    {
    	// Looks for a round saved today for this club, trying the current hour and the five before
    	// it; at hour 14 that means the names for hours 14 down to 9. The first file found is
    	// read, pushed to both scorecards and merged into the course's holes. True is returned
    	// only in that case.
    	tSYSTEMTIME		time 		= new tSYSTEMTIME();    	
    	_record_		rec_data	= new _record_();
    	String 			fileName	= null;
    	File			dir	 		= GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE);
    	boolean			result		= false;

		GCoreMain.GetSystemTime(time);
    	// Counting down makes the newest file win. The break leaves fileName naming the file that
    	// exists, which the read below depends on.
    	for(int i = time.wHour; i > time.wHour - 6; i--)
    	{    		
    		fileName = String.format("%04d%02d%02d_%02d_%s.dat", time.wYear, time.wMonth, time.wDay, i, cp.clubname_en);
    		File file = new File(dir, fileName);
    		if(file.exists()) {
    			result = true;
    			break;
    		}
    	}

    	if(result) {
    		try {
				// A failed read or an IOException returns false just like a missing file, and
				// InitCourse then clears PlaySetScore.startTime.wYear.
				if(!AdvanceViewRecord.GetRecordData(fileName, rec_data)) return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
    		
    		PlaySetScore.SetScoreCard(rec_data);
    		PlayScoreCard.SetScoreCard(rec_data);
    	
    		// A round with more holes than the course, such as 18 on a 9-hole course, is laid out
    		// after it. f_second becomes 9, so the second half lands on holes 9 to 17, which
    		// InitCourse allocated by doubling courses under 18 holes.
    		if(rec_data.max_holes > cp.max_holes) cp.f_second = cp.max_holes;
    		// The record stores holes unit by unit in play order, while courseNumber[i] says which
    		// course unit i was played on.
    		for(int i = 0; i < (rec_data.max_holes / rec_data.courseUnit); i++)
    			for(int j = 0; j < rec_data.players; j++)
    				for(int k = 0; k < rec_data.courseUnit; k++)
    				{
    					// rhole indexes the record and hole indexes the course. With courseUnit 9,
    					// i 1, courseNumber[1] 0 and f_second 9, k 4 gives rhole 13 and hole 4 + 0
    					// + 9 = 13. With f_second 0 and courseNumber[1] 2, the same k gives hole
    					// 22.
    					int	rhole = k + (i * rec_data.courseUnit);
    					int	hole  = k + rec_data.courseNumber[i] * rec_data.courseUnit + cp.f_second * i;
    					
    					// Only holes with a score overwrite the result, so holes without one keep
    					// the SCORE_NONE score and 2 putts set by InitCourse.
    					if(rec_data.record[rhole].result[j].score != PlayScoreCard.SCORE_NONE)
    					{
	    					cp.hole[hole].result[j].score 		= rec_data.record[rhole].result[j].score;
	    					cp.hole[hole].result[j].putting 	= rec_data.record[rhole].result[j].putting;
	    					cp.hole[hole].result[j].out_bound 	= rec_data.record[rhole].result[j].out_bound;
	    					cp.hole[hole].result[j].hazard 		= rec_data.record[rhole].result[j].hazard;
    					}
    					
    					// Markers belong to the hole, not to a player, so they are copied once, on
    					// the player 0 pass. mark_idx stores the last used index, m_count - 1, and
    					// the loop runs m_count times: 3 markers give mark_idx 2 and m from 0 to
    					// 2.
    					if(j == 0 && rec_data.record[rhole].m_count != 0)
    					{
    						GCoreUserData.mark_idx[hole] = rec_data.record[rhole].m_count - 1;
    						for(int m = 0; m <= GCoreUserData.mark_idx[hole]; m++)
    						{
    							GCoreUserData.marker[hole].x[m] 	= rec_data.record[rhole].mark.x[m];
    							GCoreUserData.marker[hole].y[m] 	= rec_data.record[rhole].mark.y[m];
    							GCoreUserData.marker[hole].club[m]	= rec_data.record[rhole].mark.club[m];    							
    						}
    					}
    				}    		
    		return true;	
    	}
    	return false;
    }

    /**
     * Reads CC.ini in three sections: a line "all_f [x y]" with the offset for every hole, then
     * per-hole lines "flag course hole x y" until a line whose first token is 0 or an empty line,
     * then a line with the map version. Returns false when the file ends before a section.
     * Per-hole entries are stored by slot, so ParsingCourseData can find them by hole number.
     */
    static boolean GetAdjustData(File fileName, _course_ courseData) throws IOException
    {
    	int 				i, hh, cc;
    	StringTokenizer		token;
		String				line;
    	BufferedReader		reader;

    	reader = new BufferedReader(new FileReader(fileName));
    	
		line = reader.readLine();
		if(line == null) {
			reader.close();
			return false;
		}    
   	
		token = new StringTokenizer(line);
		        
		// A nonzero flag means x and y follow on the same line. A line holding only 0 leaves all.x
		// and all.y as they were.
		courseData.adjust.all_f = Integer.parseInt(token.nextToken());		
		if(courseData.adjust.all_f != 0) {
			courseData.adjust.all.x = Double.parseDouble(token.nextToken());
			courseData.adjust.all.y = Double.parseDouble(token.nextToken());			
		}
		
		courseData.adjust.one_f = 0;
		line = reader.readLine();
		if(line == null){
			reader.close();
			return false;
		}
		
		token = new StringTokenizer(line);
		// The first token only says whether an entry follows. When it is nonzero, it is
		// overwritten by the slot number computed below.
		i = Integer.parseInt(token.nextToken());
		while(i != 0)
		{
			cc = Integer.parseInt(token.nextToken());
			hh = Integer.parseInt(token.nextToken());			
			
			// The slot is the zero-based hole across all courses: course 1, hole 3 with
			// course_unit 9 gives 2 + 9 = 11. course and hole are stored too, so ParsingCourseData
			// can check that a slot was set for the hole it is parsing.
			i = (hh - 1) + courseData.course_unit * cc;
			
			courseData.adjust.one[i].course = cc;			
			courseData.adjust.one[i].hole = hh - 1;
			courseData.adjust.one[i].data.x = Double.parseDouble(token.nextToken());
			courseData.adjust.one[i].data.y = Double.parseDouble(token.nextToken());
			courseData.adjust.one_f++;	
			
			line = reader.readLine();
			// An empty line also ends the list, and the next line read is then taken as the map
			// version.
			if(line.length() < 1) break;				
			token = new StringTokenizer(line);
			i = Integer.parseInt(token.nextToken());
		}
		
		line = reader.readLine();		
		if(line == null) {
			reader.close();
			return false;
		}
		
		token = new StringTokenizer(line);
		// InitCourse applies the offsets only when this value equals the course's map_ver exactly.
		courseData.adjust.map_ver = Double.parseDouble(token.nextToken());	
		reader.close();
		return true;
    }
    
	/**
	 * Reads the CC.dat header: the clubname_en and clubname_kr tokens, then course_unit,
	 * course_cnt and out_in, then one name and caption line per course. max_holes is unit times
	 * count, so 9 holes per course and 3 courses give 27. False means the file ended before all
	 * course lines.
	 */
	static boolean GetCourseInfo(File fileName, _course_ courseData) throws IOException
	{
		int 				i;
		StringTokenizer		token;
		String				line;
    	BufferedReader		reader;

		reader = new BufferedReader(new FileReader(fileName));

		line = reader.readLine();
		if(line == null)
		{
			reader.close();
			return false;
		}   
    	
		token = new StringTokenizer(line);
		courseData.clubname_en = new String(token.nextToken());		
		courseData.clubname_kr = new String(token.nextToken());
		
		line = reader.readLine();
		if(line == null){
			reader.close();
			return false;
		}		
		
		token = new StringTokenizer(line);
		courseData.course_unit = Integer.parseInt(token.nextToken());
		courseData.course_cnt = Integer.parseInt(token.nextToken());		
		courseData.out_in = Integer.parseInt(token.nextToken());			
		// 0:18 hole, 1:Out&In, 2:Double course, 3:Manual select 18 hole
	
		courseData.max_holes = courseData.course_unit * courseData.course_cnt;
		
		for(i = 0; i < courseData.course_cnt; i++)
		{
			line = reader.readLine();
			if(line == null) {
				reader.close();
				return false;
			}
			token = new StringTokenizer(line);
			courseData.coursename[i] = new String(token.nextToken());
			courseData.course_cap[i] = new String(token.nextToken());			
		}
		
		reader.close();
		return true;		
	} 
    
	/**
	 * Consumes one hole's records from a tokenizer shared across holes, so InitCourse must call it
	 * for holes in file order. Each record starts with title, num and count; shape records then
	 * give a base east and north plus count integer offset pairs. The call returns true at an EOF
	 * title or after the A record, and false at an unknown title. Missing or malformed tokens
	 * throw, and the callers catch them.
	 */
	static boolean ParsingCourseData(StringTokenizer token, _course_ courseData, 
										int ho_num, boolean adjustment)
	throws NoSuchElementException, NumberFormatException
	{
		_hole_				hp;
		String				szTitle;
		int 				num;
		double				east, north;
		int					count;
		
		_data_[]			pData;
		_data_				adjust = new _data_();			

    	// A hole number above MAX_HOLE_NUMBERS reads no tokens and still returns true.
    	if(ho_num <= GCoreMain.MAX_HOLE_NUMBERS)
    	{
	    	// A per-hole entry is used only when its stored course and hole give back this slot;
	    	// unset slots hold hole -1 and fail that test. Otherwise the global offset is used
	    	// when its flag is set. Failing both, adjust keeps what a new _data_ holds.
	    	if(adjustment) {
	    		if(courseData.adjust.one_f > 0 && ho_num == courseData.adjust.one[ho_num].hole + 
	    					courseData.course_unit * courseData.adjust.one[ho_num].course) {
	    			// adjust then refers to the stored object itself. It is only read below, so
	    			// the table stays unchanged.
	    			adjust = courseData.adjust.one[ho_num].data;
	    		} else if(courseData.adjust.all_f != 0)	{
	    			adjust = courseData.adjust.all;
	    		}
	    	} else {
	    		adjust.x = 0.0;
				adjust.y = 0.0;
	    	}
	
			hp = courseData.hole[ho_num];		
			
			// The first header is read here and each pass reads the next one at its end, so the
			// loop test always sees the title about to be handled.
			szTitle = new String(token.nextToken());
			num = Integer.parseInt(token.nextToken());				
	   		count = Integer.parseInt(token.nextToken());		
	   
	   		while (!szTitle.equals("EOF"))
			{
				// Each shape branch sizes a fresh array of count points and points pData at it.
				// The shared loop after the branches fills in the coordinates.
				if(szTitle.equals("O")) {
					hp.outline.count = count;
					hp.outline.data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.outline.data[c] = new _data_();
					}					
					pData = hp.outline.data;			
				} else if(szTitle.equals("T")) {
					hp.teebox.count = count;
					hp.teebox.data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.teebox.data[c] = new _data_();
					}					
					pData = hp.teebox.data;			
				} else if(szTitle.equals("I")) {
					hp.IP.count = count;
					hp.IP.data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.IP.data[c] = new _data_();
					}					
					pData = hp.IP.data;			
				} else if(szTitle.equals("F")) {
					// fw_cnt counts records, while num, starting at 1, chooses the slot. A num
					// above the limit is clamped and the count is reset to the limit, so with a
					// limit of 3 a record numbered 5 overwrites slot 2 and fw_cnt stays 3. The
					// numbered shapes below follow the same rule.
					hp.fw_cnt++;
					if(num > GCoreMain.MAX_FAIRWAY_PER_HOLE) {
						num = GCoreMain.MAX_FAIRWAY_PER_HOLE;
						hp.fw_cnt = num;
					}					
					hp.fairway[num - 1] = new _mapdata_();
					hp.fairway[num - 1].count = count;
					hp.fairway[num - 1].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.fairway[num - 1].data[c] = new _data_();
					}										
					pData = hp.fairway[num - 1].data;			
				} else if(szTitle.equals("G")) {
					hp.gr_cnt++;
					if(num > GCoreMain.MAX_GREEN_PER_HOLE) {
						num = GCoreMain.MAX_GREEN_PER_HOLE;
						hp.gr_cnt = num;
					}
					hp.green[num - 1] = new _mapdata_();
					hp.green[num - 1].count = count;
					hp.green[num - 1].number = num;
					hp.green[num - 1].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.green[num - 1].data[c] = new _data_();
					}										
					pData = hp.green[num - 1].data;					
				} else if(szTitle.equals("GC")) {
					if(num > GCoreMain.MAX_GREEN_PER_HOLE) {
						num = GCoreMain.MAX_GREEN_PER_HOLE;
					}					
					// pData is a one-element scratch array that is not kept on the hole, so the
					// coordinates read into it for this title are dropped.
					pData = new _data_[] { new _data_() };	
				} else if(szTitle.equals("B")) {
					hp.bk_cnt++;
					if(num > GCoreMain.MAX_BUNKER_PER_HOLE) {
						num = GCoreMain.MAX_BUNKER_PER_HOLE;
						hp.bk_cnt = num;
					}
					hp.bunker[num - 1] = new _mapdata_();
					hp.bunker[num - 1].count = count;
					hp.bunker[num - 1].number = num;
					hp.bunker[num - 1].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.bunker[num - 1].data[c] = new _data_();
					}										
					pData = hp.bunker[num - 1].data;			
				} else if(szTitle.equals("U")) {
					hp.gb_cnt++;
					if(num > GCoreMain.MAX_GRASS_PER_HOLE) {
						num = GCoreMain.MAX_GRASS_PER_HOLE;
						hp.gb_cnt = num;
					}
					hp.gbunker[num - 1] = new _mapdata_();
					hp.gbunker[num - 1].count = count;
					hp.gbunker[num - 1].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.gbunker[num - 1].data[c] = new _data_();
					}										
					pData = hp.gbunker[num - 1].data;			
				} else if(szTitle.equals("W")) {
					hp.wt_cnt++;
					if(num > GCoreMain.MAX_WATER_PER_HOLE) {
						num = GCoreMain.MAX_WATER_PER_HOLE;
						hp.wt_cnt = num;
					}
					hp.water[num - 1] = new _mapdata_();
					hp.water[num - 1].count = count;
					hp.water[num - 1].number = num;
					hp.water[num - 1].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.water[num - 1].data[c] = new _data_();
					}															
					pData = hp.water[num - 1].data;			
				} else if(szTitle.equals("P")) {
					// These records are gathered course-wide in one array, in order across all
					// holes. The cap keeps the index at most 7, so once eight are held each
					// further record overwrites slot 7.
					if(courseData.green.pg_cnt > 7) 
						courseData.green.pg_cnt = 7;					
					courseData.green.p_green[courseData.green.pg_cnt] = new _mapdata_();
					courseData.green.p_green[courseData.green.pg_cnt].count = count;
					courseData.green.p_green[courseData.green.pg_cnt].data = new _data_[count];	
					for(int c = 0; c < count; c++) {
						courseData.green.p_green[courseData.green.pg_cnt].data[c] = new _data_();
					}					
					pData = courseData.green.p_green[courseData.green.pg_cnt].data;
					courseData.green.pg_cnt++;
				} else if(szTitle.equals("A")) {
					// For this title num carries par_cnt and count carries the handicap. A dog_leg
					// of 1 adds a point that gets the same adjustment as shape points.
					hp.advice.par_cnt = num;
					hp.advice.handicap = count;
					hp.advice.dog_leg = Integer.parseInt(token.nextToken());
					if(hp.advice.dog_leg == 1) {
						east = Double.parseDouble(token.nextToken());
						north = Double.parseDouble(token.nextToken());				
						hp.advice.dog_x = Addition(adjust.x, east);
						hp.advice.dog_y = Addition(adjust.y, north);
					}
					// Switching the delimiter to a quote makes the whole quoted comment, spaces
					// included, one token. CR and LF inside it are then removed.
					token.nextToken("\"");
					szTitle = new String(token.nextToken("\""));
					szTitle = szTitle.replaceAll("\r", "");
					szTitle = szTitle.replaceAll("\n", "");					
					hp.advice.comment = new String(szTitle);
					// Switching back to whitespace returns the token that starts at the closing
					// quote. Three more tokens are read and discarded before returning, so the
					// next call starts four tokens past the comment.
					token.nextToken(" \t\n\r\f");
					szTitle = new String(token.nextToken());
					count = Integer.parseInt(token.nextToken());
					count = Integer.parseInt(token.nextToken());
					return true;
				} else if(szTitle.equals("TR")) {
					hp.trees.count = count;
					hp.trees.data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.trees.data[c] = new _data_();
					}					
					pData = hp.trees.data;			
				} else if(szTitle.equals("OB")) {
					hp.ob_cnt++;
					if(num > GCoreMain.MAX_OBLINE_PER_HOLE) {
						num = GCoreMain.MAX_OBLINE_PER_HOLE;
						hp.ob_cnt = num;
					}
					hp.OBlines[num - 1] = new _mapdata_();
					hp.OBlines[num - 1].count = count;
					hp.OBlines[num - 1].number = num;
					hp.OBlines[num - 1].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.OBlines[num - 1].data[c] = new _data_();
					}										
					pData = hp.OBlines[num - 1].data;			
				} else if(szTitle.equals("GS")) {	
					int index;
					// A num from 100 to 199 goes to the first group, slots 0 to 9, and anything
					// else to the second, slots 10 to 19. Each group is capped at ten by rewriting
					// its last slot. For example, num 105 with gs1_cnt 3 fills slot 3, and num 205
					// with gs2_cnt 0 fills slot 10.
					if(num / 100 == 1) {
						if(hp.gs1_cnt >= 10) hp.gs1_cnt = 9;
						index = hp.gs1_cnt;
						hp.gs1_cnt++;
					} else {
						if(hp.gs2_cnt >= 10) hp.gs2_cnt = 9;
						index = 10 + hp.gs2_cnt;
						hp.gs2_cnt++;
					}				
					hp.greenslope[index] = new _mapdata_();
					hp.greenslope[index].count = count;
					hp.greenslope[index].number = num;
					hp.greenslope[index].data = new _data_[count];
					for(int c = 0; c < count; c++) {
						hp.greenslope[index].data[c] = new _data_();
					}					
					pData = hp.greenslope[index].data;			
				} else {
					// An unknown title ends the hole with false, and InitCourse gives up the load.
					return false;
				}
				
				if(pData == null) return false;

	            // Points are integer offsets from a base in units of 1/10000. A base east of
	            // 127.1234 and an x of 567 pass 127.1234 and 0.0567 to Addition.
	            east = Double.parseDouble(token.nextToken());
	            north = Double.parseDouble(token.nextToken());	
	            
	            for(int i = 0; i < count; i++) {
	            	int x = Integer.parseInt(token.nextToken());
	            	int y = Integer.parseInt(token.nextToken());	   
	            	
	            	// Tokens past index 128 are still consumed so later records stay aligned, but
	            	// their values are not stored.
	            	if(i > 128) {
	            		continue;
	            	}
	            	pData[i].x = Addition(east, x / 10000.0);
	            	pData[i].y = Addition(north, y / 10000.0);
	            	
	            	// The offset is combined after the base, on top of the stored point.
	            	if(adjustment) {
		            	pData[i].x = Addition(adjust.x, pData[i].x);
		            	pData[i].y = Addition(adjust.y, pData[i].y);	
	            	}
	            }           

	            // The green's center is taken from the finished polygon, so this step must follow
	            // the point loop. center uses the same slot as green.
	            if(szTitle.equals("G")) {	
	            	 hp.center[num - 1] = new _data_();	            	 
	            	 hp.center[num - 1] = GCorePolygon.MapPolygonCenter(hp.green[num - 1]);	            	 
	            }
				
	            // Reads the next header. After the hole's last shape record this is the EOF title,
	            // which ends the loop.
	            szTitle = new String(token.nextToken());	
	            num = Integer.parseInt(token.nextToken());
		   		count = Integer.parseInt(token.nextToken());	   		
			}
    	}    	
    	return true;
	}
  
    static double GetVersion(FileInputStream fis) throws IOException
    {
    	int data;
    	char buffer[] = new char[10];
    	int i = 0;
    	while((data = fis.read()) != -1 && i < 3)
    		buffer[i++] = (char)data;
    	
    	return Double.parseDouble(new String(buffer)); 
    }
    
    /**
     * Loads a club's course into courseData and returns false on a missing file, read error or
     * malformed record. Recorded courses (area SSIA_MYCOURSE_AREA) come from one token file with a
     * fixed 18-hole Out and In layout; other clubs come from several files in the area directory.
     * Afterwards the course is marked valid with the loaded list's zone. A non-record load also
     * resets markers and the played course and tries to restore today's round.
     */
    public static boolean InitCourse(int area, String clubName, _course_ courseData, boolean record)
    {
    	int 				i, j, k, h, hh, cc, hole;
    	File 				fileName;    	
    	boolean				adjustment 		= false;
		StringTokenizer 	token;
		char 				szTitle;
		FileInputStream		fis;					
		_hole_				hp;
		_mapdata_			map;
		    	
		// Parsing is skipped when this club is already loaded and valid, but only for automatic or
		// record loads. When load_type is LOAD_SELECT or LOAD_PREVIEW and record is false, the
		// files are read again.
		if(courseData.valid && (courseData.load_type == LOAD_AUTO || record) &&
				clubName.equals(courseData.clubname_en))
		{
				return true;
		}
		else
		{		
			byte data[];	
			ByteBuffer Buf;		
	
			if(area == SSIA_MYCOURSE_AREA)
			{
		    	File dir = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE);	
		    	// A recorded course deleted since (a saved round still names it) has no file name.
		    	String myFile = AdvanceCourseRecording.GetMyCourseFileName(clubName);
		    	if(myFile == null) return false;
		    	File file = new File(dir, myFile);
		    	if(!file.exists())
		    	{
		    		return false;
		    	}
		        
		        courseData.clubname_en = new String(clubName);
		        // The list entry is found through the low 15 bits of index. Recorded courses sit
		        // in pubList, and CheckClubOutline marks their index with 0x8000.
		        if(!record) courseData.clubname_kr = new String(ClubListData.pubList[courseData.index & 0x7FFF].nameKor);
		        courseData.course_unit = 9;
		        courseData.course_cnt = 2;
		        courseData.out_in = 1;// 0:18 hole, 1:Out&In, 2:Double course, 3:Manual select 18 hole	
		        courseData.max_holes = 18;
		        courseData.coursename[0] = new String("Out");
		        courseData.coursename[1] = new String("In");
		        courseData.course_cap[0] = new String("O");
		        courseData.course_cap[1] = new String("I");
		
		        // Every hole gets fresh objects, each player's result starting at SCORE_NONE with
		        // 2 putts, so nothing from the previously loaded course carries over.
		        for(i = 0; i < courseData.max_holes; i++) {
		        	courseData.hole[i] = new _hole_();
		        	for(k = 0; k < GCoreMain.MAX_GREEN_PER_HOLE; k++) {
		        		courseData.hole[i].pin_center[k] = new _data_();
		        	}
		        	for(j = 0; j < PlayScoreCard.MAX_PLAYERS; j++){
		        		courseData.hole[i].result[j] = new _result_();			        	
		        		courseData.hole[i].result[j].score = PlayScoreCard.SCORE_NONE;
		        		courseData.hole[i].result[j].putting = 2;
		        	}
		        }
		
				// The file is read twice. The first pass counts its bytes through a 2048-byte
				// buffer; the second reads that many bytes into one array, which becomes the
				// single string the tokenizer walks.
				try {
                                        int length = 0;
                                        byte[] b = new byte[2048];
                                        FileInputStream inputStream = new FileInputStream(file);
                                        while (inputStream.available() > 0) {
                                            int n = inputStream.read(b);
                                            if (n > 0)
                                                length += n;
                                        }
					inputStream.close();
                                        ByteBuffer buffer;
                                        inputStream = new FileInputStream(file);
                                            buffer = ByteBuffer.allocate(length);
                                            inputStream.read(buffer.array(), 0, length);
                                        String line = new String(buffer.array(), 0, length);
                                        inputStream.close();

					if(line.length() == 0) return false;
					token = new StringTokenizer(line);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}	
				
	    		try
	    		{
	    			// Holes are handled course by course with h = hh + course_unit * cc, so course
	    			// 1, hole 2 of 9 gives 11. The counters are zeroed first because the shape
	    			// branches increment them.
	    			for(cc = 0; cc < courseData.course_cnt; cc++)	        	
	        		{
	        			for(hh = 0; hh < courseData.course_unit; hh++)
	        			{
	        				h = hh + courseData.course_unit * cc;
	        				
		        	    	courseData.hole[h].outline.count = 0;
		        	    	courseData.hole[h].teebox.count = 0;
		        	    	courseData.hole[h].fw_cnt = 0;
		        	    	courseData.hole[h].gr_cnt = 0;
		        	    	courseData.hole[h].bk_cnt = 0;
		        	    	courseData.hole[h].gb_cnt = 0;
		        	    	courseData.hole[h].wt_cnt = 0;
		        	    	courseData.hole[h].gs1_cnt = 0;
		        	    	courseData.hole[h].gs2_cnt = 0;        	    			        	    		
		        	    	

		                	// A false from the parser abandons the whole load. A tokenizer that
		                	// runs out of tokens ends up in the catch below instead.
		                	if(!ParsingCourseData(token, courseData, h, false))	return false;
	        			}

	        		}
	    		}
	    		catch(NoSuchElementException e0){ return false;	}
	    		catch(NumberFormatException e1){ return false; }		    		
			}
			else {								
				try {		
					// The directory comes from the area: area / 100 as six digits and area % 100
					// as two. Area 10010501 gives Course\100105\01\ followed by the club name and
					// CC. If CC.dat is not there, a directory named with the full eight-digit area
					// is used instead.
					String dir = String.format("Course\\%06d\\%02d\\%sCC", 
							area / 100, area % 100, clubName);
					File filedir = GCoreMain.appContext.getDir(dir, Context.MODE_PRIVATE);
					fileName = new File(filedir, clubName + "CC.dat");					
					if(!fileName.exists())
					{
						dir = String.format("Course\\%08d\\%sCC", area, clubName);
						filedir = GCoreMain.appContext.getDir(dir, Context.MODE_PRIVATE);
						fileName = new File(filedir, clubName + "CC.dat");
					}	        
						        
					// Fills names and layout from CC.dat. The DD.dat layouts above version 2.0
					// replace the layout values later.
					GetCourseInfo(fileName, courseData);
					if(!record) courseData.clubname_kr = new String(ClubListData.memList[courseData.index & 0x7FFF].nameKor);
					
					
					// Courses under 18 holes get twice their holes allocated, so 9 becomes 18.
					// This leaves room for an 18-hole round that CheckUserData places after the
					// course at f_second.
					h = courseData.max_holes;
					if(h < 18) h = h * 2;
					
			        for(i = 0; i < h; i++) {
			        	courseData.hole[i] = new _hole_();
			        	for(k = 0; k < GCoreMain.MAX_GREEN_PER_HOLE; k++) {
			        		courseData.hole[i].pin_center[k] = new _data_();
			        	}
			        	for(j = 0; j < PlayScoreCard.MAX_PLAYERS; j++){
			        		courseData.hole[i].result[j] = new _result_();			        	
			        		courseData.hole[i].result[j].score = PlayScoreCard.SCORE_NONE;
			        		courseData.hole[i].result[j].putting = 2;
			        	}
			        }
		        
			        fileName = new File(filedir, clubName + "CC.ini");
					// Every load starts with no adjustment, so a course without CC.ini keeps none of
					// the course loaded before. An unset slot holds hole -1, as GCoreMain sets
					// them; hole 0 would match course 0 hole 1 and count as its adjustment.
					courseData.adjust.all_f = courseData.adjust.one_f = 0;
					for(i = 0; i < courseData.max_holes; i++) {
						courseData.adjust.one[i] = new _adjdata_();							
						courseData.adjust.one[i].hole = -1;
					}
					if(fileName.exists())
					{					    
						GetAdjustData(fileName, courseData);
						// The course's map_ver is the list entry's version, as CheckClubOutline
						// sets it. A CC.ini written for another map version is read but not
						// applied.
						if(courseData.adjust.map_ver == courseData.map_ver) 
							adjustment = true;
					}	        
		        
					// The version at the start of DD.dat picks the layout. Versions from 3 to
					// below 4 and from 2 to below 3 are masked binary layouts read here byte by
					// byte; any other version is a compressed token stream parsed through
					// ParsingCourseData.
					fileName = new File(filedir, clubName + "DD.dat");  					
					fis = new FileInputStream(fileName);		

					double	zipVer = GetVersion(fis);
					
					if(3.0 <= zipVer && zipVer < 4.0)
					{
						char 	mask, dFlag, c = 0;    		
					    int 	x, y, length, num;
					    double 	longitude, latitude, holeX, holeY;
					    long    point;    	        	    	
					    short	dx, dy;
					    char	px, py;    		    	    	
					    char	a[] = new char[16], row[] = new char[16];
					    int 	mapXYLength = 4;    	    	
					    byte	baseMask[] = {'g', '(', 'i', '%'};    		    	    	    	    	
					    
					    // Read Mask
					    for(i = 0; i < 6; i++)
					    	row[i] = (char)fis.read();
					    
					    // row[0] to row[5] hold the six bytes after the version. The first four
					    // become the key: each is XORed with baseMask[i] and with row[4] or
					    // row[5], chosen by comparing the byte with baseMask[0]. Every later field
					    // is XORed with key bytes.
					    for(i = 0; i < 4; i++) {
					    	if(row[i] < baseMask[0])
					    		row[i] ^= row[4] ^ baseMask[i];
					    	else
					    		row[i] ^= row[5] ^ baseMask[i];	    		
					    }
		
						// course_unit
					    a[0] = (char)(fis.read() ^ baseMask[0]);	    
				    	// The first header byte's low six bits give course_unit. The second byte
				    	// holds out_in in bits 4 and 5 and course_cnt in its low four bits, so a
				    	// second byte of 0x23 gives out_in 2 and three courses. These values
				    	// replace those read from CC.dat.
				    	courseData.course_unit = (mask = a[0]) & 0x3F;
				    	 
				    	// out_in (0:18 hole, 1:Out&In, 2:Double course, 3:Manual select 18 hole) and course_cnt
				    	a[1] = (char)(fis.read() ^ baseMask[1]);	    
				    	courseData.out_in = (mask = a[1]) & 0x30;
				    	courseData.out_in >>= 4;
				    	courseData.course_cnt = mask & 0x0F;
				    	
				    	courseData.max_holes = courseData.course_unit * courseData.course_cnt;
			
				    	// The next eight bytes interleave two fields. The even bytes form signed
				    	// 16-bit values for longitude and latitude; the odd bytes form a 32-bit
				    	// word, point, that carries offsets and a flag.
				    	for(i = 0; i < 8; i++)
				    		a[i] = (char)fis.read();
				    	
				    	longitude = (short)((a[0] ^ baseMask[0]) << 8 | (a[2] ^ baseMask[1]));
				    	latitude = (short)((a[4] ^ baseMask[0]) << 8 | (a[6] ^ baseMask[1]));
				    	
				    	point = (a[1] ^ row[2]) << 24 | (a[3] ^ row[3]) << 16 | 
				    			(a[5] ^ row[2]) << 8 | (a[7] ^ row[3]);		    	    	
				    	// Bits 15 to 29 of point give px and bits 0 to 14 give py. Bit 14 of each
				    	// is a sign, so px 0x4005 yields dx -5, an offset of -0.0005. Bit 31 is
				    	// read below as dFlag.
				    	px = (char)((point >> 15) & 0x7FFF);
				    	if((px & 0x4000) == 0x4000) dx = (short)-(px & 0x3FFF);
				    	else dx = (short)px;
				    	py = (char)(point & 0x7FFF);
				    	if((py & 0x4000) == 0x4000) dy = (short)-(py & 0x3FFF);
				    	else dy = (short)py;
				    	
				    	longitude += dx / 10000.0;
				    	// The latitude value is halved before its offset is added: a stored 75
				    	// with dy 1234 gives 37.5 + 0.1234 = 37.6234.
				    	latitude = latitude / 2 + dy / 10000.0;
				    	
				    	dFlag = (char)((point >> 31) & 0x01);
				    	// With the flag set, the int compound assignment makes 4 * 1.5 = 6, so
				    	// hole bases use three bytes per axis instead of two.
				    	if(dFlag == 1) mapXYLength *= 1.5;
				    	
				    	// Each hole needs at least eight remaining bytes. When fewer are left,
				    	// max_holes shrinks to the number of holes already read.
				    	for(h = 0; h < courseData.max_holes; h++) {
			    			if(fis.available() < 8)
			    			{
			    				courseData.max_holes = h;
			    				break;
			    			}
				    		for(i = 0; i < mapXYLength; i++)
				    			a[i] = (char)fis.read();
				    		
				    		if(mapXYLength == 4) {
				    			// Each axis is two or three key-XORed bytes, big-endian, giving an
				    			// offset in 1/10000 from the base. An x of 2500 puts holeX 0.25
				    			// above longitude.
				    			x = (a[0] ^ row[0]) << 8 | (a[1] ^ row[1]);
				    			y = (a[2] ^ row[2]) << 8 | (a[3] ^ row[3]);
				    		} else {
				    			x = (a[0] ^ row[0]) << 16 | (a[1] ^ row[1]) << 8 | (a[2] ^ row[2]);
				    			y = (a[3] ^ row[0]) << 16 | (a[4] ^ row[1]) << 8 | (a[5] ^ row[2]);
				    		}
				    		holeX = longitude + x / 10000.0; 	    				    	
				    	   	holeY = latitude + y / 10000.0;
				    	   	
				    	   	hole = h;
				    	   	hp = courseData.hole[hole];
				    	   	hp.h_base.x = holeX;
				    		hp.h_base.y = holeY;
				    		courseData.hole[hole].outline.count = 0;
				    		courseData.hole[hole].teebox.count = 0;
				    		courseData.hole[hole].fw_cnt = 0;
				    		courseData.hole[hole].gr_cnt = 0;
				    		courseData.hole[hole].bk_cnt = 0;
				    		courseData.hole[hole].gb_cnt = 0;
				    		courseData.hole[hole].wt_cnt = 0;			    				    		
				    		courseData.hole[hole].gs1_cnt = 0;
				    		courseData.hole[hole].gs2_cnt = 0;				    		
				    		courseData.hole[hole].gh_cnt = 0;
		    		     	
				    		// Records follow until an A record, which ends the hole with break, or
				    		// until the stream ends. An unknown type byte is skipped on its own,
				    		// one byte at a time.
				    		while(fis.available() > 0)
				    		{			    	    		
				    			szTitle = (char)(fis.read() ^ row[0]);		// object type
				    			
				    			if(szTitle == 'T') { // Tee Box
				    				map = hp.teebox;
				    				c = (char)(fis.read() ^ row[1]);
				    				map.count = c & 0x7F;
				    	        } else if(szTitle == 'O') { // Outline
				    	        	map = hp.outline;
				    	        	c = (char)(fis.read() ^ row[1]);
				    	        	map.count = c & 0x7F;	    			    	        
				    	        } else if(szTitle == 'I') { // IP
				    	        	map = hp.IP;
				    	        	c = (char)(fis.read() ^ row[1]);
				    	        	map.count = c & 0x7F;	    			    	        
				    	        } else if(szTitle == 'G') { // Green
				    	        	hp.gr_cnt++;
				    				a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
				    	            map = new _mapdata_();
				    	            hp.green[a[0] - 1] = map;
				    	            map.number = a[0];
				    	            c = (char)(fis.read() ^ row[2]);
				    	            map.count = c & 0x7F;
				    	        } else if(szTitle == 'B') { // Bunker
				    	        	hp.bk_cnt++;
				    				a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
				    	            map = new _mapdata_();
				    	            hp.bunker[a[0] - 1] = map;
				    	            map.number = a[0];
				    	            c = (char)(fis.read() ^ row[2]);
				    	            map.count = c & 0x7F;
				    	        } else if(szTitle == 'W') { // Water
				    	        	hp.wt_cnt++;
				    				a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
				    	            map = new _mapdata_();
				    	            hp.water[a[0] - 1] = map;
				    	            map.number = a[0];
				    	            c = (char)(fis.read() ^ row[2]);
				    	            map.count = c & 0x7F;
				    	        } else if(szTitle == 'F') { // Fairway	    	    	    				    			    	        
				    	        	hp.fw_cnt++;
				    				a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
				    	            map = new _mapdata_();
				    	            hp.fairway[a[0] - 1] = map;
				    	            map.number = a[0];
				    	            c = (char)(fis.read() ^ row[2]);
				    	            map.count = c & 0x7F;
				    	        } else if(szTitle == 'A') { // Advice
				    	        	// Par sits in bits 5 to 7 and handicap in bits 0 to 4, so 0x83
				    	        	// gives par 4 and handicap 3. A big-endian 16-bit length
				    	        	// follows, then that many comment bytes, each XORed with the
				    	        	// key in turn and read as EUC-KR.
				    	        	a[0] = (char)(fis.read() ^ row[1]);
				    	            hp.advice.par_cnt = a[0] >> 5 & 0x07;
				    	            hp.advice.handicap = a[0] & 0x1F;				    	            
				    	            a[0] = (char)(fis.read() ^ row[2]);
				    	            a[1] = (char)(fis.read() ^ row[3]);
				    	            length = a[0] << 8 | a[1];			    	            
				    	            data = new byte[length];				    	            
				    	            for(i = 0; length > 0; length--, i++)
				    	            	data[i] = (byte)(fis.read() ^ row[i % 4]);			    	            
				    	            hp.advice.comment = new String(data, "EUC-KR");
				    	            // The break ends this hole, so the bytes that follow are read
				    	            // as the next hole's base.
				    	            break;	    	        
				    	        } else if(szTitle == 'S') { // Green Slope Contour Line				    
				    				a[0] = (char)(fis.read() ^ row[1]);				    				
				    				// num is the byte plus 100. A byte from 0 to 99 therefore
				    				// falls in the first green-slope group and a higher byte in
				    				// the second; slots are then chosen as for GS in
				    				// ParsingCourseData.
				    				num = a[0] + 100;
				    				if(num / 100 == 1) {
				    					if(hp.gs1_cnt >= 10) hp.gs1_cnt = 9;
				    					i = hp.gs1_cnt;
				    					hp.gs1_cnt++;				    					
				    				} else {
				    					if(hp.gs2_cnt >= 10) hp.gs2_cnt = 9;
				    					i = 10 + hp.gs2_cnt;
				    					hp.gs2_cnt++;
				    				}
		
				    				hp.greenslope[i] = new _mapdata_();
				    				
						            map = hp.greenslope[i];
						            map.number = num;				            
						            c = (char)(fis.read() ^ row[2]);
						            map.count = c & 0x7F;
				    			} else {
				    				continue;
				    			}
				    			
				    			// High bit of the count byte selects 4-byte points
				    			if((c & 0x80) == 0x80)
				    				dFlag = 4;
				    			else
				    				dFlag = 3;
				    			
				    			map.data = new _data_[map.count];
				    			for(int m = 0; m < map.count; m++)
				    				map.data[m] = new _data_();
				    			// Parsing Map Data
				    			mask = (char)map.count;
				    			// Points are chained. The key index for a point's first byte comes
				    			// from the count for the first point and from the previous point's
				    			// last raw byte after that. Each further byte's index comes from
				    			// the byte before it, so points must be read in order.
				    			for(int m = 0; m < map.count; m++)
				    			{
				    			    for(i = 0; i < dFlag; i++)
				    			    	a[i] = (char)fis.read();
				    			    if(dFlag == 3) { // mapXYLen = 3
				    			    	// Three bytes give 24 bits, split into a 12-bit px and a
				    			    	// 12-bit py. Four bytes give 16 bits for each.
				    			    	point = (a[0] ^ row[mask & 3]) << 16 |		
				    			    				(a[1] ^ row[a[0] & 3]) << 8 | 
				    					    		(a[2] ^ row[a[1] & 3]);
				    			        px = (char)((point >> 12) & 0x0FFF);
				    			        py = (char)(point & 0x0FFF);
				    			        mask = a[2];								    
				    			    } else { // mapXYLen = 4
				    			        px = (char)((a[0] ^ row[mask & 3]) << 8 | 
				    			    					(a[1] ^ row[a[0] & 3]));
				    			        py = (char)((a[2] ^ row[a[1] & 3]) << 8 | 
				    			    					(a[3] ^ row[a[2] & 3]));
				    			        mask = a[3];									    
				    			    }				
					    	       	// Offsets are in millionths, added to the hole base divided by
					    	       	// 100 and passed to Convert. A holeX of 127.5 and a px of 2500
					    	       	// pass 1.2775.
					    	       	map.data[m].x = Convert(holeX / 100.0 +	px / 1000000.0);				    	       	
					    	       	map.data[m].y = Convert(holeY / 100.0 + py / 1000000.0);
				    			}
		
				    			// Writing Green Center
				    	        if(szTitle == 'G') {
				            	 // The center goes to index gr_cnt - 1, the order the greens were
				            	 // read in. This can differ from the slot a[0] - 1 used for the
				            	 // polygon.
				            	 hp.center[hp.gr_cnt - 1] = new _data_();	            	 
				            	 hp.center[hp.gr_cnt - 1] = GCorePolygon.MapPolygonCenter(map);
				    			}
				    		}
		
				    		// Progress is the percentage of holes done: hole index 4 of 18 gives 5
				    		// * 100 / 18 = 27.
				    		GCoreCompress.mUnzipperProgress.setProgress((h + 1) * 100 / courseData.max_holes);
				    	}					
					} else if(2.0 <= zipVer && zipVer < 3.0) {
						char 	mask, ucFlag, dFlag;    		
					    int 	x, y, length, num;
					    double 	longitude, latitude, holeX, holeY;
					    long    point;    	        	    	
					    short	dx, dy;
					    char	px, py;    		    	    	
					    char	a[] = new char[16], row[] = new char[16];
					    int 	mapXYLength = 4, baseXYLength = 6;    	    	
					    byte	baseMask[] = {'i', '5', '%', '#'};    		    	    	    	    	
		
					    // Read Mask
					    for(i = 0; i < 6; i++)
					    	row[i] = (char)fis.read();
					    
					    // Same key setup as in 3.x, except the byte is compared with 'g' and XORed
					    // with this layout's baseMask.
					    for(i = 0; i < 4; i++)
					    {
					    	if(row[i] < 'g') {
					    		row[i] ^= row[4] ^ baseMask[i];
					    	}
					    	else {
					    		row[i] ^= row[5] ^ baseMask[i];
					    	}			    		
					    }
		
					    // Only versions above 2.0 carry the layout byte pair. At exactly 2.0,
					    // course_unit, course_cnt, out_in and max_holes stay as GetCourseInfo read
					    // them from CC.dat.
					    if(zipVer > 2.0) {
						    // Read map information
						    // course_unit
					    	a[0] = (char)(fis.read() ^ baseMask[0]);	    
					    	courseData.course_unit = (mask = a[0]) & 0x3F;
					    	 
					    	// out_in (0:18 hole, 1:Out&In, 2:Double course, 3:Manual select 18 hole) and course_cnt
					    	a[1] = (char)(fis.read() ^ baseMask[1]);	    
					    	courseData.out_in = (mask = a[1]) & 0x30;
					    	courseData.out_in >>= 4;
					    	courseData.course_cnt = mask & 0x0F;
					    	
					    	courseData.max_holes = courseData.course_unit * courseData.course_cnt;
					    }
		
					    for(i = 0; i < 8; i++)
					    	a[i] = (char)fis.read();
					    
					    longitude = (short)((a[0] ^ baseMask[0]) << 8 | (a[2] ^ baseMask[1]));
					    latitude = (short)((a[4] ^ baseMask[0]) << 8 | (a[6] ^ baseMask[1]));
					    
					    // Here point is XORed with baseMask[2] and baseMask[3]. px and py take 14
					    // bits each with bit 13 as the sign, so 0x2003 gives -3; the top four bits
					    // hold two flags read below.
					    point = (a[1] ^ baseMask[2]) << 24 | (a[3] ^ baseMask[3]) << 16 | 
					    		(a[5] ^ baseMask[2]) << 8 | (a[7] ^ baseMask[3]);
					    
					    px = (char)((point >> 14) & 0x3FFF);
					    if((px & 0x2000) == 0x2000) dx = (short)-(px & 0x1FFF);
					    else dx = (short)px;
					    py = (char)(point & 0x3FFF);
					    if((py & 0x2000) == 0x2000) dy = (short)-(py & 0x1FFF); 
					    else dy = (short)py;
					    
					    longitude += dx / 10000.0;
					    latitude = latitude / 2 + dy / 10000.0;		    	    
		
					    // Each flag is a two-bit field and only the value 1 changes a width. The
					    // values 0, 2 and 3 keep the 4-byte points and 6-byte bases set above.
					    ucFlag = (char)((point >> 30) & 3);
					    if(ucFlag == 1) mapXYLength = 3; // map points are 3 bytes long    		
					    
					    dFlag = (char)((point >> 28) & 3);
					    if(dFlag == 1) baseXYLength = 4; // hole bases are 4 bytes long    	  
					    
					    for(h = 0; h < courseData.max_holes; h++) {
			    			if(fis.available() < 8)
			    			{
			    				courseData.max_holes = h;
			    				break;
			    			}
		
					    	for(i = 0; i < baseXYLength; i++)
					    		a[i] = (char)fis.read();
					    	if(baseXYLength == 4) {
					    		x = (a[0] ^ row[0]) << 8 | (a[1] ^ row[1]);
					    		y = (a[2] ^ row[2]) << 8 | (a[3] ^ row[3]);
					    	} else {
					    		x = (a[0] ^ row[0]) << 16 | (a[1] ^ row[1]) << 8 | (a[2] ^ row[2]);
					    		y = (a[3] ^ row[0]) << 16 | (a[4] ^ row[1]) << 8 | (a[5] ^ row[2]);
					    	}
					    	
					    	// Unlike 3.x, hole bases here go through Addition. Shape points below
					    	// are offsets from h_base in 1/10000, not millionths added to the base
					    	// divided by 100.
					    	holeX = Addition(longitude, x / 10000.0); 	    				    	
					    	holeY = Addition(latitude, y / 10000.0);	    	
					    	
					    	hole = h;
					    	hp = courseData.hole[hole];
					    	hp.h_base.x = holeX;
					    	hp.h_base.y = holeY;
					    	courseData.hole[hole].outline.count = 0;
					    	courseData.hole[hole].teebox.count = 0;
					    	courseData.hole[hole].fw_cnt = 0;
					    	courseData.hole[hole].gr_cnt = 0;
					    	courseData.hole[hole].bk_cnt = 0;
					    	courseData.hole[hole].gb_cnt = 0;
					    	courseData.hole[hole].wt_cnt = 0;			    				    		
					    	courseData.hole[hole].gs1_cnt = 0;
					    	courseData.hole[hole].gs2_cnt = 0;	
					    	courseData.hole[hole].gh_cnt = 0;	    		     	
					    	
					    	while(fis.available() > 0)
					    	{			    	    		
					    		szTitle = (char)(fis.read() ^ row[0]);		// object type
					    			
					    		if(szTitle == 'T') { // Tee Box
					    			map = hp.teebox;
					    			// The count byte is used whole here, allowing up to 255
					    			// points, since point width is fixed for the file.
					    			map.count = ((char)(fis.read() ^ row[1]) & 0xFF);
					    		} else if(szTitle == 'O') { // Outline
					    			map = hp.outline;
					    			map.count = ((char)(fis.read() ^ row[1]) & 0xFF);	    			    	        
					    		} else if(szTitle == 'I') { // IP
					    			map = hp.IP;
					    			map.count = ((char)(fis.read() ^ row[1]) & 0xFF);	    			    	        
					    		} else if(szTitle == 'G') { // Green
					    			hp.gr_cnt++;
					    			a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
					    			map = new _mapdata_();
					    			hp.green[a[0] - 1] = map;
					    			map.number = a[0];
					    			map.count = ((char)(fis.read() ^ row[2]) & 0xFF);
					    		} else if(szTitle == 'B') { // Bunker
					    			hp.bk_cnt++;
					    			a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
					    			map = new _mapdata_();
					    			hp.bunker[a[0] - 1] = map;
					    			map.number = a[0];
					    			map.count = ((char)(fis.read() ^ row[2]) & 0xFF);
					    		} else if(szTitle == 'W') { // Water
					    			hp.wt_cnt++;
					    			a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
					    			map = new _mapdata_();
					    			hp.water[a[0] - 1] = map;
					    			map.number = a[0];
					    			map.count = ((char)(fis.read() ^ row[2]) & 0xFF);
					    		} else if(szTitle == 'F') { // Fairway	    	    	    				    			    	        
					    			hp.fw_cnt++;
					    			a[0] = (char)(fis.read() ^ row[1]);				    	            	    	    				    			    	        
					    			map = new _mapdata_();
					    			hp.fairway[a[0] - 1] = map;
					    			map.number = a[0];
					    			map.count = ((char)(fis.read() ^ row[2]) & 0xFF);
					    		} else if(szTitle == 'A') { // Advice
					    			a[0] = (char)(fis.read() ^ row[1]);
					    			hp.advice.par_cnt = a[0] >> 5 & 0x07;
					    			hp.advice.handicap = a[0] & 0x1F;
					    			a[0] = (char)(fis.read() ^ row[2]);
					    			a[1] = (char)(fis.read() ^ row[3]);
					    			length = a[0] << 8 | a[1];			    	            
					    			data = new byte[length];			    	            
					    			for(i = 0; length > 0; length--, i++)
					    				data[i] = (byte)(fis.read() ^ row[i % 4]);			    	            
					    			hp.advice.comment = new String(data, "EUC-KR");
					    			break;
					    		} else if(szTitle == 'H') { // Hole block: keep its position and skip it
					    			hp.h_width = ((char)fis.read() ^ row[1]) & 0xFF;
					    			hp.h_height = ((char)fis.read() ^ row[2]) & 0xFF;
									// length and x are reused as scratch for the high and low byte
									// of each 16-bit value.
									length = (char)(fis.read() ^ row[0]);
									x = (char)(fis.read() ^ row[1]);
		                            hp.h_ground = (length << 8) | x;
		                            
		                            length = (char)(fis.read() ^ row[2]);
		                            x = (char)(fis.read() ^ row[3]);
		                            hp.h_length = (length << 8) | x;
		                            
		                            // getChannel().position() is the offset of the next unread
		                            // byte, the block's first data byte, because reads go straight
		                            // to the stream without a buffer in between.
		                            hp.h_position = fis.getChannel().position();
		                            for(int pos = 0; pos < hp.h_length; pos++)
		                            	fis.read();
		                            
		                            continue;
					    		} else if(szTitle == 'L') { // Green block: keep its base and position and skip it
					    			// Up to four green blocks are kept per hole, indexed by
					    			// gh_cnt. From the fourth on, each lands in index 3 because
					    			// the counter is held at 3.
					    			hp.g_width[hp.gh_cnt] = ((char)fis.read() ^ row[1]) & 0xFF;					    		
					    			hp.g_height[hp.gh_cnt] = ((char)fis.read() ^ row[2]) & 0xFF;    		
										
									length = (char)(fis.read() ^ row[0]);
									x = (char)(fis.read() ^ row[1]);
		                            hp.g_ground[hp.gh_cnt] = (length << 8) | x;
		                            
		                            length = (char)(fis.read() ^ row[2]);
		                            x = (char)(fis.read() ^ row[3]);
		                            hp.g_length[hp.gh_cnt] = (length << 8) | x;	    		    							    		    							    			
		                            
					    		    // The block's base point is read with the same chained scheme
					    		    // as shape points, seeded by the width byte. It is stored as
					    		    // an offset from h_base.
					    		    mask = (char)hp.g_width[hp.gh_cnt];
					    		    
					    		    for(i = 0; i < mapXYLength; i++)
					    		    	a[i] = (char)fis.read();
					    		    
					    		    if(mapXYLength == 3) {
					    		    	point = (a[0] ^ row[mask & 3]) << 16 | 		// previous map center
					    		    					(a[1] ^ row[a[0] & 3]) << 8 | // longitude
					    		    					(a[2] ^ row[a[1] & 3]);        // latitude
					    		    	
					    		        px = (char)((point >> 12) & 0x0FFF);				        
					    		        py = (char)(point & 0x0FFF);
					    		    } else {
					    		        px = (char)((a[0] ^ row[mask & 3]) << 8 | 		// previous map center
					        						(a[1] ^ row[a[0] & 3]));		// longitude
					    		        py = (char)((a[2] ^ row[a[1] & 3]) << 8 | 		// latitude
					        						(a[3] ^ row[a[2] & 3]));
					    		        
					    		    }
					    		    
					    		    hp.g_base[hp.gh_cnt] = new _data_();
					    		    hp.g_base[hp.gh_cnt].x = Addition(hp.h_base.x, px / 10000.0);
					    		    hp.g_base[hp.gh_cnt].y = Addition(hp.h_base.y, py / 10000.0);
					    		    hp.g_position[hp.gh_cnt] = fis.getChannel().position();
		                            for(int pos = 0; pos < hp.g_length[hp.gh_cnt]; pos++)
		                            	fis.read();
		                            
		                            if(++hp.gh_cnt >= 4) hp.gh_cnt = 3;
		                            continue;
					    		} else if(szTitle == 'S') { // Green Slope Contour Line				    
					    			a[0] = (char)(fis.read() ^ row[1]);				    				
					    			num = a[0] + 100;
					    			if(num / 100 == 1) {
					    				if(hp.gs1_cnt >= 10) hp.gs1_cnt = 9;
					    				i = hp.gs1_cnt;
					    				hp.gs1_cnt++;		    					
					    			} else {
					    				if(hp.gs2_cnt >= 10) hp.gs2_cnt = 9;
					    				i = 10 + hp.gs2_cnt;
					    				hp.gs2_cnt++;
					    			}
		
					    			hp.greenslope[i] = new _mapdata_();
					    				
					    			map = hp.greenslope[i];
					    			map.number = num;				            
					    			map.count = ((char)(fis.read() ^ row[2]) & 0xFF);
					    		} else {
					    			continue;
					    		}
					    			
					    		map.data = new _data_[map.count];
					    		for(int m = 0; m < map.count; m++)
					    			map.data[m] = new _data_();
					    			
					    		// Parsing Map Data
					    		mask = (char)map.count;
					    		for(int m = 0; m < map.count; m++)
					    		{
					    			for(i = 0; i < mapXYLength; i++)
					    			    a[i] = (char)fis.read();
					    			if(mapXYLength == 3) { // map xy len = 3
					    			    point = (a[0] ^ row[mask & 3]) << 16 |		// previous map center
					    			    		(a[1] ^ row[a[0] & 3]) << 8 | 		// longitude
					    			    		(a[2] ^ row[a[1] & 3]);				// latitude
					    			    px = (char)((point >> 12) & 0x0FFF);
					    			    py = (char)(point & 0x0FFF);
					    			    mask = a[2];								    
					    			} else { // mapXYLen = 4
					    			    px = (char)((a[0] ^ row[mask & 3]) << 8 | 		// previous map center
					        						(a[1] ^ row[a[0] & 3]));		// longitude
					    			    py = (char)((a[2] ^ row[a[1] & 3]) << 8 | 		// latitude
					        						(a[3] ^ row[a[2] & 3]));
					    			    mask = a[3];									    
					    			}				
					    			// h_base.x 127.1 and px 250 pass 127.1 and 0.025 to Addition.
					    			map.data[m].x = Addition(hp.h_base.x, px / 10000.0);				    	       	
					    			map.data[m].y = Addition(hp.h_base.y, py / 10000.0);
					    		}
		
					    		// Writing Green Center
					    	    if(szTitle == 'G') {
					            	 hp.center[hp.gr_cnt - 1] = new _data_();	            	 
					        	 hp.center[hp.gr_cnt - 1] = GCorePolygon.MapPolygonCenter(map);
					    		}			    		
					    	}
		
					    	GCoreCompress.mUnzipperProgress.setProgress((h + 1) * 100 / courseData.max_holes);
					    }					
					} else {					
						Buf = ByteBuffer.allocate(GCoreCompress.MAX_STRING_LENGTH);
			
						// An UnZipper result of 0 is treated as failure.
						if(UnZipper(fis, Buf) == 0) return false;	
						token = new StringTokenizer(new String(Buf.array(), "KSC5601"));	
								        			
			    		try
			    		{
			    			for(cc = 0; cc < courseData.course_cnt; cc++)	        	
			        		{
			        			for(hh = 0; hh < courseData.course_unit; hh++)
			        			{
			        				h = hh + courseData.course_unit * cc;
			        				
				        	    	courseData.hole[h].outline.count = 0;
				        	    	courseData.hole[h].teebox.count = 0;
				        	    	courseData.hole[h].fw_cnt = 0;
				        	    	courseData.hole[h].gr_cnt = 0;
				        	    	courseData.hole[h].bk_cnt = 0;
				        	    	courseData.hole[h].gb_cnt = 0;
				        	    	courseData.hole[h].wt_cnt = 0;
				        	    	courseData.hole[h].gs1_cnt = 0;
				        	    	courseData.hole[h].gs2_cnt = 0;			                	
				        	    			        	    		
				                	if(!ParsingCourseData(token, courseData, h, adjustment)) return false;
			        	    	
				                	if(CheckCanceled()) return false;
			        			}
			
			        		}
			    		}
			    		catch(NoSuchElementException e0){ return false;	}
			    		catch(NumberFormatException e1){ return false; }
								
						// Only non-record loads of map version 4.0 or later read EE.dat. It is
						// parsed into the same holes with only the green-slope counters reset, so
						// its slope records refill slots from 0 and 10. A 2.x file, or one that
						// fails to unzip, is skipped without failing the load.
						if(!record && courseData.map_ver >= 4.0)
						{	        				
			    			// Buf is rewound and reused as the output for this second file.
			    			Buf.rewind();
			    			GCoreCompress.mUnzipperProgress.setProgress(0);
			    			
			    			fileName = new File(filedir, clubName + "EE.dat");
			    				
							fis = new FileInputStream(fileName);
							
							zipVer = GetVersion(fis);
					    	
					    	if(!(2.0 <= zipVer && zipVer < 3.0) && UnZipper(fis, Buf) != 0)
					    	{
								token = new StringTokenizer(new String(Buf.array(), "KSC5601"));	
										        			
					    		try
					    		{
					    			for(cc = 0; cc < courseData.course_cnt; cc++)	        	
					        		{
					        			for(hh = 0; hh < courseData.course_unit; hh++)
					        			{
					        				h = hh + courseData.course_unit * cc;
					        				
						        	    	courseData.hole[h].gs1_cnt = 0;
						        	    	courseData.hole[h].gs2_cnt = 0;			                	
						        	    	
						        	    	if(!ParsingCourseData(token, courseData, h, adjustment)) return false;
						        	    					        	    	
						                	if(CheckCanceled()) return false;
					        			}
					        		}
					    		}
					    		catch(NoSuchElementException e0){ return false;	}
					    		catch(NumberFormatException e1){ return false; }
					    	}
						}						
					}		
				}
				catch(IOException e){ e.printStackTrace(); return false; }	
			}
	    		
    		// A map_ver below 1.0 sets f_mycc. LoadMyCourseClubList gives recorded-course entries
    		// version 0.1, and SearchHole uses f_mycc to follow tee, IP and green centers.
    		if(courseData.map_ver < 1.0) courseData.f_mycc = true;
    		else courseData.f_mycc = false;

    		// zone comes from whichever list is loaded, not from the area argument.
    		courseData.zone = ClubListData.zone;
    		courseData.area = area;
    		// f_second is cleared here and may be set again by CheckUserData below.
    		courseData.f_second = 0;
    		courseData.h_offset = 0;   		        
			courseData.valid = true;			
			
    		// Record loads leave the play state alone. Other loads clear markers and the played
    		// course, then restore today's round, zeroing startTime's year when none is restored.
    		if(!record){
				GCoreUserData.ClearAllMarkIndex();
				PlayScoreCard.InitPlayedCourse();
			    if(!CheckUserData(courseData)) PlaySetScore.startTime.wYear = 0;
	    	}
		}	
		return true;
    }
    
    /**
     * Finds the hole at a position and returns course << 8 | (hole number, 1-based); course 1,
     * hole index 4 gives 0x105. 0x8000 is added when a tee point is within 30, and 0 means no
     * hole. & binds tighter than |, so the hole number is masked before the bits are combined.
     * Distances come from GetLength2, and the limits 10, 20, 30 and 60 are in its units.
     */
    public static int SearchHole(_course_ courseData, double x, double y)
    {
    	_hole_			hp;
    	_data_			start, end, xy;
    	double			len, len2, len3, min = 100000;
    	int				j, k, h, hole = 0, course = 0;
    	
    	// Near Mode
    	xy = new _data_();
    	xy.x = x;
    	xy.y = y;
    	// First pass over every tee point of every hole; the nearest one decides the tee-hit
    	// result.
    	for(j = 0; j < courseData.course_cnt; j++)
    		for(k = 0; k < courseData.course_unit; k++)
    		{    		
    			h = k + j * courseData.course_unit;    		
        		hp = courseData.hole[h];
        		for(int i = 0; i < hp.teebox.count; i++) {        		    		
            		len = GetLength2(xy, hp.teebox.data[i]);
            		if(len < min){
            			min = len;            		
            			hole = k;
            			course = j;
            		}
            	}    				
    		}
    	if(min <= 30.0)	return course << 8 | (hole + 1) & 0xFF | 0x8000;
    	
    	// In f_mycc mode the position is matched against each hole's centerline, from the last tee
    	// point through the IP points to each green center.
    	if(courseData.f_mycc)
    	{    		
        	min = 100000;
        	for(j = 0; j < courseData.course_cnt; j++)
        		for(k = 0; k < courseData.course_unit; k++)
        		{
        			h = k + j * courseData.course_unit;    		
            		hp = courseData.hole[h];
            		
            		if(hp.teebox.count == 0) continue;						
        			start = hp.teebox.data[hp.teebox.count - 1];
        			for(int i = 0; i < hp.IP.count; i++)
        			{
        				end = hp.IP.data[i];
        				len = GetLength2(start, end);
        				len2 = GetLength2(start, xy);
        				len3 = GetLength2(end, xy);
        				// The two tests hold when both base angles of the triangle are acute,
        				// meaning the position projects onto the segment; len then becomes the
        				// perpendicular distance. For a segment of 100 with the position 60 from
        				// start and 80 from end, (6400 - 3600 + 10000) / 200 = 64 along from the
        				// end, and sqrt(6400 - 4096) = 48.
        				if(len * len + len2 * len2 > len3 * len3 &&
        					len * len + len3 * len3 > len2 * len2) {
        					len = Math.sqrt(len3 * len3 - Math.pow((len3 * len3 - len2 * len2 + 
        							len * len) / (2 * len), 2));
        					// Being very close to the line, or near the segment's far end, returns
        					// at once. Otherwise the closest segment so far is kept.
        					if(len < 10 || len3 < 20)
        					return j << 8 | (k + 1) & 0xFF;
                			else if(len < min){
                    			min = len;            		
                    			hole = k;
                    			course = j;
                			}                        				
        				}
        				// start moves on so the IP segments chain tee, IP1, IP2 and so on. The
        				// green loop does not move it, so every green is tried from the last IP
        				// point.
        				start = end;
        			}
        			
        			for(int i = 0; i < hp.gr_cnt; i++)
        			{
        				end = hp.center[i];
        				len = GetLength2(start, end);
        				len2 = GetLength2(start, xy);
        				len3 = GetLength2(end, xy);
        				
        				if(len * len + len2 * len2 > len3 * len3 &&
        					len * len + len3 * len3 > len2 * len2) {        				
        					len = Math.sqrt(len3 * len3 - Math.pow((len3 * len3 - len2 * len2 + 
        							len * len) / (2 * len), 2));			
        					if(len < 10 || len3 < 20)
        						return j << 8 | (k + 1) & 0xFF;
        					else if(len < min){
        						min = len;            		
        						hole = k;
        						course = j;
        					}
        				}

        			}
        		}		        	
        	
        	// Without a direct hit, the nearest projected segment counts only if it is within 60.
        	if(min < 60.0) return course << 8 | (hole + 1) & 0xFF;
        	return 0;
    	} else {    		
    		min = 100000;

    		// Outside f_mycc mode, a position within 30 of an outline point of hole h_offset keeps
    		// the current course and hole.
    		hp = courseData.hole[courseData.h_offset];
    		
    		for(int i = 0; i < hp.outline.count; i++) {
    			len = GetLength2(xy, hp.outline.data[i]);
            		if(len < min) min = len;
        	}    			
    		
    		if(min < 30.0) return courseData.curr_course << 8 | (courseData.curr_hole + 1) & 0xFF;
    		
            	// Inside
    		for(j = 0; j < courseData.course_cnt; j++)
            		for(k = 0; k < courseData.course_unit; k++)
    		    	{
            			// A position inside another hole's outline picks that hole. The current
            			// hole is skipped, so this pass can only report a change.
            			if(CheckInside2(courseData.hole[k + j * courseData.course_unit].outline, x, y))
            			{
            				if(j == courseData.curr_course && k == courseData.curr_hole) continue;    				
            				return j << 8 | (k + 1) & 0xFF;
            			}
    		    	}
            		
            		// Near Mode
            		min = 100000;
            		// Failing that, the hole with the nearest outline point is taken if it is
            		// within 60.
            		for(j = 0; j < courseData.course_cnt; j++)
            			for(k = 0; k < courseData.course_unit; k++)
    		    		{    		
            				h = k + j * courseData.course_unit;    		
                    			hp = courseData.hole[h];
                    			for(int i = 0; i < hp.outline.count; i++) {        		    		
                        			len = GetLength2(xy, hp.outline.data[i]);
                        			if(len < min){
                        				min = len;            		
                        				hole = k;
                        				course = j;
                        			}
                    			}    				
    		    		}
    		        	if(min < 60.0) return course << 8 | (hole + 1) & 0xFF;
    		        	return 0;    		            		
            	}    	
    }
    
    /**
     * Checks whether the position lies in another club's list area; min is the distance to the
     * nearest tee point of the loaded course. For the loaded club's own entry, center receives its
     * distance and radius (lefttop to center) instead of coordinates. The first other club whose
     * radius contains the position, with min above len - space, wins: its center, version and
     * index (0x8000 set for pubList) go into center, map_ver and cp.index, and true is returned.
     * memList is searched before pubList.
     */
    public static boolean CheckClubOutline(_course_ cp, double x, double y, _data_ center)
    {
    	double min = 1000000, len, space;
    	_hole_			hp;
    	_data_			xy;
    	
    	xy = new _data_();
    	xy.x = x;
    	xy.y = y;
    	for(int j = 0; j < cp.course_cnt; j++)
    	{
    		for(int k = 0; k < cp.course_unit; k++)
    		{
    			hp = cp.hole[cp.course_unit * j + k];
    			for(int i = 0; i < hp.teebox.count; i++) {        		    		
    				len = GetLength2(xy, hp.teebox.data[i]);
    				if(len < min) min = len; else continue;            		
    			}    				
    		}
    	}
    	for(int i = 0; i < ClubListData.memCnt; i++)
    	{
    		space = GetLength2(ClubListData.memList[i].lefttop, ClubListData.memList[i].center);
    		len = GetLength2(xy, ClubListData.memList[i].center);
    		if(cp.clubname_en.equals(ClubListData.memList[i].nameEng)) {
    			center.x = len;
    			center.y = space;
    		} else if(len <= space && min > len - space) {
    			center.x = ClubListData.memList[i].center.x;
    			center.y = ClubListData.memList[i].center.y;
    			cp.map_ver = ClubListData.memList[i].ver;
    			cp.index = i;
    			return true;
    		}    			
    	}    	
    	for(int i = 0; i < ClubListData.pubCnt; i++)
    	{
    		space = GetLength2(ClubListData.pubList[i].lefttop, ClubListData.pubList[i].center);
    		len = GetLength2(xy, ClubListData.pubList[i].center);
    		if(cp.clubname_en.equals(ClubListData.pubList[i].nameEng)) {
    			center.x = len;
    			center.y = space;
    		} else if(len <= space && min > len - space) {
    			center.x = ClubListData.pubList[i].center.x;
    			center.y = ClubListData.pubList[i].center.y;
    			cp.map_ver = ClubListData.pubList[i].ver;
    			cp.index = 0x8000 | i;
    			return true;
    		}    			
    	}    	
    	return false;    	
    }
    
    /**
     * Finds the club list entry whose four-corner area contains the position. Corners are compared
     * as integers scaled by 10000, with Reverse applied to the position, since corners hold the
     * form ParseClubList_Old derives with Reverse. A club other than name returns at once; the
     * named club is only remembered and returned when no other contains the point. -1 means none
     * and 0x8000 marks pubList: inside name's entry 3 and pubList entry 2 gives 0x8002.
     */
    public static int SearchCC(double x, double y, String name)
    {
    	int ret = -1;
    	Point pts[] = new Point[4];
    	Point pt = new Point((int)(Reverse(x) * 10000.0), (int)(Reverse(y) * 10000.0));    	    
    	
    	for(int j = 0; j < 4; j++)
    		pts[j] = new Point();
    		
    	// CheckClubListData is asked to reload when the list is empty or when the loaded list is a
    	// download view.
    	if(ClubListData.memCnt == 0 || ClubListData.down) CheckClubListData(x, y, true);    	
    	for(int i = 0; i < ClubListData.memCnt; i++)
    	{
        	pts[0].x = (int)(ClubListData.memList[i].left.x * 10000.0);
        	pts[0].y = (int)(ClubListData.memList[i].left.y * 10000.0);
        	pts[1].x = (int)(ClubListData.memList[i].bottom.x * 10000.0);
        	pts[1].y = (int)(ClubListData.memList[i].bottom.y * 10000.0);
        	pts[2].x = (int)(ClubListData.memList[i].right.x * 10000.0);
        	pts[2].y = (int)(ClubListData.memList[i].right.y * 10000.0);
        	pts[3].x = (int)(ClubListData.memList[i].top.x * 10000.0);
        	pts[3].y = (int)(ClubListData.memList[i].top.y * 10000.0);
    		if(GCorePolygon.CheckInside(pts, 4, pt)) {
    			if(!ClubListData.memList[i].nameEng.equals(name))
    				return i;
    			else ret = i;    			
    		}
    	}    	
    	for(int i = 0; i < ClubListData.pubCnt; i++)
    	{
        	pts[0].x = (int)(ClubListData.pubList[i].left.x * 10000.0);
        	pts[0].y = (int)(ClubListData.pubList[i].left.y * 10000.0);
        	pts[1].x = (int)(ClubListData.pubList[i].bottom.x * 10000.0);
        	pts[1].y = (int)(ClubListData.pubList[i].bottom.y * 10000.0);
        	pts[2].x = (int)(ClubListData.pubList[i].right.x * 10000.0);
        	pts[2].y = (int)(ClubListData.pubList[i].right.y * 10000.0);
        	pts[3].x = (int)(ClubListData.pubList[i].top.x * 10000.0);
        	pts[3].y = (int)(ClubListData.pubList[i].top.y * 10000.0);
    		if(GCorePolygon.CheckInside(pts, 4, pt))
    			if(!ClubListData.pubList[i].nameEng.equals(name))
    				return 0x8000 | i;
    			else ret = 0x8000 | i;
    	}    	
		return ret;    	
    }
    
    /**
     * Parses the old line format, nameEng "nameKor" area west north east south ver, one club per
     * line up to MAX_CLUB_LIST. Lines shorter than 36 chars, lines that fail to parse and versions
     * outside 0.3 to 9.99 are skipped. Returns false only when the file cannot be opened;
     * list.memCnt is the number of clubs kept.
     */
    static boolean ParseClubList_Old(File fileName, _tClubList list, boolean download) throws IOException 
    {
    	int 				i, area, cnt = 0, updated = 0;
    	String				line, nameEng, nameKor;
    	StringTokenizer 	token;
    	double				west, north, ver, east, south;
    	BufferedReader		reader;    	
    	_clublist_			index;
    	
		list.memCnt = 0;
		try {
			reader = new BufferedReader(new FileReader(fileName), 131072);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}    
        
		line = reader.readLine();
		while(line != null && cnt < GCoreMain.MAX_CLUB_LIST) 
		{
			if(line.length() < 36) {		
				line = reader.readLine();
				continue;
			}
			
			token = new StringTokenizer(line);			    
			
			try {
				nameEng = new String(token.nextToken());
				token.nextToken("\"");
				nameKor = new String(token.nextToken("\""));
				token.nextToken(" \t\n\r\f");				
				area = Integer.parseInt(token.nextToken());
				west = Double.parseDouble(token.nextToken());
				north = Double.parseDouble(token.nextToken());
				east = Double.parseDouble(token.nextToken());
				south = Double.parseDouble(token.nextToken());					
				ver = Double.parseDouble(token.nextToken());
			} catch(NoSuchElementException e0) {
				e0.printStackTrace();			
				line = reader.readLine();
				continue;
			} catch(NumberFormatException e1) {
				e1.printStackTrace();
				line = reader.readLine();
				continue;
			}

			if(ver < 0.3 || ver > 9.99) {
				line = reader.readLine();
				continue;
			}
			
			// Areas are normalised. A 5010 prefix keeps only the last four digits, so 50100123
			// becomes 123; another eight-digit area starting with 5 loses that digit, so 51234567
			// becomes 1234567.
			if(area / 10000 == 5010) area %= 10000;
			else if(area / 10000000 == 5) area %= 10000000;
			
			// In download mode each line starts with status 1, not on the device. A local entry
			// with the same area and name makes it 3 when the version is equal and 2 otherwise;
			// since the area already matched, only the version decides.
			if(download) {			
				updated = 1;
			    for(i = 0; i < LocalClubList.memCnt; i++) {
			    	if(area == LocalClubList.memList[i].area) {
					    if(nameEng.equals(LocalClubList.memList[i].nameEng)) {
					    	index = LocalClubList.memList[i];
					    	if(index.ver == ver && index.area == area) 
					    		updated = 3;					    	
					    	else
					    		updated = 2;
					
					    	// The matched local entry is removed by copying the last entry's name,
					    	// version and area over it and shortening the list, so the scan must
					    	// break right after. Whatever remains in LocalClubList at the end was
					    	// not in the download.
					    	index.nameEng = new String(LocalClubList.memList[LocalClubList.memCnt - 1].nameEng);					    
					    	index.ver = LocalClubList.memList[LocalClubList.memCnt - 1].ver;
					    	index.area = LocalClubList.memList[LocalClubList.memCnt - 1].area;
					    	
					    	LocalClubList.memCnt--;
					    	break;
					    }
			    	} 
			    }
			}
			
			_clublist_ clubList = list.memList[cnt] = new _clublist_();
			clubList.nameEng = new String(nameEng);
			clubList.nameKor = new String(nameKor);
			clubList.lefttop.x = west;
			clubList.lefttop.y = north;
			clubList.rightbot.x = east;
			clubList.rightbot.y = south;
			// The corners in degrees, for the new list format that the conversion writes
			clubList.left.x = clubList.top.x = GCoreUtils.Reverse(west);
			clubList.left.y = clubList.bottom.y = GCoreUtils.Reverse(south);
			clubList.bottom.x = clubList.right.x = GCoreUtils.Reverse(east);
			clubList.right.y = clubList.top.y = GCoreUtils.Reverse(north);
			// Downloaded entries record their status instead of a center; only local parses
			// compute one.
			if(download) {
				clubList.updated = updated;
			} else {
				clubList.center.x = GetCenter(west, east);
				clubList.center.y = GetCenter(north, south);				
			}
			clubList.area = area;
			clubList.ver = ver;			
			cnt++;
			line = reader.readLine();
		}		

		reader.close();
		list.memCnt = cnt;
		return true;
    }
    
    /**
     * Parses the current format: nameEng "nameKor" area west south, then three corners as integer
     * offsets in millionths from (west, south), then ver. west 127.0 and x1 2500 give bottom.x
     * 127.0025. Skipping, area normalisation and download matching work as in ParseClubList_Old,
     * and GetListString writes this format back.
     */
    static boolean ParseClubList(File fileName, _tClubList list, boolean download) throws IOException 
    {
    	int 				i, area, x1, x2, x3, y1, y2, y3, cnt = 0, updated = 0;
    	String				line, nameEng, nameKor;
    	StringTokenizer 	token;
    	double				minx, maxx, miny, maxy;
    	double				west, ver, south;
    	BufferedReader		reader;    	
    	_clublist_			index, clubList;
    	
		list.memCnt = 0;
		try {
			reader = new BufferedReader(new FileReader(fileName), 131072);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}    
        
		line = reader.readLine();
		while(line != null && cnt < GCoreMain.MAX_CLUB_LIST) 
		{
			if(line.length() < 36) {		
				line = reader.readLine();
				continue;
			}
			
			token = new StringTokenizer(line);			    
			
			try {
				nameEng = new String(token.nextToken());
				token.nextToken("\"");
				nameKor = new String(token.nextToken("\""));
				token.nextToken(" \t\n\r\f");				
				area = Integer.parseInt(token.nextToken());
				west = Double.parseDouble(token.nextToken());
				south = Double.parseDouble(token.nextToken());
				x1 = Integer.parseInt(token.nextToken());
				y1 = Integer.parseInt(token.nextToken());
				x2 = Integer.parseInt(token.nextToken());
				y2 = Integer.parseInt(token.nextToken());
				x3 = Integer.parseInt(token.nextToken());
				y3 = Integer.parseInt(token.nextToken());
				ver = Double.parseDouble(token.nextToken());				
			} catch(NoSuchElementException e0) {
				e0.printStackTrace();			
				line = reader.readLine();
				continue;
			} catch(NumberFormatException e1) {
				e1.printStackTrace();
				line = reader.readLine();
				continue;
			}

			if(ver < 0.3 || ver > 9.99) {
				line = reader.readLine();
				continue;
			}
			
			if(area / 10000 == 5010) area %= 10000;
			else if(area / 10000000 == 5) area %= 10000000;
			
			if(download) {			
				updated = 1;
			    for(i = 0; i < LocalClubList.memCnt; i++) {
			    	if(area == LocalClubList.memList[i].area) {
					    if(nameEng.equals(LocalClubList.memList[i].nameEng)) {
					    	index = LocalClubList.memList[i];
					    	if(index.ver == ver && index.area == area) 
					    		updated = 3;					    	
					    	else
					    		updated = 2;
					
					    	index.nameEng = new String(LocalClubList.memList[LocalClubList.memCnt - 1].nameEng);					    
					    	index.ver = LocalClubList.memList[LocalClubList.memCnt - 1].ver;
					    	index.area = LocalClubList.memList[LocalClubList.memCnt - 1].area;
					    	
					    	LocalClubList.memCnt--;
					    	break;
					    }
			    	} 
			    }
			}
						    
			clubList = list.memList[cnt] = new _clublist_();
			clubList.nameEng = new String(nameEng);
			clubList.nameKor = new String(nameKor);
			clubList.left.x = west;
			clubList.left.y = south;
			clubList.bottom.x = west + x1 / 1000000.0;
			clubList.bottom.y = south + y1 / 1000000.0;
			clubList.right.x = west + x2 / 1000000.0;
			clubList.right.y = south + y2 / 1000000.0;
			clubList.top.x = west + x3 / 1000000.0;
			clubList.top.y = south + y3 / 1000000.0;
			
			// The bounding box spans all four corners whatever their order. lefttop is (min x, max
			// y) and rightbot is (max x, min y), both passed through Convert, as is the center.
			minx = maxx = west;
			miny = maxy = south;
			if(clubList.bottom.x < minx) minx = clubList.bottom.x;
			if(clubList.bottom.x > maxx) maxx = clubList.bottom.x;
			if(clubList.right.x < minx) minx = clubList.right.x;
			if(clubList.right.x > maxx) maxx = clubList.right.x;
			if(clubList.top.x < minx) minx = clubList.top.x;
			if(clubList.top.x > maxx) maxx = clubList.top.x;
			if(clubList.bottom.y < miny) miny = clubList.bottom.y;
			if(clubList.bottom.y > maxy) maxy = clubList.bottom.y;
			if(clubList.right.y < miny) miny = clubList.right.y;
			if(clubList.right.y > maxy) maxy = clubList.right.y;
			if(clubList.top.y < miny) miny = clubList.top.y;
			if(clubList.top.y > maxy) maxy = clubList.top.y;
			
			clubList.lefttop.x = Convert(minx);
			clubList.lefttop.y = Convert(maxy);
			clubList.rightbot.x = Convert(maxx);
			clubList.rightbot.y = Convert(miny);
			if(download) {
				clubList.updated = updated;
			} else {
				clubList.center.x = Convert((maxx + minx) / 2.0);
				clubList.center.y = Convert((maxy + miny) / 2.0);				
			}
			clubList.area = area;
			clubList.ver = ver;			
			cnt++;
			line = reader.readLine();
		}		

		reader.close();
		list.memCnt = cnt;
		return true;
    }
    
    /**
     * Appends recorded courses to ClubListData.pubList after any existing entries, keeping only
     * the given zone unless it is ZONE_MYCOURSE. The recorded list is loaded once when empty.
     * Bounds come from GetRecordingBound, and the center is the midpoint of lefttop and rightbot.
     * Returns pubCnt, or 0 if the recorded list cannot be loaded.
     */
    static int LoadMyCourseClubList(int zone)
    {
    	_clublist_				clubList;    
    	
    	if(AdvanceCourseRecording.myCourseListMax == 0) {
    		try {
				AdvanceCourseRecording.LoadMyCourseList();
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
    	}
		for(int i = 0; i < AdvanceCourseRecording.myCourseListMax; i++)
		{
			if(zone != ZONE_MYCOURSE && AdvanceCourseRecording.myCourseList[i].zone != zone) continue;
			
			clubList = ClubListData.pubList[ClubListData.pubCnt] = new _clublist_();			
			clubList.nameEng = new String(AdvanceCourseRecording.myCourseList[i].nameEng);
			clubList.nameKor = new String(AdvanceCourseRecording.myCourseList[i].nameKor);
			AdvanceCourseRecording.GetRecordingBound(i, clubList);
			clubList.center.x = GetCenter(clubList.lefttop.x, clubList.rightbot.x);				
			clubList.center.y = GetCenter(clubList.lefttop.y, clubList.rightbot.y);
			// This area sends InitCourse to the MyCourse directory, and version 0.1 is below 1.0,
			// so the loaded course gets f_mycc.
			clubList.area = SSIA_MYCOURSE_AREA;
			clubList.ver = 0.1;
			ClubListData.pubCnt++;
		}
		// Clearing the flag stops CheckClubListData from reloading on its account until the flag
		// is set again.
		myCourseChanged = false;
		return ClubListData.pubCnt;
    }
        
	/**
	 * Maps a zone id to its list file. ZONE_OTHERS, ZONE_MYCOURSE and any unknown id fall to the
	 * default ClubListAsia.dat, and ZONE_USA shares the ZONE_USA_OT file.
	 */
	private static String GetClubListFileName(int zone)
	{
		String fileName = new String();
		switch(zone)
		{
			default:
				fileName = "ClubListAsia.dat";
				break;
			case ZONE_KOREA:
				fileName = "ClubListKorea.dat";
				break;
			case ZONE_CHINA:
				fileName = "ClubListChina.dat";
				break;
			case ZONE_JAPAN_E:
				fileName = "ClubListJapan_E.dat";
				break;
			case ZONE_JAPAN_W:
				fileName = "ClubListJapan_W.dat";
				break;				
			case ZONE_CANADA:
				fileName = "ClubListCanada.dat";
				break;
			case ZONE_AUSTRALIA:
				fileName = "ClubListAustralia.dat";
				break;				
			case ZONE_UK_N:
				fileName = "ClubListUK_N.dat";
				break;					
			case ZONE_UK_S:
				fileName = "ClubListUK_S.dat";
				break;						
			case ZONE_FRANCE:
				fileName = "ClubListFrance.dat";
				break;
			case ZONE_GERMANY:
				fileName = "ClubListGermany.dat";
				break;
			case ZONE_SWEDEN:
				fileName = "ClubListSweden.dat";				
				break;				
			case ZONE_EUROPE:
				fileName = "ClubListEurope.dat";				
				break;				
			case ZONE_USA:
			case ZONE_USA_OT:
				fileName = "ClubListUSA_OT.dat";				
				break;							
				
			case ZONE_USA_CA:
				fileName = "ClubListUSA_CA.dat";
				break;
			case ZONE_USA_CN:
				fileName = "ClubListUSA_CN.dat";
				break;				
			case ZONE_USA_EC:
				fileName = "ClubListUSA_EC.dat";
				break;				
			case ZONE_USA_EN:
				fileName = "ClubListUSA_EN.dat";
				break;					
			case ZONE_USA_ES:
				fileName = "ClubListUSA_ES.dat";				
				break;						
			case ZONE_USA_FL:
				fileName = "ClubListUSA_FL.dat";
				break;				
			case ZONE_USA_MI:
				fileName = "ClubListUSA_MI.dat";
				break;				
			case ZONE_USA_NC:
				fileName = "ClubListUSA_NC.dat";				
				break;				
			case ZONE_USA_NE:
				fileName = "ClubListUSA_NE.dat";				
				break;		
			case ZONE_USA_NW:
				fileName = "ClubListUSA_NW.dat";				
				break;								
			case ZONE_USA_SC:
				fileName = "ClubListUSA_SC.dat";				
				break;		
			case ZONE_USA_SW:
				fileName = "ClubListUSA_SW.dat";				
				break;		
			case ZONE_USA_NY:
				fileName = "ClubListUSA_NY.dat";				
				break;						
			case ZONE_USA_TX:
				fileName = "ClubListUSA_TX.dat";				
				break;				
		}
		
		return fileName;
	}
    
	/**
	 * Same flow as LoadClubList but with the old line parser; ConvertClublist uses it to read
	 * files still in the old format.
	 */
	public static int LoadClubList_Old(int zone) throws NullPointerException
	{  
    	int 				cnt = GCoreMain.NETWORK_FAIL;
    	String				fileName;
    	boolean				download = false;
    	File 				file, temp;
    	
    	if(GCoreMain.IsDownloadCourse()) download = true;
    		
    	if(ClubListData.zone == zone && ClubListData.down == download) 	{
			return ClubListData.memCnt;
    	} else {
    		ClubListData.memCnt = 0;
    		ClubListData.pubCnt = 0;
    		ClubListData.zone = zone;
    		ClubListData.down = download;
    		
    		if(zone == ZONE_MYCOURSE) {
    			return LoadMyCourseClubList(ZONE_MYCOURSE);    			
    		}
    	}
    	
    	fileName = GetClubListFileName(zone);    	
	    	
	    if(download) {
	        try {
	        	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
	        	file = new File(dir, fileName);
	        	ParseClubList_Old(file, LocalClubList, false);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	        	if(zone == ZONE_KOREA)
	        		GCoreUtils.DownloadTextFile("Course_V30", fileName, "Course", "temp.dat");
	        	else
	        		GCoreUtils.DownloadBinaryFile("Course_V30", fileName, "Course", "temp.dat");
	        
		    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
		        temp = new File(dir, "temp.dat");	
				ParseClubList_Old(temp, ClubListData, true);
				temp.delete();
			} catch (IOException e) {
				e.printStackTrace();
				return cnt;
			} catch(NullPointerException e) {
				e.printStackTrace();
				return cnt;
			}
			cnt = ClubListData.memCnt + ClubListData.pubCnt;
		} else {
	    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
	        try {
	        	file = new File(dir, fileName);
				if(!ParseClubList_Old(file, ClubListData, false)) {
					ClubListData.zone = 0;
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				ClubListData.zone = 0;
				return 0;
			}
			LoadMyCourseClubList(zone);
			cnt = ClubListData.memCnt + ClubListData.pubCnt;
		}
		return cnt;
	}

	/**
	 * Loads a zone's club list into ClubListData. If the zone and download mode match what is
	 * loaded, nothing is read and memCnt is returned. In download mode the local file goes into
	 * LocalClubList, the server copy is fetched to temp.dat, parsed with status marking and
	 * deleted; an IOException or NullPointerException returns NETWORK_FAIL. Otherwise the local
	 * file is parsed and the zone's recorded courses appended. Returns memCnt plus pubCnt.
	 */
	public static int LoadClubList(int zone) throws NullPointerException
	{  
    	int 				cnt = GCoreMain.NETWORK_FAIL;
    	String				fileName;
    	boolean				download = false;
    	File 				file, temp;
    	
    	if(GCoreMain.IsDownloadCourse()) download = true;
    		
    	// The cache key is zone plus download mode; both are stored before any loading starts.
    	if(ClubListData.zone == zone && ClubListData.down == download) 	{
			return ClubListData.memCnt;
    	} else {
    		ClubListData.memCnt = 0;
    		ClubListData.pubCnt = 0;
    		ClubListData.zone = zone;
    		ClubListData.down = download;
    		
    		if(zone == ZONE_MYCOURSE) {
    			return LoadMyCourseClubList(ZONE_MYCOURSE);    			
    		}
    	}
    	
    	fileName = GetClubListFileName(zone);    	
	    	
	    if(download) {
	        try {
	        	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
	        	file = new File(dir, fileName);
	        	ParseClubList(file, LocalClubList, false);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	        	// The list for ZONE_KOREA is fetched as text; every other zone's list is fetched
	        	// as binary.
	        	if(zone == ZONE_KOREA)
	        		GCoreUtils.DownloadTextFile("Course_V30", fileName, "Course", "temp.dat");
	        	else
	        		GCoreUtils.DownloadBinaryFile("Course_V30", fileName, "Course", "temp.dat");
	        
		    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
		        temp = new File(dir, "temp.dat");	
				ParseClubList(temp, ClubListData, true);
				temp.delete();
			} catch (IOException e) {
				e.printStackTrace();
				return cnt;
			} catch(NullPointerException e) {
				e.printStackTrace();
				return cnt;
			}
			cnt = ClubListData.memCnt + ClubListData.pubCnt;
		} else {
	    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
	        try {
	        	file = new File(dir, fileName);
				if(!ParseClubList(file, ClubListData, false)) {
					// Setting zone to 0 on failure keeps the next call from treating the empty
					// list as cached.
					ClubListData.zone = 0;
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				ClubListData.zone = 0;
				return 0;
			}
			LoadMyCourseClubList(zone);
			cnt = ClubListData.memCnt + ClubListData.pubCnt;
		}
		return cnt;
	}
	
	/**
	 * Writes one club in the old line format. Locale.US keeps '.' as the decimal point, so the
	 * parser reads the line back.
	 */
	private static String GetListString_Old(_clublist_ list)
	{
		return String.format(Locale.US, "%s \"%s\" %d %.4f %.4f %.4f %.4f %.2f\r\n", 
				list.nameEng, list.nameKor, list.area, 
				list.lefttop.x, list.lefttop.y, list.rightbot.x, list.rightbot.y, list.ver);	
	}
	
	/**
	 * Inverse of ParseClubList. The area is zero-padded to eight digits and the left corner gets
	 * six decimals. The other three corners become offsets from it in millionths, cut to int by
	 * the cast: left.x 0.5 and bottom.x 0.75 give 250000.
	 */
	private static String GetListString(_clublist_ list)
	{
		return String.format(Locale.US, "%s \"%s\" %08d %.6f %.6f %d %d %d %d %d %d %.2f\r\n", 
				list.nameEng, list.nameKor, list.area, list.left.x, list.left.y, 
				(int)((list.bottom.x - list.left.x) * 1000000), (int)((list.bottom.y - list.left.y) * 1000000), 
				(int)((list.right.x - list.left.x) * 1000000), (int)((list.right.y - list.left.y) * 1000000), 
				(int)((list.top.x - list.left.x) * 1000000), (int)((list.top.y - list.left.y) * 1000000),
				list.ver);
	}
	
	/**
	 * Writes ClubListData.memList[index] into the loaded zone's list file, rereading the file into
	 * LocalClubList and copying it entry by entry. An entry with the same nameEng is replaced by
	 * the new one; otherwise the new one goes before the first entry whose nameKor does not sort
	 * below it, or at the end. nameKor order B, D with a new C gives B, C, D. The whole file is
	 * then overwritten.
	 */
	public static boolean AddToClubList(int index) throws IOException
	{
		String			fileString, fileName;
		_clublist_		list, insert;
    	File 			file;
    	boolean			inserted = false;
    	
    	fileName = GetClubListFileName(ClubListData.zone);    	
	
    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
        file = new File(dir, fileName);
    	if(!ParseClubList(file, LocalClubList, false))
    		ParseClubList(file, LocalClubList, false);
		
    	insert = ClubListData.memList[index];
    	fileString = "";
    	for(int i = 0; i < LocalClubList.memCnt; i++)
    	{
    		list = LocalClubList.memList[i];    		    	
    		if(inserted) {
    			fileString += GetListString(list);
    		} else {
    			if(list.nameEng.equals(insert.nameEng)) {
    				inserted = true;
    				fileString += GetListString(insert);
    			} else if(list.nameKor.compareTo(insert.nameKor) < 0) {
    				fileString += GetListString(list);
    			} else {    				    				
    				inserted = true;
    				fileString += GetListString(insert);
    				// i-- makes the loop revisit the entry that stopped the search, which is now
    				// written after the inserted one.
    				i--;    				
    			}
    		}    		
    	}
    	if(!inserted) {
			fileString += GetListString(insert);
    	}
    	
	    FileOutputStream fos = new FileOutputStream(file);
	    fos.write(fileString.getBytes());
	    fos.close();	
	
		return true;
	}

	/**
	 * Same insertion as AddToClubList, but into the file of the given zone instead of the loaded
	 * one.
	 */
	private static boolean AddToClubListByZone(int index, int zone) throws IOException
	{
		String			fileString, fileName;
		_clublist_		list, insert;
    	File 			file;
    	boolean			inserted = false;
    	
    	fileName = GetClubListFileName(zone);    	
	
    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
        file = new File(dir, fileName);
    	if(!ParseClubList(file, LocalClubList, false))
    		ParseClubList(file, LocalClubList, false);
		
    	insert = ClubListData.memList[index];
    	fileString = "";
    	for(int i = 0; i < LocalClubList.memCnt; i++)
    	{
    		list = LocalClubList.memList[i];    		    	
    		if(inserted) {
    			fileString += GetListString(list);
    		} else {
    			if(list.nameEng.equals(insert.nameEng)) {
    				inserted = true;
    				fileString += GetListString(insert);
    			} else if(list.nameKor.compareTo(insert.nameKor) < 0) {
    				fileString += GetListString(list);
    			} else {    				    				
    				inserted = true;
    				fileString += GetListString(insert);
    				i--;    				
    			}
    		}    		
    	}
    	if(!inserted) {
			fileString += GetListString(insert);
    	}
    	
	    FileOutputStream fos = new FileOutputStream(file);
	    fos.write(fileString.getBytes());
	    fos.close();
	    
		return true;
	}
	
	/**
	 * Rewrites ClubListAsia.dat, the ZONE_OTHERS file, without any entry whose nameEng matches.
	 */
	public static boolean RemoveFromClubList(String nameEng) throws IOException
	{
		String			fileString;
		_clublist_		list;
    	File 			file;

    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
        file = new File(dir, "ClubListAsia.dat");
    	if(!ParseClubList(file, LocalClubList, false))
    		ParseClubList(file, LocalClubList, false);
		
    	fileString = "";
    	for(int i = 0; i < LocalClubList.memCnt; i++) {
    		list = LocalClubList.memList[i];    		
    		if(!list.nameEng.equals(nameEng))
    			fileString += GetListString(list);    		
    	}
    	
	    FileOutputStream fos = new FileOutputStream(file);
	    fos.write(fileString.getBytes());
	    fos.close();		
	    
		return true;
	}	

	/**
	 * Moves clubs of this area still listed in the ZONE_OTHERS file into the Japan zone lists. It
	 * first makes sure ClubListData holds ZONE_OTHERS and collects the matching names; only areas
	 * with area / 10000 equal to 12 go further. Each Japan zone's list is loaded, or downloaded
	 * and parsed when not in download mode. Each collected name found there has CC.dat and DD.dat
	 * fetched into its new directory, is added to that zone's file, removed from the Asia file and
	 * counted by state.
	 */
	public static void CheckOldVersionDowned(int area)
	{
		int zone, i, j, count, state;
		String from, to;		
		String list[];
		File temp;		
		
		_clublist_ index;
		
		if(ClubListData.zone != ZONE_OTHERS) {			
	    	ClubListData.memCnt = 0;
	    	ClubListData.pubCnt = 0;
	    	ClubListData.zone = ZONE_OTHERS;
	    	ClubListData.down = false;
	    	
	    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);
	    	File file = new File(dir, "ClubListAsia.dat");
	    	try {
				if(!ParseClubList(file, ClubListData, false)) {
					ClubListData.zone = 0;
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				ClubListData.zone = 0;
				return;
			}    			
		}
		
		// GetAreaCount fills TempCourseList. The names are copied out first because the loads
		// below replace ClubListData.
		count = GetAreaCount(area);
		if(count > 0) {
			list = new String[count];
			for(i = 0; i < count; i++) 
				list[i] = new String(ClubListData.memList[TempCourseList[i]].nameEng);				
			
			if(area / 10000 != 12) return;

	    	for(zone = ZONE_JAPAN_E; zone <= ZONE_JAPAN_W; zone++)
			{
		    	if(GCoreMain.IsDownloadCourse()) {
		    		try {
		    			LoadClubList(zone);
		    		} catch (NullPointerException e) {
		    			e.printStackTrace();
		    			return;			    
		    		}
		    	} else {
		    		try {
			    		GCoreUtils.DownloadBinaryFile("Course_V30", GetClubListFileName(zone), "Course", "temp.dat");
				    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
				        temp = new File(dir, "temp.dat");
				        ClubListData.memCnt = 0;
			    		ClubListData.pubCnt = 0;
			    		ClubListData.zone = zone;
			    		ClubListData.down = false;					
						ParseClubList(temp, ClubListData, false);
						temp.delete();
					} catch (IOException e1) {
						e1.printStackTrace();
		    			return;			
					} catch (NullPointerException e1) {
						e1.printStackTrace();
		    			return;			
					}
		    	}
				    	
				for(j = 0; j < count; j++) {
					for(i = 0; i < ClubListData.memCnt; i++) {
						index = ClubListData.memList[i];
						
						if(list[j].equals(index.nameEng)) {
							// Areas under eight digits get 500000 added to area / 100 in the
							// source path. Area 120105 reads from Course_V30/501201/05 and writes
							// to Course\001201\05, each followed by the club name and CC.
							if(index.area / 10000000 == 0)								
								from = String.format("Course_V30/%06d/%02d/%sCC", 500000 + index.area / 100, index.area % 100, index.nameEng);
							else
								from = String.format("Course_V30/%06d/%02d/%sCC", index.area / 100, index.area % 100, index.nameEng);
							to = String.format("Course\\%06d\\%02d\\%sCC", index.area / 100, index.area % 100, index.nameEng);
							try {
								GCoreUtils.DownloadBinaryFile(from, String.format("%sCC.dat", index.nameEng), to, String.format("%sCC.dat", index.nameEng));
								GCoreUtils.DownloadBinaryFile(from, String.format("%sDD.dat", index.nameEng), to, String.format("%sDD.dat", index.nameEng));
								// AddToClubList writes into the file of ClubListData.zone, which
								// at this point is the Japan zone being handled.
								AddToClubList(i);
								RemoveFromClubList(list[j]);
								// state is the two digits above the last two, so 120105 gives 1.
								// Which array counts it depends on the download mode and
								// MainCourseSelect.checkUpdateMode.
								state = index.area / 100 % 100;
								if(GCoreMain.IsDownloadCourse()) {
									if(MainCourseSelect.checkUpdateMode)
										 countDownedList[state]++;
									else countLocalUSAList[state]++;
								} else countUSAList[state]++;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Cancellation is checked only between the two zones.
				if(actionCanceled) return;
			}	    			
		}
	}
	
	/**
	 * Decides whether a club's area local belongs to the selected area. Matches are: equal areas;
	 * both areas in the 3999 group; 9990001 with any local in the 999 group; an area ending in 00
	 * with any local sharing area / 100 (10010500 matches 10010523). 9990000 matches a local
	 * outside the 999 group whose area / 10000 % 1000 is 999, whose area / 10000 is 2002, 4001 or
	 * 1003, or whose area / 100000 is 110. && binds tighter than ||, which gives this grouping.
	 */
	private static boolean CheckMatchedArea(int area, int local)
	{
		return area == local || (area / 10000 == 3999 && local / 10000 == 3999) || 
		area == 9990001 && local / 10000 == 999 || (area % 100 == 0 && local / 100 == area / 100) ||
		area == 9990000 && local / 10000 != 999 &&					
		(local / 10000 % 1000 == 999 || local / 10000 == 2002 || local / 10000 == 4001 || local / 10000 == 1003 || local / 100000 == 110);
	}
	
	/**
	 * Stores in TempCourseList the memList indices matching the area, then the pubList indices
	 * whose area is equal, without a 0x8000 flag, and returns the count. A NullPointerException
	 * stops the scan and the count so far is returned.
	 */
	public static int GetAreaCount(int area)
	{
		int cnt = 0;	
		try {
			for(int i = 0; i < ClubListData.memCnt; i++)
				if(CheckMatchedArea(area, ClubListData.memList[i].area)) 
					TempCourseList[cnt++] = i;
			
			for(int i = 0; i < ClubListData.pubCnt; i++) {
				int local = ClubListData.pubList[i].area;
				if(area == local) 
					TempCourseList[cnt++] = i;			
			}
		} catch(NullPointerException e) {}
		return cnt;
	}

	/**
	 * Counts entries matching the area with status 1 or 2 from a download parse: not on the
	 * device, or on it with another version.
	 */
	public static int GetLocalAreaCount(int area)
	{
		int cnt = 0;			
		for(int i = 0; i < ClubListData.memCnt; i++)
			if(CheckMatchedArea(area, ClubListData.memList[i].area) && 
				(ClubListData.memList[i].updated == 1 || ClubListData.memList[i].updated == 2)) 
				cnt++;
			
		return cnt;
	}
	
	/**
	 * Like GetAreaCount for memList, but keeps only status 1, entries absent from the device list.
	 */
	public static int GetAddedCount(int area)
	{
		int cnt = 0;			
		for(int i = 0; i < ClubListData.memCnt; i++)
			if(CheckMatchedArea(area, ClubListData.memList[i].area) && ClubListData.memList[i].updated == 1) 
				TempCourseList[cnt++] = i;
			
		return cnt;
	}
		
	/**
	 * Keeps only status 2, entries whose version differs from the device copy.
	 */
	public static int GetUpdatedCount(int area)
	{
		int cnt = 0;			
		for(int i = 0; i < ClubListData.memCnt; i++)
			if(CheckMatchedArea(area, ClubListData.memList[i].area) && ClubListData.memList[i].updated == 2) 				
				TempCourseList[cnt++] = i;
			
		return cnt;
	}
	
	/**
	 * Counts status 2 and 3, entries the device already holds in some version.
	 */
	public static int GetDownedCount(int area)
	{
		int cnt = 0;			
		for(int i = 0; i < ClubListData.memCnt; i++)
			if(CheckMatchedArea(area, ClubListData.memList[i].area) && 
				 (ClubListData.memList[i].updated == 2 || ClubListData.memList[i].updated == 3)) 
				cnt++;
			
		return cnt;
	}	
	
	/**
	 * Lists clubs whose box center is within 30000 of the position, as GetLength measures, nearest
	 * first; CheckClubListData first loads the list for the zone under the position if needed. The
	 * two arrays are sorted together by exchange, so distances 500, 200, 900 end as 200, 500, 900
	 * with their indices beside them. The count is returned.
	 */
	public static int GetCountByLocation(double x, double y)
	{
		int cnt = 0, temp;
		double len;
		
		CheckClubListData(x, y, false);
				
		for(int i = 0; i < ClubListData.memCnt; i++)
		{
			len = GetLength(x, y, GetCenter(ClubListData.memList[i].lefttop.x, ClubListData.memList[i].rightbot.x), 
							GetCenter(ClubListData.memList[i].lefttop.y, ClubListData.memList[i].rightbot.y));
			if(len < 30000.0) {
				TempCourseList[cnt] = i;
				tpCourseDistance[cnt++] = len;
			}
		}		
						
		for(int i = 0; i < cnt; i++) {
			for(int j = i + 1; j < cnt; j++) {				
				if(tpCourseDistance[j] < tpCourseDistance[i]) {
					temp = TempCourseList[i];
					len = tpCourseDistance[i];
					TempCourseList[i] = TempCourseList[j];
					tpCourseDistance[i] = tpCourseDistance[j];
					TempCourseList[j] = temp;
					tpCourseDistance[j] = len;
				}
			}
		}
		return cnt;
	}
	
	/**
	 * Maps a club area to the zone whose list holds it. Areas below 999 are Korea and
	 * SSIA_MYCOURSE_AREA is ZONE_MYCOURSE; otherwise area / 10000 picks the zone, with area / 100
	 * % 100 splitting Japan, the USA and the UK. 10012305 gives 1001 and 23, ZONE_USA_MI; 120305
	 * gives 12 and 3, ZONE_JAPAN_E. Unlisted groups fall to ZONE_OTHERS.
	 */
	public static int GetZoneByArea(int area)
	{
		int zone;
		
		if(area < 999) return ZONE_KOREA;
		if(area == SSIA_MYCOURSE_AREA) return ZONE_MYCOURSE;
		
		switch(area / 10000) {
			default:
				zone = ZONE_OTHERS;
				break;
			case 11:
				zone = ZONE_CHINA;
				break;
			case 12:				
				if(area / 100 % 100 == 1 || 
					area / 100 % 100 == 3 ||
					area / 100 % 100 == 4 ||
					area / 100 % 100 == 8)	zone = ZONE_JAPAN_E;
				else zone = ZONE_JAPAN_W;
				break;
			case 1001:
				switch(area / 100 % 100) {
					default:
						zone = ZONE_USA_OT;
						break;
					case 1:
					case 11:
					case 41:
						zone = ZONE_USA_ES;
						break;
					case 3:
					case 6:
					case 17:
					case 28:
					case 32:
					case 45:
						zone = ZONE_USA_SW;
						break;						
					case 4:
					case 19:
					case 25:
					case 26:
					case 43:
						zone = ZONE_USA_SC;
						break;			
					case 5:
					case 29:
						zone = ZONE_USA_CA;
						break;						
					case 7:
					case 33:
						zone = ZONE_USA_NY;
						break;				
					case 8:
					case 31:
					case 39:						
						zone = ZONE_USA_EN;
						break;				
					case 9:
					case 21:
					case 34:
					case 47:
					case 49:
						zone = ZONE_USA_EC;
						break;
					case 10:
						zone = ZONE_USA_FL;
						break;
					case 13:
					case 27:
					case 35:
					case 38:
					case 42:
					case 48:
					case 51:						
						zone = ZONE_USA_NW;
						break;						
					case 14:
					case 16:
						zone = ZONE_USA_CN;
						break;			
					case 15:
					case 36:
						zone = ZONE_USA_NE;
						break;						
					case 23:
						zone = ZONE_USA_MI;
						break;			
					case 24:
					case 50:
						zone = ZONE_USA_NC;
						break;			
					case 37:
					case 44:
						zone = ZONE_USA_TX;
						break;													
				}
				break;
			case 1002:
				zone = ZONE_CANADA;
				break;				
			case 2001:
				zone = ZONE_AUSTRALIA;
				break;				
			case 3001:
				if(area / 100 % 100 == 2 || area / 100 % 100 == 4)
					zone = ZONE_UK_S;
				else
					zone = ZONE_UK_N;
				break;				
			case 3002:
			case 3005:
			case 3014:
				zone = ZONE_FRANCE;
				break;				
			case 3003:
			case 3009:
			case 3011:
				zone = ZONE_GERMANY;
				break;		
			case 3006:
			case 3010:
			case 3012:
				zone = ZONE_SWEDEN;
				break;						
			case 3004:
			case 3007:
			case 3008:
			case 3013:
			case 3999:
				zone = ZONE_EUROPE;
				break;				
		}
		
		return zone;
	}

	/**
	 * Finds the zone polygon holding a position, after truncating x and y to int. Order: Korea,
	 * China, Japan east and west, the USA outline then its regions, Canada, Australia, then the
	 * Europe outline with UK north, UK south, France, Germany and Sweden, Europe covering the
	 * rest. Outside all of them gives ZONE_OTHERS; inside Korea drops to the final ZONE_KOREA. pts
	 * has 128 reused slots, so no table may exceed that many pairs; each hard-coded count is the
	 * number of pairs read.
	 */
	public static int GetAreaZone(double x, double y)
	{
    	Point pts[] = new Point[128];
    	Point pt = new Point((int)x, (int)y);    	    
    	
    	for(int j = 0; j < 23; j++) {
    		pts[j] = new Point();
    		pts[j].x = zone_Korea[j * 2];
    		pts[j].y = zone_Korea[j * 2 + 1];
    	}			
				
		if(!GCorePolygon.CheckInside(pts, 23, pt)) { // zone korea
			for(int j = 0; j < 102; j++) {
	    		pts[j] = new Point();
	    		pts[j].x = zone_China[j * 2];
	    		pts[j].y = zone_China[j * 2 + 1];
			}
						
			if(GCorePolygon.CheckInside(pts, 102, pt)) {
				return ZONE_CHINA; // zone china
			}
			else {
				for(int j = 0; j < 25; j++) {
		    		pts[j] = new Point();
		    		pts[j].x = zone_Japan_E[j * 2];
		    		pts[j].y = zone_Japan_E[j * 2 + 1];
				}	
				
				if(GCorePolygon.CheckInside(pts, 25, pt)) {
					return ZONE_JAPAN_E; // zone japan(e)
				} else {
					for(int j = 0; j < 26; j++) {
			    		pts[j] = new Point();
			    		pts[j].x = zone_Japan_W[j * 2];
			    		pts[j].y = zone_Japan_W[j * 2 + 1];
					}	
					
					if(GCorePolygon.CheckInside(pts, 26, pt)) {
						return ZONE_JAPAN_W; // zone japan(w)
					} else {
						for(int j = 0; j < USAZone[0].count; j++) {
				    		pts[j] = new Point();
				    		pts[j].x = USAZone[0].table[j * 2];
				    		pts[j].y = USAZone[0].table[j * 2 + 1];
						}						
						// Inside the USA outline, the first region polygon containing the point
						// decides ZONE_USA + i; if none does, the result is ZONE_USA.
						if(GCorePolygon.CheckInside(pts, USAZone[0].count, pt)) {							
							for(int i = 1; i < USAZone.length; i++)
							{
								for(int j = 0; j < USAZone[i].count; j++) {
									pts[j] = new Point();
									pts[j].x = USAZone[i].table[j * 2];
									pts[j].y = USAZone[i].table[j * 2 + 1];
								}						
								if(GCorePolygon.CheckInside(pts, USAZone[i].count, pt)) {
									return ZONE_USA + i; // zone usa by region
								}
							}
							return ZONE_USA; // zone USA
						} else {							
			    			for(int j = 0; j < 67; j++) {
				    			pts[j] = new Point();
				    			pts[j].x = zone_Canada[j * 2];
				    			pts[j].y = zone_Canada[j * 2 + 1];
			    			}					
			    			if(GCorePolygon.CheckInside(pts, 67, pt)) {
			    				return ZONE_CANADA; // zone canada
			    			}
			    			else {			    				
				    			for(int j = 0; j < 6; j++) {
				    				pts[j] = new Point();
				    				pts[j].x = zone_Australia[j * 2];
				    				pts[j].y = zone_Australia[j * 2 + 1];
				    			}	
				    				
				    			if(GCorePolygon.CheckInside(pts, 6, pt)) {
				    				return ZONE_AUSTRALIA; // zone australia
				    			}
				    			else{				    			
					    			for(int j = 0; j < 54; j++) {
					    				pts[j] = new Point();
					    				pts[j].x = zone_Europe[j * 2];
					    				pts[j].y = zone_Europe[j * 2 + 1];
					    			}	
					    			{
										if(GCorePolygon.CheckInside(pts, 54, pt)) {
											for(int j = 0; j < 63; j++) {
												pts[j] = new Point();
												pts[j].x = zone_UK_N[j * 2];
												pts[j].y = zone_UK_N[j * 2 + 1];
											}	
											if(GCorePolygon.CheckInside(pts, 63, pt)) {
												return ZONE_UK_N; // zone uk(n)
											} else {
												for(int j = 0; j < 41; j++) {
													pts[j] = new Point();
													pts[j].x = zone_UK_S[j * 2];
													pts[j].y = zone_UK_S[j * 2 + 1];
												}	
												if(GCorePolygon.CheckInside(pts, 41, pt)) {
													return ZONE_UK_S; // zone uk(s)
												} else {
													for(int j = 0; j < 92; j++) {
														pts[j] = new Point();
														pts[j].x = zone_France[j * 2];
														pts[j].y = zone_France[j * 2 + 1];
													}	
													
													if(GCorePolygon.CheckInside(pts, 92, pt)) {
														return ZONE_FRANCE; // zone france
													} else {
														for(int j = 0; j < 82; j++) {
															pts[j] = new Point();
															pts[j].x = zone_Germany[j * 2];
															pts[j].y = zone_Germany[j * 2 + 1];
														}												
														if(GCorePolygon.CheckInside(pts, 82, pt)) {
															return ZONE_GERMANY; // zone germany
														} else {
															for(int j = 0; j < 65; j++) {
																pts[j] = new Point();
																pts[j].x = zone_Sweden[j * 2];
																pts[j].y = zone_Sweden[j * 2 + 1];
															}										
															if(GCorePolygon.CheckInside(pts, 65, pt)) {
																return ZONE_SWEDEN; // zone sweden
															} else {
																return ZONE_EUROPE; // zone europe
															}
														}
													}
												}
											}
										} else {			    							
											return ZONE_OTHERS; // others
										}
					    			}
				    			}
			    			}
						}
					}
				}
			}
		}		
		
		return ZONE_KOREA; // zone korea
	}
	
    /**
     * Asks LoadClubList for the zone under the position when forced, when that zone differs from
     * the loaded one, when myCourseChanged is set, or when the download mode differs from the
     * loaded list's. Returns true when that call finished without a NullPointerException.
     */
    public static boolean CheckClubListData(double x, double y, boolean forced)
    {
    	boolean ret = false;
    	int zone = GetAreaZone(x, y);
        if(forced || zone != ClubListData.zone || myCourseChanged || ClubListData.down != GCoreMain.IsDownloadCourse())
        {
        	try {
				LoadClubList(zone);
				ret = true;        				
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
        }
        return ret;
    }
    
    /**
     * Border tables of x, y integer pairs in the units GetAreaZone compares. GetAreaZone reads
     * each table with a fixed pair count.
     */
    static int[] zone_Korea 	= {13247,3723,13034,4231,13013,4241,13015,4254,12954,4258,12941,4225,12934,4221,12923,4227,12912,4222,12909,
				4210,12855,4202,12803,4200,12807,4143,12820,4136,12806,4121,12714,4131,12656,4147,12637,4138,12600,
				4054,12459,4032,12420,4003,12320,3640,12532,3145};    
    static int[] zone_China 	= {11148,1721,12315,2722,12412,3957,12501,4032,12558,4055,12651,4146,12739,4124,12814,4127,12804,4201,12856,4201,12921,
				4226,12942,4226,13009,4256,13027,4249,13025,4234,13051,4231,13026,4245,13107,4256,13117,4328,13116,
				4403,13102,4453,13153,4519,13300,4502,13443,4744,13442,4825,13311,4806,13233,4743,13059,4742,13033,
				4851,12922,4924,12747,4935,12558,5251,12326,5334,12046,5314,12000,5239,12042,5233,12039,5158,11912,
				5026,11918,5005,11751,4932,11643,4950,11531,4759,11723,4741,11825,4803,11950,4702,11944,4637,11729,
				4635,11543,4528,11438,4524,11339,4444,11158,4506,11125,4421,11156,4341,10954,4235,10719,4223,10503,
				4137,10114,4236,9623,4242,9519,4413,9324,4459,9046,4517,9059,4639,9000,4749,8802,4833,8746,4909,8652,
				4907,8633,4833,8544,4823,8538,4712,8455,4654,8301,4712,8216,4536,8233,4511,8142,4521,8001,4500,8042,
				4318,8011,4209,7744,4102,7653,4102,7623,4024,7511,4031,7400,4003,7337,3913,7402,3833,7440,3823,7500,
				3709,7908,3112,8513,2823,9138,2753,9753,2826,9839,2728,9836,2548,9731,2411,9849,2404,9922,2212,10133,
				2113,10142,2224,10520,2317,10646,2250,10651,2157,10814,2124,10804,1745};
    static int[] zone_Japan_E 	= {13944,3334,14753,4320,14052,4603,13537,3545,13527,3533,13528,3528,13531,3525,13532,3522,13546,3521,13549,
    				3525,13553,3524,13558,3530,13610,3535,13609,3542,13616,3540,13623,3532,13626,3524,
    				13623,3515,13625,3513,13632,3515,13637,3509,13642,3507,13645,3501,13647,3447,13706,3417};
    static int[] zone_Japan_W 	= {13801,3255,13647,3447,13645,3501,13642,3507,13637,3509,13632,3515,13625,3513,13623,3515,13626,3524,13623,3532,
    				13616,3540,13609,3542,13610,3535,13558,3530,13553,3524,13549,3525,13546,3521,13532,3522,
    				13531,3525,13528,3528,13527,3533,13537,3545,13318,3627,12914,3445,12320,2426,12445,2321};
    static int[] zone_USA 		= {-14058,7306,-16625,7208,-17052,2201,-15302,1612,-12007,3214,-11443,3243,-11448,3236,-11449,3230,-11257,
    				3155,-11104,3120,-10812,3120,-10812,3147,-10632,3147,-10629,3145,-10623,3144,-10612,3127,
    				-10557,3121,-10522,3050,-10458,3038,-10441,3010,-10442,3001,-10432,2940,-10340,2908,-10306,
    				2858,-10240,2944,-10224,2946,-10219,2952,-10202,2947,-10126,2946,-10046,2911,-10021,2822,
    				-9949,2746,-9931,2733,-9924,2658,-9905,2624,-9809,2604,-9741,2602,-9731,2553,-9723,2550,
    				-9720,2556,-9632,2604,-8140,2341,-7950,2458,-7911,2859,-6635,4416,-6709,4510,-6713,4510,-6717,
    				4512,-6719,4508,-6746,4542,-6747,4712,-6914,4727,-7000,4642,-7038,4532,-7130,4501,-7455,4459,
    				-7704,4346,-7904,4315,-7903,4313,-7903,4308,-7904,4305,-7901,4304,-7901,4259,-7855,4256,-7853,
    				4248,-8237,4138,-8308,4201,-8307,4215,-8302,4219,-8234,4225,-8228,4254,-8208,4334,-8326,4600,
    				-8340,4609,-8356,4602,-8406,4613,-8407,4630,-8422,4630,-8433,4627,-8513,4702,-8821,4818,-8920,
    				4759,-8952,4800,-9009,4807,-9044,4806,-9051,4815,-9126,4802,-9144,4812,-9313,4840,-9328,4835,
    				-9328,4833,-9348,4831,-9350,4838,-9415,4839,-9416,4843,-9429,4841,-9441,4846,-9444,4900,-12313,
    				4900,-12314,4815,-12759,4848,-13505,5407,-13019,5447,-12954,5600,-13143,5637,-13530,5947,-13659,
    				5903,-14059,6018};
    // Region Border Data 
    static int[] zone_USA_CA 	= {-12513,4200,-12433,3626,-11854,3222,-11445,3243,-11443,3243,-11442,3245,-11434,3243,-11428,3251,-11431,3301,
				-11442,3305,-11440,3314,-11442,3323,-11431,3333,-11431,3357,-11425,3406,-11407,3417,-11423,3427,
				-11428,3442,-11433,3446,-11435,3450,-11436,3451,-11438,3452,-11438,3502,-11436,3504,-11439,3506,
				-11438,3507,-11434,3508,-11434,3511,-11436,3521,-11440,3530,-11444,3607,-11433,3609,-11422,3608,
				-11415,3601,-11409,3602,-11403,3612,-11403,3857,-11402,4200};
    static int[] zone_USA_CN 	= {-9007,3851,-9011,3838,-9022,3820,-9020,3812,-8932,3742,-8925,3723,-8930,3718,-8922,3704,-8910,3702,-8859,
    			3715,-8831,3703,-8825,3709,-8831,3717,-8827,3725,-8821,3724,-8804,3729,-8809,3739,-8804,3748,
    			-8757,3816,-8750,3817,-8736,3839,-8729,3845,-8733,3852,-8731,3857,-8739,3908,-8732,3922,-8731,
    			4146,-8745,4229,-8831,4230,-9036,4230,-9043,4239,-9103,4243,-9111,4309,-9104,4317,-9115,4330,
    			-9636,4330,-9635,4326,-9631,4323,-9632,4318,-9635,4317,-9626,4307,-9630,4303,-9633,4251,-9638,
    			4246,-9637,4242,-9631,4238,-9628,4230,-9623,4228,-9626,4221,-9604,4147,-9607,4136,-9556,4127,
    			-9556,4120,-9553,4118,-9555,4116,-9556,4112,-9552,4110,-9549,4053,-9553,4044,-9546,4035,-9349,
    			4035,-9144,4037,-9127,4023,-9131,4009,-9122,3944,-9043,3915,-9036,3851,-9025,3858};    
    static int[] zone_USA_EC 	= {-7836,3354,-7835,3353,-7814,3323,-7459,3502,-7459,3827,-7542,3828,-7547,3936,-7547,3943,-8031,3943,-8031,4038,
    			-8040,4035,-8035,4028,-8037,4024,-8036,4019,-8042,4009,-8046,3955,-8049,3954,-8047,3952,-8052,3946,
    			-8051,3943,-8052,3937,-8056,3937,-8114,3923,-8123,3920,-8126,3925,-8134,3920,-8134,3916,-8141,3916,
    			-8145,3911,-8147,3858,-8151,3854,-8202,3903,-8213,3846,-8219,3827,-8236,3823,-8234,3816,-8238,3809,
    			-8228,3759,-8217,3740,-8200,3731,-8221,3716,-8243,3708,-8253,3653,-8341,3636,-8251,3635,-8139,3636,
    			-8145,3623,-8154,3618,-8202,3607,-8216,3609,-8417,3514,-8419,3459,-8306,3500,-8221,3512,-8101,3509,
    			-8104,3504,-8102,3503,-8056,3507,-8047,3456,-8048,3449,-7940,3448};    
    static int[] zone_USA_EN 	= {-7459,3827,-7330,4013,-7402,4030,-7403,4040,-7353,4059,-7441,4121,-7446,4125,-7501,4130,-7506,4150,-7515,
      			4152,-7518,4157,-7522,4200,-7946,4200,-7946,4220,-8031,4204,-8031,3943,-7547,3943,-7547,3936,-7542,3828};
    static int[] zone_USA_ES 	= {-7950,3030,-7814,3323,-7835,3353,-7836,3354,-7940,3448,-8048,3449,-8047,3456,-8056,3507,-8102,3503,
      			-8104,3504,-8101,3509,-8221,3512,-8306,3500,-8459,3459,-8516,3459,-8805,3500,-8828,3156,-8828,3146,
    			-8822,2949,-8729,3005,-8725,3040,-8737,3050,-8736,3100,-8608,3059,-8500,3100,-8452,3043,-8213,3034,
       			-8211,3022,-8202,3022,-8200,3035,-8203,3041,-8201,3047,-8154,3050,-8143,3045};
      static int[] zone_USA_FL 	= {-8238,2339,-7929,2504,-7950,3030,-8143,3045,-8154,3050,-8201,3047,-8203,3041,-8200,3035,-8201,3022,
     	 		-8211,3022,-8213,3034,-8452,3043,-8500,3100,-8608,3059,-8736,3100,-8737,3050,-8725,3040,-8729,3005};
      static int[] zone_USA_MI 	= {-8659,4145,-8620,4146,-8448,4145,-8448,4142,-8359,4143,-8324,4144,-8308,4201,-8307,4215,-8303,4219,-8234,
		 	4225,-8228,4254,-8208,4334,-8326,4600,-8340,4609,-8356,4602,-8406,4613,-8407,4630,-8422,4630,-8433,
		 	4627,-8513,4702,-8821,4818,-8930,4753,-9025,4634,-9013,4630,-9007,4620,-8905,4608,-8844,4600,
		 	-8831,4600,-8806,4555,-8804,4552,-8808,4549,-8748,4542,-8747,4533,-8753,4521,-8739,4522,-8744,4511,
		 	-8739,4506,-8732,4505,-8710,4526,-8623,4526};
    static int[] zone_USA_NC 	= {-9627,4431,-9628,4430,-9627,4429,-9627,4330,-9115,4330,-9104,4317,-9111,4309,-9103,4243,-9043,4239,-9036,4230,
     			-8831,4230,-8745,4229,-8631,4524,-8711,4530,-8732,4505,-8739,4506,-8744,4511,-8739,4522,-8753,4521,
     			-8747,4534,-8748,4542,-8808,4549,-8804,4552,-8806,4555,-8831,4600,-8844,4600,-8905,4608,-9007,4620,
     			-9013,4630,-9028,4635,-8920,4759,-8952,4800,-9009,4807,-9044,4806,-9051,4815,-9126,4802,-9144,4812,
     			-9313,4840,-9328,4835,-9328,4833,-9348,4831,-9350,4838,-9415,4839,-9416,4843,-9429,4841,-9441,4846,
     			-9444,4900,-9714,4900,-9711,4849,-9706,4841,-9710,4833,-9708,4811,-9703,4756,-9701,4755,-9651,4735,
     			-9649,4658,-9645,4656,-9647,4653,-9646,4650,-9648,4648,-9647,4646,-9647,4637,-9642,4626,-9636,4619,
     			-9636,4617,-9635,4615,-9636,4614,-9633,4605,-9635,4549,-9652,4537,-9641,4525,-9630,4522,-9627,4518};    
    static int[] zone_USA_NE 	= {-8234,3824,-8219,3827,-8213,3846,-8202,3903,-8151,3854,-8147,3858,-8145,3911,-8141,3916,-8134,
    			3916,-8134,3920,-8126,3925,-8123,3920,-8114,3923,-8056,3937,-8052,3937,-8051,3943,-8052,3946,-8047,
    			3952,-8049,3954,-8046,3955,-8042,4009,-8036,4019,-8037,4024,-8035,4028,-8040,4035,-8031,4038,
    			-8031,4204,-8236,4141,-8324,4144,-8404,4143,-8448,4142,-8448,4145,-8620,4146,-8731,4145,-8732,3922,
    			-8739,3908,-8731,3857,-8733,3852,-8729,3845,-8736,3839,-8750,3817,-8757,3816,-8804,3748,-8726,3756,
    			-8706,3749,-8649,3800,-8639,3750,-8622,3808,-8603,3758,-8555,3802,-8554,3810,-8550,3817,-8542,3817,
    			-8537,3825,-8524,3832,-8527,3843,-8515,3844,-8508,3842,-8500,3846,-8449,3848,-8450,3906,-8445,3908,
    			-8437,3904,-8428,3907,-8425,3903,-8419,3901,-8412,3848,-8355,3846,-8340,3838,-8332,3842,-8316,3836,
    			-8254,3845,-8248,3834,-8242,3833};    
    static int[] zone_USA_NW 	= {-12513,4200,-11103,4200,-11103,4100,-10403,4100,-10403,4300,-9830,4300,-9825,4255,-9809,4250,-9801,
    			4246,-9756,4247,-9751,4251,-9725,4252,-9714,4251,-9707,4246,-9644,4240,-9636,4230,-9628,4228,
    			-9628,4230,-9631,4238,-9637,4242,-9638,4246,-9633,4251,-9630,4303,-9626,4307,-9635,4317,-9632,
    			4318,-9631,4323,-9635,4326,-9636,4330,-9627,4330,-9627,4429,-9628,4430,-9627,4431,-9627,4518,
    			-9630,4522,-9641,4525,-9652,4537,-9635,4549,-9633,4605,-9636,4614,-9635,4615,-9636,4617,-9636,
    			4619,-9642,4626,-9647,4637,-9647,4646,-9648,4648,-9646,4650,-9647,4653,-9645,4656,-9649,4658,
    			-9651,4735,-9701,4755,-9703,4756,-9708,4811,-9710,4833,-9706,4841,-9711,4849,-9714,4900,-12313,
    			4900,-12314,4815,-12534,4833};    
    static int[] zone_USA_NY 	= {-7304,4031,-7143,4059,-7152,4119,-7150,4120,-7150,4125,-7148,4125,-7147,4139,-7148,4201,-7208,4202,-7228,
      			4202,-7235,4201,-7242,4202,-7245,4202,-7246,4200,-7249,4200,-7249,4202,-7329,4203,-7330,4206,-7317,
      			4240,-7315,4333,-7318,4337,-7324,4334,-7325,4339,-7321,4346,-7326,4403,-7319,4419,-7322,4500,-7455,
      			4459,-7703,4347,-7904,4316,-7903,4313,-7903,4308,-7904,4305,-7901,4304,-7901,4259,-7855,4256,-7853,
      			4248,-7946,4218,-7946,4200,-7522,4200,-7518,4157,-7515,4152,-7506,4150,-7501,4130,-7446,4125,-7441,
      			4121,-7357,4101,-7353,4059,-7403,4040,-7402,4030};
    static int[] zone_USA_SC 	= {-9256,2822,-8819,2850,-8828,3146,-8828,3156,-8805,3500,-8516,3459,-8419,3459,-8417,3514,-8216,3609,-8202,
      			3607,-8154,3618,-8145,3623,-8139,3636,-8251,3635,-8341,3636,-8341,3635,-8634,3639,-8802,3638,-8803,
      			3630,-8925,3630,-8906,3656,-8922,3704,-8930,3718,-8925,3723,-8932,3742,-9020,3812,-9022,3820,-9011,
      			3838,-9007,3851,-9025,3858,-9036,3851,-9043,3915,-9122,3944,-9131,4009,-9127,4023,-9144,4037,-9349,
      			4035,-9546,4035,-9537,4020,-9524,4008,-9524,4003,-9505,3952,-9456,3953,-9454,3946,-9507,3933,-9454,
      			3922,-9446,3911,-9436,3909,-9437,3827,-9437,3630,-9426,3523,-9429,3338,-9423,3333,-9403,3334,-9402,
      			3200,-9350,3148,-9347,3133,-9331,3103,-9346,3021,-9342,3016,-9343,3004,-9355,2948};
    static int[] zone_USA_SW 	= {-11442,3245,-11448,3236,-11449,3230,-11257,3155,-11104,3120,-10812,3120,-10812,3147,-10632,3147,-10638,
      			3151,-10638,3200,-10304,3200,-10302,3630,-10300,3630,-10300,3700,-9437,3700,-9437,3827,-9436,
      			3909,-9446,3911,-9454,3922,-9507,3933,-9454,3946,-9456,3953,-9505,3952,-9524,4003,-9524,4008,
      			-9537,4020,-9546,4035,-9553,4044,-9549,4053,-9552,4110,-9556,4112,-9555,4116,-9553,4118,-9556,
      			4120,-9556,4127,-9607,4136,-9604,4147,-9626,4221,-9623,4228,-9628,4230,-9628,4228,-9636,4230,
      			-9644,4240,-9707,4246,-9714,4251,-9725,4252,-9751,4251,-9756,4247,-9801,4246,-9809,4250,-9825,
      			4255,-9830,4300,-10403,4300,-10403,4100,-11103,4100,-11103,4200,-11402,4200,-11403,3857,-11403,
      			3612,-11409,3602,-11415,3601,-11422,3608,-11433,3609,-11444,3607,-11440,3530,-11436,3521,-11434,
      			3511,-11434,3508,-11438,3507,-11439,3506,-11436,3504,-11438,3502,-11438,3452,-11436,3451,-11435,
      			3450,-11433,3446,-11428,3442,-11423,3427,-11407,3417,-11425,3406,-11431,3357,-11431,3333,-11442,
      			3323,-11440,3314,-11442,3305,-11431,3301,-11428,3251,-11434,3243};
    static int[] zone_USA_TX 	= {-9349,2939,-9355,2948,-9343,3004,-9342,3016,-9346,3021,-9331,3103,-9347,3133,-9350,3148,-9402,3200,
      			-9403,3334,-9423,3333,-9429,3338,-9426,3523,-9437,3630,-9437,3700,-10300,3700,-10300,3630,-10302,
      			3630,-10304,3200,-10638,3200,-10638,3151,-10629,3145,-10623,3144,-10612,3127,-10557,3121,-10522,
      			3050,-10458,3038,-10441,3010,-10442,3001,-10432,2940,-10340,2908,-10306,2858,-10240,2944,-10224,
      			2946,-10219,2952,-10202,2947,-10126,2946,-10046,2911,-10021,2822,-9949,2746,-9931,2733,-9924,
      			2658,-9905,2624,-9809,2604,-9741,2602,-9731,2553,-9723,2550,-9720,2556,-9632,2604};
    static int[] zone_Canada 	= {-6541,4243,-5120,4615,-5711,6020,-14058,7306,-14059,6018,-13659,5903,-13530,5947,-13143,5637,-12954,5600,
     			-13019,5447,-13505,5407,-12759,4848,-12314,4815,-12313,4900,-9444,4900,-9441,4846,-9429,4841,
     			-9416,4843,-9415,4839,-9350,4838,-9348,4831,-9328,4833,-9328,4835,-9313,4840,-9144,4812,-9126,
     			4802,-9051,4815,-9044,4806,-9009,4807,-8952,4800,-8920,4759,-8821,4818,-8513,4702,-8433,4627,
     			-8422,4630,-8407,4630,-8406,4613,-8356,4602,-8340,4609,-8326,4600,-8208,4334,-8228,4254,-8234,
     			4225,-8302,4219,-8307,4215,-8308,4201,-8237,4138,-7853,4248,-7855,4256,-7901,4259,-7901,4304,
     			-7904,4305,-7903,4308,-7903,4313,-7904,4315,-7704,4346,-7455,4459,-7130,4501,-7038,4532,-7000,
     			4642,-6914,4727,-6747,4712,-6746,4542,-6719,4508,-6717,4512,-6713,4510,-6709,4510};
    static int[] zone_Australia	= {14818,-4510,15816,-2514,14450,-944,12948,-956,11031,-2109,11249,-3626};
    static int[] zone_Europe 	= {7321,8351,-1015,7239,-3055,6300,-1226,3631,-627,3547,1022,3800,1743,3407,2749,3436,2828,3632,2735,3623,
    			2716,3643,2726,3652,2707,3700,2657,3740,2710,3744,2611,3816,2611,3847,2643,3900,2624,3925,2537,
    			3923,2607,4014,2559,4042,2622,4058,2619,4115,2638,4122,2636,4136,2620,4144,2637,4158,2658,4200,
    			2703,4205,2715,4206,2722,4202,2733,4154,2742,4158,2806,4158,4037,4332,4540,4217,4744,4110,4908,
    			4216,4923,4507,4931,4606,4629,4833,4714,5002,5056,5140,5439,5049,5810,5107,5944,5032,6144,5103,
    			5903,5229,5731,5621,6009,6441,6548,6725,6312,7332,7924,7719};
    static int[] zone_UK_N 	= {51,5321,-23,6115,-906,5746,-647,5515,-721,5503,-733,5445,-756,5442,-742,5436,-810,5428,-757,5419,-752,5418,
      			-751,5413,-741,5412,-733,5407,-726,5409,-720,5407,-709,5415,-712,5420,-702,5425,-654,5422,
      			-647,5412,-639,5411,-638,5402,-623,5404,-621,5407,-612,5404,-538,5350,-336,5337,-313,5320,
    			-257,5313,-255,5310,-259,5309,-254,5307,-250,5300,-244,5259,-238,5300,-232,5257,-223,5300,
    			-222,5303,-216,5305,-208,5310,-156,5313,-148,5309,-146,5300,-151,5256,-149,5253,-137,5251,
    			-135,5249,-142,5244,-133,5240,-133,5235,-118,5229,-111,5223,-58,5228,-53,5228,-52,5231,-43,
    			5231,-31,5238,-20,5240,-9,5239,2,5240,4,5244,13,5245};
      static int[] zone_UK_S	= {51,5321,13,5245,4,5244,2,5240,-9,5239,-20,5240,-31,5238,-43,5231,-52,5231,-53,5228,-58,5228,
    			-111,5223,-118,5229,-133,5235,-133,5240,-142,5244,-135,5249,-137,5251,-149,5253,-151,5256,
    			-146,5300,-148,5309,-156,5313,-208,5310,-216,5305,-222,5303,-223,5300,-232,5257,-238,5300,
    			-244,5259,-250,5300,-254,5307,-259,5309,-255,5310,-257,5313,-313,5320,-413,5359,-713,5049,
    			-624,4922,113,5038,239,5243};
      static int[] zone_France 	= {-1140,3658,-627,3547,442,3731,752,4108,934,4121,939,4310,733,4343,730,4352,740,4400,743,4405,739,
      			4410,722,4407,701,4414,653,4422,655,4427,651,4432,703,4443,658,4450,646,4454,645,4459,
      			638,4507,706,4514,710,4524,700,4530,659,4539,649,4543,649,4550,703,4555,654,4607,647,4608,
      			652,4617,646,4621,650,4626,619,4624,613,4619,615,4618,614,4616,616,4615,619,4615,611,4610,
      			606,4608,557,4608,559,4613,607,4615,606,4617,610,4622,604,4625,605,4628,609,4633,607,4635,
    			627,4647,627,4657,643,4703,703,4721,653,4722,701,4730,711,4729,715,4725,728,4729,736,4736,
    			731,4740,738,4758,735,4801,748,4833,813,4858,730,4907,646,4911,621,4930,612,4931,602,4927,
    			545,4933,530,4930,516,4941,452,4949,448,4959,453,5009,447,5009,439,5000,427,4956,409,4959,
    			411,5015,402,5021,341,5020,337,5030,317,5031,314,5042,307,5048,252,5042,237,5050,231,5123,
    			-4,5015,-1130,4802};
      static int[] zone_Germany	= {633,5340,712,5315,713,5300,700,5239,645,5240,643,5229,701,5227,703,5214,641,5204,651,5158,622,5151,610,5154,
    			558,5150,614,5128,613,5121,604,5113,609,5111,554,5101,606,5055,559,5048,604,5043,616,5038,
    			612,5031,621,5028,623,5020,605,5007,613,4955,631,4948,621,4930,646,4911,730,4907,813,4858,
    			748,4833,735,4801,738,4758,731,4740,741,4734,803,4733,835,4735,848,4744,942,4732,958,4732,
    			959,4732,1017,4717,1030,4733,1117,4724,1215,4745,1246,4740,1259,4728,1305,4739,1256,4746,
    			1300,4751,1243,4808,1323,4821,1329,4835,1346,4832,1350,4847,1256,4921,1245,4922,1225,4945,
    			1234,4956,1212,5006,1207,5019,1217,5013,1233,5024,1311,5030,1338,5043,1429,5057,1447,5049,
    			1502,5112,1455,5128,1435,5149,1445,5212,1433,5237,1409,5254,1427,5316,1409,5402,1336,5448,
    			1200,5428,936,5451,915,5449,759,5502};
      static int[] zone_Sweden 	= {1242,5514,1527,5438,1958,5715,2133,5919,2711,6012,2831,6057,2839,6057,2843,6103,2854,6109,2915,6116,2931,6129,
    			3111,6228,3135,6255,3107,6317,3029,6328,2958,6345,3017,6350,3033,6410,3002,6425,3002,6447,2942,
    			6448,2936,6503,2952,6507,2950,6513,2937,6515,2950,6534,2944,6538,3007,6542,3001,6559,2955,6608,
    			2942,6616,2928,6633,2903,6651,2902,6659,2955,6731,3001,6740,2939,6748,2920,6804,2837,6812,2827,
    			6832,2842,6844,2849,6852,2826,6854,2855,6903,2903,6901,2915,6907,2919,6914,2916,6917,2924,6919,
    			2935,6919,2951,6926,2958,6924,3009,6930,3007,6939,3032,6932,3049,6931,3057,6933,3055,6941,3038,
    			7001,3436,7112,1253,7150,200,6053,646,5640,1042,5815,1254,5543};
    
    /**
     * One polygon, whose table holds count x, y pairs.
     */
    static class _tUSAZone {
    	int count;
    	int[] table;
    }    
        
    /**
     * Index 0 is the whole USA outline; indices 1 to 14 are the regions whose index is added to
     * ZONE_USA. Filled only by InitUSAZoneTabe.
     */
    static _tUSAZone[] USAZone = new _tUSAZone[15];
    
    /**
     * Must run before GetAreaZone reaches the USA test, since the slots are null until set. Each
     * count must equal the number of pairs in its table.
     */
    static void InitUSAZoneTabe()
    {
    	USAZone[0] = new _tUSAZone();
    	USAZone[0].table 			= zone_USA;    	
    	USAZone[0].count 			= 108;
    	USAZone[1] = new _tUSAZone();
    	USAZone[1].table 			= zone_USA_CA;    	
		USAZone[1].count 			= 38;		
    	USAZone[2] = new _tUSAZone();
    	USAZone[2].table 			= zone_USA_CN;
    	USAZone[2].count 			= 68;		
    	USAZone[3] = new _tUSAZone();
    	USAZone[3].table 			= zone_USA_EC;    	
		USAZone[3].count 			= 61;		
    	USAZone[4] = new _tUSAZone();
    	USAZone[4].table 			= zone_USA_EN;   
		USAZone[4].count 			= 19;		
    	USAZone[5] = new _tUSAZone();
    	USAZone[5].table 			= zone_USA_ES;    	
		USAZone[5].count 			= 34;		
    	USAZone[6] = new _tUSAZone();
    	USAZone[6].table 			= zone_USA_FL;    	
		USAZone[6].count 			= 18;		
    	USAZone[7] = new _tUSAZone();
    	USAZone[7].table 			= zone_USA_MI;    	
    	USAZone[7].count 			= 40;		
    	USAZone[8] = new _tUSAZone();
    	USAZone[8].table 			= zone_USA_NC;
    	USAZone[8].count 			= 73;		
    	USAZone[9] = new _tUSAZone();
    	USAZone[9].table 			= zone_USA_NE;    	
		USAZone[9].count 			= 74;		
		USAZone[10] = new _tUSAZone();
		USAZone[10].table 			= zone_USA_NW;    	
		USAZone[10].count 			= 62;				
		USAZone[11] = new _tUSAZone();
		USAZone[11].table 			= zone_USA_NY;    	
		USAZone[11].count 			= 50;				
		USAZone[12] = new _tUSAZone();
		USAZone[12].table 			= zone_USA_SC;    	
		USAZone[12].count 			= 62;
		USAZone[13] = new _tUSAZone();
		USAZone[13].table 			= zone_USA_SW;    	
		USAZone[13].count 			= 88;
		USAZone[14] = new _tUSAZone();
		USAZone[14].table 			= zone_USA_TX;    	
		USAZone[14].count 			= 49;		
    }
    
    /**
     * Set by SetParsingCancel and cleared by ParseUSAClubCount at its start. ParseUSAClubCount and
     * CheckOldVersionDowned check it between zones.
     */
    private static boolean actionCanceled = false;
	
    public static boolean myCourseChanged = false;
    /**
     * Per-state tallies indexed by area / 100 % 100; the 52 slots hold indices 0 to 51.
     */
    public static int[] countUSAList = new int[52];
    public static int[] countLocalUSAList = new int[52];
    public static int[] countUpdatedList = new int[52];
    public static int[] countDownedList = new int[52]; 
    /**
     * Shared scratch filled by GetAreaCount, GetAddedCount, GetUpdatedCount and
     * GetCountByLocation, the last also filling tpCourseDistance beside it. Each call overwrites
     * them, so callers read them before the next call.
     */
    public static int TempCourseList[] = new int[GCoreMain.MAX_CLUB_LIST];
    public static double tpCourseDistance[] = new double[GCoreMain.MAX_CLUB_LIST];

	/**
	 * Loads zone lists in zoneList order until one has an entry. ClubListData is left on that
	 * zone, or on the last one tried, and in download mode each try may fetch from the server.
	 */
	public static boolean CheckMapExist()
	{
		boolean 			result = false;
		
		for(int zone = 0; zone < zoneList.length; zone++) {
	        try {
	        	LoadClubList(zoneList[zone]);
			} catch (NullPointerException e) {
				e.printStackTrace();
				return result;
			}	        
			if(ClubListData.memCnt != 0 || ClubListData.pubCnt != 0) {			
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Tallies clubs per state for zones start to end inclusive; ZONE_USA_CA to ZONE_USA_TX covers
	 * 14 zones. Every entry counts in countUSAList. Status 1 counts as local; 2 counts as local,
	 * updated and downed; 3 counts as downed. The dialog shows the number of zones done, a 50 ms
	 * sleep separates zones, and a cancel stops the loop after the current zone.
	 */
	public static void ParseUSAClubCount(int start, int end, boolean progress)
	{
		_clublist_				clubList;
		actionCanceled = false;	
		
		for(int i = 0; i < 52; i++) {
 			countUSAList[i] = 0;
 			countLocalUSAList[i] = 0;
 			countUpdatedList[i] = 0;
			countDownedList[i] = 0;
		}
		 
		for(int zone = start; zone <= end; zone++) {			
			try {
				LoadClubList(zone);									
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}	 

			for(int i = 0; i < ClubListData.memCnt; i++) {
				clubList = ClubListData.memList[i];   
				int state = clubList.area / 100 % 100;
				countUSAList[state]++;
				if(clubList.updated == 1) {
					countLocalUSAList[state]++;						
				} else if(clubList.updated == 2) {
					countLocalUSAList[state]++;						
					countUpdatedList[state]++;
					countDownedList[state]++;
				} else if(clubList.updated == 3) {
					countDownedList[state]++;
				}
			}		
			if(progress) MainSelectCourse.mClublistDialog.setProgress(zone - start + 1);
			SystemClock.sleep(50);
			if(actionCanceled) return;
		}		
	}
		
	/**
	 * Only raises the flag; running loops see it at their next zone boundary.
	 */
	public static void SetParsingCancel()
	{
		actionCanceled = true;
	}
	
	/**
	 * Rewrites the zone's list file in the current format from everything in ClubListData, memList
	 * first and then pubList. An IOException is only printed.
	 */
	private static void SaveNewClublist(int zone)
	{
		String 			fileName, fileString;
		_clublist_	clubList;
    	File	file;
    	
    	fileName = GetClubListFileName(zone);    	
	
    	File dir = GCoreMain.appContext.getDir("Course", Context.MODE_PRIVATE);	        
        file = new File(dir, fileName);
    	
    	fileString = "";
		for(int i = 0; i < ClubListData.memCnt; i++)
		{
			clubList = ClubListData.memList[i];		
			fileString += GetListString(clubList);
		}	
		for(int i = 0; i < ClubListData.pubCnt; i++)
		{
			clubList = ClubListData.pubList[i];		
			fileString += GetListString(clubList);
		}		
	    
	    try {	    
		    FileOutputStream fos = new FileOutputStream(file);
		    fos.write(fileString.getBytes());
		    fos.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
	}
	
	/**
	 * Rereads every zone's list with the old parser and writes it back in the current format when
	 * it holds any club. The loops walk consecutive zone ids; ZONE_KOREA to ZONE_CHINA covers ids
	 * 1 and 2.
	 */
	private static void ConvertClublist()
	{
		for(int zone = ZONE_KOREA; zone <= ZONE_CHINA; zone++) {			
			LoadClubList_Old(zone);
			if(ClubListData.memCnt + ClubListData.pubCnt > 0)
				SaveNewClublist(zone);
		}
		
		for(int zone = ZONE_JAPAN_E; zone <= ZONE_JAPAN_W; zone++) {			
			LoadClubList_Old(zone);
			if(ClubListData.memCnt + ClubListData.pubCnt > 0)
				SaveNewClublist(zone);
		}
		
		for(int zone = ZONE_USA; zone <= ZONE_USA_OT; zone++) {			
			LoadClubList_Old(zone);
			if(ClubListData.memCnt + ClubListData.pubCnt > 0)
				SaveNewClublist(zone);
		}
		
		LoadClubList_Old(ZONE_CANADA);
		if(ClubListData.memCnt + ClubListData.pubCnt > 0)
			SaveNewClublist(ZONE_CANADA);
		
		LoadClubList_Old(ZONE_AUSTRALIA);
		if(ClubListData.memCnt + ClubListData.pubCnt > 0)
			SaveNewClublist(ZONE_AUSTRALIA);
		
		for(int zone = ZONE_UK_N; zone <= ZONE_UK_S; zone++) {			
			LoadClubList_Old(zone);
			if(ClubListData.memCnt + ClubListData.pubCnt > 0)
				SaveNewClublist(zone);
		}
		
		for(int zone = ZONE_FRANCE; zone <= ZONE_GERMANY; zone++) {			
			LoadClubList_Old(zone);
			if(ClubListData.memCnt + ClubListData.pubCnt > 0)
				SaveNewClublist(zone);
		}
		
		LoadClubList_Old(ZONE_SWEDEN);
		if(ClubListData.memCnt + ClubListData.pubCnt > 0)
			SaveNewClublist(ZONE_SWEDEN);
		
		LoadClubList_Old(ZONE_EUROPE);
		if(ClubListData.memCnt + ClubListData.pubCnt > 0)
			SaveNewClublist(ZONE_EUROPE);
		
		LoadClubList_Old(ZONE_OTHERS);
		if(ClubListData.memCnt + ClubListData.pubCnt > 0)
			SaveNewClublist(ZONE_OTHERS);
	}
	


	/**
	 * Adds the club to the target zone's file and, only if that did not throw, removes it from the
	 * ZONE_OTHERS file.
	 */
	private static void MoveClubToZone(int index, int zone)
	{
		try {
			AddToClubListByZone(index, zone);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			RemoveFromClubList(ClubListData.memList[index].nameEng);
		} catch (IOException e2) {
			e2.printStackTrace();
		}		
	}
	
	/**
	 * Moves each club of the loaded list whose area group belongs to another zone, using the same
	 * group mapping as GetZoneByArea; clubs in the Korea, Japan and USA groups stay. The file
	 * rewrites go through LocalClubList, so ClubListData and its indices stay fixed during the
	 * loop.
	 */
	private static void UpdateNewClublist()
	{
		for(int i = 0; i < ClubListData.memCnt; i++)
		{
			switch(ClubListData.memList[i].area / 10000) {
				default:
					break;
				case 11:
					MoveClubToZone(i, ZONE_CHINA);
					break;
				case 1002: 				
					MoveClubToZone(i, ZONE_CANADA);
					break;
				case 2001:				
					MoveClubToZone(i, ZONE_AUSTRALIA);
					break;				
				case 3001:				
					if(ClubListData.memList[i].area / 100 % 100 == 2 || ClubListData.memList[i].area / 100 % 100 == 4)
						MoveClubToZone(i, ZONE_UK_S);
					else
						MoveClubToZone(i, ZONE_UK_N);
					break;				
				case 3002:
				case 3005:
				case 3014:
					MoveClubToZone(i, ZONE_FRANCE);
					break;				
				case 3003:
				case 3009:
				case 3011:
					MoveClubToZone(i, ZONE_GERMANY);
					break;		
				case 3006:
				case 3010:
				case 3012:
					MoveClubToZone(i, ZONE_SWEDEN);
					break;						
				case 3004:
				case 3007:
				case 3008:
				case 3013:
				case 3999:
					MoveClubToZone(i, ZONE_EUROPE);
					break;			
			}
		}				
	}
	
	/**
	 * Converts all list files to the current format first, since the moves below reread files with
	 * ParseClubList. It then runs the move over the loaded Europe list and then the ZONE_OTHERS
	 * list.
	 */
	public static void CheckNewClublist()
	{
		ConvertClublist();

		LoadClubList(ZONE_EUROPE);
		UpdateNewClublist();
				
		LoadClubList(ZONE_OTHERS);
		UpdateNewClublist();
	}
}

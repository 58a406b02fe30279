/*
 * Projects hole map polygons (outline, fairways, bunkers, water, greens, teeboxes) from map
 * coordinates onto a Canvas and turns touch gestures into pan, zoom and point-drag state. All
 * state is static and shared: InitHole fixes currBase, currCenter, currTarget and currView for a
 * hole, GetAngle derives rotateAngle, scaleAdjust and borderHeight from them, and the projection
 * methods then read those fields. Touch handlers write offsetValue, scaleValue and backupValue,
 * which DisplayHole reads on the next draw through the *ByOffset mappings. DisplayGreen draws one
 * green enlarged around GREEN_BASE, and DrawRecordHole draws a compact copy with stored marks.
 * InitMapDisplay runs once, and InitHole runs for each hole before drawing.
 */
package com.mivinex.android.coupon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.mivinex.android.coupon.advance.AdvanceViewRecord;
import com.mivinex.android.coupon.play.PlayPlayMode;

public class GCoreMapDisplay {
	
	/**
	 * Screen rotation in radians used by every projection except GetPointByAngle. InitHole and
	 * each DisplayHole call set it from GetAngle, and PreviewGreen forces it to 0.
	 */
	public static double rotateAngle;
	/**
	 * Index into the current hole's teebox.data. InitHole clamps it to the last teebox, and
	 * SetActiveTeebox cycles it.
	 */
	public static int activeTeebox;

	/**
	 * Distance between currCenter and currView as measured by GCoreUtils.GetLength. DisplayHole
	 * uses it both as the label at the green center cross and to drive automatic zoom.
	 */
	public static double GetCenterLength() {
		
		return GCoreUtils.GetLength(currCenter.x, currCenter.y, currView.x, currView.y);
	}

	public static double GetLengthFromView(double east, double north) {
				
		return GCoreUtils.GetLength(currView.x, currView.y, east, north);
	}

	public static double GetLengthFromCenter(double east, double north) {
				
		return GCoreUtils.GetLength(currCenter.x, currCenter.y, east, north);
	}

	/**
	 * Horizontal screen anchor where currView lands in the main map. It is computed once, when the
	 * class initializes, from GCoreMain.displayWidth and dispDensity, so those must be set before
	 * this class is first used.
	 */
	public final static double DISPLAY_BASE_X = ((GCoreMain.displayWidth-44f*GCoreMain.dispDensity)/2); 
	/**
	 * Vertical anchor for currView, which GetAngle reassigns using the current baseYOffset. At
	 * class initialization baseYOffset still holds its default 0, because it is declared further
	 * down.
	 */
	public static double DISPLAY_BASE_Y = (GCoreMain.displayHeight-22f*GCoreMain.dispDensity - GCoreMapDisplay.baseYOffset); 
	
	/**
	 * Pixels per unit of projected map difference, before the BASE_HEIGHT/borderHeight fit factor
	 * and zoom are applied.
	 */
	public final static int DISPLAY_SCALE_X = (int)(3300f*GCoreMain.dispDensity);
	public final static int DISPLAY_SCALE_Y = (int)(3300f*GCoreMain.dispDensity);
	
	public final static int BASE_WIDTH = (int)(GCoreMain.displayWidth-20f*GCoreMain.dispDensity);
	/**
	 * Target pixel height that the hole's projected vertical extent is stretched to;
	 * GetHeightScale is BASE_HEIGHT/borderHeight.
	 */
	public final static int BASE_HEIGHT = (int)(GCoreMain.displayHeight-48f*(2-GCoreMain.dispDensity));
	
	/**
	 * Pixel size that DisplayGreen fits a green's projected width plus height into.
	 */
	public final static int GREEN_HEIGHT = GCoreMain.displayHeight*4/5;
	
	/**
	 * GetAngle threshold on the view-to-center distance. Below it, the map turns toward currCenter
	 * instead of currTarget and the anchor slides up.
	 */
	public final static int MIN_KEY_MOVE = (int)(120f*GCoreMain.dispDensity);
	
	/**
	 * Factor from GetAngle, the cosine of an angle derived from currTarget.y. It multiplies east
	 * differences before rotation, and the reverse projections divide it back out. PreviewGreen
	 * sets it to 1.
	 */
	static double scaleAdjust;
	/**
	 * Event time of the last handled touch. It sets the 100 to 300 ms double-tap window, the 50 ms
	 * move debounce and the 300 ms release after a pinch.
	 */
	static long touchedTime;
	static PointF touchedPoint = new PointF();
	/**
	 * Projected extent of the hole from CheckOutline. borderHeight is clamped to [BASE_HEIGHT/2,
	 * BASE_HEIGHT] and sets the fit factor used by GetPointFromView and its inverse.
	 */
	static double borderWidth, borderHeight;
	/**
	 * Upward shift of DISPLAY_BASE_Y set by GetAngle. It is zero unless currView is within
	 * MIN_KEY_MOVE of currCenter.
	 */
	static double baseYOffset;
	
	/**
	 * greenFrontIndex and greenBackIndex are vertex indices into the current green, written by
	 * SetGreenDistance. outlineCount is the number of outlinePoints that SetOutlineBorder scans
	 * and is set by InitHole.
	 */
	static int greenFrontIndex, greenBackIndex, outlineCount;
	/**
	 * Distance from currView to the nearest vertex of the current green. DisplayHole clears
	 * cp.f_cancel when it is below 10 and picks the pinDist icon by whether it is above 15.
	 */
	public static double greenFrontLength;
	/**
	 * greenHeight is the divisor in the green projection and is rewritten by GetGreenInfo. Each
	 * call starts it at GREEN_HEIGHT, so the first pass is unscaled.
	 */
	static double greenBackLength, greenHeight;
	/**
	 * Screen-space bounding box of the last drawn outline, filled by SetOutlineBorder. In screen
	 * coordinates, top is the smallest y.
	 */
	static float outlineLeft, outlineRight, outlineTop, outlineBottom;

	/**
	 * Index of the green drawn and measured now. InitHole chooses it from activeGreen, so a change
	 * to activeGreen takes effect only when InitHole next runs.
	 */
	public static int currGreen;
	static int activeGreen;
	/**
	 * Bit flags OR-ed into the mode argument of DisplayGreen. Each bit adds one overlay, and
	 * DP_GREEN_SLOPE also replaces the plain green fill.
	 */
	final static public int DP_GREEN_WIDTH = 1;
	final static public int DP_GREEN_HEIGHT = 2;
	final static public int DP_GREEN_GRID = 4;
	final static public int DP_GREEN_FLAG = 8;
	final static public int DP_GREEN_ADJUST = 16;
	final static public int DP_GREEN_SLOPE = 32;
	final static public int DP_GREEN_BUNKER = 64;
	/**
	 * Ten slope colors. DisplayGreen picks an entry by the tens digit of a slope polygon's number
	 * and also draws all ten as a stacked legend.
	 */
	private static final int[] greenColor = {
		0xFFFFFFFF, 0xFFFFFF99, 0xFFFFFF00, 0xFFFFCC00, 0xFFFF9900, 0xFFFF6600,
		0xFFFF0000, 0xFFCC0000, 0xFF990000, 0xFF660000
	};
	
	/**
	 * currBase is the teebox or start position, and currCenter the green center, replaced by the
	 * pin position once one is set. currView is the position the main map is drawn from, and
	 * currTarget the point the main map is turned toward.
	 */
	static GCoreMain._data_ currBase = new GCoreMain._data_();
	public static GCoreMain._data_ currCenter = new GCoreMain._data_();
	public static GCoreMain._data_ currView = new GCoreMain._data_();
	static GCoreMain._data_ currTarget = new GCoreMain._data_();
	/**
	 * Screen point where currCenter lands in DisplayGreen's enlarged view. The pin offsets in
	 * cp.green are measured from it.
	 */
	public static int GREEN_BASE_X = GCoreMain.displayWidth/2;
	public static int GREEN_BASE_Y = (int)(GCoreMain.displayHeight/2-24f*GCoreMain.dispDensity);

	/**
	 * Anchor and height of the record map drawn by DrawRecordHole, which GetPointRecord keeps in
	 * the left half of the screen.
	 */
	final static public double RECORD_BASE_X = GCoreMain.displayWidth/4;
	public static double RECORD_BASE_Y = GCoreMain.displayHeight-104f*GCoreMain.dispDensity;
	public static int RECORD_HEIGHT = (int)(GCoreMain.displayHeight/3+80f*GCoreMain.dispDensity);
	/**
	 * recordOffset shifts record points sideways, and recordHeight is the extent that
	 * RECORD_HEIGHT is fitted to. CheckOutline sets both.
	 */
	static double recordOffset, recordHeight;

	/**
	 * Pan in unzoomed screen pixels. The *ByOffset mappings add it before zooming about the
	 * display anchor.
	 */
	public static PointF offsetValue = new PointF();
	/**
	 * Only scaleValue.y is read as the zoom factor, for both axes; scaleValue.x is only reset
	 * alongside it.
	 */
	public static PointF scaleValue = new PointF();
	/**
	 * Finger position the current drag is measured from. (0,0) means no touch is in progress:
	 * MapTouchStart seeds it from that state and MapTouchEnd restores it.
	 */
	static PointF beganOffset = new PointF();
	/**
	 * Finger spread at the last pinch zoom step. A non-zero value also marks a pinch in progress,
	 * during which single-finger events are ignored until it is cleared.
	 */
	static double multiLength = 0;
	
	private final static float TOUCH_TOLERANCE = 4;
	/**
	 * Pan committed by earlier drags. MapTouchMove adds each new finger delta to it, so
	 * offsetValue and backupValue are equal between moves.
	 */
	public static PointF backupValue = new PointF();

	/**
	 * Vertical pan limits. MapTouchMove stops moving the map down once the outline's top edge is
	 * below MOVE_TOP, and stops moving it up once the outline's bottom edge is above MOVE_BOTTOM.
	 */
	private final static int MOVE_TOP = (int)(108f*GCoreMain.dispDensity);
	final private static int MOVE_BOTTOM = (int)(GCoreMain.displayHeight-68f*GCoreMain.dispDensity);

	/**
	 * Set when a touch lands within 20 px of ipPoint or secPoint, so that the following moves drag
	 * that point instead of panning.
	 */
	private static boolean ipClicked = false;
	private static boolean secClicked = false;
	/**
	 * Combined zoom level from DisplayHole, scaleValue.y + GetHeightScale() - 1. It scales label
	 * text, gaps and the near-green radius; DrawRecordHole sets it to 0.
	 */
	static float heightScale;
	
	/**
	 * Fills every outlinePoints slot, so SetOutlineBorder can read them before DisplayHole has
	 * projected an outline. It must run before the first touch move.
	 */
	public static void InitMapDisplay() {
		for(int ii=0; ii<DP_OUTLINE_COUNT; ii++) {
			outlinePoints[ii] = new Point();
		}
	}
	
	/**
	 * Leaves ipMode and returns the map to no pan and zoom 1, whereas resetMovedValue only clears
	 * the pan.
	 */
	public static void resetBackupValue() {
		
		PlayPlayMode.ipMode = false;
		offsetValue.x = backupValue.x = 0;
		offsetValue.y = backupValue.y = 0;
		scaleValue.x = scaleValue.y = 1f;
	}
	
	public static void resetMovedValue() {
		
		offsetValue.x = backupValue.x = 0;
		offsetValue.y = backupValue.y = 0;
	}

	/**
	 * Cycles activeGreen through 0 to gr_cnt-1 of the current hole, wrapping to 0. With one green
	 * or none it stays at 0.
	 */
	public static void SetActiveGreen() {
		
		if(activeGreen < GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].gr_cnt-1) activeGreen++;
		else activeGreen = 0;
	}

	/**
	 * Values at or above gr_cnt are ignored, leaving activeGreen unchanged.
	 */
	public static void SetActiveGreen(int gn) {
		
		if(gn < GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].gr_cnt)
			activeGreen = gn;
	}

	public static int GetActiveGreen() {
		
		return activeGreen;
	}

	public static int GetCurrentGreen() {
		
		return currGreen;
	}

	/**
	 * Steps to the next teebox, wrapping to the first, and moves both currBase and currView there.
	 * It does nothing when the hole has no teeboxes. rotateAngle is not recomputed here; the next
	 * DisplayHole call does that through GetAngle.
	 */
	public static void SetActiveTeebox() {
		
		GCoreMain._mapdata_ tp = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].teebox;
		
		if(tp.count == 0) return;
		
		if(activeTeebox < tp.count-1) activeTeebox++;
		else activeTeebox = 0; 
		
		currView.x = currBase.x = tp.data[activeTeebox].x;
		currView.y = currBase.y = tp.data[activeTeebox].y;
	}

	/**
	 * Applies pan and zoom to one screen coordinate about DISPLAY_BASE_X: x becomes BASE - (BASE -
	 * x - offset) * zoom. With zoom 2 and no pan, a point 10 px right of the anchor moves to 20 px
	 * right.
	 */
	static float GetValueXByOffset(float x) {
		
		return (float)(DISPLAY_BASE_X-(DISPLAY_BASE_X-x-offsetValue.x)*scaleValue.y);
	}
	
	static float GetValueYByOffset(float y) {
		
		return (float)(DISPLAY_BASE_Y-(DISPLAY_BASE_Y-y-offsetValue.y)*scaleValue.y);
	}
	
	/**
	 * Map-to-screen projection for the main map. It takes the difference from currView, scales the
	 * east part by scaleAdjust, rotates by rotateAngle, then scales by DISPLAY_SCALE times the fit
	 * factor BASE_HEIGHT/borderHeight. North is up, so y is subtracted from DISPLAY_BASE_Y. No pan
	 * or zoom is applied.
	 */
	public static Point GetPointFromView(double east, double north) {
		
		Point point = new Point();
		
		double temp_x = GCoreUtils.Subtraction(east, currView.x)*scaleAdjust;
		double temp_y = GCoreUtils.Subtraction(north, currView.y);
		
		// Rotation by rotateAngle. With rotateAngle = pi/2, a difference of (d, 0) becomes (0, d),
		// so a point due east ends up straight above the anchor.
		double rotate_x = Math.cos(rotateAngle) * temp_x - Math.sin(rotateAngle) * temp_y;
		double rotate_y = Math.sin(rotateAngle) * temp_x + Math.cos(rotateAngle) * temp_y;
		
		point.x = (int)(DISPLAY_BASE_X + DISPLAY_SCALE_X * rotate_x * BASE_HEIGHT / borderHeight);
		point.y = (int)(DISPLAY_BASE_Y - DISPLAY_SCALE_Y * rotate_y * BASE_HEIGHT / borderHeight);
		
		return point;	
	}

	/**
	 * Inverse of GetPointFromView: it undoes the fit scale, rotates by -rotateAngle, divides out
	 * scaleAdjust and adds the result back to currView. DisplayHole uses it to turn the stored
	 * ipPoint and secPoint into map positions for distance labels.
	 */
	public static GCoreMain._data_ GetReverseFromView(Point point) {
		
		GCoreMain._data_ data = new GCoreMain._data_();
		
		double rotate_x = (point.x - DISPLAY_BASE_X) / (DISPLAY_SCALE_X * BASE_HEIGHT / borderHeight);
		double rotate_y = (DISPLAY_BASE_Y - point.y) / (DISPLAY_SCALE_Y * BASE_HEIGHT / borderHeight);
		
		double temp_x = Math.cos(rotateAngle) * rotate_x + Math.sin(rotateAngle) * rotate_y;
		double temp_y = Math.cos(rotateAngle) * rotate_y - Math.sin(rotateAngle) * rotate_x;
		
		data.x = GCoreUtils.Addition(currView.x, temp_x/scaleAdjust);
		data.y = GCoreUtils.Addition(currView.y, temp_y);
		
		return data;
	}

	/**
	 * Equal to GetPointByOffset applied to GetPointFromView, but computed in one step, so
	 * coordinates are truncated to int only once. DisplayHole draws every polygon through it.
	 */
	public static Point GetPointByOffsetFromView(double east, double north) {
				
		Point point = new Point();
		
		double temp_x = GCoreUtils.Subtraction(east, currView.x)*scaleAdjust;
		double temp_y = GCoreUtils.Subtraction(north, currView.y);
		
		double rotate_x = Math.cos(rotateAngle) * temp_x - Math.sin(rotateAngle) * temp_y;
		double rotate_y = Math.sin(rotateAngle) * temp_x + Math.cos(rotateAngle) * temp_y;
		
		point.x = (int)(DISPLAY_BASE_X + (offsetValue.x + DISPLAY_SCALE_X * rotate_x * BASE_HEIGHT / borderHeight)*scaleValue.y);
		point.y = (int)(DISPLAY_BASE_Y - (DISPLAY_SCALE_Y * rotate_y * BASE_HEIGHT / borderHeight - offsetValue.y)*scaleValue.y);
		
		return point;
	}

	/**
	 * Integer form of GetValueXByOffset and GetValueYByOffset. It maps an unzoomed screen point,
	 * such as the anchor or PlayPlayMode.ipPoint, to where it appears now.
	 */
	static Point GetPointByOffset(Point org) {
		
		Point point = new Point();
		
		point.x = (int) (DISPLAY_BASE_X -(DISPLAY_BASE_X-org.x-offsetValue.x)*scaleValue.y);
		point.y = (int) (DISPLAY_BASE_Y -(DISPLAY_BASE_Y-org.y-offsetValue.y)*scaleValue.y);
		
		return point;
	}

	/**
	 * Inverse of the pan and zoom mapping, from a finger position back to unzoomed screen space.
	 * The forward mapping gives f = B - (B - x - o)s, so x = B - o - (B - f)/s, which is this
	 * formula.
	 */
	public static PointF GetReversePointByOffset(PointF org) {
		
		PointF point = new PointF();
		
		point.x = (float) (DISPLAY_BASE_X-offsetValue.x-(DISPLAY_BASE_X-org.x)/scaleValue.y);
		point.y = (float) (DISPLAY_BASE_Y-offsetValue.y-(DISPLAY_BASE_Y-org.y)/scaleValue.y);
		
		return point;
	}
	
	/**
	 * Projection for the enlarged green. It follows the same steps as GetPointFromView but works
	 * around currCenter, anchors at GREEN_BASE, scales by GREEN_HEIGHT/greenHeight and applies no
	 * pan or zoom.
	 */
	static Point GetPointFromCenter(double east, double north ) {
		
		Point point = new Point();
		
		double temp_x = GCoreUtils.Subtraction(east, currCenter.x)*scaleAdjust;
		double temp_y = GCoreUtils.Subtraction(north, currCenter.y);
		
		double rotate_x = Math.cos(rotateAngle) * temp_x - Math.sin(rotateAngle) * temp_y;
		double rotate_y = Math.sin(rotateAngle) * temp_x + Math.cos(rotateAngle) * temp_y;
		
		point.x = (int)(GREEN_BASE_X + DISPLAY_SCALE_X * rotate_x * GREEN_HEIGHT / greenHeight);
		point.y = (int)(GREEN_BASE_Y - DISPLAY_SCALE_Y * rotate_y * GREEN_HEIGHT / greenHeight);
		
		return point;	
	}

	/**
	 * Inverse of GetPointFromCenter. DisplayGreen uses it to turn the drawn flag position into
	 * hp.pin_center.
	 */
	static GCoreMain._data_ GetReverseFromCenter(Point point) {
	
		GCoreMain._data_ data = new GCoreMain._data_();
		
		double rotate_x = (point.x - GREEN_BASE_X) / (DISPLAY_SCALE_X * GREEN_HEIGHT / greenHeight);
		double rotate_y = (GREEN_BASE_Y - point.y) / (DISPLAY_SCALE_Y * GREEN_HEIGHT / greenHeight);
		
		double temp_x = Math.cos(rotateAngle) * rotate_x + Math.sin(rotateAngle) * rotate_y;
		double temp_y = Math.cos(rotateAngle) * rotate_y - Math.sin(rotateAngle) * rotate_x;
		
		data.x = GCoreUtils.Addition(currCenter.x, temp_x/scaleAdjust);
		data.y = GCoreUtils.Addition(currCenter.y, temp_y);
		
		return data;
	}

	/**
	 * Projection with a caller-given angle and no fit factor, so CheckOutline can measure the raw
	 * projected extent before borderHeight is known.
	 */
	static Point GetPointByAngle(double east, double north, double angle) {
		
		Point point = new Point();
		
		double temp_x = GCoreUtils.Subtraction(east, currView.x)*scaleAdjust;
		double temp_y = GCoreUtils.Subtraction(north, currView.y);
		
		double rotate_x = Math.cos(angle) * temp_x - Math.sin(angle) * temp_y;
		double rotate_y = Math.sin(angle) * temp_x + Math.cos(angle) * temp_y;
		
		point.x = (int)(DISPLAY_BASE_X + DISPLAY_SCALE_X * rotate_x);
		point.y = (int)(DISPLAY_BASE_Y - DISPLAY_SCALE_Y * rotate_y);
		
		return point;
	}
	
	/**
	 * Screen position of currCenter under the given pan and zoom. DisplayHole passes offsetValue
	 * and scaleValue to get the green center cross.
	 */
	public static Point GetGreenCenterPoint(PointF offset, PointF scale) {
		
		Point point = new Point();
		
		point = GetPointFromView(currCenter.x, currCenter.y);
		point.x = (int) (DISPLAY_BASE_X -(DISPLAY_BASE_X-point.x-offset.x)*scale.y);
		point.y = (int) (DISPLAY_BASE_Y -(DISPLAY_BASE_Y-point.y-offset.y)*scale.y);
		
		return point;
	}

	/**
	 * Projection for the record map. It rotates as GetPointFromView does, shifts by recordOffset
	 * and fits recordHeight into RECORD_HEIGHT, then clamps the point inside the left half,
	 * between about 88 dp from the top and 92 dp from the bottom. Points beyond those limits
	 * collect on the edges.
	 */
	static Point GetPointRecord(double east, double north) {
		
		Point point = new Point();
		
		double temp_x = GCoreUtils.Subtraction(east, currView.x)*scaleAdjust;
		double temp_y = GCoreUtils.Subtraction(north, currView.y);
		
		double rotate_x = Math.cos(rotateAngle) * temp_x - Math.sin(rotateAngle) * temp_y;
		double rotate_y = Math.sin(rotateAngle) * temp_x + Math.cos(rotateAngle) * temp_y;
		
		point.x = (int)(RECORD_BASE_X + (recordOffset + DISPLAY_SCALE_X * rotate_x) * RECORD_HEIGHT / recordHeight);
		point.y = (int)(RECORD_BASE_Y - DISPLAY_SCALE_Y * rotate_y * RECORD_HEIGHT / recordHeight);
		
		if(point.x < 10f*GCoreMain.dispDensity) point.x = (int)(10f*GCoreMain.dispDensity);
		else if(point.x > GCoreMain.displayWidth/2-10) point.x = GCoreMain.displayWidth/2-10;
		if(point.y < 88f*GCoreMain.dispDensity + 10) point.y = (int)(88f*GCoreMain.dispDensity) + 10;
		else if(point.y > GCoreMain.displayHeight - 92f*GCoreMain.dispDensity) point.y = GCoreMain.displayHeight - (int)(92f*GCoreMain.dispDensity);
		
		return point;	
	}
	
	/**
	 * Moves only currView. DisplayHole recomputes rotateAngle and the green distances from the new
	 * position on its next call.
	 */
	public static void SetCurrPosition(double east, double north) {
		
		currView.x = east;
		currView.y = north;
	}	

	/**
	 * Fit factor of the main map. Because CheckOutline clamps borderHeight, it lies between 1 and
	 * about 2.
	 */
	static float GetHeightScale() {
		
		return (float) (BASE_HEIGHT/borderHeight);
	}

	/**
	 * Capacity of outlinePoints. DisplayHole writes one slot per outline vertex.
	 */
	final private static int DP_OUTLINE_COUNT = 128;
	static Point[] outlinePoints = new Point[DP_OUTLINE_COUNT];
	
	/**
	 * Bounding box of the projected outline, used to limit panning. Left and right count only
	 * vertices whose y lies strictly between 20 and BASE_HEIGHT, while top and bottom count all
	 * vertices. With outlineCount 0 the sentinels remain: left 100000 and right -100000.
	 */
	static void SetOutlineBorder() {
		
		float left, right, top, bottom;
		
		left = 100000;
		right = -100000;
		top = 100000;
		bottom = -100000;
		
		for(int ii=0; ii<outlineCount; ii++) {
			if(20 < outlinePoints[ii].y && outlinePoints[ii].y  < BASE_HEIGHT) {
				if(outlinePoints[ii].x < left) left = outlinePoints[ii].x;
				if(outlinePoints[ii].x > right) right = outlinePoints[ii].x;
			}
			if(outlinePoints[ii].y < top) top = outlinePoints[ii].y;
			if(outlinePoints[ii].y > bottom) bottom = outlinePoints[ii].y;
		}
		
		outlineLeft = left;
		outlineRight = right;
		outlineTop = top;
		outlineBottom = bottom;
	}

	/**
	 * Measures the hole's projected extent at the given angle and sets borderWidth, borderHeight,
	 * recordHeight and recordOffset. For cp.f_mycc with at least one green it measures green 0;
	 * otherwise it measures the outline. In screen y, top holds the largest value and bottom the
	 * smallest, so top - bottom is the height.
	 */
	static void CheckOutline(GCoreMain._course_ cp, double angle) {
		
		GCoreMain._mapdata_ map;
		
		double right = -100000, top = -100000, b_top = -100000, left = 100000, bottom = 100000;
		
		if(cp.f_mycc && cp.hole[cp.h_offset].gr_cnt != 0) map = cp.hole[cp.h_offset].green[0];
		else map = cp.hole[cp.h_offset].outline;
		
		for(int ii=0; ii<map.count; ii++) {
			Point point = GetPointByAngle(map.data[ii].x, map.data[ii].y, angle);
			if(point.x > right) right = point.x;
			if(point.x < left) left = point.x;
			// top ignores vertices projected past the bottom of the display, while b_top keeps
			// every vertex for the record map.
			if(point.y < GCoreMain.displayHeight && point.y > top) top = point.y;
			if(point.y > b_top) b_top = point.y;
			if(point.y < bottom) bottom = point.y;
		}
		
		borderWidth = right - left + 1;
		borderHeight = top - bottom + 1;

		// Clamps borderHeight to [BASE_HEIGHT/2, BASE_HEIGHT], which bounds the fit factor between
		// 1 and 2. Example: a projected span of 400 px with BASE_HEIGHT 1000 is raised to 500, so
		// the hole is drawn twice as large.
		if(borderHeight > BASE_HEIGHT) borderHeight = BASE_HEIGHT;
		if(borderHeight < BASE_HEIGHT/2) borderHeight = BASE_HEIGHT/2;
		
		// For f_mycc, the record scale spans from the smallest projected y to currBase's projected
		// y plus 20 percent, with no sideways shift. Otherwise it spans all vertices, and
		// recordOffset moves the horizontal middle of the hole onto DISPLAY_BASE_X.
		if(cp.f_mycc) {
			Point point = GetPointByAngle(currBase.x, currBase.y, angle);
			recordHeight = (point.y - bottom) * 1.2;
			recordOffset = 0;
		}
		else {
			recordHeight = b_top - bottom + 1;
			recordOffset = (right + left)/2 ;
			recordOffset = (DISPLAY_BASE_X-recordOffset);
		}
	}

	/**
	 * Computes the rotation that puts the aim point straight up from the view point, which is
	 * currBase for view_mode 2 and currView otherwise. It also updates scaleAdjust, baseYOffset
	 * and DISPLAY_BASE_Y, then runs CheckOutline with that angle. Callers store the result in
	 * rotateAngle.
	 */
	public static double GetAngle(GCoreMain._course_ cp, int view_mode) {
		
		GCoreMain._data_ view = new GCoreMain._data_();
		if(view_mode == 2) {
			view.x = currBase.x;
			view.y = currBase.y;
		}
		else {
			view.x = currView.x;
			view.y = currView.y;
		}

		scaleAdjust = Math.cos(currTarget.y/100*GCoreUtils.MATH_PI/180);
		double angle, length = GCoreUtils.GetLength2(view, currCenter); 
		// Near the green the map turns toward currCenter and the anchor is raised by
		// (displayHeight/2 - 10) * (1 - length/MIN_KEY_MOVE). At half of MIN_KEY_MOVE the rise is
		// half of (displayHeight/2 - 10); at the threshold it is 0, which matches the far branch.
		if(length < MIN_KEY_MOVE) { 
			angle = Math.atan2(GCoreUtils.Subtraction(currCenter.y, view.y),
					GCoreUtils.Subtraction(currCenter.x, view.x)*scaleAdjust);
			baseYOffset = ((GCoreMain.displayHeight/2-10)* (1 - length/MIN_KEY_MOVE));
		}
		else {
			angle = Math.atan2(GCoreUtils.Subtraction(currTarget.y, view.y),
					GCoreUtils.Subtraction(currTarget.x, view.x)*scaleAdjust);
			baseYOffset = 0;
		}

		DISPLAY_BASE_Y = GCoreMain.displayHeight-22*GCoreMain.dispDensity-baseYOffset;
		// pi/2 minus the bearing. A target due north (bearing pi/2) gives 0, so there is no
		// rotation. A target due east (bearing 0) gives pi/2, which the projection turns to
		// straight up.
		angle = 1.57079632675 - angle;
		CheckOutline(cp, angle);
		return angle;
	}

	/**
	 * Sets up all shared view state for one hole, where h_offset is hole + course_unit * course.
	 * The order matters: currBase is chosen first, currCenter and currTarget are derived, currView
	 * starts at currBase, and GetAngle uses them. Only after that is currCenter moved to a stored
	 * pin, so the initial rotation aims at the green center.
	 */
	public static boolean InitHole(GCoreMain._course_ cp, int course, int hole) 
			throws NullPointerException {
		
		GCoreMain._hole_ hp;
		
		cp.curr_hole = hole;
		cp.curr_course = course;
		cp.f_cancel = false;
		int ho_num = hole+cp.course_unit*course;
		cp.h_offset = ho_num;
		hp = cp.hole[ho_num];

		// Resets fit, zoom and pan. heightScale stays 1 until DisplayHole recomputes it.
		borderWidth = (BASE_WIDTH);
		borderHeight = (BASE_HEIGHT);
		scaleValue.x = scaleValue.y = 1f;
		offsetValue.x = offsetValue.y = 0;
		
		heightScale = 1;
		
		if(hp.teebox.count != 0) {
			if(activeTeebox >= hp.teebox.count) activeTeebox = hp.teebox.count-1;
			currBase.x = hp.teebox.data[activeTeebox].x;
			currBase.y = hp.teebox.data[activeTeebox].y;
		}	
		else {
			// Without teeboxes, f_mycc keeps the current position as the base. Otherwise a single
			// teebox is created in hp.teebox at the midpoint of the first two outline vertices,
			// which requires an outline with at least two points.
			if(cp.f_mycc) {
				currBase.x = currView.x;
				currBase.y = currView.y;
			}
			else {
				currBase.x = GCoreUtils.GetCenter(hp.outline.data[0].x, hp.outline.data[1].x);
				currBase.y = GCoreUtils.GetCenter(hp.outline.data[0].y, hp.outline.data[1].y);
				hp.teebox.count = 1;
				hp.teebox.data[0].x = currBase.x;
				hp.teebox.data[0].y = currBase.y;
				activeTeebox = 0;
			}
		}
		
		// With one green, the map aims at its center; with none, at the base itself. With two or
		// more, it aims at the midpoint of greens 0 and 1, while currCenter follows activeGreen
		// clamped to the last green.
		if(hp.gr_cnt == 1) {
			currGreen = 0;
			currCenter.x = currTarget.x = hp.center[0].x;
			currCenter.y = currTarget.y = hp.center[0].y;
		}
		else if(hp.gr_cnt == 0) {
			currGreen = 0;
			currCenter.x = currTarget.x = currBase.x;
			currCenter.y = currTarget.y = currBase.y;
		}
		else {
			if(activeGreen < hp.gr_cnt) currGreen =  activeGreen;
			else currGreen = hp.gr_cnt -1;
			currCenter.x = hp.center[currGreen].x;
			currCenter.y = hp.center[currGreen].y;
			currTarget.x = GCoreUtils.GetCenter(hp.center[0].x, hp.center[1].x);
			currTarget.y = GCoreUtils.GetCenter(hp.center[0].y, hp.center[1].y);
		}
		
		currView.x = currBase.x;
		currView.y = currBase.y;
		
		GCoreUserData.SetClubNumber(cp, GetLengthFromCenter(currView.x,currView.y));
		rotateAngle = GetAngle(cp, 1);
		outlineCount = hp.outline.count;
		// cp.green.pin_x and pin_y are pixel offsets from GREEN_BASE in the enlarged green view. A
		// non-zero pair means a pin was placed, and currCenter then takes the pin_center that
		// DisplayGreen stored.
		cp.green.pin_x = hp.pin_x[currGreen];
		cp.green.pin_y = hp.pin_y[currGreen];
		if(hp.pin_x[currGreen]!=0 || hp.pin_y[currGreen]!=0) {
			currCenter.x = hp.pin_center[currGreen].x;
			currCenter.y = hp.pin_center[currGreen].y;
		}
		
		return true;
	}
	
	/**
	 * Draws num rounded to an integer, half up for non-negative values. Shifting y by 0.37 times
	 * the text size lowers the baseline so the digits sit roughly centered on position. Returns
	 * the character count: 149.6 becomes "150" and returns 3.
	 */
	static int DisplayNumber(Canvas c, Paint paint, double num, Point position, Align align) {

		Integer distance = (int)(0.5+num); 
		String text = distance.toString();
		
		paint.setTextAlign(align);
		c.drawText(text, position.x, (float)(position.y + paint.getTextSize()*0.37), paint);
		
		return text.length();
	}
	
	/**
	 * Draws the rounded number on a filled rounded rectangle centered horizontally on position and
	 * padded 6 px on each side, then switches the paint to black for the text. The text uses the
	 * paint's current alignment. Returns the text width in pixels.
	 */
	static int DisplayNumberWithRect(Canvas c, Paint paint, double num, Point position) {

		Rect rect = new Rect();
		RectF rectf = new RectF();
		Integer distance = (int)(0.5+num); 
		String text = distance.toString();
		paint.getTextBounds(text, 0, text.length(), rect);
		rectf.left = rect.left + position.x - 6 - (rect.right-rect.left)/2;
		rectf.right= rect.right + position.x + 6 - (rect.right-rect.left)/2;
		rectf.top= rect.top + position.y + 7;
		rectf.bottom= rect.bottom + position.y + 13;
		
		paint.setColor(0xFF00FF7F);
		c.drawRoundRect(rectf, 6, 6, paint);
		
		paint.setColor(0xFF000000);
		c.drawText(text, position.x, position.y+10, paint);

		return rect.right-rect.left;
	}
	
	/**
	 * For each of count polygons, finds the vertices nearest to and farthest from currView and
	 * labels their distances at those vertices; the farthest is labelled only when f_max is set.
	 * point2 holds the last label drawn, and a new label is skipped when it is within gap_width
	 * horizontally and gap_height vertically of it.
	 */
	static void DisplayObjectDistance(Canvas c, Paint paint, int count, GCoreMain._mapdata_[] map, 
			boolean f_max) throws ArrayIndexOutOfBoundsException {

		Point point1 = new Point();
		Point point2 = new Point(-100, -100);
		Point point3 = new Point();

		float text_width, gap_height, gap_width;
		double big_d, small_d, distance;
		int big_index, small_index, ii, jj;
		
		// Label sizes grow with zoom. At heightScale 1, text_width is 18, gap_height 24 and
		// gap_width 48; at heightScale 2 they are 16, 32 and 64.
		text_width = 20-2*heightScale;
		gap_height = 16 + 8*heightScale;
		gap_width = 32 + 16*heightScale;
		
		for(ii=0; ii<count; ii++) {
			big_d = 0;
			small_d = 1E07;
			big_index = small_index = 0;
			
			for(jj=0; jj<map[ii].count; jj++) {
				distance = GetLengthFromView(map[ii].data[jj].x, map[ii].data[jj].y);
				if(distance > big_d) {
					big_d = distance;
					big_index = jj;
				}
				if(distance < small_d) {
					small_d = distance;
					small_index = jj;
				}
			}

			Align text_align = Paint.Align.CENTER;
			point1 = GetPointByOffsetFromView(map[ii].data[small_index].x, map[ii].data[small_index].y);
			// The near-green radius shrinks as zoom grows: 72 at heightScale 1 and 36 at
			// heightScale 2.
			distance = GetLengthFromCenter(map[ii].data[small_index].x, map[ii].data[small_index].y);

			// near the green the label is shifted sideways away from the green center
			if(distance < 72/heightScale) {
				point3 = GetGreenCenterPoint(offsetValue, scaleValue);
				// A vertex left of the green center gets right-aligned text pushed left; any other
				// gets left-aligned text pushed right. The short leader line back to the vertex is
				// drawn only when the shifted label passes the overlap test against point2.
				if(point1.x < point3.x) {
					if((Math.abs(point1.x - text_width-point2.x) > gap_width) || 
							(Math.abs(point1.y - point2.y) > gap_height)) {
						c.drawLine(point1.x, point1.y, 
								point1.x-(text_width-2), point1.y, paint);
					}
					point1.x -= text_width; 
					text_align = Paint.Align.RIGHT;
				} 
				else {
					if((Math.abs(point1.x + text_width-point2.x) > gap_width) || 
							(Math.abs(point1.y - point2.y) > gap_height)) {	
						c.drawLine(point1.x, point1.y, 
								text_width-2+point1.x, point1.y, paint);
					}
					point1.x += text_width;
					text_align = Paint.Align.LEFT;
				}
			}

			if((Math.abs(point1.x - point2.x) > gap_width) || 
					(Math.abs(point1.y - point2.y) > gap_height)) {
				
				DisplayNumber(c, paint, small_d, point1, text_align);
				point2 = point1;
			}

			// Repeats the same placement for the farthest vertex, tested against point2, which may
			// now be the nearest label just drawn.
			if(f_max) {
				point1 = GetPointByOffsetFromView(map[ii].data[big_index].x, map[ii].data[big_index].y);
				distance = GetLengthFromCenter(map[ii].data[big_index].x, map[ii].data[big_index].y);

				if(distance < 72/heightScale) {
					point3 = GetGreenCenterPoint(offsetValue, scaleValue);
					if(point1.x < point3.x) {
						if((Math.abs(point1.x - text_width-point2.x) > gap_width) || 
								(Math.abs(point1.y - point2.y) > gap_height)) {
							c.drawLine(point1.x, point1.y, 
									point1.x-(text_width-2), point1.y, paint);
						}
						point1.x -= text_width; 
						text_align = Paint.Align.RIGHT;
					} 
					else {
						if((Math.abs(point1.x + text_width-point2.x) > gap_width) || 
								(Math.abs(point1.y - point2.y) > gap_height)) {	
							c.drawLine(point1.x, point1.y, 
									point1.x+(text_width-2), point1.y, paint);
						}
						point1.x += text_width;
						text_align = Paint.Align.LEFT;
					}
				}

				if((Math.abs(point1.x - point2.x) > gap_width) || 
						(Math.abs(point1.y - point2.y) > gap_height)) {
					DisplayNumber(c, paint, big_d, point1, text_align);
					point2 = point1;
				}
			}
		}
	}

	/**
	 * Draws three rings at 100, 200 and 300 distance units, plus a ring for the selected club. The
	 * scale comes from the first vertex of every fairway, bunker and green: their summed on-screen
	 * distances from the anchor, divided by their summed map distances, give pixels per unit.
	 */
	static void DrivingDistance(Canvas c, Paint paint, GCoreMain._hole_ hp) 
			throws ArrayIndexOutOfBoundsException {
		
		Point point = new Point();
		double height_avg, hit_avg;
		int ii;
		boolean f_forward = false;
		
		height_avg = hit_avg = 0;
		for(ii=0; ii<hp.fw_cnt; ii++) {
			double length = GetLengthFromView(hp.fairway[ii].data[0].x, hp.fairway[ii].data[0].y);
			point = GetPointFromView(hp.fairway[ii].data[0].x, hp.fairway[ii].data[0].y);
			height_avg += Math.sqrt(Math.pow(DISPLAY_BASE_X-point.x,2) + Math.pow(DISPLAY_BASE_Y-point.y,2));
			hit_avg += length;
		}

		for(ii=0; ii<hp.bk_cnt; ii++) {
			double length = GetLengthFromView(hp.bunker[ii].data[0].x, hp.bunker[ii].data[0].y);
			point = GetPointFromView(hp.bunker[ii].data[0].x, hp.bunker[ii].data[0].y);
			height_avg += Math.sqrt(Math.pow(DISPLAY_BASE_X-point.x,2) + Math.pow(DISPLAY_BASE_Y-point.y,2));
			hit_avg += length;
		}
		
		for(ii=0; ii<hp.gr_cnt; ii++) {
			double length = GetLengthFromView(hp.green[ii].data[0].x, hp.green[ii].data[0].y);
			point = GetPointFromView(hp.green[ii].data[0].x, hp.green[ii].data[0].y);
			height_avg += Math.sqrt(Math.pow(DISPLAY_BASE_X-point.x,2) + Math.pow(DISPLAY_BASE_Y-point.y,2));
			hit_avg += length;
		}
		
		// Example: first vertices totalling 600 px on screen and 300 units on the map give 2 px
		// per unit. That is 200 px per 100 units, or 400 at zoom 2.
		height_avg /= hit_avg;
		height_avg *= 100;
		height_avg *= scaleValue.y;
		
		// The rings center on the green center when hp.advice.par_cnt is 3 or currView is closer
		// to the green than the last teebox is; otherwise they center on the anchor.
		if(hp.advice.par_cnt == 3 || (GetCenterLength() < 
				GetLengthFromCenter(hp.teebox.data[hp.teebox.count-1].x,
				hp.teebox.data[hp.teebox.count-1].y))) {
			f_forward = true;
			point = GetGreenCenterPoint(offsetValue, scaleValue);
		}
		else {
			point = GetPointByOffset(new Point((int)DISPLAY_BASE_X, (int)DISPLAY_BASE_Y));
		}
		
		for(ii=1; ii<=3; ii++) {
			double label_y;
			double radius = ii*height_avg;
			paint.setStyle(Paint.Style.STROKE);
			c.drawCircle(point.x, point.y, (float)radius, paint);
			
			if(f_forward == true) {
				// Each ring label sits at x = 4, at the y where the ring crosses the vertical line
				// x = 24. It goes below the center in the forward case and above it otherwise. If
				// the ring does not reach that line, the square root is NaN, label_y > 0 is false
				// and no label is drawn.
				label_y = point.y + Math.sqrt(Math.pow(radius, 2)- Math.pow(24 - point.x, 2));
			}
			else {
				label_y = point.y - Math.sqrt(Math.pow(radius, 2)- Math.pow(24 - point.x, 2));
			}
			if(label_y >0) {
				paint.setStyle(Paint.Style.FILL);
				
				DisplayNumber(c, paint, ii*100, GCoreUtils.SetPoint(4, (int)label_y), 
						Paint.Align.LEFT); 
			}
		}
		
		// The club ring centers on the anchor. Its radius is the club length converted by
		// ToCurrUnit and scaled by the same pixels per unit. PlayPlayMode.ipLength gets that
		// radius with the zoom divided out.
		if(GCoreUserData.clubLength != 0) {
			double radius;
			point = GetPointByOffset(new Point((int)DISPLAY_BASE_X, (int)DISPLAY_BASE_Y));
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF00FFFF);
			radius = GCoreUtils.ToCurrUnit(GCoreUserData.clubLength);
			radius *= height_avg/100;
			c.drawCircle(point.x, point.y, (float)radius, paint);
			PlayPlayMode.ipLength = (int) (radius/scaleValue.y);
		}
	}

	/**
	 * Draws one polygon through the pan-and-zoom projection with the paint's current style and
	 * color. For a null or empty polygon it draws nothing and returns false. The path is not
	 * closed, but with a fill style Canvas fills it as if it were.
	 */
	public static boolean DisplayMap(Canvas c, Paint paint, GCoreMain._mapdata_ mp) 
			throws NullPointerException {
		
		int i;
		
		if(mp == null || mp.count == 0) return false;
		
		Path path = new Path();
		Point point = new Point();
		
		point = GetPointByOffsetFromView(mp.data[0].x, mp.data[0].y);
		path.moveTo(point.x, point.y);
		for(i=1; i<mp.count; i++) {
			point = GetPointByOffsetFromView(mp.data[i].x, mp.data[i].y);
			path.lineTo(point.x, point.y);
		}
		
		c.drawPath(path, paint);
		return true;
	}

	/**
	 * Record-map counterpart of DisplayMap. It uses GetPointRecord, so points follow the clamped
	 * record layout.
	 */
	static void DisplayRecordMap(Canvas c, Paint paint, GCoreMain._mapdata_ mp) {
		
		int i;
		
		if(mp == null || mp.count == 0) return;
		
		Path path = new Path();
		Point point = new Point();
		
		point = GetPointRecord(mp.data[0].x, mp.data[0].y);
		path.moveTo(point.x, point.y);
		for(i=1; i<mp.count; i++) {
			point = GetPointRecord(mp.data[i].x, mp.data[i].y);
			path.lineTo(point.x, point.y);
		}
		
		c.drawPath(path, paint);
	}

	/**
	 * Draws the main map for one frame and refreshes the PlayPlayMode text views. It first
	 * recomputes rotateAngle and adjusts zoom. It then draws the outline, fairways, bunkers,
	 * water, teeboxes, greens, distance rings, markers, object distances, green front and back
	 * numbers, and the green center cross. Last come the ip route when ipMode is on and the ball
	 * bitmap at the anchor.
	 */
	public static boolean DisplayHole(Canvas c, GCoreMain._course_ cp) throws NullPointerException {
		
		int count, jj;

		GCoreMain._hole_ hp = cp.hole[cp.h_offset];
		GCoreMain._mapdata_ map;
		Path path = new Path();
		Point point = new Point();

		double centerLength = GetCenterLength();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		rotateAngle = GetAngle(cp, 1);
		// Automatic zoom near the green, applied only while the combined zoom is below 3. Under 60
		// units the zoom makes scaleValue.y + GetHeightScale() exactly 3; from 60 to 120 it blends
		// linearly. With GetHeightScale() 1, the zoom is 1 + 1 * 30/60 = 1.5 at 90 units and 2 at
		// 60.
		if(centerLength < 120 && (scaleValue.y + GetHeightScale()) < 3) {
			if(centerLength < 60) {
				scaleValue.y = 3 - GetHeightScale();
			}
			else {
				scaleValue.y = (float) (1 + (2 - GetHeightScale()) * (120 - centerLength) / 60);
			}
		}
		// Combined zoom used below for text sizes and label spacing. It is 1 with no zoom and a
		// fit factor of 1.
		heightScale = scaleValue.y + GetHeightScale() - 1;
		paint.setColor(0xFF2C802C);
		map = hp.outline;
		if(map.count != 0) {
			// The projected outline vertices are kept in outlinePoints, so SetOutlineBorder can
			// limit panning using the shapes just drawn.
			outlinePoints[0] = GetPointByOffsetFromView(map.data[0].x, map.data[0].y);
			path.moveTo(outlinePoints[0].x, outlinePoints[0].y);
			for(jj=1; jj<map.count; jj++) {
				outlinePoints[jj] = GetPointByOffsetFromView(map.data[jj].x, map.data[jj].y);
				path.lineTo(outlinePoints[jj].x, outlinePoints[jj].y);
			}
			c.drawPath(path, paint);
		}
		
		paint.setColor(0xFF50A440);
		for(jj=0; jj<hp.fw_cnt; jj++)
			DisplayMap(c, paint, hp.fairway[jj]);
		
		paint.setColor(0xFFCCCC90);
		for(jj=0; jj<hp.bk_cnt; jj++)
			DisplayMap(c, paint, hp.bunker[jj]);

		paint.setColor(0xFF0000FF);
		for(jj=0; jj<hp.wt_cnt; jj++)
			DisplayMap(c, paint, hp.water[jj]);

		paint.setColor(0xFF005000);
		for(jj=0; jj<hp.teebox.count; jj++) {
			point = GetPointByOffsetFromView(hp.teebox.data[jj].x, hp.teebox.data[jj].y);
			c.drawCircle(point.x, point.y, 7 * GCoreMain.dispDensity, paint);
		}
		
		paint.setColor(0xFF88D450);
		for(jj=0; jj<hp.gr_cnt; jj++)
			DisplayMap(c, paint, hp.green[jj]);
		
		paint.setColor(0xFF333333);
		paint.setFakeBoldText(true);
		paint.setTextSize(24 * GCoreMain.dispDensity); 
		try {
			// An ArrayIndexOutOfBoundsException from DrivingDistance is printed, and drawing
			// continues with the rest of the frame.
			DrivingDistance(c, paint, hp);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		//marker
		count = GCoreUserData.GetMarkCount(cp.h_offset+cp.f_second);
		point.x = point.y = 0;
		if(count > 0) {
			PlayPlayMode.textviewMarker.setVisibility(View.VISIBLE);	
			PlayPlayMode.buttonMarker.setVisibility(View.VISIBLE);
			if(PlayPlayMode.setNeedsUpdate) PlayPlayMode.textviewMarker.setText(String.format("%d",count));
			point = GCoreUserData.DisplayMark(c, paint, cp, cp.h_offset+cp.f_second, PlayPlayMode.drawMark);
		}
		else {
			PlayPlayMode.textviewMarker.setVisibility(View.INVISIBLE);	
			PlayPlayMode.buttonMarker.setVisibility(View.INVISIBLE);
		}
		
		// The text views are rewritten only while PlayPlayMode.setNeedsUpdate is set, whereas the
		// canvas is drawn on every call.
		if(PlayPlayMode.setNeedsUpdate) {
			PlayPlayMode.distMoving.setText(String.format("%d", (int)(point.x+0.5)));
			PlayPlayMode.distDriving.setText(String.format("%d", (int)(point.y+0.5)));
			PlayPlayMode.buttonSelectedClub.setBackgroundResource(GCoreMain.drawableClub[GCoreUserData.club_number]);
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize((18+9*heightScale) * GCoreMain.dispDensity); 
		paint.setColor(0xFF000000);
		try {
			// Bunker labels show only the nearest distance, and water labels show both nearest and
			// farthest. Any ArrayIndexOutOfBoundsException from either is dropped silently.
			DisplayObjectDistance(c, paint, hp.bk_cnt, hp.bunker, false);
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		paint.setColor(0xFF00AAFF);
		try {
			DisplayObjectDistance(c, paint, hp.wt_cnt, hp.water, true);
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		// Must come before the front and back labels and the f_cancel check, which read
		// greenFrontLength and the indices it sets.
		SetGreenDistance(hp.green[currGreen]);
		if(cp.f_cancel && greenFrontLength < 10) cp.f_cancel = false;

		// The front and back distances of the current green are drawn at its nearest and farthest
		// vertices, but only at a combined zoom of 2 or more.
		if(heightScale >= 2 && hp.green[currGreen] != null) {
			map = hp.green[currGreen];
			GCoreMain._data_[] point_t = map.data;
			if(point_t != null) {
				paint.setTextSize((18+9*heightScale) * GCoreMain.dispDensity); 
				paint.setColor(0xFF330000);
				DisplayNumber(c, paint, greenBackLength, 
					GetPointByOffsetFromView(point_t[greenBackIndex].x,point_t[greenBackIndex].y), 
					Paint.Align.CENTER);
				DisplayNumber(c, paint, greenFrontLength, 
					GetPointByOffsetFromView(point_t[greenFrontIndex].x,point_t[greenFrontIndex].y), 
					Paint.Align.CENTER);
			}
		}
				
		paint.setTextSize((22+11*heightScale) * GCoreMain.dispDensity); 
		Point center = GetGreenCenterPoint(offsetValue, scaleValue);
		paint.setColor(0xFF0000FF);
		c.drawLine(center.x-5, center.y, center.x+5, center.y, paint);
		c.drawLine(center.x, center.y-5, center.x, center.y+5, paint);
		
		paint.setColor(0xFFFF0000);
		DisplayNumber(c, paint, centerLength, center, Paint.Align.CENTER);
		
		// The pinDist icon switches when the nearest edge of the green is more than 15 units away.
		if(greenFrontLength > 15) {
			PlayPlayMode.pinDist.setBackgroundResource(R.drawable.icon_getaltitude);	
		}
		else {
			PlayPlayMode.pinDist.setBackgroundResource(R.drawable.icon_getdist);					
		}
		if(PlayPlayMode.setNeedsUpdate) {
			if(PlayPlayMode.markAction == false) {
				Integer distance = (int)(0.5+GetCenterLength()); 
				PlayPlayMode.greenCenter.setText(distance.toString());
				distance = (int)(0.5+greenFrontLength); 
				PlayPlayMode.greenFront.setText(distance.toString());
				distance = (int)(0.5+greenBackLength); 
				PlayPlayMode.greenBack.setText(distance.toString());
			}
		}
		
		// ipPoint and secPoint are stored in unzoomed screen space. They go through the current
		// pan and zoom for drawing, and through GetReverseFromView to map positions for distances.
		// secPoint.x == 0 means there is no second point; the route then runs anchor, ipPoint,
		// green center, and otherwise anchor, ipPoint, secPoint, green center.
		if(PlayPlayMode.ipMode) {
			Point ippoint = GetPointByOffset(PlayPlayMode.ipPoint);
			Point secpoint = GetPointByOffset(PlayPlayMode.secPoint);
			paint.setColor(0xFF7F00FF);
			if(PlayPlayMode.secPoint.x != 0) {
				c.drawLine(center.x, center.y, secpoint.x, secpoint.y, paint);
				c.drawLine(secpoint.x, secpoint.y, 
						ippoint.x, ippoint.y, paint);
			}
			else {
				c.drawLine(center.x, center.y, 
						ippoint.x, ippoint.y, paint);
			}
			c.drawLine(ippoint.x, ippoint.y, GetValueXByOffset((float)DISPLAY_BASE_X), 
					GetValueYByOffset((float)DISPLAY_BASE_Y), paint);
			paint.setColor(0xFFFFFF00);
			c.drawCircle(ippoint.x, ippoint.y, 10 * GCoreMain.dispDensity, paint);
			if(PlayPlayMode.secPoint.x != 0) {
				c.drawCircle(secpoint.x, secpoint.y, 10 * GCoreMain.dispDensity, paint);
			}
			paint.setTextSize(28 * GCoreMain.dispDensity); 
			GCoreMain._data_ ip = GetReverseFromView(PlayPlayMode.ipPoint);
			GCoreMain._data_ sp = GetReverseFromView(PlayPlayMode.secPoint);

			// Each leg's label sits at that leg's midpoint. ip is reassigned to sp when a second
			// point exists, so the final label measures from the second point to the green center.
			point.x = (int)((ippoint.x + GetValueXByOffset((float)DISPLAY_BASE_X))/2f);
			point.y = (int)((ippoint.y + GetValueYByOffset((float)DISPLAY_BASE_Y))/2f);
			DisplayNumberWithRect(c, paint, GetLengthFromView(ip.x, ip.y), point);
			point.x = (ippoint.x + center.x)/2;
			point.y = (ippoint.y + center.y)/2;
			if(PlayPlayMode.secPoint.x != 0) {
				point.x = (ippoint.x + secpoint.x)/2;
				point.y = (ippoint.y + secpoint.y)/2;
				DisplayNumberWithRect(c, paint, GCoreUtils.GetLength(ip.x, ip.y, sp.x, sp.y), point);
				ip = sp;
				point.x = (secpoint.x + center.x)/2;
				point.y = (secpoint.y + center.y)/2;
			}
			DisplayNumberWithRect(c, paint, GetLengthFromCenter(ip.x, ip.y), point);
		}
		
		// PlayPlayMode.bitmapBall is drawn with its corner 7 dp up and left of the anchor, inside
		// a 9 dp ring.
		point = GetPointByOffset(new Point((int)DISPLAY_BASE_X, (int)DISPLAY_BASE_Y));
		c.drawBitmap(PlayPlayMode.bitmapBall, point.x-7*GCoreMain.dispDensity,
				point.y-7*GCoreMain.dispDensity, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFF00);
		c.drawCircle(point.x, point.y, 9 * GCoreMain.dispDensity, paint);
		
		
		
		return true;	
	}

	/**
	 * Draws the hole on the record map and, when mode is 0, the marks of one stored record entry.
	 * The marks are joined by lines and numbered. For the first max_ind marks, a row on the right
	 * shows the number, the distance to the next mark, the unit and a club bitmap. max_ind is 5,
	 * or 6 when dispDensity is not 1.
	 */
	static public void DrawRecordHole(Canvas c, Paint paint, GCoreMain._course_ cp, 
			AdvanceViewRecord._record_ rp, int mode) {
		
		GCoreMain._hole_ hp = cp.hole[cp.h_offset];
		Point point1 = new Point();
		
		paint.setColor(0xFF2C802C);
		DisplayRecordMap(c, paint, hp.outline);
		paint.setColor(0xFF50A440);
		for(int ii=0; ii<hp.fw_cnt; ii++)
			DisplayRecordMap(c, paint, hp.fairway[ii]);
		paint.setColor(0xFFCCCC90);
		for(int ii=0; ii<hp.bk_cnt; ii++)
			DisplayRecordMap(c, paint, hp.bunker[ii]);

		paint.setColor(0xFF0000FF);
		for(int ii=0; ii<hp.wt_cnt; ii++)
			DisplayRecordMap(c, paint, hp.water[ii]);

		paint.setColor(0xFF005000);
		Point point;
		for(int ii=0; ii<hp.teebox.count; ii++) {
			point = GetPointRecord(hp.teebox.data[ii].x, hp.teebox.data[ii].y);
			c.drawCircle(point.x, point.y, 3, paint);
		}
		
		paint.setColor(0xFF88D450);
		for(int ii=0; ii<hp.gr_cnt; ii++)
			DisplayRecordMap(c, paint, hp.green[ii]);
		if(mode != 0) return;
		
		// Entries 0 to m_count-2 take their positions from mark.x and mark.y. The last entry is
		// placed at the hp.center selected by its mark.club value, and the entry before it
		// measures its length to that same center.
		int index = rp.h_offset;
		double length = 0;
		
		point1 = null;
		int ii, max_ind = 5;
		int dist = (int)(44 * GCoreMain.dispDensity);
		paint.setColor(0xFF000000);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(14 * GCoreMain.dispDensity);
		// Resets the shared heightScale to 0; DisplayHole recomputes it on its next call.
		heightScale = 0;
		if(GCoreMain.dispDensity != 1) max_ind ++;
		for(ii=0; ii<rp.record[index].m_count; ii++) {
			if(ii+1 == rp.record[index].m_count) {
				point = GetPointRecord(
						hp.center[rp.record[index].mark.club[ii]].x, 
						hp.center[rp.record[index].mark.club[ii]].y);
			}
			else {
				point = GetPointRecord(
						rp.record[index].mark.x[ii], 
						rp.record[index].mark.y[ii]);
				if(ii+2 == rp.record[index].m_count) {
					length = GCoreUtils.GetLength(
							rp.record[index].mark.x[ii],
							rp.record[index].mark.y[ii],
							hp.center[rp.record[index].mark.club[ii+1]].x,
							hp.center[rp.record[index].mark.club[ii+1]].y);
				}
				else {
					length = GCoreUtils.GetLength(
							rp.record[index].mark.x[ii],
							rp.record[index].mark.y[ii],
							rp.record[index].mark.x[ii+1],
							rp.record[index].mark.y[ii+1]);
				}
			}
			
			// From the second entry on, the line back to the previous point is drawn first, then
			// the previous circle and number are repainted over it so the line does not cover
			// them.
			if(ii != 0) {
				paint.setColor(0xFFFFFF00);
				c.drawLine(point.x, point.y, point1.x, point1.y, paint);
				c.drawCircle(point1.x, point1.y, 8 * GCoreMain.dispDensity, paint);
				paint.setColor(0xFF000000);
				paint.setTextSize(16 * GCoreMain.dispDensity);
				
				String ss = String.format("%d", ii);
				c.drawText(ss, 
						point1.x+4*GCoreMain.dispDensity, 
						point1.y+6*GCoreMain.dispDensity, paint);
			}
			
			if(ii+1 == rp.record[index].m_count) {
				paint.setColor(0xFFFFFF00);
				c.drawCircle(point.x, point.y, 2 * GCoreMain.dispDensity, paint);
			}
			else {
				paint.setColor(0xFFFFFF00);
				c.drawCircle(point.x, point.y, 8 * GCoreMain.dispDensity, paint);
				// Row ii of the side list starts at 118 dp and is dist pixels below the row before
				// it. Marks beyond max_ind get no row.
				if(ii < max_ind) {
					c.drawCircle(GCoreMain.displayWidth/2+22*GCoreMain.dispDensity, 
							118*GCoreMain.dispDensity+ii*dist, 8 * GCoreMain.dispDensity, paint);
				}
				
				paint.setColor(0xFF000000);
				paint.setTextSize(16 * GCoreMain.dispDensity);
				String ss = String.format("%d", ii+1);
				c.drawText(ss, 
						point.x+4*GCoreMain.dispDensity, 
						point.y+6*GCoreMain.dispDensity, paint);
				if(ii < max_ind) {
					c.drawText(ss, 
							GCoreMain.displayWidth/2+26*GCoreMain.dispDensity,
							124*GCoreMain.dispDensity+ii*dist, paint);
					paint.setTextSize(20 * GCoreMain.dispDensity);
					DisplayNumber(c, paint, length, 
							GCoreUtils.SetPoint(GCoreMain.displayWidth-(int)(44 * GCoreMain.dispDensity),
							(int)(118*GCoreMain.dispDensity+ii*dist)), 
							Paint.Align.RIGHT);
					// The unit suffix follows GCoreUtils.GetUnit(): 1 gives "(Y)" and any other
					// value gives "(M)".
					if(GCoreUtils.GetUnit() == 1) ss = "(Y)";
					else ss = "(M)";
					paint.setTextSize(16 * GCoreMain.dispDensity);
					c.drawText(ss, 
							GCoreMain.displayWidth- 16*GCoreMain.dispDensity, 
							124*GCoreMain.dispDensity+ii*dist, paint);
					
					Rect rect = new Rect(GCoreMain.displayWidth/2+(int)(40 * GCoreMain.dispDensity), 
							(int)(102 * GCoreMain.dispDensity)+ii*dist, 
							GCoreMain.displayWidth/2+(int)(72 * GCoreMain.dispDensity), 
							(int)(134 * GCoreMain.dispDensity)+ii*dist);
					c.drawBitmap(GCoreMain.GetClubBitmap(
								GCoreMain.drawableClub[rp.record[index].mark.club[ii]]), 
							null, rect, paint);
				}
			}
			point1 = point;
		}
		
	}
	
	/**
	 * Finds the bounding box of the first count points and the index of one point on each edge.
	 * Comparisons are strict, so ties keep the earliest index. With count 0 the box keeps its
	 * sentinels (left and top 1000000, right and bottom -1000000) and all indices are 0. Always
	 * returns true.
	 */
	static boolean GetPolygonBorder(Point[] point, int count, 
			GCoreMain._border_ border) {
		
		int ii;
		int left, right, top, bottom;
		int l_ind, r_ind, t_ind, b_ind;
		
		l_ind = t_ind = r_ind = b_ind = 0;
		left = top = 1000000;
		right = bottom = -1000000;
		
		for(ii=0; ii<count; ii++) {
			if(point[ii].x < left) {
				left = point[ii].x;
				l_ind = ii;
			}
			if(point[ii].x > right) {
				right = point[ii].x;
				r_ind = ii;
			}
			if(point[ii].y < top) {
				top = point[ii].y;
				t_ind = ii;
			}
			if(point[ii].y > bottom) {
				bottom = point[ii].y;
				b_ind = ii;
			}
		}
		
		border.left = left;
		border.top = top;
		border.right = right;
		border.bottom = bottom;
		border.l_ind = l_ind;
		border.t_ind = t_ind;
		border.r_ind = r_ind;
		border.b_ind = b_ind;
		
		return true;
	}
	
	/**
	 * Fits a green polygon into the enlarged view in two passes. The first pass projects with
	 * greenHeight = GREEN_HEIGHT, a factor of 1, to measure the raw box. greenHeight then becomes
	 * the box's width plus height, at least 1, and the second pass projects into info so that
	 * width plus height equals GREEN_HEIGHT. Example: a raw box 200 wide and 100 tall gives
	 * greenHeight 300 and a factor of GREEN_HEIGHT/300.
	 */
	static boolean GetGreenInfo(GCoreMain._mapdata_ map, GCoreMain._green_ info) {
		
		int ii;
		GCoreMain._border_ border = new GCoreMain._border_(); 
		Point[] points = new Point[128]; 
		
		greenHeight = GREEN_HEIGHT;
		for(ii=0; ii<map.count; ii++) {
			points[ii] = new Point();
			points[ii] = GetPointFromCenter(map.data[ii].x, map.data[ii].y);
		}
		GetPolygonBorder(points, map.count, border);
		greenHeight = border.right - border.left + border.bottom - border.top;
		if(greenHeight <1) greenHeight = 1;
		
		info.count = map.count;
		for(ii=0; ii<map.count; ii++) {
			info.points[ii] = new Point();
			info.points[ii] = GetPointFromCenter(map.data[ii].x, map.data[ii].y);
		}
		GetPolygonBorder(info.points, map.count, info.border);
	
		return true;
	}

	/**
	 * Draws the current green enlarged, with overlays chosen by the DP_GREEN_* bits in mode.
	 * currCenter is switched to the green's center for the projection and restored at the end, so
	 * a pin position held there survives. Returns false when the green has no vertices.
	 */
	public static boolean DisplayGreen(Canvas c, GCoreMain._course_ cp, int mode) {
		
		int ii;
		int count;
		
		GCoreMain._green_ info = cp.green;
		GCoreMain._hole_ hp = cp.hole[cp.h_offset];
		GCoreMain._mapdata_ map = hp.green[currGreen];
		
		if(map.count == 0) return false;
		
		GCoreMain._data_ center = new GCoreMain._data_();
		Path path = new Path();
		Point point = new Point();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		center.x = currCenter.x;
		center.y = currCenter.y;
		currCenter.x = hp.center[currGreen].x;
		currCenter.y = hp.center[currGreen].y;	
		
		GetGreenInfo(map, info);
		GCoreMain._border_ border = info.border;
		
		// A bunker is drawn only when its middle vertex lies within 100 units of the green center
		// and one of its vertices lies within 20 of a green vertex. The check compares every pair
		// of vertices.
		if((mode & DP_GREEN_BUNKER) != 0) {
			for(ii=0; ii<hp.bk_cnt; ii++) {
				GCoreMain._mapdata_ mp = hp.bunker[ii];
				if(GCoreUtils.GetLength2(currCenter, mp.data[mp.count/2]) > 100) continue;
				double distance = 1000000;
				for(int jj=0; jj<map.count; jj++) {
					for(int kk=0; kk<mp.count; kk++) {
						double dist = GCoreUtils.GetLength2(mp.data[kk], map.data[jj]);
						if(dist < distance) distance = dist;
					}
				}
				if(distance < 20) {
					paint.setColor(0xFFCCCC90);
					point = GetPointFromCenter(mp.data[0].x, mp.data[0].y);
					path.moveTo(point.x, point.y);
					for(int iii=1; iii<mp.count; iii++) {
						point = GetPointFromCenter(mp.data[iii].x, mp.data[iii].y);
						path.lineTo(point.x, point.y);
					}
					c.drawPath(path, paint);
					path.reset();
				}
			}
		}
		
		// In slope mode the plain green fill is skipped; colored slope polygons and a black border
		// are drawn instead.
		if((mode & DP_GREEN_SLOPE) == 0) {
			paint.setColor(0xFF00FF00);
			path.moveTo(info.points[0].x, info.points[0].y);
			for(ii=1; ii<info.count; ii++) {
				path.lineTo(info.points[ii].x, info.points[ii].y);
			}
			c.drawPath(path, paint);
		}
		
		paint.setTextSize(32 * GCoreMain.dispDensity);
		paint.setColor(0xFF000000);
		
		// Width across the screen: the distance between the leftmost and rightmost vertices times
		// cos(bearing + rotateAngle), which is the horizontal part of that vector after the view
		// rotation. The height overlay below uses sin for the vertical part.
		if((mode & DP_GREEN_WIDTH) != 0) {
			c.drawLine(border.left, border.top-44, border.left, border.bottom+44, paint);
			c.drawLine(border.right, border.top-44, border.right, border.bottom+44,	paint);
			double diff;
			diff = GCoreUtils.GetLength2(map.data[border.r_ind], map.data[border.l_ind]);
			diff *= Math.cos(Math.atan2(GCoreUtils.Subtraction(map.data[border.r_ind].y, 
					map.data[border.l_ind].y),GCoreUtils.Subtraction(map.data[border.r_ind].x, 
					map.data[border.l_ind].x)) + rotateAngle);
			point = new Point((border.left+border.right)/2, 
					(int)(border.bottom+24 * GCoreMain.dispDensity));	
			DisplayNumber(c, paint, diff, point, Paint.Align.CENTER);
		}
		
		if((mode & DP_GREEN_HEIGHT) != 0) {
			c.drawLine(border.left-44, border.top, border.right+44, border.top, paint);	
			c.drawLine(border.left-44, border.bottom, border.right+44, border.bottom, paint);
			double diff;
			diff = GCoreUtils.GetLength2(map.data[border.t_ind], map.data[border.b_ind]);
			diff *= Math.sin(Math.atan2(GCoreUtils.Subtraction(map.data[border.t_ind].y, 
					map.data[border.b_ind].y),GCoreUtils.Subtraction(map.data[border.t_ind].x, 
					map.data[border.b_ind].x)) + rotateAngle);
			
			// When the box starts within 54 px of the left edge, there is no room for
			// right-aligned text, so the height label is centered halfway to the edge.
			if(border.left < 54) {
				point = new Point(border.left/2, (border.top+border.bottom)/2);
				DisplayNumber(c, paint, diff, point, Paint.Align.CENTER);
			}
			else {
				point = new Point((int)(border.left-10*GCoreMain.dispDensity), (border.top+border.bottom)/2);	
				DisplayNumber(c, paint, diff, point, Paint.Align.RIGHT);
			}
		}
		
		// Grid lines are drawn every 10 dp and are limited to the bounding box, not to the
		// polygon.
		if((mode & DP_GREEN_GRID) != 0) {
			int dist = (int)(10 * GCoreMain.dispDensity);
			paint.setColor(0xFFB2B2B2);
			ii = border.left + dist;
			while(ii<border.right) {
				c.drawLine(ii, border.top, ii, 
						border.bottom, paint);
				ii += dist;
			} 
			ii = border.top + dist;
			while(ii<border.bottom) {
				c.drawLine(border.left, ii, 
						border.right, ii, paint);
				ii += dist;
			}
		}
		
		if((mode & DP_GREEN_SLOPE) != 0) {
			int dist = (int)(12 * GCoreMain.dispDensity);
			int jj;
			paint.setColor(0xFF000000);
			c.drawRect(GCoreMain.displayWidth - 26*GCoreMain.dispDensity, 7 * GCoreMain.dispDensity, 
					GCoreMain.displayWidth - 4, 129* GCoreMain.dispDensity, paint);
			// The legend swatches stack upward: greenColor[0] at the bottom and greenColor[9] at
			// the top, each dist pixels high.
			for(ii=0; ii<10; ii++) {
				paint.setColor(greenColor[ii]);
				c.drawRect(GCoreMain.displayWidth - 25*GCoreMain.dispDensity, 116*GCoreMain.dispDensity-ii*dist, 
						GCoreMain.displayWidth - 5, 128 * GCoreMain.dispDensity-ii*dist, paint);
			}
			
			jj = 0;
			// For green 1, slope polygons start at greenslope index 10 and number gs2_cnt. Any
			// other green uses those from index 0, with gs1_cnt.
			if(currGreen == 1) {
				count = hp.gs2_cnt;
				jj = 10;
			}
			else {
				count = hp.gs1_cnt;
			}
			
			for(ii=0; ii<count; ii++) {
				map = hp.greenslope[jj+ii];
				// Each slope polygon is colored by the tens digit of its number: 137 gives 37,
				// then 3.
				paint.setColor(greenColor[map.number%100/10]);
				point = GetPointFromCenter(map.data[0].x,map.data[0].y);
				path.reset();
				path.moveTo(point.x, point.y);
				for(int jjj=1; jjj<map.count; jjj++) {
					point = GetPointFromCenter(map.data[jjj].x,map.data[jjj].y);
					path.lineTo(point.x, point.y);
				}
				c.drawPath(path, paint);
			}
			
			paint.setColor(0xFF000000);
			// The outline is drawn edge by edge. After the loop ii is info.count-1, so the last
			// line joins the final vertex back to the first.
			for(ii=0; ii<info.count-1; ii++) {
				c.drawLine(info.points[ii].x, info.points[ii].y, 
						info.points[ii+1].x, info.points[ii+1].y, paint);
			}
			c.drawLine(info.points[ii].x, info.points[ii].y, 
					info.points[0].x, info.points[0].y, paint);
		}		

		
		// The flag sits at GREEN_BASE plus cp.green's pin offsets, and its map position is written
		// back to hp.pin_center for InitHole to use. The distance from currView to that pin is
		// shown above the green, with a line from the pin to currView's projected position marked
		// by "*".
		if((mode & DP_GREEN_FLAG) != 0) {
			point = new Point(GREEN_BASE_X, GREEN_BASE_Y);
			point.x+=info.pin_x;
			point.y+=info.pin_y;
			
			c.drawBitmap(PlayPlayMode.bitmapFlag, point.x-5* GCoreMain.dispDensity,
					point.y-27* GCoreMain.dispDensity, paint);
			hp.pin_center[currGreen] = GetReverseFromCenter(point);
			
			double distance = GCoreUtils.GetLength2(currView, hp.pin_center[currGreen]);
			paint.setColor(0xFF0000FF);
			paint.setTextAlign(Paint.Align.CENTER);
			Point cursor = GetPointFromCenter(currView.x, currView.y);
			c.drawLine(point.x, point.y, cursor.x, cursor.y, paint);
			c.drawText("*", cursor.x, cursor.y+18, paint);
			
			paint.setTextSize(40 * GCoreMain.dispDensity);
			paint.setColor(0xFFFF0000);
			point = new Point((border.left+border.right)/2, 
					(int)(border.top-24 * GCoreMain.dispDensity));	
			DisplayNumber(c, paint, distance, point, Paint.Align.CENTER);
		}
		
		// Shows the distance from currView to the green center twice: next to the position marker
		// and, in larger text, above the green.
		if((mode & DP_GREEN_ADJUST)!= 0) {
			double distance = GetLengthFromCenter(currView.x, currView.y);
			paint.setColor(0xFFFF0000);
			paint.setTextAlign(Paint.Align.CENTER);
			c.drawLine(GREEN_BASE_X-10, GREEN_BASE_Y, GREEN_BASE_X+10, GREEN_BASE_Y, paint);
			c.drawLine(GREEN_BASE_X, GREEN_BASE_Y-10, GREEN_BASE_X, GREEN_BASE_Y+10, paint);
			point = GetPointFromCenter(currView.x, currView.y);
			c.drawText("*", point.x, point.y+18, paint);
			
			paint.setColor(0xFF0000FF);
			c.drawLine(GREEN_BASE_X, GREEN_BASE_Y, point.x, point.y, paint);
			DisplayNumber(c, paint, distance, point, Paint.Align.CENTER);
			
			paint.setTextSize(40 * GCoreMain.dispDensity);
			paint.setColor(0xFFFF0000);
			point = new Point((border.left+border.right)/2, 
					(int)(border.top-24 * GCoreMain.dispDensity));	
			DisplayNumber(c, paint, distance, point, Paint.Align.CENTER);
		}
		
		currCenter.x = center.x;
		currCenter.y = center.y;
		return true;
	}
	
	/**
	 * Draws a standalone green from gps with no rotation. It overwrites the shared scaleAdjust,
	 * rotateAngle and currCenter, which InitHole sets again. The vertex count is fixed at 48, so
	 * gps must hold at least 48 points. Width and height are plain vertex distances with no
	 * rotation correction.
	 */
	public static void PreviewGreen(Canvas c, Paint paint, GCoreMain._data_[] gps) {
		
		Point point = new Point();
		Path path = new Path();
		GCoreMain._mapdata_ map = new GCoreMain._mapdata_();
		GCoreMain._green_ info = new GCoreMain._green_();
		
		map.count = 48;
		map.data = gps;
		scaleAdjust = 1;
		rotateAngle = 0;
		currCenter = GCorePolygon.MapPolygonCenter(map);
		GetGreenInfo(map, info);
		GCoreMain._border_ border = info.border;
		
		paint.setColor(0xFF00FF00);
		path.moveTo(info.points[0].x, info.points[0].y);
		for(int ii=1; ii<info.count; ii++) {
			path.lineTo(info.points[ii].x, info.points[ii].y);
		}
		c.drawPath(path, paint);
		
		paint.setColor(0xFF000000);
		c.drawLine(border.left, border.top-44, border.left, border.bottom+44, paint);
		c.drawLine(border.right, border.top-44, border.right, border.bottom+44,	paint);

		double diff;
		paint.setTextSize(32 * GCoreMain.dispDensity);
		diff = GCoreUtils.GetLength2(map.data[border.r_ind], map.data[border.l_ind]);
		point.set((border.left+border.right)/2, 
				border.bottom+(int)(24 * GCoreMain.dispDensity));	
		DisplayNumber(c, paint, diff, point, Paint.Align.CENTER);
		
		c.drawLine(border.left-44, border.top, border.right+44, border.top, paint);	
		c.drawLine(border.left-44, border.bottom, border.right+44, border.bottom, paint);
		diff = GCoreUtils.GetLength2(map.data[border.t_ind], map.data[border.b_ind]);
		
		if(border.left < 54) {
			point.set(border.left/2, (border.top+border.bottom)/2);
			DisplayNumber(c, paint, diff, point, Paint.Align.CENTER);
		}
		else {
			point.set((int)(border.left-10*GCoreMain.dispDensity), (border.top+border.bottom)/2);	
			DisplayNumber(c, paint, diff, point, Paint.Align.RIGHT);
		}
		
	}
	
	/**
	 * Accepts the point only if it lies inside the projected green polygon. It stores the point as
	 * an offset from (displayWidth/2, GREEN_BASE_Y), the same base DisplayGreen adds the offsets
	 * back to.
	 */
	public static void SetPinLocation(GCoreMain._course_ cp, Point point) {
		
		if(GCorePolygon.CheckInside(cp.green.points, cp.green.count, point)) {
			cp.green.pin_x = point.x - GCoreMain.displayWidth/2;
			cp.green.pin_y = point.y - GREEN_BASE_Y;
		}
	}

	/**
	 * Finds the vertices of the green nearest to and farthest from currView and stores their
	 * distances and indices for DisplayHole. A null or empty green sets all four values to 0.
	 */
	static void SetGreenDistance(GCoreMain._mapdata_ map) {
		
		int ii;
		double big_d, small_d, distance;
		int big_index, small_index;
		
		if(map == null || map.count == 0) {
			greenBackLength = greenFrontLength = 0;
			greenBackIndex = greenFrontIndex = 0;
			return;
		} 
			
		big_d = 0;
		small_d = 1E07;
		big_index = small_index = 0;
		
		for(ii=0; ii<map.count; ii++) {
			distance = GetLengthFromView(map.data[ii].x, map.data[ii].y);
			if(distance > big_d) {
				big_d = distance;
				big_index = ii;
			}
			if(distance < small_d) {
				small_d = distance;
				small_index = ii;
			}
		}
		
		greenBackLength = big_d;
		greenFrontLength = small_d;
		greenBackIndex = big_index;
		greenFrontIndex = small_index;
	}

	/**
	 * Handles touch down. Two or more pointers start a pinch by storing the finger spread. A
	 * single touch after a pinch clears the pinch state, but only within 300 ms of the last pinch
	 * event. Otherwise the touch is mapped back to unzoomed screen space and checked for a double
	 * tap, and in ipMode for grabbing ipPoint or secPoint.
	 */
	public static void MapTouchStart(MotionEvent event, float x, float y) {
		
		if(event.getPointerCount() > 1) {
			multiLength = Math.sqrt((event.getX(0)-event.getX(1))*(event.getX(0)-event.getX(1))
					+(event.getY(0)-event.getY(1))*(event.getY(0)-event.getY(1)));
			touchedTime = event.getEventTime();
		}
		else if(multiLength > 0) {
			if(300 > event.getEventTime() - touchedTime) {
				touchedTime = event.getEventTime();
				multiLength = 0;
			}
		}
		else {
			// beganOffset is (0,0) only after MapTouchEnd, so the first touch seeds it. cursor is
			// that position in unzoomed screen space.
			if(beganOffset.x == 0 && beganOffset.y == 0) beganOffset.set(x, y);
			PointF cursor = GetReversePointByOffset(beganOffset);
			// double tap
			if (Math.abs(x - touchedPoint.x) < 60 && 
					Math.abs(y - touchedPoint.y) < 60 &&
					100 < event.getEventTime() - touchedTime && 
					event.getEventTime() - touchedTime < 300) {
				// 400 is 20 squared. A double tap within 20 px of a set secPoint removes it; one
				// more than 20 px from ipPoint places secPoint there.
				if(PlayPlayMode.ipMode ) {
					if(PlayPlayMode.secPoint.x != 0 &&
							   Math.pow(cursor.x - PlayPlayMode.secPoint.x, 2) + 
							   Math.pow(cursor.y - PlayPlayMode.secPoint.y, 2) < 400) {
						PlayPlayMode.secPoint.x = 0;
						PlayPlayMode.secPoint.y = 0;
					}
					else if(Math.pow(cursor.x - PlayPlayMode.ipPoint.x, 2) + 
							   Math.pow(cursor.y - PlayPlayMode.ipPoint.y, 2) > 400){
						PlayPlayMode.secPoint.x = (int) cursor.x;
						PlayPlayMode.secPoint.y = (int) cursor.y;
					}
				} 
				else {
					// Double-tap zoom steps: a zoom below 1 goes to 1 and one below 1.5 goes to 2.
					// A tap inside the current green goes to 4, or to 3 when the fit factor is
					// already 2 or more. A zoom of 3 or more drops to 2. Otherwise the zoom
					// becomes 0.5 when the fit factor is below 1, and 1 if not.
					if(scaleValue.y < 1) scaleValue.y = 1;
					else if(scaleValue.y < 1.5) scaleValue.y = 2;
					else if(GCorePolygon.CheckInside1(GCoreMain.CourseData.
							hole[GCoreMain.CourseData.h_offset].green[currGreen], cursor)) {
						if(GetHeightScale() < 2) scaleValue.y = 4;
						else scaleValue.y = 3;
					}
					else if(scaleValue.y >= 3) scaleValue.y = 2;
					else if(GetHeightScale() < 1) scaleValue.y = 0.5f; 
					else scaleValue.y = 1; 
					
					// Centers the tapped point when it lies inside the hole outline. With
					// offsetValue.x = B - cursor.x, the forward mapping sends cursor.x to B. The y
					// term leaves displayHeight/(2*zoom), which the zoom multiplies back to
					// displayHeight/2, so the point lands half a display height above
					// DISPLAY_BASE_Y.
					if(GCorePolygon.CheckInside1(GCoreMain.CourseData.
						hole[GCoreMain.CourseData.h_offset].outline, cursor)) {
						offsetValue.x = (float) (DISPLAY_BASE_X - cursor.x);
						offsetValue.y = (float) (DISPLAY_BASE_Y - cursor.y - 
								GCoreMain.displayHeight/(2*scaleValue.y));
					}
					else {
						offsetValue.x = offsetValue.y = 0;
					}
					if(PlayPlayMode.previewHole == false) 
						PlayPlayMode.SetMoveTimer();
				}	
			}
			else if(PlayPlayMode.ipMode) {
				// A single tap within 20 px selects ipPoint first, then secPoint. A tap anywhere
				// else drops both selections.
				if(Math.pow(cursor.x - PlayPlayMode.ipPoint.x, 2) +
						Math.pow(cursor.y - PlayPlayMode.ipPoint.y, 2) < 400) {
					ipClicked = true;
				}
				else if(Math.pow(cursor.x - PlayPlayMode.secPoint.x, 2) +
						Math.pow(cursor.y - PlayPlayMode.secPoint.y, 2) < 400) {
					secClicked = true;
				}
				else ipClicked = secClicked = false;
			}
			
			touchedTime = event.getEventTime();
			touchedPoint.set(x,  y);
		}
	}
	
	/**
	 * Handles finger movement: pinch zoom, point dragging in ipMode, or panning limited by the
	 * outline box.
	 */
	public static void MapTouchMove(MotionEvent event, float x, float y) {
		
		if(event.getPointerCount() > 1) {
			double length = Math.sqrt((event.getX(0)-event.getX(1))*(event.getX(0)-event.getX(1))
					+(event.getY(0)-event.getY(1))*(event.getY(0)-event.getY(1)));
			// Zoom changes in steps of 0.1, each only after the spread has changed by more than
			// GCoreMain.zoomLength since the last step. It grows only while below 4 and shrinks
			// only while above 1.
			if(length > multiLength + GCoreMain.zoomLength && scaleValue.y < 4) {
				scaleValue.y += 0.1f;
				multiLength = length;
			} 
			else if(length < multiLength - GCoreMain.zoomLength 
					&& scaleValue.y > 1) {
				scaleValue.y -= 0.1f;
				multiLength = length;
			}
			else if(multiLength == 0) {
				multiLength = length;
			}
			touchedTime = event.getEventTime();
		}
		else if(multiLength > 0) {
			if(300 > event.getEventTime() - touchedTime) {
				touchedTime = event.getEventTime();
				multiLength = 0;
			}
		}
		else if(event.getEventTime() - touchedTime < 50
		||  Math.abs(x - touchedPoint.x) > 100
				|| Math.abs(y - touchedPoint.y) > 100){
			// A move less than 50 ms after the last touch, or a jump of more than 100 px on either
			// axis, only rebases beganOffset and touchedPoint, without panning.
			beganOffset.set(x,  y);
			touchedPoint.set(x,  y);
		}
		else if(Math.abs(x - touchedPoint.x) < TOUCH_TOLERANCE && 
				Math.abs(y - touchedPoint.y) < TOUCH_TOLERANCE){
			// ignore small movements
		}
		else {
			// While a point is selected, it takes the finger's unzoomed position and no pan
			// happens.
			if(PlayPlayMode.ipMode ) {
				if(ipClicked) {
					PointF cursor = GetReversePointByOffset(new PointF(x,y));
					PlayPlayMode.ipPoint.x = (int) (cursor.x);
					PlayPlayMode.ipPoint.y = (int) (cursor.y);
					return;
				}
				else if(secClicked) {
					PointF cursor = GetReversePointByOffset(new PointF(x,y));
					PlayPlayMode.secPoint.x = (int) (cursor.x);
					PlayPlayMode.secPoint.y = (int) (cursor.y);
					return;
				}
			}
			PointF old = new PointF(offsetValue.x, offsetValue.y);
			// The outline box used here comes from the last draw, before this move. The pan is the
			// finger delta divided by the zoom, plus the committed pan; the mapping multiplies the
			// pan by the zoom again, so the content follows the finger one to one on screen.
			SetOutlineBorder();
			offsetValue.x = (x - beganOffset.x)/scaleValue.y + backupValue.x;
			offsetValue.y = (y - beganOffset.y)/scaleValue.y + backupValue.y;
			// A step is undone on an axis when it would push the outline further in a direction it
			// is already past: rightward when its left edge is already right of DISPLAY_BASE_X,
			// and leftward when its right edge is left of it. Vertical steps are checked the same
			// way against MOVE_TOP and MOVE_BOTTOM.
			if((offsetValue.x > old.x && outlineLeft > DISPLAY_BASE_X) 
					|| (offsetValue.x < old.x && outlineRight < DISPLAY_BASE_X)){
				offsetValue.x = old.x; 
			}
			if((offsetValue.y > old.y && outlineTop > MOVE_TOP)
					|| (offsetValue.y < old.y && outlineBottom < MOVE_BOTTOM)){
				offsetValue.y = old.y;
			}
			// Commits this step and rebases, so each move event adds only its own delta.
			backupValue.x = offsetValue.x;
			backupValue.y = offsetValue.y;
			beganOffset.set(x, y);
			touchedPoint.set(x, y);
			if(PlayPlayMode.previewHole == false) 
				PlayPlayMode.SetMoveTimer();
		}
	}
	
	/**
	 * Ends a gesture. beganOffset returns to (0,0) so the next touch reseeds it, the current pan
	 * is committed, any pinch ends and point selection is dropped.
	 */
	public static void MapTouchEnd(MotionEvent event) {
		
		beganOffset.x = 0;
		beganOffset.y = 0;
		backupValue.x = offsetValue.x;
		backupValue.y = offsetValue.y;
		multiLength = 0;
		if(PlayPlayMode.ipMode) ipClicked = secClicked = false;
	}
}

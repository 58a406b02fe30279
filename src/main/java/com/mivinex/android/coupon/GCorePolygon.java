/*
 * Point-in-polygon tests and area and centroid math for map overlays. Overlay vertices (data and
 * count of a GCoreMain._mapdata_) are converted to view pixels through
 * GCoreMapDisplay.GetPointFromView and tested with an even-odd ray-crossing rule. CheckInside3
 * additionally accepts points near any vertex. MapPolygonCenter shifts map coordinates to a local,
 * scaled integer grid and reuses the shoelace-based centroid. The instance methods intersect a
 * line from a point with every edge, using CheckValidPoint as a per-edge bounding-box filter.
 * Fixed 128-slot arrays cap how many vertices or hits these methods can hold.
 */
package com.mivinex.android.coupon;

import android.graphics.Point;
import android.graphics.PointF;

public class GCorePolygon {

	public GCorePolygon()
	{

	}
	/**
	 * Even-odd rule: for each edge (j is the previous vertex, wrapping from N-1 to 0), c flips
	 * when the edge spans p.y half-open and the edge's x at p.y is right of p.x. For the square
	 * (0,0),(10,0),(10,10),(0,10) and p=(5,5), the edges at x=0 and x=10 span y=5, but only x=10
	 * lies to the right, so there is one flip and the point is inside.
	 */
	public static boolean CheckInside(Point polygon[], int N, Point p)
	{
		int i,j;
		boolean c = false;
		for (i = 0, j = N-1; i < N; j = i++) {
			if ( (((polygon[i].y<=p.y) && (p.y<polygon[j].y))
					|| ((polygon[j].y<=p.y) && (p.y<polygon[i].y)))
					&& (p.x < (double)(polygon[j].x - polygon[i].x) * (p.y - polygon[i].y) / (polygon[j].y - polygon[i].y) + polygon[i].x) )
				c = !c;
		}
		return c;
	}
		
	/**
	 * Writes pixel copies of vertices 0..count-1; the caller's array needs count slots.
	 */
	static void GetMapPoints(GCoreMain._mapdata_ overlay, Point FilterPoint[])
	{
		Point s_pt = null;
		for (int tt = 0; tt < overlay.count; tt++) {
			Point p = GCoreMapDisplay.GetPointFromView(overlay.data[tt].x, overlay.data[tt].y);
			s_pt = new Point();
			s_pt.x = p.x;
			s_pt.y = p.y;
			FilterPoint[tt] = s_pt;
		}
	}
	
	/**
	 * Returns false when there is no vertex data or zero vertices; otherwise the test runs in view
	 * pixels.
	 */
	static boolean CheckInside1(GCoreMain._mapdata_ overlay,Point Pousr)
	{
		 
		Point FilterPoint[] = new Point[128];
		boolean bFlag = false;
		if(overlay.data == null)return false;
		if(overlay.count == 0)return false;
		GetMapPoints(overlay, FilterPoint);
			
		bFlag = CheckInside(FilterPoint,overlay.count,Pousr);
		return bFlag;

	}
	
	public static boolean CheckInside1(GCoreMain._mapdata_ overlay,PointF Pousr)
	{
		 
		Point FilterPoint[] = new Point[128];
		boolean bFlag = false;
		// Truncates the float point toward zero before the integer test.
		Point Pt = new Point((int)Pousr.x,(int)Pousr.y);	
		if(overlay.data == null)return false;
		if(overlay.count == 0)return false;
		GetMapPoints(overlay, FilterPoint);
		bFlag = CheckInside(FilterPoint,overlay.count,Pt);
		return bFlag;
	}
	
	/**
	 * Converts the map coordinate (ee, nn) to pixels, then runs the pixel test.
	 */
	public static boolean CheckInside2(GCoreMain._mapdata_ overlay,double ee,double nn)
	{

		boolean bFlag = false;
		if(overlay.count == 0)return false;
		Point Pousr = GCoreMapDisplay.GetPointFromView(ee, nn);
		bFlag = CheckInside1(overlay,Pousr);
		return bFlag;

	}
	/**
	 * As CheckInside2, but a miss still counts when the nearest vertex, measured by
	 * GCoreUtils.GetLength in map units, is under 10 away. It measures only to vertices, not
	 * edges, and the 100000 start caps the distance it tracks.
	 */
	public static boolean CheckInside3(GCoreMain._mapdata_ overlay,double ee,double nn)
	{

		boolean bFlag = false;
		if(overlay.count == 0)return false;
		Point Pousr = GCoreMapDisplay.GetPointFromView(ee, nn);
		bFlag = CheckInside1(overlay,Pousr);
		if(bFlag == false)
		{
			double ll = 100000;
			for (int tt = 0; tt < overlay.count; tt++) 
			{
				double l1 = GCoreUtils.GetLength(ee, nn, overlay.data[tt].x,overlay.data[tt].y);
				if(l1 < ll)ll = l1;
			}
			if(ll < 10)bFlag = true;
		}
		return bFlag;

	}
	
	/**
	 * Shoelace formula, made positive so either winding works; the triangle (0,0),(4,0),(0,3) sums
	 * to 12, giving area 6.
	 */
	static double PolygonArea(Point v[], int n) 
	{
	   int  i, j;
	   double area = 0;
	   for (i=0;i<n;i++) 
	   {
	      j = (i + 1) % n;
	      area += (double)v[i].x * v[j].y;
	      area -= (double)v[i].y * v[j].x;
	   }
	   area /= 2.0;
	   if(area < 0)area = -area;
	   return(area);
	}
		
	/**
	 * Centroid = Σ(xi+xj)·f / (6·signed area), truncated to int. For the 10×10 square at the
	 * origin, s=200, A=100, and both sums are 3000, so 3000/600 gives (5,5).
	 */
	static Point PolygonCenter(Point v[], int n) 
	{
	   double x = 0, y = 0, f, A, s = 0;
	   int  i, j;
	   
	   A = PolygonArea(v, n);
	   Point outPt = new Point();
	   for (i=0;i<n;i++) 
	   {
	      j = (i + 1) % n;
	      f = (double)v[i].x * v[j].y - (double)v[j].x * v[i].y;
	      s += f;
	      x += (v[i].x + v[j].x) * f;
	      y += (v[i].y + v[j].y) * f;
	   }
	   // The centroid formula divides by six times the signed area, which is negative (s < 0)
	   // when the vertices run clockwise.
	   if (s < 0) A = -A;
	   A*=6; f = 1.0/A;
	   x*=f; y*=f;
	   outPt.x = (int)x;
	   outPt.y = (int)y;
	   return(outPt);
	}

	/**
	 * Uses the minimum x and y as origin and scales offsets by 10000 into ints, so the integer
	 * centroid keeps four decimal places before being shifted back. Offsets below 0.0001 truncate
	 * to 0. data[0] is read unconditionally, so count must be at least 1.
	 */
	static GCoreMain._data_ MapPolygonCenter(GCoreMain._mapdata_ map)
	{
		GCoreMain._data_ outPt = new GCoreMain._data_();
		Point lPt = new Point();
		Point FilterPoint[] = new Point[128];
		
		double dEE = map.data[0].x;
		double dNN = map.data[0].y;
		int i;
		for( i = 1;i < map.count;i++)
		{
			if( map.data[i].x < dEE )
				dEE = map.data[i].x;
			if( map.data[i].y < dNN )
				dNN = map.data[i].y;
		}
		for( i = 0;i < map.count;i++)
		{
			FilterPoint[i] = new Point();
			FilterPoint[i].x = (int)(GCoreUtils.Subtraction(map.data[i].x,dEE) * 10000);
			FilterPoint[i].y = (int)(GCoreUtils.Subtraction(map.data[i].y,dNN) * 10000);
		}
		lPt = PolygonCenter(FilterPoint,map.count);
		outPt.x = GCoreUtils.Addition(dEE,(lPt.x / 10000.0));
		outPt.y = GCoreUtils.Addition(dNN,(lPt.y / 10000.0));
		return outPt;
	}
	/**
	 * Whether (x,y) lies in the closed box spanned by p1 and p2; the branches only order the
	 * endpoints, and equal x or y falls to the else side, which still holds.
	 */
	boolean CheckValidPoint(Point p1,Point p2,int x,int y)
	{
		if(p1.x < p2.x)
		{
			if(p1.y < p2.y)
			{
				if(p1.x <= x && x <= p2.x && p1.y <= y && y <= p2.y)
					return true;
			}
			else
			{
				if(p1.x <= x && x <= p2.x && p2.y <= y && y <= p1.y)
					return true;

			}
		}
		else
		{
			if(p1.y < p2.y)
			{
				if(p2.x <= x && x <= p1.x && p1.y <= y && y <= p2.y)
					return true;
			}
			else
			{
				if(p2.x <= x && x <= p1.x && p2.y <= y && y <= p1.y)
					return true;

			}
		}
		return false;
	}
	 
	/**
	 * Whether (x,y) lies ahead of vv along (dx,dy): checked by y when dx is 0 (strictly),
	 * otherwise by x (inclusive). With dx=0, dy=1 and vv.y=5, y=6 passes and y=5 does not.
	 */
	boolean CheckVector(Point vv, int dx,int dy,int x,int y)
	{
		if(dx==0)
		{
			if(dy > 0)
			{
				if(y > vv.y)return true;
			}
			else
			{
				if(y < vv.y)return true;
			}
		}
		else
		{
			if(dx > 0)
			{
				if(x >= vv.x)return true;
			}
			else
			{
				if(x <= vv.x)return true;
			}
		}
		return false;
	}
	
	/**
	 * Casts a ray from vv along (dx,dy) and returns the farthest edge hit that lies both in the
	 * edge's box and ahead of vv. It returns vv for a zero direction or when nothing is hit.
	 */
	Point PolygonCross(Point[] v, int n, Point vv, int dx,int dy)
	{
		int i, j;

		Point out[] = new Point[128];
		int out_count = 0;
		if(dx==0 && dy==0)return vv;
		int x,y;
		double a1,a2;
		if(dx != 0)
		{
			a1 = (double)dy / (double)dx;
			for (i=0;i<n;i++)
			{
				j = (i + 1) % n;
				if(v[j].x == v[i].x)
				{
					x = v[i].x;
					y = (int)(a1*(x-vv.x)+vv.y);
				}
				else
				{
					a2 = (double)(v[j].y - v[i].y) / (double)(v[j].x - v[i].x);
					// Solves a1(x−vv.x)+vv.y = a2(x−vi.x)+vi.y for x, with a1 the ray slope and a2
					// the edge slope; hits are truncated to ints.
					x = (int)((a1*vv.x-a2*v[i].x-vv.y+v[i].y)/(a1-a2));
					y = (int)(a2*(x-v[i].x)+v[i].y);
				}
				if(CheckValidPoint(v[i],v[j],x,y))
				{
					if(CheckVector(vv,dx,dy,x,y))
					{
						out[out_count] = new Point();
						out[out_count++] = GCoreUtils.SetPoint(x,y);
					}
				}

			}
		}
		else
		{
			for (i=0;i<n;i++)
			{
				j = (i + 1) % n;
				// A vertical ray runs along x = vv.x, so vertical edges are skipped.
				if(v[j].x == v[i].x)
					continue;
				a2 = (double)(v[j].y - v[i].y) / (double)(v[j].x - v[i].x);
				x = vv.x;
				y = (int)(a2*(x-v[i].x)+v[i].y);
				if(CheckValidPoint(v[i],v[j],x,y))
				{
					if(CheckVector(vv,dx,dy,x,y))
					{
						out[out_count] = new Point();
						out[out_count++] = GCoreUtils.SetPoint(x,y);
					}
				}

			}
		}
		// Picks the hit with the largest Euclidean distance from vv, reusing y as its index; ties
		// keep the earliest.
		if(out_count!=0)
		{
			y=0;
			double l1,ll;
			ll = 0;
			for(i=0;i<out_count;i++)
			{
				l1 = Math.sqrt(Math.pow(vv.x-out[i].x,2)+Math.pow(vv.y-out[i].y,2));
				if(l1 > ll)
				{
					ll = l1;
					y = i;
				}
			}
			return out[y];
		}
		return vv;
	}


    /**
     * Intersects the line through vv and CerPt with each edge. For every in-box hit above vv (y <
     * vv.y), it stores the edge's start index i in out and returns the number stored; out needs
     * room for n entries.
     */
    int GetPolygonIntersect(Point[] v, int n, Point vv, Point CerPt,int out[])
	{
		double a1,a2;
		int x,y,i,j;
		int kk = 0;
		if((CerPt.x-vv.x) != 0)
		{
			a1 = (double)(CerPt.y-vv.y) / (double)(CerPt.x-vv.x);
			for (i=0;i<n;i++)
			{
				j = (i + 1) % n;
				if(v[j].x == v[i].x)
				{
					x = v[i].x;
					y = (int)(a1*(x-vv.x)+vv.y);
				}
				else
				{
					a2 = (double)(v[j].y - v[i].y) / (double)(v[j].x - v[i].x);
					x = (int)((a1*vv.x-a2*v[i].x-vv.y+v[i].y)/(a1-a2));
					y = (int)(a2*(x-v[i].x)+v[i].y);
				}
				if(CheckValidPoint(v[i],v[j],x,y))
				{
					if(y < vv.y)
						out[kk++] = i;
				}
			}
		}
		else
		{
			for (i=0;i<n;i++)
			{
				j = (i + 1) % n;
				if(v[j].x == v[i].x)
					continue;
				a2 = (double)(v[j].y - v[i].y) / (double)(v[j].x - v[i].x);
				x = vv.x;
				y = (int)(a2*(x-v[i].x)+v[i].y);
				if(CheckValidPoint(v[i],v[j],x,y))
				{
					if(y < vv.y)
						out[kk++] = i;
				}

			}
		}
		return kk;
	}
}

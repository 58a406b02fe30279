/*
 * Shared helpers for the unit setting, for coordinates kept as packed degrees-minutes-seconds
 * decimals, for distances between such coordinates and for fetching course files into app-private
 * storage. Packed values are unpacked with Reverse, worked on as plain decimal degrees and
 * repacked with Convert. GetLength measures with Location.distanceBetween and scales to yards when
 * unitYard is 1. The download methods turn a backslash-separated path into a directory and fetch a
 * file under serverBase and a club code, so GCoreMain.appContext must be set first.
 */
package com.mivinex.android.coupon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCoreUtils {

	/**
	 * Unit flag, 0 or 1, flipped by SetUnit; the conversions compare meterYard with it.
	 */
	public static int unitYard;
	public static int meterYard;
	public static final double METER_TO_YARD = 1.0936;
	public static final double MATH_PI =3.1415926535;
	public static final int RAD_OF_EARTH = 6367444;
	public static final int RAD_OF_EARTH_P = 6356752;
	// Course server base address, ends with "/"; system property gcore.server overrides it
	static String serverBase = System.getProperty("gcore.server", "http://www.course-data.example/Download/");
	
	// Decimal degrees to packed DDDMM.SS form
	public static double Convert(double in)
	{
		// Whole degrees go to the hundreds, whole minutes to the units and leftover minutes times
		// 0.6 to the fraction, so 127.0125 gives 12700.45. The tiny nudge away from zero keeps a
		// later int truncation from losing a unit on a sum just under a whole number.
		double out ;
		double tmp, temp;
		

		temp = in - (int)in;	
		tmp = temp*60;
		temp = tmp - (int)tmp;	
		out = (int)in * 100 + (int)tmp + 0.6 * temp;

		if (out > 0 )
			out += 0.00000001;
		else
			out -= 0.00000001;
		
		return out;
	}

	// Packed DDDMM.SS form back to decimal degrees
	public static double Reverse(double in)
	{
		double out , tmp,temp;

		// 12700.45 splits into .45/.6 = .75 minutes and 127.00, whose fraction times 100 adds
		// whole minutes, giving 127 + .75/60 = 127.0125.
		temp = (in - (int)in) / 0.6;
		tmp = (int)in / 100.;
		temp += (tmp - (int)tmp) * 100;
		out = (int)tmp + temp/60.;

		return out;
	}
	
	static double ToSecond(double in)
	{
		double out;
		double temp;
		

		temp = in - (int)in;	
		// Only the fraction is scaled by 0.6, so 12.5 becomes 12.3.
		out = (int)in + 0.6 * temp;
		
		return out;
	}
	
	public static void SetUnit()
	{
		if (GCoreUtils.unitYard == 1)
			GCoreUtils.unitYard = 0;
		else
			GCoreUtils.unitYard = 1;
	}
	
	public static int GetUnit()
	{
		return GCoreUtils.unitYard;
	}
	
	/**
	 * Returns length unchanged when meterYard equals the unit. Otherwise it scales by
	 * METER_TO_YARD and truncates, in the opposite direction to ToUserUnit: with meterYard 1 and
	 * unit 0, 100 gives 91 here and 109 there.
	 */
	public static int ToCurrUnit(int length)
	{
		if (GCoreUtils.meterYard == GCoreUtils.GetUnit())
			return length;
		
		if (GCoreUtils.meterYard == 1)
			length = (int) (length/ GCoreUtils.METER_TO_YARD);
		else
			length = (int) (length * METER_TO_YARD);
		
		return length;
	}
	
	static int ToUserUnit(int length)
	{
		if (GCoreUtils.meterYard == GCoreUtils.GetUnit())
			return length;
		
		if (GCoreUtils.meterYard == 1)
			length = (int) (length * GCoreUtils.METER_TO_YARD);
		else
			length = (int) (length / GCoreUtils.METER_TO_YARD);
		
		return length;
	}

	// Distance between two packed coordinates, in meters or yards depending on the unit
	public static double GetLength(double E1, double N1, double E2, double N2)
	{
		float [] result;
		
		result = new float[1];
		result[0] = 0;
		
		// distanceBetween takes latitude first, so the N values lead; it writes meters to
		// result[0].
		Location.distanceBetween(Reverse(N1), Reverse(E1), Reverse(N2), Reverse(E2), result);
		
		double d = result[0]; 
		if ( GetUnit() == 1)
			d = d * METER_TO_YARD;
		
		return d;
	}
	
	public static double GetLength2(GCoreMain._data_ d1, GCoreMain._data_ d2)
	{
		return GetLength(d1.x, d1.y, d2.x, d2.y);
	}

	/**
	 * Packed minutes and seconds carry at 60, so sums are done in degrees: Addition(3730.00, 0.30)
	 * is 37.5 + 0.00833, repacked as 3730.30.
	 */
	public static double Addition( double x1,  double x2)
	{
		return Convert(Reverse(x1) + Reverse(x2));
	}
	
	public static double Subtraction( double x1,  double x2)
	{		
		return Convert(Reverse(x1) - Reverse(x2));
	}
	
	static double Multiply(double x1, double x2)
	{
		// x2 is a plain factor, not a packed value.
		return Convert(Reverse(x1) * x2);
	}
	
	static double Division(double x1, double x2)
	{
		return Convert(Reverse(x1) / x2);
	}
	
	public static double GetCenter(double x1, double x2)
	{
		double temp;
		
		temp = Reverse(x1) + Reverse(x2);
	
		return Convert(temp / 2.);
	}
	
	public static GCoreMain._data_ SetData(double x, double y)
	{
		GCoreMain._data_ data = new GCoreMain._data_();
		
		data.x = x;
		data.y = y;
		
		return data;
	}
	
	public static Point SetPoint(int x, int y)
	{
		Point point = new Point();
		
		point.x = x;
		point.y = y;
		
		return point;
	}
	
	public static PointF SetPointF(float x, float y)
	{
		PointF point = new PointF();
		
		point.x = x;
		point.y = y;
		
		return point;
	}
	
	
	public static boolean DownloadTextFile(String str_clubcode, String lpszBasename, String tarPath, String wriname) 
			throws IOException 
	{
		URL url_course;
		String str_path = "";
		// getDir is called for each growing prefix, e.g. a\b gives a then a\b, and only the last
		// directory receives the file.
		String [] tar = tarPath.split("\\\\");
		File fileDir ;
				
		str_path = tar[0];
		fileDir = GCoreMain.appContext.getDir(str_path, Context.MODE_PRIVATE);
		
		for (int i = 1; i < tar.length; i++)
		{
			str_path += "\\" + tar[i];
			fileDir = GCoreMain.appContext.getDir(str_path, Context.MODE_PRIVATE);
		}
		
		url_course = new URL(serverBase + str_clubcode + "/");
		
		URL url_file = new URL(url_course, lpszBasename);
		HttpURLConnection conn = (HttpURLConnection) url_file.openConnection();
		
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		
		// No positive Content-Length means false with nothing written, so responses without a
		// declared length are not saved.
		int nread = conn.getContentLength();
		if (nread <= 0)
			return false;
	
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		
		InputStream iStream = conn.getInputStream();
		byte[] buffer = new byte[1024];
		int nRead = 0;
		String returns ;

		do {
			nRead = iStream.read(buffer);
			if (nRead <= 0)
				break;
			
			// The whole body is buffered first, so the file is created only after a complete read.
			buf.write(buffer, 0, nRead);

		} while (true);

		returns = buf.toString("euc-kr");
		
		iStream.close();
        
		File file = new File(fileDir, wriname);
        FileOutputStream fos = new FileOutputStream(file);
        
        fos.write(returns.getBytes());
		fos.close();
		
		return true;
	}
	
	
	/**
	 * Same fetch as DownloadTextFile, with the buffered bytes written unchanged.
	 */
	public static boolean DownloadBinaryFile(String str_clubcode , String lpszFilename , String tarPath,
			String wriname) throws IOException, NullPointerException {
		URL url_course ;
		String str_path = "";
		String [] tar = tarPath.split("\\\\");
		File fileDir ;
				
		str_path = tar[0];
		fileDir = GCoreMain.appContext.getDir(str_path, Context.MODE_PRIVATE);
		
		for (int i = 1; i < tar.length; i++)
		{
			str_path += "\\" + tar[i];
			fileDir = GCoreMain.appContext.getDir(str_path, Context.MODE_PRIVATE);
		}
		
		url_course = new URL(serverBase + str_clubcode + "/");
		URL url_file = new URL(url_course, lpszFilename);
		HttpURLConnection conn = (HttpURLConnection) url_file.openConnection();
		
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		
		int nread;
		nread = conn.getContentLength();
		
		if (nread <= 0)
			return false;
	
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		
		InputStream iStream = conn.getInputStream();
		byte[] buffer = new byte[1024];
		int nRead = 0;

		do {
			nRead = iStream.read(buffer);
			if (nRead <= 0)
				break;
			
			buf.write(buffer, 0, nRead);

		} while (true);

		iStream.close();
		
		File file = new File(fileDir, wriname);
        FileOutputStream fos = new FileOutputStream(file);
        
        buf.writeTo(fos);
		fos.close();
		
		return true;
	}
	
	/**
	 * Opens the output file before the request, skips the length check and streams 2048-byte
	 * chunks straight to disk, so responses without a Content-Length are saved too. It returns
	 * true whenever no exception escapes.
	 */
	public static boolean DownloadPhpStream(String str_clubcode , String lpszFilename , String tarPath,
			String wriname) throws IOException
	{
		URL url_course ;
		String str_path = "";
		File fileDir ;
		byte [] buff = new byte[2048];
		String [] tar = tarPath.split("\\\\");		
		str_path = tar[0];
		fileDir = GCoreMain.appContext.getDir(str_path, Context.MODE_PRIVATE);
		
		for (int i = 1; i < tar.length; i++)
		{
			str_path += "\\" + tar[i];
			fileDir = GCoreMain.appContext.getDir(str_path, Context.MODE_PRIVATE);
		}

		File file = new File(fileDir, wriname);
        FileOutputStream fos = new FileOutputStream(file);
		
		url_course = new URL(serverBase + str_clubcode + "/");
		URL url_file = new URL(url_course, lpszFilename);
		InputStream iStream = url_file.openStream();
		
		while (true){
			int i_read = iStream.read(buff);		
			
			if ( i_read > 0)
				fos.write(buff, 0, i_read );
			else
				break;
		}
		
		iStream.close();
		fos.close();
		return true;
	}
}

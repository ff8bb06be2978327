/*
 * Static helpers for the parsers and the map view. stringToSixbit and intToBits turn an AIVDM
 * payload into a string of bits, which bti and bts slice into numbers and text. The other methods
 * convert angles, rotate points and bitmaps, draw a vessel's triangle and speed vector on a
 * Canvas, and format type, speed and course for display.
 */
package com.seltefen.easyAIS;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

public class StNMEAUtils {
	private final static String TAG = "NMEA";
	
/**
 * Each character yields 6 bits: adding 40 and then 40, or 32 above 128, gives the character plus
 * 80 or 72, and intToBits keeps the low 6 bits. For example, '0' (48) gives 128, bits 000000 = 0,
 * and 'w' (119) gives 191, bits 111111 = 63.
 */
public static String stringToSixbit(String s){
	String res = "";
	for(int i=0; i<s.length(); i++){
		int aChar = s.charAt(i);
		aChar += 40;
		if(aChar>128) aChar+=32;
		else aChar+=40;
		res = res + intToBits(aChar);
	}
	return res;
}

/**
 * Writes the 8 low bits from most to least significant, then drops the top two.
 */
private static String intToBits(int aChar){
	String res = "";
	int pow = 128;
	for(int i=0; i<8; i++){
		if((aChar & pow)==0){
			pow=pow>>1;
			res = res + "0";
		}else{
			pow=pow>>1;
			res = res + "1";
		}
	}
	
	return res.substring(2);
}

/**
 * Parses [from, to) in base 2, so the result is never negative; an empty range throws
 * NumberFormatException.
 */
public static int bti(String bits, int from, int to){
	return Integer.parseInt(bits.substring(from, to),2);
}

/**
 * Reads (to-from)/6 whole codes. Codes below 32 gain 64, so 1 gives 'A', while 48 stays '0'. Code
 * 0 ('@') is skipped wherever it appears.
 */
public static String bts(String bits, int from, int to){
	int charCode;
	String text = "";
	for(int i=0; i<(to-from)/6; i++){
		charCode = bti(bits, from+6*i, from+6*i+6);
		if(charCode<32) charCode+=64;
			
		if(charCode!=64)
			text += Character.toString((char)charCode);
	}
	return text;
}

public static double getDist(double x1, double y1, double x2, double y2){
	return Math.sqrt(Math.pow(x2-x1, 2)+Math.pow(y2-y1, 2));
}

public static double toMin(double rad){
	return (180*60/Math.PI*rad);
}

public static double minToRad(int min){
	// radians per 1/10000 minute
	return (min * 2.9088820866572157e-08);
}

public static double degToRad(double deg){
	return (Math.PI/180*deg);
}

/**
 * On a y-down canvas a positive angle turns clockwise, and the int cast truncates toward zero.
 */
public static Point rotate(Point point, double rot){
	double x_ = point.x * Math.cos(rot) + point.y * -Math.sin(rot);
	double y_ = point.x * Math.sin(rot) + point.y * Math.cos(rot);
	return new Point((int)x_, (int)y_);	
}

public static int toDegInt(double rad){
	return (int) Math.round((180/Math.PI*rad));
}

/**
 * Formats 0–2 go straight to Location.convert. Formats 3–5 add ° ' " units and cut each decimal
 * part to decPlace digits, so format 4 on 48.1173° with decPlace 2 gives 48° 7.03'. An exception
 * leaves N/A or whatever was built so far.
 */
public static String toDegString(double rad, int format, int decPlace){
	String output = "N/A";
	try{
		if(format<3) output = Location.convert(rad*180/Math.PI, format);
		else if (format<6){
			String temp = Location.convert(rad*180/Math.PI, format-3);
			String[] parts = temp.split(":");
			String[] units = {"°","'","\""};
			output = "";
			for(int i=0; i<parts.length; i++){
				// the locale's decimal separator: a comma or a dot
				String sep = parts[i].contains(",") ? "," : ".";
				if(parts[i].contains(sep)) 	
					parts[i] = parts[i].substring(0, parts[i].indexOf(sep)+1+decPlace);
				output += parts[i] + units[i] + " ";
			}
		}
	}catch(Exception e){
		
	}
	
	return output.trim();
}

/**
 * When a new bitmap is made, the input is recycled and must not be used again. A given mtx is
 * overwritten, and on a zero angle or null bitmap b is returned as it is.
 */
public static Bitmap rotateBitmap(Bitmap b, int degrees, Matrix mtx){
    if(degrees != 0 && b != null){
        if(mtx == null){
            mtx = new Matrix();
        }
        mtx.setRotate(degrees, (float)b.getWidth()/2, (float)b.getHeight()/2);
        try{
            Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mtx, true);
            if(b != b2){
                b.recycle();
                b = b2;
            }
        }catch(OutOfMemoryError ex){
            // We have no memory to rotate. Return the original bitmap.
        	Log.e(TAG,"Got oom exception ", ex);
        	
        } 
    }
    return b;
}

/**
 * cog is in tenths of a degree: 900 gives π/2, turning the tip (0,-size) to (size,0), so the
 * triangle points clockwise like a compass. Returns the tip in canvas coordinates.
 */
public static Point drawTriangle(Canvas canvas, int color, int size, int centerX, int centerY, int sog, int cog){
	Paint paint = new Paint();
	paint.setStrokeWidth(2);
	paint.setColor(color);
	paint.setStyle(Paint.Style.FILL);
	paint.setAntiAlias(true);

	// initial triangle
	Point point1 = new Point(0,-size);
	Point point2 = new Point(-(int)(size/2.0),size);
	Point point3 = new Point((int)(size/2.0),size);
	
	// translate to true position
	double rot = ((double)cog/1800*Math.PI);
	
	double x_ = point1.x * Math.cos(rot) + point1.y * -Math.sin(rot);
	double y_ = point1.x * Math.sin(rot) + point1.y * Math.cos(rot);
	point1.set((int)x_, (int)y_);

	x_ = point2.x * Math.cos(rot) + point2.y * -Math.sin(rot);
	y_ = point2.x * Math.sin(rot) + point2.y * Math.cos(rot);
	point2.set((int)x_, (int)y_);
	
	x_ = point3.x * Math.cos(rot) + point3.y * -Math.sin(rot);
	y_ = point3.x * Math.sin(rot) + point3.y * Math.cos(rot);
	point3.set((int)x_, (int)y_);
	
	point1.offset(centerX, centerY);
	point2.offset(centerX, centerY);
	point3.offset(centerX, centerY);
	
	Path path = new Path();
	path.moveTo(point1.x, point1.y);
	path.lineTo(point2.x, point2.y);
	path.lineTo(point3.x, point3.y);
	path.lineTo(point1.x, point1.y);
	path.close();
	canvas.drawPath(path, paint);

	return point1;
}

public static void drawVector(Canvas canvas, int centerX, int centerY, int sog, int cog, float mapScale){
	// The length is sog·mapScale/10 pixels: sog 100 (10 kn) at scale 2 draws 20 pixels.
	Point point = new Point(0,(int)(-sog*mapScale/10));
	double rot = ((double)cog/1800*Math.PI);
	double x_ = point.x * Math.cos(rot) + point.y * -Math.sin(rot);
	double y_ = point.x * Math.sin(rot) + point.y * Math.cos(rot);
	point.set((int)x_, (int)y_);
	point.offset(centerX, centerY);
	Paint paint = new Paint();
	paint.setColor(Color.YELLOW);
	canvas.drawLine(centerX, centerY, point.x, point.y, paint);
}

/**
 * Pads with zeros and truncates two places after the dot without rounding: 3.14159 gives 3.14, and
 * 2.5 gives 2.50.
 */
public static String floatToString(float in){
	String res = Float.toString(in);
	if(res.indexOf(".") > 0)
		res = res + "000";
	return res.substring(0, res.indexOf(".")+3);
}

/**
 * The tens digit picks a category from s1, except that 50–59 pick a role from s2x5 by the units
 * digit: 52 gives Tug, and 70 gives Cargo ship. Values outside 0–99 give "".
 */
public static String typeString(int type){
	String res = "";
	
	// check type
	if(type>-1 && type<100){
		String[] s1 = {"not available","Reserved for future use","WIG","Vessel","HSC","Special craft","Passenger ship","Cargo ship","Tanker","Other type"};
		String[] s2x5 = {"Pilot vessel","Search and rescue vessel","Tug","Port tender","Vessel with anti-pollution facilities or equipment","Law enforcement vessel","","","Medical transport","Ship according to RR Resolution No. 18 (Mob-83)"};
		int r = type%10; // second digit
		int l = (type-r)/10; // first digit
		if(l!=5) res = s1[l]; else res = s2x5[r];
	}
	
	return res;
}

public static String sogString(int sog, String speedUnit){
	// sog in 1/10 knot, 1023 = not available
	if(sog < 0 || sog >= 1023) return "not available";
	// sog 123 gives 22.8 km/h or 12.3 kn; the replace keeps a dot where the locale writes a comma.
	if(speedUnit.equals("km/h"))
		return String.format("%.1f", sog/10.0*1.852).replace(",", ".") + " km/h";
	return String.format("%.1f", sog/10.0).replace(",", ".") + " kn";
}

public static String cogString(int cog){
	// cog in 1/10 degree, 3600 = not available
	if(cog < 0 || cog >= 3600) return "not available";
	return String.format("%.1f", cog/10.0).replace(",", ".") + "\u00B0";
}

}

/*
 * Serializable copy of the position, size, type and scale fields of ColorParts, without its
 * bitmaps or matrix.
 */
package bradezo.halloween.dress;

import java.io.Serializable;

public class ColorPartSer implements Serializable {		
		private static final long serialVersionUID = -29238982928391L;			
		int position;
		int coordX = 0;
		int coordY = 0;		
		int StartX;
		int StartY;
		int Height;
		int Width;
		Main.DRESSING_TYPE Type;
		float ScaleX;
		float ScaleY;
}

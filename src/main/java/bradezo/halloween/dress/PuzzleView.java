/*
 * Builds a dress-up picture on screen: a body image scaled by ChangePicture, item bitmaps stacked
 * in ActiveItems, and finger strokes kept in a second offscreen bitmap. onDraw calls Draw, which
 * repaints the background, body and every item into mBitmap through mCanvas, then copies mBitmap
 * and the stroke bitmap mBitmap1 onto the screen canvas. Touches go through onTouchEvent: a press
 * calls FindActivePart, which selects the topmost item under the finger or hits the resize handle
 * or a bottom-bar button through checkImageAction, and later moves drag or resize the chosen part
 * according to tMode. onSizeChanged must run before Draw, because it creates both offscreen
 * canvases, and ChangePicture sets the UsedWidth and UsedHeight that CreateItem and the button bar
 * use.
 */
package bradezo.halloween.dress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class PuzzleView extends View
{
	public static Context MyContext;
	/**
	 * touch_move adds a curve segment only when the finger has moved at least 4 px on either axis
	 * since the last recorded point.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * resize is set by checkImageAction on a handle hit, drag on the first move with a grabbed
	 * part, zoom when a second finger goes down, and none again on ACTION_UP.
	 */
	public enum TOUCH_MODE {
		drag,
		zoom,
		resize,
		none
	};
	
	public static Paint       mPaint;
	/**
	 * Both are null until onSizeChanged; mCanvas repaints the whole scene on every Draw, while
	 * mCanvas1 only accumulates committed strokes, so strokes are never wiped.
	 */
	private Canvas  mCanvas,mCanvas1;
	private float mX, mY;
	private static Path mPath;
	public static int FontColor=Color.RED;
	static Bitmap mBitmap,mBitmap1;
	/**
	 * List order is draw order: index 0 is drawn first, so the last element is on top, and
	 * FindActivePart scans from the end so that the topmost item wins.
	 */
	public static ArrayList<ColorParts> ActiveItems = new ArrayList<ColorParts>();
	/**
	 * Screen row where the rotate, bring-to-front and trash buttons are drawn and hit-tested.
	 */
	public int UsedHeight;
	int UsedWidth;
	long DownTime;
	int startX;
	int startY;
	float oldDist;
	float newDist;
	/**
	 * Offset of the touch from the part's top-left corner, which keeps the grabbed spot under the
	 * finger: a part at (100,200) touched at (130,260) gives (30,60), and a move to (150,300) puts
	 * the part at (120,240).
	 */
	int RelativeX,RelativeY;
	ColorParts Item;
	float OrigW,OrigH;
	int PrevX,PrevY;
	/**
	 * Holds the bounds of the part last outlined by DrawImageRectangle; checkImageAction and
	 * resizing read these bounds after that draw.
	 */
	RectF rect = new RectF();
    /**
     * Non-null only from a press that grabbed a part or its resize handle until the finger lifts.
     */
    ColorParts moved_part= null;
    Paint rectPaint = new Paint();
    Bitmap orig=null;
    TOUCH_MODE tMode =TOUCH_MODE.none;
    
    public PuzzleView(Context c, AttributeSet attrs) 
    {
    	super(c, attrs);
        MyContext = c;
        setFocusable(true);
        setFocusableInTouchMode(true);        
        mPath = new Path();
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
    }
    
    /**
     * recycle releases the pixel memory of both offscreen bitmaps; onSizeChanged will not recreate
     * them, because isAlreadyMesured stays true.
     */
    public void Clean()
    {
    	mPath.reset();
    	mPath = null;
    	mPaint = null;
    	mCanvas = null;
    	rect = null;	

    	if (mBitmap != null){
    		mBitmap.recycle();	
    		mBitmap = null;
    	}
    	if (mBitmap1 != null){
    		mBitmap1.recycle();
    		mBitmap1 = null;
    	}
    }
    
    /**
     * Only the first part flagged active is turned, by plus or minus 10 as passed to
     * ColorParts.Rotate.
     */
    public void Rotate(boolean Clockwise)
	{
		for (int i=0 ; i < ActiveItems.size() ; i++)
		{
			ColorParts part = ActiveItems.get(i);
			if (part.isActiveItem()) 
			{
				if (Clockwise) part.Rotate(10);
				else part.Rotate(-10);
				break;
			}
		}
	}
    
    /**
     * Reads the top-left w by h pixels and stops at the first value of 0, meaning all channels are
     * zero; w and h must fit inside the bitmap, or getPixels throws.
     */
    boolean CheckTransparency (Bitmap orig,int w,int h)
    {
    	int         size = w*h;
    	boolean Res = false;
    	int pixels[] = new int[size]; 

    	orig.getPixels(pixels, 0, w, 0, 0, w, h);

    	//iterate through pixels 
    	for(int i = 0; i < size; ++i) { 
    	     if(pixels[i] == 0) { 
    	          //a pixel value of 0 is fully transparent
    			 Res = true;
    			 break;
    	     } 
    	} 
    	return Res;
    }
    
    /**
     * Adds a new part from the resource list that matches Main.ActiveType; an out-of-range
     * position leaves temp null, so nothing is added.
     */
    public void CreateItem(int position)
	{
		try{
			Bitmap temp = null;

			switch(Main.ActiveType)
			{
				case crown:
					if (position < Main.Crowns.size())
						temp = Bitmap.createBitmap(BitmapFactory.decodeResource(MyContext.getResources(),Main.Crowns.get(position)));
					break;
				case eyes:
					if (position < Main.Eyes.size())
						temp = Bitmap.createBitmap(BitmapFactory.decodeResource(MyContext.getResources(),Main.Eyes.get(position)));
					break;
				case dress:
					if (position < Main.Dresses.size())
						temp = Bitmap.createBitmap(BitmapFactory.decodeResource(MyContext.getResources(),Main.Dresses.get(position)));
					break;
				case lips:
					if (position < Main.Lips.size())
						temp = Bitmap.createBitmap(BitmapFactory.decodeResource(MyContext.getResources(),Main.Lips.get(position)));
					break;
				case hair:
					if (position < Main.Hairs.size())
						temp = Bitmap.createBitmap(BitmapFactory.decodeResource(MyContext.getResources(),Main.Hairs.get(position)));
					break;
			}
			
			if (temp!= null)
			{
				float ratio = (float)temp.getWidth()/temp.getHeight();
				Bitmap OrigItem;
				// A part wider than half the screen is scaled down with its aspect ratio kept: on
				// a 1080 px screen, an 800x600 image (ratio 1.333) becomes 540x405.
				int MaxW = Main.dm.widthPixels/2;
				if (temp.getWidth() > MaxW)
				{
					OrigItem = Bitmap.createScaledBitmap(temp, MaxW, (int)(MaxW/ratio), true);
					temp.recycle();
				}
				else OrigItem = temp;

				Point p = new Point();
				p.x = UsedWidth/2-Main.ButtonBitmapW/2;
				p.y = UsedHeight/2-Main.ButtonBitmapW/2;
				// The previous selection is cleared so that the new part, appended last and so
				// drawn on top, is the only active one.
				if (Item != null) Item.setActiveItemStatus(false);
				Item = new ColorParts(MyContext,OrigItem,p,Main.ActiveType,position);
				ActiveItems.add(Item);
				invalidate();
			}
		}
		catch(OutOfMemoryError e){
			 System.gc();
		 }
	}
	
	/**
	 * Loads body image number Main.BodyActiveInd and resets the scene; nothing happens while
	 * Main.bodyButton is null.
	 */
	public void ChangePicture() 
	{
		 Bitmap temp = null;
		 try{
			 if (Main.bodyButton != null)
			 {
				temp = BitmapFactory.decodeResource(MyContext.getResources(),Main.Bodys.get(Main.BodyActiveInd));
				ViewGroup.LayoutParams bparams = Main.bodyButton.getLayoutParams();
				// Example: a 1920 px screen, a 150 px button and a 100 px ad give UsedHeight 1670,
				// while the body is fitted to h = 1920-150-150-100 = 1520.
				UsedHeight = Main.dm.heightPixels-bparams.height-Main.adparams_height;
				UsedWidth = Main.dm.widthPixels;
				int h = Main.dm.heightPixels-bparams.height-bparams.height-Main.adparams_height;
				int original_height=temp.getHeight();
				int original_width=temp.getWidth();
				// Width and height are scaled independently, so the body fills the full width and
				// h exactly, and its aspect ratio is not kept.
				h_ratio = (double)h / (double)original_height;
				w_ratio = (double)Main.dm.widthPixels /(double)original_width;
				orig = Bitmap.createScaledBitmap(temp, (int)(original_width*w_ratio), (int)(original_height*h_ratio), true);
				temp.recycle();
				ActiveItems.clear();
				Item = null;
				Main.ControlPanelTop = Main.dm.heightPixels-bparams.height;

			 }
		 }
		 catch(OutOfMemoryError e){
			 System.gc();
		 }
	}
	
    double h_ratio;
    double w_ratio;

	/**
	 * Besides drawing, this updates rect, which the next touch uses to hit-test the resize handle
	 * and to resize the part.
	 */
	private void DrawImageRectangle(Canvas canvas,ColorParts part)
	{
		 rectPaint.setColor(Color.RED);
		 rectPaint.setStrokeWidth(3);
		 rectPaint.setAntiAlias(true);
		 rect.left	= part.getX();
		 rect.top = part.getY();
		 rect.right = rect.left + part.getWidth();
		 rect.bottom = rect.top + part.getHeight();
	
		 canvas.drawLine(rect.left, rect.top, rect.right, rect.top, rectPaint);
		 canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, rectPaint);
		 canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, rectPaint);
		 canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, rectPaint);
	
		 canvas.drawBitmap(Main.bResize,rect.right-Main.ButtonBitmapW/4,rect.top-Main.ButtonBitmapW/4,null);

		 // Buttons sit side by side at x = 0, W, 2W and 3W, where W is Main.ButtonBitmapW; these
		 // are the slots that checkImageAction tests.
		 canvas.drawBitmap(Main.bRotateL,0,UsedHeight,null);
		 canvas.drawBitmap(Main.bRotateR,Main.ButtonBitmapW,UsedHeight,null);
	
		 canvas.drawBitmap(Main.bBringToFront,2*Main.ButtonBitmapW,UsedHeight,null);
		 canvas.drawBitmap(Main.bTrash,3*Main.ButtonBitmapW,UsedHeight,null);
	}
	
	/**
	 * With DrawAccesesories false, the outline and buttons are left out and only the picture is
	 * produced.
	 */
	public void Draw(Canvas canvas,boolean DrawAccesesories)
	{
		mCanvas.drawColor(Main.DrawColor);

		if (orig != null)
			mCanvas.drawBitmap(orig, 0, Main.adparams_height,null);
		for (int i=0 ; i < ActiveItems.size() ; i++)
		{
			ColorParts part = ActiveItems.get(i);
			// A part dragged down near the bottom buttons (its top more than 20 px above the
			// button's top edge) is freed and removed; i-- keeps the following element from being
			// skipped.
			if (part.getY() > Main.dm.heightPixels-Main.bodyButton.getHeight()-20)
			{
				part.free();
				ActiveItems.remove(i);
				i--;
			}
			else
			if (part.getBitmap() != null){

				mCanvas.drawBitmap(part.getBitmap(), part.getX(),part.getY(), null);
				if ((part.isActiveItem())&&(DrawAccesesories)) 
					DrawImageRectangle(mCanvas,part);
			}
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawBitmap(mBitmap1, 0, 0, null);
	}
	
	private void DrawControlButtons(Canvas canvas)
	{

		SetRectDimention(Main.bodyButton,canvas,true,Main.PaintColor);

	}
	
	void SetRectDimention(Button b,Canvas canvas,boolean isActive,int DrawColor)
	{
	    RectF rect = new RectF();
	    rect.top 	= 	b.getTop()+2;
	    rect.left 	= 	b.getLeft()+2;
	    rect.bottom =   b.getTop()+b.getHeight()-2;
	    rect.right 	= 	b.getLeft()+b.getWidth()-2;
	}

    /**
     * The finished scene is drawn first and the live stroke path over it; any exception triggers a
     * garbage collection and a redraw request.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
    	if (canvas != null)
    	{
    		try{
	        	DrawControlButtons(canvas);
	        	Draw(canvas,true);
	            canvas.drawPath(mPath, mPaint);
    		}
    		catch(Exception e)
    		{
    			System.gc();
    			invalidate();
    		}
    	}
    }
 
    /**
     * Distance between the first two pointers, for example (0,0) and (30,40) give 50; this needs
     * at least two pointers down.
     */
    private float spacing(MotionEvent event) {
	  float x = event.getX(0) - event.getX(1);
	  float y = event.getY(0) - event.getY(1);
	  return (float)Math.sqrt(x * x + y * y);
	}
    // returns 4 for the resize handle, 5 for a rotate button, 3 for bring-to-front or trash, -1 when nothing was hit
    private int checkImageAction(int X, int Y)
    {
    	// Stays 5 for the two rotate buttons, which leave it unchanged.
    	int res = 5;
    	// The handle zone is a ButtonBitmapW square centred on the top-right corner of rect.
    	if ((X >= rect.right-Main.ButtonBitmapW /2)&&(X <= rect.right+Main.ButtonBitmapW /2)&&(Y >= rect.top-Main.ButtonBitmapW /2) && (Y < rect.top+ Main.ButtonBitmapW /2))
        {
        	tMode = TOUCH_MODE.resize;
        	res = 4;
        	invalidate();
        }
        else
        if ((X >= 0)&&(X < Main.ButtonBitmapW)&&(Y >= UsedHeight) && (Y < UsedHeight + Main.ButtonBitmapW ))
        {
        	Rotate(false);
			invalidate();
        }
        else 
        if ((X >= 0)&&(X < 2*Main.ButtonBitmapW)&&(Y >= UsedHeight) && (Y < UsedHeight + Main.ButtonBitmapW))
        {
        	Rotate(true);
			invalidate();
        }
        else
        if ((X >= 0)&&(X < 3*Main.ButtonBitmapW)&&(Y >= UsedHeight) && (Y < UsedHeight + Main.ButtonBitmapW))
        {
        	// Removing and re-adding moves Item to the end of the list, so it is drawn on top.
        	ActiveItems.remove(Item);
			ActiveItems.add(Item);
			invalidate();
			res = 3;
        }
        else
        if ((X >= 0)&&(X < 4*Main.ButtonBitmapW)&&(Y >= UsedHeight) && (Y < UsedHeight + Main.ButtonBitmapW))
        {
        	ActiveItems.remove(Item);
        	Item.free();
        	Item.setActiveItemStatus(false);
			invalidate();
			res = 3;
        }
        else
        	res = -1;

    	return res;
    }
	
    /**
     * Offscreen bitmaps are made only on the first size change, and later sizes keep them.
     */
    boolean isAlreadyMesured = false;
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (!isAlreadyMesured){
				// The height excludes one button row at the bottom; the CLEAR draw leaves mBitmap
				// fully transparent.
				mBitmap = Bitmap.createBitmap(w, h-Main.ButtonBitmapW, Bitmap.Config.ARGB_8888);
	       		mCanvas = new Canvas(mBitmap);
	       		mBitmap1 = Bitmap.createBitmap(w, h-Main.ButtonBitmapW, Bitmap.Config.ARGB_8888);
	       		mCanvas1 = new Canvas(mBitmap1);
	       		Paint myPaint = new Paint();
	       	    myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	       		mCanvas.drawRect(0, 0, w, h-Main.ButtonBitmapW, myPaint);
	       		isAlreadyMesured=true;            
			}
	}
	
	/**
	 * First tests the current selection and its controls; only if those miss does it scan the
	 * parts from topmost down, selecting the first one containing the point and syncing
	 * Main.ActiveType. The comparisons are strict, so a touch exactly on an edge is outside.
	 */
	void FindActivePart(int X,int Y)
	{
		int res = -1;
		
		if ((Item != null)&&(Item.isActiveItem()) )
		{
			ColorParts part = Item;
			if ((X > part.getX())&&(X < part.getX()+part.getWidth())
					&&(Y > part.getY())&&(Y < part.getY()+part.getHeight()))
			{
				moved_part = part;
				startX = part.getX();
				startY = part.getY();
				RelativeX=X-startX;
				RelativeY=Y-startY;
	
				OrigH = rect.bottom;
				OrigW = rect.right;
				Item.setActiveItemStatus(true);
				return;
			}
			res = checkImageAction(X,Y);
			if (res == 4)
			{
				moved_part = part;
				return;
			}
			if (res != -1) return;
			 
		}
		 for (int i=ActiveItems.size()-1 ; i >= 0 ; i--)
		 {
			ColorParts part = ActiveItems.get(i);
			
			if (part != null)
			{
			 	if ((X > part.getX())&&(X < part.getX()+part.getWidth())
			 			&&(Y > part.getY())&&(Y < part.getY()+part.getHeight()))
			 	{
			 		moved_part = part;
			 		startX = part.getX();
			 		startY = part.getY();
			 		RelativeX=X-startX;
			 		RelativeY=Y-startY;
			 		Item.setActiveItemStatus(false);
			 		Main.ActiveType = part.getType();
			 		part.setActiveItemStatus(true);
			 		Item = part;
			 		OrigH = rect.bottom;
			 		OrigW = rect.right;
	
			 		break;
			 	}
			 	else 
			 	{
			 		 if (part.isActiveItem()) 
			 		 {
			 			// An active part that was not hit still gets its handle and buttons
			 			// checked, and it is deselected only when nothing was hit.
			 			res = checkImageAction(X,Y);
			 			if (res == 4)
			 			{
			 				moved_part = part;
			 			}
			 			if (res == -1)
			 				part.setActiveItemStatus(false);
			 		 }
			 	}
			}
		 }
	}
	
	  private void touch_start(float x, float y) {
	      mPath.reset();
	      mPath.moveTo(x, y);
	      mX = x;
	      mY = y;
	      mPaint.setColor(Main.PaintColor);
	  }
	  /**
	   * Draws a quadratic curve to the midpoint, using the last point as control: last point
	   * (10,10) and new point (20,14) give a curve to (15,12).
	   */
	  private void touch_move(float x, float y) 
	  {
	      float dx = Math.abs(x - mX);
	      float dy = Math.abs(y - mY);
	      if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	          mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	          mX = x;
	          mY = y;
	      }
	  }
	  /**
	   * The stroke goes into mBitmap1, which Draw never clears, so it persists.
	   */
	  private void touch_up() {
	      mPath.lineTo(mX, mY);
	      // commit the path to our offscreen
	      mCanvas1.drawPath(mPath, mPaint);
	      // kill this so we don't double draw
	      mPath.reset();
	  }
	  
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
 	  final int eventaction = event.getAction();

 	  final int X = (int)event.getX();
	  final int Y = (int)event.getY();
	  try{
		  // The first switch handles press, move and release from the raw action; pointer events
		  // carry the pointer index in the action bits, so the second switch masks them.
		  switch(eventaction) 
		  {
		  	  case MotionEvent.ACTION_DOWN:
		  		  {
		  			  DownTime = System.currentTimeMillis();
		  			  FindActivePart(X, Y);
		  			  touch_start(X, Y);
		  		  }
		  		  break; 
		  	  case MotionEvent.ACTION_MOVE:
		  		  {
		  			if (moved_part != null)
		  			{
		  			 	if ((tMode == TOUCH_MODE.none)||(tMode == TOUCH_MODE.drag))
	  					{
	  						tMode = TOUCH_MODE.drag;
	  						moved_part.setX(X-RelativeX);
	  						moved_part.setY(Y-RelativeY);
	  					}
		  			 	else
		  				 if (tMode == TOUCH_MODE.resize)
		  				 {
		  					 rect.left	= moved_part.getX();
		  					 rect.top = moved_part.getY();
		  					 rect.right = rect.left + moved_part.getWidth();
		  					 rect.bottom = rect.top + moved_part.getHeight();
		  					 rect.top += Y-mY;
		  					 rect.right += X-mX;
	
	
		  					 mY = Y;
		  					 mX = X;
		  					 moved_part.setY((int)rect.top);
		  					 moved_part.setDimension((int)(rect.bottom-rect.top), (int)(rect.right-rect.left));
		  				 }
		  			}
		  		}
		  		 break;
		  	case MotionEvent.ACTION_UP:
		  		 if (moved_part != null) 
				  	{
				  		tMode = TOUCH_MODE.none;
				  		moved_part = null;
				  	} 

	  		 break;
		  }		

	      switch (eventaction & MotionEvent.ACTION_MASK) {
	         case  MotionEvent.ACTION_POINTER_DOWN:
	        	 if (moved_part != null)
	        	 	{
	                  	tMode = TOUCH_MODE.zoom;
	        	 		oldDist = spacing(event);
	        	 		PrevX = (int) event.getX(1);  
	        	 		PrevY = (int) event.getY(1);
	        	 	}
	                 break;
	       case  MotionEvent.ACTION_POINTER_UP:
	    	   		if (moved_part != null)
	    	   		{
	    	   			// When the second finger lifts, the part's size is reset to its bitmap's
	    	   			// size and the grab ends.
	    	   			tMode = TOUCH_MODE.drag;
	    	   			moved_part.setWidth(moved_part.getBitmap().getWidth());
	    	   			moved_part.setHeight(moved_part.getBitmap().getHeight());
	    	   			moved_part = null;
	    	   		}

	           break;
	      }
          invalidate();
	  }
	  catch(NullPointerException e)
	  {
		  e.printStackTrace();
	  }
	      
	    // Returning true keeps this view receiving the rest of the gesture, even after a
	    // NullPointerException was caught.
	    return true;
	}
	
	
	
}

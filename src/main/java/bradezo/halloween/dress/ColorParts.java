/*
 * Represents one bitmap on a canvas that can be moved, scaled and rotated, along with its type,
 * list position and active flag. The original bitmap is kept, and every scale or rotation is added
 * to a shared Matrix. UpdateBmp then rebuilds the displayed bitmap from the original and refreshes
 * Height and Width from the result.
 */
package bradezo.halloween.dress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

public class ColorParts {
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
    private boolean isActiveItem = false;

    private Bitmap img;
    /**
     * Untransformed source; each rebuild starts from it, so repeated edits never resample an image
     * that is already transformed.
     */
    private Bitmap imgOrig;

    /**
     * Accumulates every scale and rotation applied so far, because postScale and postRotate
     * compose with the existing transform.
     */
    Matrix matrix;

    /**
     * After this call, UpdateBmp does nothing and getBitmap returns null.
     */
    public void free(){
        imgOrig = null;
        img = null;
        System.gc();
    }

    public boolean isActiveItem() {
        return isActiveItem;
    }

    public void setActiveItemStatus(boolean state){
        isActiveItem = state;
    }


    public ColorParts(Context context, Bitmap bitmap, Point pt, Main.DRESSING_TYPE type, int pos){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        imgOrig = bitmap;
        img = bitmap;

        StartX = coordX = pt.x;
        StartY = coordY = pt.y;

        Height = img.getHeight();
        Width = img.getWidth();

        Type = type;

        ScaleY = 1;
        ScaleX = 1;
        position = pos;
        isActiveItem = true;
        matrix = new Matrix();
    }

    public Main.DRESSING_TYPE getType(){
        return Type;
    }

    public int getHeight(){
        return Height;
    }

    public int getWidth(){
        return Width;
    }

    public void setDimension(int h, int w){
        // Sizes below 30 are raised to 30; for example, h 20 becomes 30, and with Height 100 that
        // gives ScaleY 0.3.
        if(h < 30) h = 30;
        if(w < 30) w = 30;
        // Factors are relative to the current size: Width 100 to w 150 gives ScaleX 1.5, which is
        // composed onto the matrix. UpdateBmp resets Height and Width, and the next two lines then
        // overwrite them with the requested values.
        setScaleXY((float)w / Width, (float)h / Height);
        Height = h;
        Width = w;
    }

    public void setHeight(int h){
        // Unlike setDimension, values of 30 or less are ignored instead of clamped.
        if(h > 30) {
            setScaleY((float)h / Height);
            Height = h;
        }
    }

    public void setWidth(int w){
        if(w > 30) {
            setScaleX((float)w / Width);
            Width = w;
        }
    }

    void setX(int newValue){
        coordX = newValue;
    }

    public int getX(){
        return  coordX;
    }

    void setY(int newValue){
        coordY = newValue;
    }

    public int getY(){
        return  coordY;
    }

    public Bitmap getBitmap(){
        return img;
    }

    public int getStartX(){
        return  StartX;
    }

    public int getStartY(){
        return  StartY;
    }

    public float getScaleX(){
        return  ScaleX;
    }
    public float getScaleY(){
        return  ScaleY;
    }

    private void setScale(){
        matrix.postScale(ScaleX, ScaleY);
        UpdateBmp();
    }

    public void setScaleX(float s){
        // Resets the other axis to 1 so that the next postScale changes only this axis.
        ScaleX = s;
        ScaleY = 1;
        setScale();
    }

    public void setScaleY(float s){
        ScaleY = s;
        ScaleX = 1;
        setScale();
    }

    public void setScaleXY(float x, float y){
        ScaleX = x;
        ScaleY = y;
        setScale();
    }

    public void Rotate(float angle){
        matrix.postRotate(angle);
        UpdateBmp();
    }

    public void UpdateBmp() {
        if(imgOrig != null) {
            // Builds a filtered bitmap; after a rotation the result is the rotated bounding box,
            // so Height and Width can grow.
            img = Bitmap.createBitmap(imgOrig, 0, 0, imgOrig.getWidth(), imgOrig.getHeight(), matrix, true);
            Height = img.getHeight();
            Width = img.getWidth();
        }
    }
}

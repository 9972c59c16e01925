/*
 * Holds a single integer image value for a list item, read and written through a getter and
 * setter.
 */
package bradezo.halloween.dress;

public class AndroidVersion {
    private int recyclerViewImage;

    public int getrecyclerViewImage() {
        return recyclerViewImage;
    }
    public void setrecyclerViewImage(int recyclerViewImage) {
        this.recyclerViewImage = recyclerViewImage;
    }
}

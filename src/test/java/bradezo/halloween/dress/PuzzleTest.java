/*
 * Edits items on PuzzleView by sending it made-up touch events and checks where the items end up.
 * Each gesture helper works from a part's current bounds and settles the host after every event,
 * so anything a touch starts has run before the next one. The tests cover picking from each
 * category, the guards against empty or repeated picks, moving, selecting, resizing, the toolbar,
 * a second finger, and dropping on the bar.
 */
package bradezo.halloween.dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Picking an item and editing it by touch. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	/**
	 * Set by each test before any touch, since touch settles through it.
	 */
	private Host host;

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the point matter
		// here.
		Main.puzzleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		host.settle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void drag(ColorParts part, int dx, int dy) {
		// The part's middle, e.g. a 60×40 part at (100, 200) is grabbed at (130, 220).
		int x = part.getX() + part.getWidth() / 2, y = part.getY() + part.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Drags the part's resize handle d px up and right. */
	private void resize(ColorParts part, int d) {
		// The handle sits at the top-right corner; moving it (+d, −d) is expected to grow width
		// and height by d each.
		int right = part.getX() + part.getWidth(), top = part.getY();
		touch(MotionEvent.ACTION_DOWN, right, top);
		touch(MotionEvent.ACTION_MOVE, right + d, top - d);
		touch(MotionEvent.ACTION_UP, right + d, top - d);
	}

	/** Two fingers down on the part's middle, the second one lifting. */
	private static void secondFinger(int action, ColorParts part) {
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			at[i].x = part.getX() + part.getWidth() / 2 + 10 * i;
			at[i].y = part.getY() + part.getHeight() / 2;
		}
		// Pointer index 1 shifted into the action marks the second finger as the one going down or
		// up; it sits 10 px right of the first.
		Main.puzzleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void eachButtonPicksFromItsOwnPicturesAndPlacesThePick() {
		host = Host.launch();
		int[] buttons = {R.id.crown, R.id.dress, R.id.eyes, R.id.hair, R.id.lips};
		int[] seconds = {R.drawable.crownp2, R.drawable.dressp2, R.drawable.eyes2, R.drawable.hairp2, R.drawable.lips2};
		for (int i = 0; i < buttons.length; i++) {
			// A second between rounds keeps each click from counting as a quick second tap, which
			// the next test shows is ignored.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			host.main().findViewById(buttons[i]).performClick();
			host.settle();
			GridView grid = host.find(choose_book.class).findViewById(R.id.grid);
			// Every category here has two pictures; position 1 is the second, listed in seconds in
			// button order.
			assertEquals(2, grid.getCount());
			assertEquals(seconds[i], ((AndroidVersion) grid.getItemAtPosition(1)).getrecyclerViewImage());

			// Runs choose_book's click listener, which places the item and finishes the picker.
			grid.performItemClick(null, 1, 1);
			host.settle();
			assertNull(host.find(choose_book.class));
			// Each round adds one item, so round i's item is at index i, and the button order
			// matches DRESSING_TYPE's order.
			ColorParts placed = PuzzleView.ActiveItems.get(i);
			assertEquals(Main.DRESSING_TYPE.values()[i], placed.getType());
			assertEquals(1, placed.position);
			assertTrue(placed.isActiveItem());
			// Centred across the used width: e.g. 720 wide with 96 px icons gives 360 − 48 = 312.
			assertEquals(Main.puzzleView.UsedWidth / 2 - Main.ButtonBitmapW / 2, placed.getX());
		}
	}

	@Test
	public void anEmptyCategoryAndASecondQuickTapOpenNothing() {
		host = Host.launch();
		// An empty category opens no picker at all.
		Main.Lips.clear();
		host.main().findViewById(R.id.lips).performClick();
		host.settle();
		assertNull(host.find(choose_book.class));

		host.main().findViewById(R.id.eyes).performClick();
		host.main().findViewById(R.id.hair).performClick();
		host.settle();
		assertEquals(Main.DRESSING_TYPE.eyes, Main.ActiveType);
		// Start, Main and the one picker for eyes; the hair tap right after it opened nothing.
		assertEquals(3, host.stack.size());
	}

	@Test
	public void touchSelectsMovesResizesAndTheToolbarActs() {
		host = Host.launch();
		Main.puzzleView.CreateItem(0);
		Main.puzzleView.CreateItem(1);
		host.settle();
		ColorParts first = PuzzleView.ActiveItems.get(0), second = PuzzleView.ActiveItems.get(1);
		// Dragging from the middle moves the part by exactly the drag, (30, 40).
		int x = second.getX(), y = second.getY();
		drag(second, 30, 40);
		assertEquals(x + 30, second.getX());
		assertEquals(y + 40, second.getY());

		// A tap inside first selects it and drops the selection from second.
		tap(first.getX() + 5, first.getY() + 5);
		assertTrue(first.isActiveItem());
		assertFalse(second.isActiveItem());

		int width = first.getWidth(), height = first.getHeight();
		resize(first, 10);
		assertEquals(width + 10, first.getWidth());
		assertEquals(height + 10, first.getHeight());

		// Toolbar icons are one icon wide and sit in a row whose centre is half an icon below
		// UsedHeight; icon k's centre is k·icon + icon/2, e.g. 48, 144, 240, 336 for 96 px icons.
		int icon = Main.ButtonBitmapW, row = Main.puzzleView.UsedHeight + icon / 2;
		float[] turn = new float[9];
		tap(icon / 2, row);
		first.matrix.getValues(turn);
		// The first icon turns the item by −10°, read back from the matrix as atan2(skew Y, scale
		// X); the second icon turns it back to 0.
		assertEquals(-10, Math.toDegrees(Math.atan2(turn[Matrix.MSKEW_Y], turn[Matrix.MSCALE_X])), 1e-3);
		tap(icon + icon / 2, row);
		first.matrix.getValues(turn);
		assertEquals(0, turn[Matrix.MSKEW_Y], 1e-4);

		// The third icon moves the selected item to the end of the list, the fourth removes it,
		// and the third again changes nothing in a one-item list.
		tap(2 * icon + icon / 2, row);
		assertSame(first, PuzzleView.ActiveItems.get(1));
		tap(3 * icon + icon / 2, row);
		assertEquals(1, PuzzleView.ActiveItems.size());
		assertSame(second, PuzzleView.ActiveItems.get(0));
		tap(2 * icon + icon / 2, row);
		assertEquals(1, PuzzleView.ActiveItems.size());
	}

	@Test
	public void aSecondFingerEndsTheGestureAndTheBarTakesADroppedItem() {
		host = Host.launch();
		Main.puzzleView.CreateItem(0);
		host.settle();
		ColorParts crown = PuzzleView.ActiveItems.get(0);
		// Resizing first makes width and height differ from the bitmap's own, so any reset would
		// show.
		resize(crown, 10);
		int height = crown.getHeight();
		int x = crown.getX() + crown.getWidth() / 2, y = crown.getY() + crown.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Once a second finger has come down and lifted, the later moves are not applied: the item
		// keeps its middle, its width matches its bitmap and its height keeps the resized value.
		secondFinger(MotionEvent.ACTION_POINTER_DOWN, crown);
		touch(MotionEvent.ACTION_MOVE, x + 20, y);
		secondFinger(MotionEvent.ACTION_POINTER_UP, crown);
		touch(MotionEvent.ACTION_MOVE, x + 40, y);
		touch(MotionEvent.ACTION_UP, x + 40, y);
		assertEquals(x - crown.getWidth() / 2, crown.getX());
		assertEquals(crown.getBitmap().getWidth(), crown.getWidth());
		assertEquals(height, crown.getHeight());

		// Ends the drag 10 px above the screen's bottom, on the bar, which removes the item.
		drag(crown, 0, Main.dm.heightPixels - y - 10);
		assertTrue(PuzzleView.ActiveItems.isEmpty());
	}
}

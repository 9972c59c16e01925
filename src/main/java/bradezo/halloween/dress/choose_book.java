/*
 * Shows the pictures of the category held in Main.ActiveType as a grid and, on a tap, calls
 * Main.puzzleView.CreateItem with the tapped position and closes itself. The list is built once in
 * onCreate and the adapter only reads it, so a grid position is the same index as in the source id
 * list.
 */
package bradezo.halloween.dress;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item picker: a grid of Main.ActiveType's pictures; a tap puts that item on the body.
 */
public class choose_book extends Activity {

	/**
	 * Filled once in onCreate, in the order of the chosen id list, so cell n shows the nth
	 * picture.
	 */
	private final ArrayList<AndroidVersion> pictures = new ArrayList<AndroidVersion>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_book);

		// Crowns, dresses and hair show their previews, index-aligned with the items.
		List<Integer> ids;
		// Every category not named in a case, lips included, falls to the Lips list.
		switch (Main.ActiveType) {
			case crown:
				ids = Main.Crowns_preview;
				break;
			case dress:
				ids = Main.Dresses_preview;
				break;
			case hair:
				ids = Main.Hairs_preview;
				break;
			case eyes:
				ids = Main.Eyes;
				break;
			default:
				ids = Main.Lips;
		}
		// An empty list leaves the grid with no cells and so nothing to tap.
		for (int id : ids) {
			AndroidVersion picture = new AndroidVersion();
			picture.setrecyclerViewImage(id);
			pictures.add(picture);
		}

		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return pictures.size();
			}

			public Object getItem(int position) {
				return pictures.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// This adapter only ever makes ImageViews, so a recycled view can be cast back and
				// reused.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(choose_book.this);
				image.setImageResource(pictures.get(position).getrecyclerViewImage());
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position goes straight through as the item index: tapping the second
				// cell passes 1.
				Main.puzzleView.CreateItem(position);
				finish();
			}
		});
	}
}

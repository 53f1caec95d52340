/*
 * Checks ListAdapter's row per mode by rendering a single item through a ListView. PR rows prefix
 * the title and show the description without a rating bar. HotApps rows show rank, type and
 * category, and a rating bar. StaffReview rows shorten long promo text, and GameRanking rows show
 * the category alone.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ListAdapterTest extends SdkTest {

	/**
	 * The ListView is the parent passed to getView, so the row inflates against a real list.
	 */
	View row(String mode, HashMap<String, String> item) {
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		items.add(item);
		ListView list = new ListView(context);
		list.setAdapter(new ListAdapter(context, items, mode));
		return list.getAdapter().getView(0, null, list);
	}

	/**
	 * Takes alternating keys and values; an odd count runs past the array's end and throws.
	 */
	static HashMap<String, String> item(String... keysAndValues) {
		HashMap<String, String> item = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			item.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return item;
	}

	@Test
	public void rowsShowWhatEachModeAsksFor() {
		View pr = row("PR", item("title", "T", "description", "説明", "price", "無料", "rating", "4.5"));
		assertNotNull(findText(pr, "[PR] T"));
		assertNotNull(findText(pr, "説明"));
		assertNull(find(pr, RatingBar.class));

		View hot = row("HotApps", item("title", "T", "moment", "2600", "rating", "4.5", "type", "ゲーム", "category", "パズル"));
		assertNotNull(findText(hot, "1.T"));
		assertNotNull(findText(hot, "[ゲーム > パズル]"));
		assertEquals(4.5f, find(hot, RatingBar.class).getRating(), 0f);
		// A moment of 2600 puts a second child in the row's FrameLayout, while 100 leaves one.
		assertEquals(2, find(hot, FrameLayout.class).getChildCount());
		assertEquals(1, find(row("HotApps", item("title", "T", "moment", "100")), FrameLayout.class).getChildCount());

		StringBuilder promo = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			promo.append("あ");
		}
		// The 200-character promo text is cut to its first 180 characters followed by "...".
		View review = row("StaffReview", item("title", "T", "content_promo_txt", promo.toString(), "content_author", "A"));
		assertNotNull(findText(review, "1.T"));
		assertNotNull(findText(review, "レビュアー:"));
		assertNotNull(findText(review, promo.substring(0, 180) + "..."));
		assertNotNull(findText(row("GameRanking", item("title", "T", "category", "パズル")), "[パズル]"));
	}
}

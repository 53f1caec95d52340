/*
 * Fixes StringUtils' formatting rules by example: hot-icon tiers by count, byte-width cutting with
 * an optional marker, right padding, and rating truncation, including null input.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;

import jp.co.galvetia.appc.sdk.android.utils.StringUtils;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void hotIconThresholdsBelongToTheTierAbove() {
		assertEquals("hot_non", StringUtils.convertHotIcon(499));
		// Each threshold starts the higher tier: 499 is hot_non and 500 is hot_l, and the same
		// holds at 1500 and 2500.
		assertEquals("hot_l", StringUtils.convertHotIcon(500));
		assertEquals("hot_l", StringUtils.convertHotIcon(1499));
		assertEquals("hot_m", StringUtils.convertHotIcon(1500));
		assertEquals("hot_m", StringUtils.convertHotIcon(2499));
		assertEquals("hot_h", StringUtils.convertHotIcon(2500));
	}

	@Test
	public void cutCountsWideCharactersAsTwoBytesAndMarksOnlyACut() {
		// With a limit of 5, abcd takes 4 bytes and the wide character would make 6, so it is cut
		// and the marker is added.
		assertEquals("abcd...", StringUtils.cutString(5, "abcdあ", "..."));
		// The newline is dropped, leaving abcあ at exactly 5 bytes, so nothing is cut and no marker
		// is added.
		assertEquals("abcあ", StringUtils.cutString(5, "abc\nあ", "..."));
		assertEquals("abcde", StringUtils.cutString(5, "abcdef", null));
		assertEquals("", StringUtils.cutString(5, null, "..."));
	}

	@Test
	public void paddingAndRatingCut() {
		assertEquals("ab000", StringUtils.padding("ab", 5, "0"));
		assertEquals("abcdef", StringUtils.padding("abcdef", 5, "0"));
		assertEquals("     ", StringUtils.padding(null, 5, " "));
		// 4.55 becomes 4.5, so the value is cut, not rounded.
		assertEquals("4.5", StringUtils.convertForRatingStar("4.55"));
		assertEquals("0", StringUtils.convertForRatingStar(null));
	}
}

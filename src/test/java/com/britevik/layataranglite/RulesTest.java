/*
 * Robolectric unit tests for the static rules under the screen. EntryLoader reads the bol table
 * and translates bols into a chosen script column. TalaLookup reads the taal records.
 * BolGridAdapter turns a bar-separated bol string into grid cells with cycling headers.
 */
package com.britevik.layataranglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the screen rests on: reading the two tables, and laying out the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void entryLoaderCollapsesTabsDecodesEscapesAndTranslatesRows() throws IOException {
		EntryLoader.load(new ByteArrayInputStream(("dha\t\tdha\tDha\t\\u25CF\t\\u25CF\t\\u0927\\u093Ex\tdha\t0\t0\n"
				+ "S\tsilence\tS\tS\tS\t\\u093D\tsilence\t0\t0\n").getBytes("UTF-8")));
		// translateOne picks the bol's entry from the given script column; S stays S in column 2.
		assertEquals("\u25CF", EntryLoader.translateOne("dha", 2));
		assertEquals("\u0927\u093Ex", EntryLoader.translateOne("dha", 3));
		assertEquals("S", EntryLoader.translateOne("S", 2));
		// The double space collapses, each bar ends in " |", and a trailing bar is added after the
		// last one.
		assertEquals("Dha S |Dha |", EntryLoader.translate("dha  S | dha", 1));
	}

	@Test
	public void talaLookupKeepsRecordsBeforeABadNumber() throws IOException {
		// Each record is four lines: name, description, sequence, alternate sequence. The double
		// space in Bad's sequence is a bad number, so loading stops there: TinTal stays, and
		// neither Bad nor Later is stored.
		TalaLookup.load(new ByteArrayInputStream(("TinTal\ndha  |\tdhin\n0 1\n0 5\n"
				+ "Bad\nta\n0  1\n5\nLater\nna\n0\n5\n").getBytes("UTF-8")));
		assertEquals("dha | dhin", TalaLookup.getDescription("TinTal"));
		assertEquals(Arrays.asList(0, 1), TalaLookup.getSequence("TinTal"));
		assertEquals(Arrays.asList(0, 5), TalaLookup.getAltSequence("TinTal"));
		assertNull(TalaLookup.getSequence("Bad"));
		assertNull(TalaLookup.getDescription("Later"));
	}

	@Test
	public void gridAdapterSubscriptsRunsOfSMeasuresThemAndCyclesHeaders() {
		// Three headers for four cells: the fourth cell wraps back to header 0, which is x.
		ArrayList<Integer> headers = new ArrayList<Integer>(Arrays.asList(0, 5, 1));
		BolGridAdapter adapter = new BolGridAdapter(RuntimeEnvironment.getApplication(),
				"Dha S S S S |Ta |Na |Dhi |", headers, headers);
		assertEquals(4, adapter.getCount());
		assertEquals(18, adapter.textSize);
		assertEquals("Dha S4", ((TextView) adapter.getView(0, null, null)
				.findViewById(R.id.grid_item_label)).getText().toString().trim());
		assertEquals("x", ((TextView) adapter.getView(3, null, null)
				.findViewById(R.id.grid_item_header)).getText().toString());
	}
}

/*
 * Tests ResultBatch.merge, which joins a freshly loaded page of stores onto the rows already
 * shown. The store helper builds entries from a name, storeId, gplaceId and placeReference. The
 * shown batch has two places with references and a third with an empty reference. The next page
 * repeats the first two and brings a store with id 7 for the third place.
 */
package de.rennotia.android.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Store;

/** A next page of the store list merged into the rows shown so far. */
@RunWith(RobolectricTestRunner.class)
public class ResultBatchTest {

	private static Store store(String name, String id, String placeId, String reference) {
		Store store = new Store(RuntimeEnvironment.getApplication());
		store.setName(name);
		store.storeId = id;
		store.gplaceId = placeId;
		store.placeReference = reference;
		return store;
	}

	private static ResultBatch batch(Store... stores) {
		ResultBatch batch = new ResultBatch(new FeedbackApi());
		// The array is copied into an ArrayList so the list can grow or shrink, which a list from
		// Arrays.asList cannot. The 0 and true arguments are passed as they stand.
		batch.setItems(new ArrayList<Store>(Arrays.asList(stores)), 0, true);
		return batch;
	}

	@Test
	public void placesShownAlreadyAreDroppedOnceAndAStoreReplacesItsWaitingPlace() throws Exception {
		// the place without a reference waits in the overflow
		ResultBatch shown = batch(store("A", "0", "p1", "r1"), store("B", "0", "p2", "r2"), store("C", "0", "p3", ""));
		ResultBatch next = batch(store("A again", "0", "p1", "r1"), store("B again", "0", "p2", "r2"),
				store("C's store", "7", "p3", "r3"));
		StringBuilder names = new StringBuilder();
		for (Store store : shown.merge(next).getItems()) {
			names.append(store.getName()).append('|');
		}
		// A and B appear once, with the repeated p1 and p2 entries dropped, and C's store takes
		// the slot of the waiting p3 place.
		assertEquals("A|B|C's store|", names.toString());
	}
}

/*
 * Tests LRUCache eviction by recent use and its removal of entries put too long ago, with each
 * cached namespace backed by an empty temporary file.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CommonPropertyFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LRUCacheTest {
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A timeout of 0 means nothing is kept between reads.
	 */
	private CommonPropertyFile namespace(String name) throws Exception {
		File file = folder.newFile(name + ".json");
		return new CommonPropertyFile(file.getPath(), 0);
	}

	@Test
	public void dropsTheLeastRecentlyUsedWhenFull() throws Exception {
		LRUCache cache = new LRUCache(2);
		cache.put("a", namespace("a"));
		cache.put("b", namespace("b"));
		// Reading "a" makes "b" the least recently used, so putting "c" into the two-entry cache
		// evicts "b".
		cache.get("a");
		cache.put("c", namespace("c"));

		assertTrue(cache.get("a").isPresent());
		assertFalse(cache.get("b").isPresent());
		assertTrue(cache.get("c").isPresent());
	}

	@Test
	public void dropsOnlyStaleEntries() throws Exception {
		LRUCache cache = new LRUCache(10);
		cache.put("old", namespace("old"));
		// After 200 ms "old" is older than the 100 ms limit used below, while "young" was put just
		// before the call.
		Thread.sleep(200);
		cache.put("young", namespace("young"));

		cache.removeStale(100);
		assertFalse(cache.get("old").isPresent());
		assertTrue(cache.get("young").isPresent());
	}
}

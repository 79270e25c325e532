package org.eclipse.rse.internal.dstore.universal.miners.commonproperties.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CommonPropertyFile;

/**
 * The namespaces read lately, by file path. It holds at most its capacity; when full, the least recently used
 * namespace leaves first. Workers running at once share it.
 */
public class LRUCache
{
	private final int capacity;
	private final LinkedHashMap<String, Entry> entries;

	private static class Entry
	{
		final CommonPropertyFile file;
		final long putTime = System.currentTimeMillis();

		Entry(CommonPropertyFile file)
		{
			this.file = file;
		}
	}

	public LRUCache(int capacity)
	{
		this.capacity = capacity;
		// access order: each get moves the entry to the most recently used end
		this.entries = new LinkedHashMap<String, Entry>(16, 0.75f, true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest)
			{
				return size() > LRUCache.this.capacity;
			}
		};
	}

	public synchronized Optional<CommonPropertyFile> get(String filepath)
	{
		Entry entry = entries.get(filepath);
		return entry == null ? Optional.empty() : Optional.of(entry.file);
	}

	/**
	 * @return the namespace put
	 */
	public synchronized Optional<CommonPropertyFile> put(String filepath, CommonPropertyFile file)
	{
		entries.put(filepath, new Entry(file));
		return Optional.of(file);
	}

	public synchronized void remove(String filepath)
	{
		entries.remove(filepath);
	}

	public synchronized void clear()
	{
		entries.clear();
	}

	/**
	 * Drops the namespaces put longer ago than the given number of milliseconds.
	 */
	public synchronized void removeStale(long maxAge)
	{
		long now = System.currentTimeMillis();
		entries.values().removeIf(entry -> now - entry.putTime > maxAge);
	}
}

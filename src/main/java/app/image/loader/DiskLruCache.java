/*
 * Keeps a bounded directory of cached files and rebuilds its in-memory index on each open by
 * replaying an append-only journal. open() first recovers a journal from its backup, then
 * readJournal and processJournal rebuild lruEntries, size and fileCount; if that fails, it deletes
 * the cache files and starts over with rebuildJournal. Each state change in get, completeEdit and
 * remove appends one journal line under the cache lock and bumps redundantOpCount. When a limit or
 * the redundancy threshold is passed, the single background cleanupCallable evicts eldest entries
 * and compacts the journal under the same lock, which guards all shared state.
 */
package app.image.loader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A file cache of bounded size and file count. Each entry has a key and valueCount files in
 * directory: "key.i" once committed, "key.i.tmp" while being written. A journal file records every
 * operation (DIRTY while an edit is open, then CLEAN with the lengths or REMOVE; READ on access) so
 * the cache survives restarts. Entries are kept in access order and the least recently used are
 * evicted in the background once the size or file count goes over its limit.
 * <p>
 * Writers (DiskImageCache) create Entry and Editor objects themselves under the cache lock and
 * write the DIRTY line to journalWriter; commit() or abort() ends the edit.
 */
public final class DiskLruCache {
	/**
	 * The live log, the rebuild target that is written before being renamed in, and the old log
	 * kept during the swap so open() can recover if the rename is interrupted.
	 */
	static final String JOURNAL_FILE = "journal";
	static final String JOURNAL_FILE_TEMP = "journal.tmp";
	static final String JOURNAL_FILE_BACKUP = "journal.bkp";
	/**
	 * The header is MAGIC, VERSION, appVersion and valueCount on separate lines, then a blank
	 * line; readJournal rejects the journal if any of them differ.
	 */
	static final String MAGIC = "app.image.loader.DiskLruCache";
	static final String VERSION = "1";
	/**
	 * Keys become file-name prefixes, so they are limited to lowercase letters, digits, underscore
	 * and hyphen, 1 to 120 characters; deleteCacheFiles uses the same character class to recognise
	 * entry files.
	 */
	static final Pattern LEGAL_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");
	/**
	 * readJournalLine matches each verb both by prefix and by the position of the first space, so
	 * a line starting with a word such as CLEANX is rejected.
	 */
	private static final String CLEAN = "CLEAN";
	private static final String DIRTY = "DIRTY";
	private static final String REMOVE = "REMOVE";
	private static final String READ = "READ";
	private static final Charset US_ASCII = Charset.forName("US-ASCII");

	/** Swallows everything written to it; used when a value file can't be created. */
	static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
		@Override
		public void write(int b) {
			// discarded
		}
	};

	final File directory;
	private final File journalFile;
	private final File journalFileTmp;
	private final File journalFileBackup;
	private final int appVersion;
	private final long maxSize;
	private final int maxFileCount;
	private final int valueCount;
	/**
	 * Running totals of committed bytes and files. processJournal seeds them from CLEAN lengths,
	 * completeEdit and remove keep them current, and trimToSize and trimToFileCount compare them
	 * with the limits.
	 */
	private long size = 0;
	private int fileCount = 0;
	/**
	 * Appends to the live journal; null until open finishes, which checkNotClosed and
	 * cleanupCallable treat as a closed cache.
	 */
	Writer journalWriter;
	/**
	 * The true access-order flag makes every get and put move the entry to the end, so iteration
	 * starts at the least recently used entry, which removeEldest relies on.
	 */
	final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
	/**
	 * Journal lines that no longer describe a live entry; journalRebuildRequired compares this
	 * with lruEntries.size(), and only a rebuild resets it.
	 */
	private int redundantOpCount;

	/** One background thread trims the cache and compacts the journal. */
	final ThreadPoolExecutor executorService =
			new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private final Callable<Void> cleanupCallable = new Callable<Void>() {
		public Void call() throws Exception {
			// Holding the cache lock keeps edits, get and remove out while entries are evicted and
			// the journal is rewritten.
			synchronized (DiskLruCache.this) {
				if (journalWriter == null) {
					return null; // closed
				}
				// Size is trimmed first, then file count; each loop stops early if every remaining
				// entry is being edited.
				trimToSize();
				trimToFileCount();
				if (journalRebuildRequired()) {
					rebuildJournal();
					redundantOpCount = 0;
				}
			}
			return null;
		}
	};

	/**
	 * Only sets fields; open() reads or builds the journal before the instance is handed out.
	 */
	private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.journalFile = new File(directory, JOURNAL_FILE);
		this.journalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
		this.journalFileBackup = new File(directory, JOURNAL_FILE_BACKUP);
		this.valueCount = valueCount;
		this.maxSize = maxSize;
		this.maxFileCount = maxFileCount;
	}

	/**
	 * Opens the cache in directory, creating it if none exists there. A journal that can't be read
	 * (other version or value count, or corrupt) makes the directory's cache files be deleted and a
	 * new cache started.
	 *
	 * @param valueCount   number of files per entry
	 * @param maxSize      most bytes the cache may hold
	 * @param maxFileCount most files the cache may hold
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount)
			throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (maxFileCount <= 0) {
			throw new IllegalArgumentException("maxFileCount <= 0");
		}
		if (valueCount <= 0) {
			throw new IllegalArgumentException("valueCount <= 0");
		}

		// A backup left by an interrupted rebuild is used if the journal itself is missing.
		File backupFile = new File(directory, JOURNAL_FILE_BACKUP);
		if (backupFile.exists()) {
			File journalFile = new File(directory, JOURNAL_FILE);
			if (journalFile.exists()) {
				backupFile.delete();
			} else {
				renameTo(backupFile, journalFile, false);
			}
		}

		DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize, maxFileCount);
		if (cache.journalFile.exists()) {
			try {
				// The whole log is replayed before processJournal runs, because a key's DIRTY line
				// may be followed later by its CLEAN or REMOVE.
				cache.readJournal();
				cache.processJournal();
				// Append mode makes new lines follow the replayed ones.
				cache.journalWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(cache.journalFile, true), US_ASCII));
				return cache;
			} catch (IOException journalIsCorrupt) {
				journalIsCorrupt.printStackTrace();
				// After this the code falls through to build a fresh cache in the same directory.
				cache.deleteCacheFiles();
			}
		}

		directory.mkdirs();
		// A new instance is needed because the failed one may hold partly replayed entries and
		// totals.
		cache = new DiskLruCache(directory, appVersion, valueCount, maxSize, maxFileCount);
		// lruEntries is empty here, so this writes a header-only journal and opens journalWriter.
		cache.rebuildJournal();
		return cache;
	}

	private void readJournal() throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(journalFile), US_ASCII), 8192);
		try {
			String magic = reader.readLine();
			String version = reader.readLine();
			String appVersionString = reader.readLine();
			String valueCountString = reader.readLine();
			String blank = reader.readLine();
			if (!MAGIC.equals(magic) || !VERSION.equals(version)
					|| !Integer.toString(appVersion).equals(appVersionString)
					|| !Integer.toString(valueCount).equals(valueCountString) || !"".equals(blank)) {
				throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
						+ valueCountString + ", " + blank + "]");
			}

			int lineCount = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				readJournalLine(line);
				lineCount++;
			}
			// Each line beyond the one surviving line per live entry counts as redundant; for
			// example, 10 lines replayed into 3 entries leave 7.
			redundantOpCount = lineCount - lruEntries.size();
		} finally {
			reader.close();
		}
	}

	private void readJournalLine(String line) throws IOException {
		// Lines have the form VERB key [lengths...]; the first space ends the verb and the second,
		// if present, ends the key.
		int firstSpace = line.indexOf(' ');
		if (firstSpace == -1) {
			throw new IOException("unexpected journal line: " + line);
		}
		int keyBegin = firstSpace + 1;
		int secondSpace = line.indexOf(' ', keyBegin);
		String key;
		if (secondSpace == -1) {
			key = line.substring(keyBegin);
			// A REMOVE line drops the key and returns before an entry can be recreated for it.
			if (firstSpace == REMOVE.length() && line.startsWith(REMOVE)) {
				lruEntries.remove(key);
				return;
			}
		} else {
			key = line.substring(keyBegin, secondSpace);
		}

		// For a key already seen, this get also moves the entry to the most recent position, which
		// replays the access order.
		Entry entry = lruEntries.get(key);
		if (entry == null) {
			entry = new Entry(key);
			lruEntries.put(key, entry);
		}

		if (secondSpace != -1 && firstSpace == CLEAN.length() && line.startsWith(CLEAN)) {
			String[] parts = line.substring(secondSpace + 1).split(" ");
			entry.readable = true;
			entry.currentEditor = null;
			entry.setLengths(parts);
		} else if (secondSpace == -1 && firstSpace == DIRTY.length() && line.startsWith(DIRTY)) {
			// This stays set only if no later CLEAN for the key follows; processJournal then
			// treats the entry as unfinished.
			entry.currentEditor = new Editor(entry);
		} else if (secondSpace == -1 && firstSpace == READ.length() && line.startsWith(READ)) {
			// already moved to the end of the access order by get() above
		} else {
			throw new IOException("unexpected journal line: " + line);
		}
	}

	/**
	 * Sums the sizes of the readable entries. An entry still DIRTY at the end of the journal was
	 * never finished, so its files are deleted.
	 */
	private void processJournal() throws IOException {
		// A journal.tmp left by an interrupted rebuild is discarded; the journal it would have
		// replaced is the one just read.
		deleteIfExists(journalFileTmp);
		for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
			Entry entry = i.next();
			if (entry.currentEditor == null) {
				// Each committed value counts as one file, so an entry adds valueCount to
				// fileCount even when a length is 0.
				for (int t = 0; t < valueCount; t++) {
					size += entry.lengths[t];
					fileCount++;
				}
			} else {
				entry.currentEditor = null;
				for (int t = 0; t < valueCount; t++) {
					deleteIfExists(entry.getCleanFile(t));
					deleteIfExists(entry.getDirtyFile(t));
				}
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking lruEntries.
				i.remove();
			}
		}
	}

	/**
	 * Writes a journal holding only the current state, replacing the old one.
	 */
	private synchronized void rebuildJournal() throws IOException {
		// The old writer is closed first because journalWriter is replaced at the end.
		if (journalWriter != null) {
			journalWriter.close();
		}

		Writer writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(journalFileTmp), US_ASCII));
		try {
			writer.write(MAGIC);
			writer.write("\n");
			writer.write(VERSION);
			writer.write("\n");
			writer.write(Integer.toString(appVersion));
			writer.write("\n");
			writer.write(Integer.toString(valueCount));
			writer.write("\n");
			writer.write("\n");

			// One line per live entry in access order, so replaying it restores both the entries
			// and their LRU order; open edits stay DIRTY so that their later CLEAN or REMOVE line
			// still applies.
			for (Entry entry : lruEntries.values()) {
				if (entry.currentEditor != null) {
					writer.write(DIRTY + ' ' + entry.key + '\n');
				} else {
					writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
				}
			}
		} finally {
			writer.close();
		}

		// A complete journal stays on disk at each step: the old one remains as journal.bkp until
		// journal.tmp has been renamed into place, which open() relies on if the process stops
		// midway.
		if (journalFile.exists()) {
			renameTo(journalFile, journalFileBackup, true);
		}
		renameTo(journalFileTmp, journalFile, false);
		journalFileBackup.delete();

		journalWriter = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(journalFile, true), US_ASCII));
	}

	private static void deleteIfExists(File file) throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException();
		}
	}

	/**
	 * File.renameTo reports failure by returning false, so that is turned into an IOException;
	 * with deleteDestination set, the target is cleared first so the rename can replace it.
	 */
	private static void renameTo(File from, File to, boolean deleteDestination) throws IOException {
		if (deleteDestination) {
			deleteIfExists(to);
		}
		if (!from.renameTo(to)) {
			throw new IOException();
		}
	}

	/** Deletes the journal and the entry files after a corrupt journal, keeping other files. */
	private void deleteCacheFiles() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			// For example, journal.bkp or abc_1.0.tmp is deleted, while a file named notes.txt is
			// left in place.
			if (file.isFile() && (name.startsWith(JOURNAL_FILE) || name.matches("[a-z0-9_-]{1,120}\\.\\d+(\\.tmp)?"))) {
				file.delete();
			}
		}
	}

	/**
	 * Returns a snapshot of the entry named key, or null if it doesn't exist or is not readable.
	 * The snapshot holds open streams on the value files until it is closed.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		validateKey(key);
		Entry entry = lruEntries.get(key);
		if (entry == null || !entry.readable) {
			return null;
		}

		File[] files = new File[valueCount];
		// Every stream is opened while the lock is held, so no edit or eviction of this entry can
		// run between opening the first value and the last.
		InputStream[] ins = new InputStream[valueCount];
		try {
			for (int i = 0; i < valueCount; i++) {
				files[i] = entry.getCleanFile(i);
				ins[i] = new FileInputStream(files[i]);
			}
		} catch (FileNotFoundException e) {
			// a file was deleted behind the cache's back
			for (int i = 0; i < valueCount; i++) {
				// Streams are opened in order, so the first null marks where opening stopped and
				// nothing after it is open.
				if (ins[i] == null) {
					break;
				}
				closeQuietly(ins[i]);
			}
			return null;
		}

		// The READ line records the access so a replayed journal keeps this entry recent; it
		// counts as redundant as soon as it is written.
		redundantOpCount++;
		journalWriter.append(READ + ' ' + key + '\n');
		if (journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
		return new Snapshot(files, ins);
	}

	private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
		Entry entry = editor.entry;
		// Only the editor registered on the entry may finish it, so calling commit or abort a
		// second time throws, because currentEditor is cleared below.
		if (entry.currentEditor != editor) {
			throw new IllegalStateException();
		}

		// A new entry must have had every value written for the commit to stand.
		if (success && !entry.readable) {
			for (int i = 0; i < valueCount; i++) {
				if (!editor.written[i]) {
					editor.abort();
					throw new IllegalStateException("Newly created entry didn't create value for index " + i);
				}
				// A value marked written whose temp file is missing turns the commit into an
				// abort, which drops the new entry instead of throwing.
				if (!entry.getDirtyFile(i).exists()) {
					editor.abort();
					return;
				}
			}
		}

		for (int i = 0; i < valueCount; i++) {
			File dirty = entry.getDirtyFile(i);
			if (success) {
				if (dirty.exists()) {
					File clean = entry.getCleanFile(i);
					boolean replacing = clean.exists();
					// Renaming over the clean file replaces the committed value, and size changes
					// by the difference; replacing a 1000-byte value with 1500 bytes adds 500.
					renameTo(dirty, clean, true);
					long oldLength = entry.lengths[i];
					long newLength = clean.length();
					entry.lengths[i] = newLength;
					size = size - oldLength + newLength;
					// fileCount grows only for a value that had no clean file, so rewriting an
					// existing value keeps the count.
					if (!replacing) {
						fileCount++;
					}
				}
			} else {
				// On failure only the temp files are deleted, so an entry that was already
				// readable keeps its committed values.
				deleteIfExists(dirty);
			}
		}

		redundantOpCount++;
		entry.currentEditor = null;
		// An entry that was readable stays listed even after an aborted edit; a new entry that was
		// never committed is dropped and logged as REMOVE.
		if (entry.readable | success) {
			entry.readable = true;
			journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
		} else {
			lruEntries.remove(entry.key);
			journalWriter.write(REMOVE + ' ' + entry.key + '\n');
		}
		// Flushed at once so the outcome is on disk before the caller goes on.
		journalWriter.flush();

		// Trimming is left to the background thread, so the cache can briefly exceed its limits.
		if (size > maxSize || fileCount > maxFileCount || journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
	}

	/**
	 * The journal is compacted once it holds at least 2000 redundant lines and more of them than
	 * live entries.
	 */
	private boolean journalRebuildRequired() {
		// With 500 entries, 2000 redundant lines trigger a rebuild; with 3000 entries, 3000 are
		// needed.
		final int redundantOpCompactThreshold = 2000;
		return redundantOpCount >= redundantOpCompactThreshold
				&& redundantOpCount >= lruEntries.size();
	}

	/**
	 * Drops the entry named key with its files. An entry being edited can't be removed.
	 */
	synchronized boolean remove(String key) throws IOException {
		checkNotClosed();
		validateKey(key);
		Entry entry = lruEntries.get(key);
		// An entry with an open edit is left alone, which is also why removeEldest skips such
		// entries.
		if (entry == null || entry.currentEditor != null) {
			return false;
		}

		for (int i = 0; i < valueCount; i++) {
			File file = entry.getCleanFile(i);
			if (file.exists() && !file.delete()) {
				throw new IOException("failed to delete " + file);
			}
			// The recorded length is subtracted, matching what processJournal or completeEdit
			// added for this value.
			size -= entry.lengths[i];
			fileCount--;
			entry.lengths[i] = 0;
		}

		redundantOpCount++;
		journalWriter.append(REMOVE + ' ' + key + '\n');
		journalWriter.flush();
		lruEntries.remove(key);

		if (journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
		return true;
	}

	void checkNotClosed() {
		if (journalWriter == null) {
			throw new IllegalStateException("cache is closed");
		}
	}

	private void trimToSize() throws IOException {
		// Stops when no entry can be evicted, leaving size above maxSize until a later cleanup
		// runs.
		while (size > maxSize) {
			if (!removeEldest()) {
				return;
			}
		}
	}

	private void trimToFileCount() throws IOException {
		while (fileCount > maxFileCount) {
			if (!removeEldest()) {
				return;
			}
		}
	}

	/** Removes the least recently used entry that is not being edited. */
	private boolean removeEldest() throws IOException {
		// Iterates over a copy because remove() changes lruEntries during the walk; the first
		// entry without an editor is the least recently used one that can go.
		for (Map.Entry<String, Entry> toEvict : new ArrayList<Map.Entry<String, Entry>>(lruEntries.entrySet())) {
			if (toEvict.getValue().currentEditor == null) {
				return remove(toEvict.getKey());
			}
		}
		return false;
	}

	void validateKey(String key) {
		if (key == null || !LEGAL_KEY_PATTERN.matcher(key).matches()) {
			throw new IllegalArgumentException("keys must match regex [a-z0-9_-]{1,120}: \"" + key + "\"");
		}
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException ignored) {
			// nothing to do
		}
	}

	/** A view of an entry's files as they were when get() was called. */
	public final class Snapshot {
		public final File[] files;
		private final InputStream[] ins;

		private Snapshot(File[] files, InputStream[] ins) {
			this.files = files;
			this.ins = ins;
		}

		/** Closes the streams held on the value files. */
		public void close() {
			// Closing releases only the streams; the entry stays in the cache.
			for (InputStream in : ins) {
				if (in != null) {
					closeQuietly(in);
				}
			}
		}
	}

	/** Edits the values of one entry; finished by commit() or abort(). */
	public final class Editor {
		final Entry entry;
		/** For a new entry, which values have been written; null when the entry is readable. */
		final boolean[] written;
		private boolean hasErrors;

		Editor(Entry entry) {
			this.entry = entry;
			this.written = entry.readable ? null : new boolean[valueCount];
		}

		/**
		 * Publishes the written values. If a write failed, the entry is removed instead.
		 */
		public void commit() throws IOException {
			// completeEdit(false) keeps a readable entry's old values, so remove() follows to drop
			// them; for a new entry, completeEdit has already removed it and remove() just returns
			// false.
			if (hasErrors) {
				completeEdit(this, false);
				remove(entry.key); // the previous entry is stale
			} else {
				completeEdit(this, true);
			}
		}

		/** Drops the edit, keeping the entry's previous values if it had any. */
		public void abort() throws IOException {
			completeEdit(this, false);
		}

		/** Turns write errors into a failed commit rather than exceptions for the writer. */
		class FaultHidingOutputStream extends FilterOutputStream {
			FaultHidingOutputStream(OutputStream out) {
				super(out);
			}

			@Override
			public void write(int oneByte) {
				try {
					out.write(oneByte);
				} catch (IOException e) {
					// The flag is set instead of throwing, so the writer can finish and commit()
					// then discards the edit.
					hasErrors = true;
				}
			}

			@Override
			public void write(byte[] buffer, int offset, int length) {
				try {
					out.write(buffer, offset, length);
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void close() {
				try {
					out.close();
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void flush() {
				try {
					out.flush();
				} catch (IOException e) {
					hasErrors = true;
				}
			}
		}
	}

	/**
	 * In-memory record of one key; lengths and readable mirror its last CLEAN line, and
	 * currentEditor marks an open DIRTY edit.
	 */
	final class Entry {
		final String key;

		/** Lengths of this entry's files. */
		final long[] lengths;

		/** True once this entry has been committed at least once. */
		boolean readable;

		/** The ongoing edit, or null if this entry is not being edited. */
		Editor currentEditor;

		Entry(String key) {
			this.key = key;
			this.lengths = new long[valueCount];
		}

		/**
		 * Builds the space-prefixed tail of a CLEAN line, appended directly after the key; lengths
		 * {1024, 20} give " 1024 20".
		 */
		String getLengths() {
			StringBuilder result = new StringBuilder();
			for (long size : lengths) {
				result.append(' ').append(size);
			}
			return result.toString();
		}

		/** Reads lengths from a CLEAN line such as "CLEAN key 1024". */
		void setLengths(String[] strings) throws IOException {
			if (strings.length != valueCount) {
				throw new IOException("unexpected journal line: " + java.util.Arrays.toString(strings));
			}
			try {
				for (int i = 0; i < strings.length; i++) {
					lengths[i] = Long.parseLong(strings[i]);
				}
			} catch (NumberFormatException e) {
				throw new IOException("unexpected journal line: " + java.util.Arrays.toString(strings));
			}
		}

		/**
		 * Committed value i lives in key.i, such as abc.0, and its temp form adds .tmp, so both
		 * sit side by side in directory.
		 */
		File getCleanFile(int i) {
			return new File(directory, key + "." + i);
		}

		File getDirtyFile(int i) {
			return new File(directory, key + "." + i + ".tmp");
		}
	}
}

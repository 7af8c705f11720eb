/*
 * Robolectric tests for FileTool's helpers on emulated external storage and on the app's private
 * files. They cover text save and load, a folder of notes read back as a list, a JSON cache in a
 * subfolder, and bitmaps. They also cover cleanups that delete every file missing from a keep list
 * or trim a cache folder. Native graphics mode makes bitmaps real, so a saved image reads back
 * with its true size.
 */
package com.norderex.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileToolTest {
	/**
	 * Root of emulated external storage; every path the tests build starts here.
	 */
	private final File sd = Environment.getExternalStorageDirectory();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static File touch(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		return file;
	}

	private static Bitmap red() {
		Bitmap bm = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		return bm;
	}

	@Test
	public void textFilesSaveLoadAndDelete() throws Exception {
		// saved returns an empty string on success; load returns "e" for a missing file, the same
		// marker saved1 returns on failure.
		assertEquals("", FileTool.saved("a.txt", "心脏"));
		assertEquals("心脏", FileTool.load("a.txt"));
		assertEquals("e", FileTool.load("missing.txt"));
		assertEquals("", FileTool.saved1(sd.getPath(), "b.txt", "one"));
		assertEquals("one", FileTool.load1(sd.getPath(), "b.txt"));
		FileTool.delete(sd.getPath(), "b.txt");
		assertEquals("e", FileTool.load1(sd.getPath(), "b.txt"));
		// saved1 makes one folder level only
		assertEquals("e", FileTool.saved1(sd.getPath() + "/no/such", "c.txt", "x"));
		FileTool.savem("notes", "1.txt", "first");
		FileTool.savem("notes", "2.txt", "second");
		List<String> all = FileTool.loadm("notes");
		// Sorted first because the order follows the folder listing, which File does not fix.
		Collections.sort(all);
		assertEquals(Arrays.asList("first", "second"), all);
	}

	@Test
	public void movieCacheSavesLoadsAndCleansUp() throws Exception {
		assertEquals("", FileTool.saved("c.json", "[1]", "cinema/"));
		assertEquals("[1]", FileTool.load("c.json", "cinema/"));
		File film = new File(sd, "Movie@SH/.FilmData");
		File kept = touch(film, "keep");
		File dropped = touch(film, "drop");
		// An empty keep list deletes nothing, so "nothing to keep" does not mean "delete all".
		FileTool.saveFile2(null, "", "", Collections.<String>emptyList(), 1);
		assertTrue(dropped.exists());
		// With "keep" listed, every other file in .FilmData is removed.
		FileTool.saveFile2(null, "", "", Arrays.asList("keep"), 1);
		assertTrue(kept.exists());
		assertFalse(dropped.exists());
		File cinema = new File(sd, "Movie@SH/.Cinema");
		// 45 files go in so the trim has something to do; deletFile(1) is expected to leave 20.
		for (int i = 0; i < 45; i++) {
			touch(cinema, "f" + i);
		}
		FileTool.deletFile(1);
		assertEquals(20, cinema.listFiles().length);
	}

	@Test
	public void imagesSaveLoadAndCleanUpByTheKeepLists() throws Exception {
		// An 8-by-6 red bitmap goes in; only its width and height are compared on the way back.
		FileTool.saveImage(red(), "p.jpg");
		Bitmap back = FileTool.getImage("p.jpg");
		assertEquals(8, back.getWidth());
		assertEquals(6, back.getHeight());
		File old = touch(new File(sd, "Tida_Client@SH/posters"), "old");
		File oldFilm = touch(new File(sd, "Tida_Client@SH/.FilmData"), "old");
		File keptFilm = touch(new File(sd, "Tida_Client@SH/.FilmData"), "a.png");
		// Saves the bitmap under a name derived from its URL. It then removes poster files missing
		// from the first list and .FilmData files missing from the second.
		FileTool.saveFile(red(), "posters/", "http://x/a.png", Arrays.asList("http://x/a.png"),
				Arrays.asList("a.png"), 1);
		// Exactly one entry remains, the stored name for the URL, which also shows that old was
		// deleted.
		assertArrayEquals(new String[] { "http&@@x@a#png" }, new File(sd, "Tida_Client@SH/posters").list());
		assertEquals(8, FileTool.getFile("posters/", "http://x/a.png").getWidth());
		assertFalse(old.exists());
		assertFalse(oldFilm.exists());
		assertTrue(keptFilm.exists());
	}

	@Test
	public void saveToSdcardAppends() throws Exception {
		assertTrue(FileTool.saveToSdcard("log.txt", "a"));
		assertTrue(FileTool.saveToSdcard("log.txt", "b"));
		// Two calls yielding "ab" shows saveToSdcard appends instead of replacing.
		assertEquals("ab", read(new File(sd, "log.txt")));
	}

	@Test
	public void contextSavesWriteTheAppsFiles() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileTool tool = new FileTool(app);
		// Called after a FileTool has been built with the application; the file must land in
		// getFilesDir.
		assertTrue(FileTool.savePrivate("p.txt", "private"));
		assertEquals("private", read(new File(app.getFilesDir(), "p.txt")));
		assertTrue(tool.saveAppend("p.txt", "+more"));
		assertEquals("private+more", read(new File(app.getFilesDir(), "p.txt")));
		assertTrue(tool.saveWriteable("w.txt", "w"));
		assertTrue(tool.saveReadable("r.txt", "r"));
		assertEquals("r", read(new File(app.getFilesDir(), "r.txt")));
	}
}

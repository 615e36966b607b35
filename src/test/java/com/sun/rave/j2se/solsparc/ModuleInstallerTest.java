/*
 * Tests how ModuleInstaller behaves at startup by faking a Solaris SPARC platform under a
 * temporary netbeans.home that holds _uninst and docs folders. Each test calls
 * installer.restored(), then checks the recording Browser and the marker files. They check that
 * the update page opens once and only on sparc, and that each succeed or fail marker leads to one
 * dialog. The class setup sets the properties and locale before the shared installer is obtained;
 * the per-test setup empties both folders and restores os.arch, so the tests don't depend on their
 * order.
 */
package com.sun.rave.j2se.solsparc;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.awt.HtmlBrowser;
import org.openide.util.NbBundle;
import org.openide.util.SharedClassObject;

public class ModuleInstallerTest {

    /** The IDE's browser in these tests: it keeps each URL that it is asked to show. */
    public static class Browser extends HtmlBrowser.URLDisplayer {
	/**
	 * Static so the tests can read it without holding the displayer instance; emptyHome clears it
	 * before each test.
	 */
	static final List<URL> shown = new ArrayList<>();

	public void showURL(URL url) {
	    shown.add(url);
	}
    }

    static File uninst, docs;
    static ModuleInstaller installer;

    @BeforeClass
    public static void startAsThePlatformDoes() throws Exception {
	File home = Files.createTempDirectory("nbhome").toFile();
	uninst = new File(home, "_uninst");
	docs = new File(home, "docs");
	System.setProperty("netbeans.home", home.getPath());
	System.setProperty("os.name", "SunOS");
	// The ja_JP locale decides which localized page variants the tests expect to be picked.
	Locale.setDefault(new Locale("ja", "JP"));
	// Passing true makes findObject create the installer if none exists yet.
	installer = SharedClassObject.findObject(ModuleInstaller.class, true);
    }

    @Before
    public void emptyHome() {
	for (File dir : new File[] {uninst, docs}) {
	    dir.mkdirs();
	    for (File f : dir.listFiles()) {
		f.delete();
	    }
	}
	Browser.shown.clear();
	// Reset each time because nothingHappensOffSparc switches the property to x86.
	System.setProperty("os.arch", "sparc");
    }

    @Test
    public void localizedFileIsTheMostSpecificThatExists() throws Exception {
	new File(docs, "page.html").createNewFile();
	assertEquals("page.html", ModuleInstaller.getLocalizedFile(docs, "page.html"));
	new File(docs, "page_ja.html").createNewFile();
	new File(docs, "page_ja_JP.html").createNewFile();
	// With page.html, page_ja.html and page_ja_JP.html present under ja_JP, the most specific name
	// wins; for none.html, with no file at all, the bare name comes back.
	assertEquals("page_ja_JP.html", ModuleInstaller.getLocalizedFile(docs, "page.html"));
	assertEquals("none.html", ModuleInstaller.getLocalizedFile(docs, "none.html"));
    }

    @Test
    public void updatePageOpensOnce() throws Exception {
	new File(docs, "j2se_update_ja.html").createNewFile();
	installer.restored();
	assertEquals("[file:////" + docs + File.separator + "j2se_update_ja.html]", Browser.shown.toString());
	assertTrue(new File(uninst, "j2se_update.info").exists());
	// The second call must not add another URL now that the .info marker exists.
	installer.restored();
	assertEquals(1, Browser.shown.size());
    }

    @Test
    public void nothingHappensOffSparc() throws Exception {
	System.setProperty("os.arch", "x86");
	new File(docs, "j2se_update.html").createNewFile();
	installer.restored();
	assertEquals(0, Browser.shown.size());
	assertFalse(new File(uninst, "j2se_update.info").exists());
    }

    @Test
    public void eachUpdateResultIsToldOnceSuccessFirst() throws Exception {
	new File(uninst, "j2se_update.succeed").createNewFile();
	new File(uninst, "j2se_update.fail").createNewFile();
	// With both markers present, the first call must report success and delete only the succeed
	// file.
	assertEquals(NbBundle.getMessage(ModuleInstaller.class, "J2SE_INST_SucceedTitle"), restoredDialogTitle());
	assertFalse(new File(uninst, "j2se_update.succeed").exists());
	assertTrue(new File(uninst, "j2se_update.fail").exists());
	assertEquals(NbBundle.getMessage(ModuleInstaller.class, "J2SE_INST_FailTitle"), restoredDialogTitle());
	assertFalse(new File(uninst, "j2se_update.fail").exists());
    }

    /** Calls restored() while a helper thread closes each dialog that it shows; returns the title. */
    static String restoredDialogTitle() throws Exception {
	// A one-element array lets the lambda write a result back.
	String[] title = new String[1];
	Thread closer = new Thread(() -> {
	    try {
		while (true) {
		    for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing()) {
			    title[0] = ((Dialog) w).getTitle();
			    // Disposal runs on the event thread; closing the dialog lets restored() return if
			    // it waits on it.
			    EventQueue.invokeLater(w::dispose);
			}
		    }
		    Thread.sleep(100);
		}
	    } catch (InterruptedException e) {
	    }
	});
	closer.start();
	installer.restored();
	// The interrupt ends the sleep and so the loop; join makes the title write visible before it
	// is returned.
	closer.interrupt();
	closer.join();
	return title[0];
    }
}

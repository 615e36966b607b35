/*
 * On startup on Solaris SPARC, reports the outcome of a J2SE update once by reading marker files,
 * or otherwise opens a localized update page once. The constructor derives the marker and docs
 * directories from the netbeans.home property. restored() checks the succeed, fail and info
 * markers in that order and stops at the first that applies. getLocalizedFile picks the page
 * variant.
 */
package com.sun.rave.j2se.solsparc;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.openide.awt.HtmlBrowser;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInstall;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

public class ModuleInstaller extends ModuleInstall {

    /**
     * Both directory strings end with a separator, so file names are appended directly.
     */
    String status_dir;
    String docs_dir;

    public ModuleInstaller() {
	String nb_home = new StringBuffer().
		append(System.getProperty("netbeans.home")).append(File.separator).
		toString();
	status_dir = new StringBuffer().append(nb_home).
		append("_uninst").append(File.separator).toString();
	docs_dir = new StringBuffer().append(nb_home).
		append("docs").append(File.separator).toString();
    }

    public static String getLocalizedFile(File dir, String baseName) {
	Locale locale = Locale.getDefault();
	String ext =
		new StringBuffer().append(".").
		append(FileUtil.getExtension(baseName)).toString();
	// Cuts at the first occurrence of the extension: "j2se_update.html" gives ext ".html" and base
	// "j2se_update".
	String base = baseName.substring(0, baseName.indexOf(ext));

	// Candidates run from most to least specific. An empty country or variant still adds its
	// underscores: for plain "en" the first two are "j2se_update_en__.html" and
	// "j2se_update_en_.html".
	String[] fileList = {
	    // Variant specific resource eg. name_ja_JP_UNIX.html
	    new StringBuffer().append(base).append("_").append(locale.getLanguage()).append("_").append(locale.getCountry()).append("_").append(locale.getVariant()).append(ext).toString(),
	    // Country specific resource eg. name_ja_JP.html
	    new StringBuffer().append(base).append("_").append(locale.getLanguage()).append("_").append(locale.getCountry()).append(ext).toString(),
	    // Language specific resource eg. name_ja.html
	    new StringBuffer().append(base).append("_").append(locale.getLanguage()).append(ext).toString(),
	    // Default resource
	    new StringBuffer().append(base).append(ext).toString()
	};

	for (int i = 0; i < fileList.length; i++) {
	    File f = new File(dir, fileList[i]);
	    if (f.exists()) {
		return f.getName();
	    }
	}
	// Returns the unchanged name even when no candidate exists.
	return baseName;
    } // getLocalizedFile

    public void restored() {
	String os = System.getProperty("os.name");
	String arch = System.getProperty("os.arch");
	// On any other platform the method does nothing.
	if (os.startsWith("SunOS") && arch.equals("sparc")) {
	    String path = new StringBuffer().append(status_dir).append("j2se_update.succeed").toString();
	    File file = new File(path);
	    if (file.exists()) {
		try {
		    JOptionPane.showMessageDialog(WindowManager.getDefault().
			    getMainWindow(),
			    NbBundle.getMessage(ModuleInstaller.class, "J2SE_INST_SucceedMesg"),
			    NbBundle.getMessage(ModuleInstaller.class, "J2SE_INST_SucceedTitle"),
			    JOptionPane.INFORMATION_MESSAGE);
		    // Deleting the marker keeps the dialog from reappearing on later startups. If showing
		    // the dialog throws, the marker is kept, and the method still returns.
		    file.delete();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return;
	    }

	    path = new StringBuffer().append(status_dir).append("j2se_update.fail").toString();
	    file = new File(path);
	    if (file.exists()) {
		try {
		    JOptionPane.showMessageDialog(WindowManager.getDefault().
			    getMainWindow(),
			    NbBundle.getMessage(ModuleInstaller.class, "J2SE_INST_FailMesg"),
			    NbBundle.getMessage(ModuleInstaller.class, "J2SE_INST_FailTitle"),
			    JOptionPane.ERROR_MESSAGE);
		    file.delete();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return;
	    }

	    path = new StringBuffer().append(status_dir).append("j2se_update.info").toString();
	    file = new File(path);
	    // The info marker is created only after the page is shown, so the page opens on each
	    // startup until that step succeeds.
	    if (!file.exists()) {
		File d = new File(docs_dir);
		String f = getLocalizedFile(d, "j2se_update.html");
		String url = new StringBuffer().append("file:////").
			append(docs_dir).append(f).toString();

		try {
		    HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(url));
		    file.createNewFile();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return;
	    }
	}
    }
}

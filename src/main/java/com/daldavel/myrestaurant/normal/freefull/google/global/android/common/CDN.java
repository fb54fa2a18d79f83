/*
 * Keeps a locale's downloadable asset pack in step with the server and reports each stage to
 * native code. Initialize must run first, since every later step reads the stored context and
 * locale code. CheckCDN passes the version stored in cdn_<locale>.dat to MyCDNTask, which fetches
 * the server's version; when the two differ, it downloads a zip into the files directory and hands
 * it to UnPackingFile. Unpacking extracts into .global_<locale>, records the new version and runs
 * CheckCDN again, so a successful update ends with a second check that reports no update.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CDN {
    /**
     * State codes sent to nativeCheckUpdate. A run reports 3 at the start, then either 0 when the
     * versions match, or 4 and 5 while downloading and unpacking, with 1 on failure.
     */
    private static final int kSTATE_UPDATE_CHECK = 3;
    private static final int kSTATE_UPDATE_DOWN = 4;
    private static final int kSTATE_UPDATE_FAIL = 1;
    private static final int kSTATE_UPDATE_NONE = 0;
    private static final int kSTATE_UPDATE_SUCCESS = 2;
    private static final int kSTATE_UPDATE_UNPACKING = 5;
    private static Context mContext = null;
    /**
     * Locale code set by Initialize; it names the version file, the zip and the extraction
     * directory.
     */
    private static String m_sLocal = null;
    /**
     * Last server version read by MyCDNTask; SetCdnVersion parses it as an int.
     */
    private static String m_sServerVersion = null;
    /**
     * Passed to nativeVersion when the check finds no update and after a successful unpack.
     */
    public static String m_sClientVersion = "1.1.5";

    private static native void nativeCheckUpdate(int state);

    private static native void nativeUpdateCount(int count, int total);

    private static native void nativeVersion(String version);

    // params: version query URL, local CDN version, locale code
    static class MyCDNTask extends AsyncTask<String, Integer, String> {
        /**
         * Runs on a background thread, so every native callback and the whole download and unpack
         * happen off the caller's thread. The value returned is the server version line, or null
         * when the URL is malformed or the status is an error.
         */
        protected String doInBackground(String... params) {
            URL url = null;
            String line = null;
            try {
                url = new URL(params[0]);
            } catch (Exception e) {
                // A malformed URL reports failure, and the null check below returns at once.
                CDN.nativeCheckUpdate(kSTATE_UPDATE_FAIL);
            }
            if (url == null) {
                return line;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(7000);
                int resCode = conn.getResponseCode();
                if (resCode >= 400) {
                    CDN.nativeCheckUpdate(kSTATE_UPDATE_FAIL);
                    return line;
                }
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 64);
                // Keeps the last non-empty line as the server version, e.g. a body of "", "17"
                // gives "17".
                while (true) {
                    String temp = reader.readLine();
                    if (temp == null) {
                        break;
                    } else if (!temp.equals("")) {
                        line = temp;
                    }
                }
                is.close();
                reader.close();
                conn.disconnect();
                CDN.m_sServerVersion = line;
                // The comparison is on strings. A stored version of 0 becomes "0", so a server
                // reply of "17" differs and triggers a download. An empty body leaves line null,
                // so this call throws and the outer catch reports failure.
                if (CDN.m_sServerVersion.equals(params[1])) {
                    CDN.nativeCheckUpdate(kSTATE_UPDATE_NONE);
                    CDN.nativeVersion(CDN.m_sClientVersion);
                } else {
                    String mUrl = "http://cdn.example/pp/restaurant/" + CDN.m_sServerVersion + "/" + params[2] + ".zip";
                    boolean mIsFileDownload = false;
                    String mDestFile = "";
                    InputStream in = null;
                    OutputStream out = null;
                    int pos = mUrl.lastIndexOf('/');
                    CDN.nativeCheckUpdate(kSTATE_UPDATE_DOWN);
                    // With the URL built above, text always follows the last slash, so this test
                    // passes.
                    if (pos >= 0 && pos < mUrl.length() - 1) {
                        // The zip is saved in the files directory under the locale code, e.g.
                        // en.zip for locale "en".
                        mDestFile = CDN.mContext.getFilesDir().getAbsolutePath() + "/" + params[2] + ".zip";
                        // Folders are made before the download because extraction opens files
                        // without creating parent folders.
                        CDN.createDir();
                        try {
                            try {
                                URL realUrl = new URL(mUrl);
                                out = new BufferedOutputStream(new FileOutputStream(mDestFile));
                                in = realUrl.openConnection().getInputStream();
                                // The body is copied to the zip file in 2048-byte chunks.
                                byte[] bytes = new byte[2048];
                                while (true) {
                                    int c = in.read(bytes);
                                    if (c == -1) {
                                        break;
                                    }
                                    out.write(bytes, 0, c);
                                }
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                    // The download counts as done only if both streams close
                                    // without error; otherwise the flag stays false and failure is
                                    // reported below.
                                    mIsFileDownload = true;
                                } catch (IOException e2) {
                                }
                            } catch (Exception e3) {
                                // An error while downloading reports failure and closes whichever
                                // streams were opened.
                                CDN.nativeCheckUpdate(kSTATE_UPDATE_FAIL);
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e4) {
                                }
                            }
                        } catch (Throwable th) {
                            // Throwables that are not Exceptions still close the streams and then
                            // propagate out of the task.
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e5) {
                            }
                            throw th;
                        }
                    }
                    if (mIsFileDownload) {
                        CDN.UnPackingFile(mDestFile);
                    } else {
                        CDN.nativeCheckUpdate(kSTATE_UPDATE_FAIL);
                    }
                }
            } catch (Exception e6) {
                CDN.nativeCheckUpdate(kSTATE_UPDATE_FAIL);
                return line;
            }
            return line;
        }
    }

    /**
     * Must be called before CheckCDN; the context is kept statically and used for every file path.
     */
    public static void Initialize(Context context, String localCode) {
        mContext = context;
        m_sLocal = localCode;
    }

    /**
     * Reports the checking state first, then starts the task with the query URL, the stored
     * version as a string and the locale code.
     */
    public static void CheckCDN() {
        nativeCheckUpdate(kSTATE_UPDATE_CHECK);
        String mUrl = "http://203.0.113.10/cdn2.jsp";
        MyCDNTask cdntask = new MyCDNTask();
        cdntask.execute(mUrl, String.valueOf(GetCdnVersion()), m_sLocal);
    }

    /**
     * Runs on the task's background thread with the downloaded zip path. Any exception deletes the
     * zip, reports failure and skips the version update and the repeat check.
     */
    public static void UnPackingFile(String zipFileDir) {
        try {
            nativeCheckUpdate(kSTATE_UPDATE_UNPACKING);
            FileInputStream fin = new FileInputStream(zipFileDir);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry entry = null;
            byte[] buffer = new byte[1024];
            BufferedInputStream in = new BufferedInputStream(zin);
            // The zip file's available byte count serves as the progress total.
            int nTotalSize = fin.available();
            int nTotalUnzip = 0;
            String baseDir = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal).getCanonicalPath();
            while (true) {
                entry = zin.getNextEntry();
                if (entry == null) {
                    break;
                }
                // Adds each entry's compressed size, directories included, so entries of 300 and
                // 500 compressed bytes in a 1000-byte zip report 300/1000, then 800/1000.
                nTotalUnzip = (int) (nTotalUnzip + entry.getCompressedSize());
                // Directory entries create nothing. A file can land only in the base folder or a
                // folder made by createDir, because a missing parent makes FileOutputStream throw
                // and aborts the unpack.
                if (!entry.isDirectory()) {
                    nativeUpdateCount(nTotalUnzip, nTotalSize);
                    String destPath = mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/" + entry.getName();
                    // skip entries that would be written outside the target directory
                    if (!new File(destPath).getCanonicalPath().startsWith(baseDir + File.separator)) {
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(destPath);
                    BufferedOutputStream out = new BufferedOutputStream(fout);
                    // The buffered wrapper returns -1 at the end of the current entry, which
                    // closes that entry and its output file.
                    while (true) {
                        int c = in.read(buffer, 0, 1024);
                        if (c == -1) {
                            zin.closeEntry();
                            out.close();
                            fout.close();
                            break;
                        }
                        out.write(buffer, 0, c);
                    }
                }
            }
            in.close();
            zin.close();
            // The zip is deleted after a successful unpack as well as on failure.
            new File(zipFileDir).delete();
        } catch (Exception e) {
            new File(zipFileDir).delete();
            nativeCheckUpdate(kSTATE_UPDATE_FAIL);
            return;
        }
        // Storing the new version before the repeat check makes that check report no update, which
        // ends the cycle.
        SetCdnVersion();
        nativeVersion(m_sClientVersion);
        CheckCDN();
    }

    /**
     * Writes the server version as four bytes via GLView.szIntToBytes into cdn_<locale>.dat. The
     * file is opened, and so emptied, before the version is parsed, so a non-numeric version
     * leaves it empty; every error is ignored.
     */
    private static void SetCdnVersion() {
        FileOutputStream fos = null;
        byte[] b = new byte[4];
        try {
            fos = mContext.openFileOutput("cdn_" + m_sLocal + ".dat", Context.MODE_PRIVATE);
            int version = Integer.parseInt(m_sServerVersion);
            GLView.szIntToBytes(b, 0, version);
            fos.write(b);
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the same file into a buffer sized by its available bytes and decodes it with
     * GLView.byteToInt. A missing or unreadable file, as on a first run, passes "Installation" to
     * the activity's log method and returns 0.
     */
    private static int GetCdnVersion() {
        try {
            FileInputStream fis = new FileInputStream(mContext.getFilesDir() + "/cdn_" + m_sLocal + ".dat");
            byte[] b = new byte[fis.available()];
            while (fis.read(b) > 0) {
            }
            fis.close();
            return GLView.byteToInt(b, 0);
        } catch (Exception e) {
            MyRestaurantActivity.FiksuLog("Installation");
            return 0;
        }
    }

    /**
     * Creates the locale's base folder and a fixed set of item subfolders; mkdirs also creates
     * missing parents, and existing folders are left alone.
     */
    private static void createDir() {
        File dirPath = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        File dirPath2 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/spr");
        if (!dirPath2.exists()) {
            dirPath2.mkdirs();
        }
        File dirPath3 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item");
        if (!dirPath3.exists()) {
            dirPath3.mkdirs();
        }
        File dirPath4 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/chair");
        if (!dirPath4.exists()) {
            dirPath4.mkdirs();
        }
        File dirPath5 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/deco_bottom");
        if (!dirPath5.exists()) {
            dirPath5.mkdirs();
        }
        File dirPath6 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/deco_wall");
        if (!dirPath6.exists()) {
            dirPath6.mkdirs();
        }
        File dirPath7 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/door");
        if (!dirPath7.exists()) {
            dirPath7.mkdirs();
        }
        File dirPath8 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/foodstand");
        if (!dirPath8.exists()) {
            dirPath8.mkdirs();
        }
        File dirPath9 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/gasrange");
        if (!dirPath9.exists()) {
            dirPath9.mkdirs();
        }
        File dirPath10 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/oven");
        if (!dirPath10.exists()) {
            dirPath10.mkdirs();
        }
        File dirPath11 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/table");
        if (!dirPath11.exists()) {
            dirPath11.mkdirs();
        }
        File dirPath12 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/tile");
        if (!dirPath12.exists()) {
            dirPath12.mkdirs();
        }
        File dirPath13 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/wallpaper");
        if (!dirPath13.exists()) {
            dirPath13.mkdirs();
        }
        File dirPath14 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/worktop");
        if (!dirPath14.exists()) {
            dirPath14.mkdirs();
        }
        File dirPath15 = new File(mContext.getFilesDir().getAbsolutePath() + "/.global_" + m_sLocal + "/item/door_bg");
        if (!dirPath15.exists()) {
            dirPath15.mkdirs();
        }
    }
}

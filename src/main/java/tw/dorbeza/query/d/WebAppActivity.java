/*
 * Loads a mobile query site into a WebView after reading site settings from string resources and
 * getting storage and location permissions. onCreate calls loadConfig, then requestAppPermissions;
 * once every permission is granted, initialize builds the view and checks connectivity, and
 * onResume loads either the home page or a per-type notification page. Configuration is held in
 * static fields shared by every instance and by the static notification helpers, and activities
 * records the open instances so goBack can finish them together. Per-type message counters in the
 * prefsName preferences drive notification numbers and the launcher badge. loadPage keeps a
 * history list that goBack and the back key walk.
 */
package tw.dorbeza.query.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.datepicker.AppChromeClient;
import app.datepicker.AppWebViewClient;
import app.datepicker.BackKeyFilter;
import app.datepicker.BackKeyListener;
import app.datepicker.CloseActivityListener;
import app.datepicker.DismissActivityListener;
import app.datepicker.ExitActivityListener;
import app.datepicker.FinishActivityListener;
import app.datepicker.GpsLocator;
import app.datepicker.MarketOpenListener;
import app.datepicker.MessageHandler;
import app.datepicker.MessageReceiver;
import app.datepicker.NoOpClickListener;
import app.datepicker.PermissionRequestListener;
import app.datepicker.QuitActivityListener;
import app.datepicker.RetryListener;
import app.datepicker.TimeoutThread;
import app.net.ConnectionFactory;
import app.net.DateFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* <p>
* 網站主程式 : 以 WebView 載入查詢系統 <BR>
* 設定值(網址、機關代號、首頁等)由字串資源載入<BR>
*/
public class WebAppActivity extends Activity {

	/**
	* 地政機關代碼
	*/
	public static String citySite;
	/**
	* 查詢系統的首頁
	*/
	public static String siteHome;
	/**
	* 系統種類
	*/
	public static int siteType = 1;
	/**
	 * Null when the resource string is empty; for site W, initialize may replace it by aspect
	 * ratio, and buildRequestUrl sends it as imagefolder.
	 */
	public static String imageFolder;

	/**
	* 推播 Sender ID
	*/
	public static String gcmSenderId;

    /**
     * 主要網站連結網址
     */
	public static String siteUrl;

	/**
	* 是否啟用推播
	*/
	public static boolean gcmEnabled = false;
	/**
	* 是否檢查應用程式新版本
	*/
	public static boolean updateCheckEnabled = false;

	/**
	 * 推播註冊 ID
	 */
	public static String registrationId = "";

	public static String pendingData = "";

	/**
	 * 已開啟的 activity
	 */
	public static Hashtable activities = new Hashtable();

	/**
	 * True only when the resource text is exactly "true".
	 */
	public static boolean barcodeEnabled;
	/**
	 * Set in initialize, or lazily by showNotification, so the static notification path works even
	 * when no instance has been initialized.
	 */
	public static NotificationManager notificationManager;

    /**
     * Becomes citySite when that code has two characters, then "FI" for siteType 3 or 5; while
     * null, buildRequestUrl omits SiteOnly and testSite.
     */
    public static String siteOnly;
    /**
     * Preferences file name shared by the font timestamp (EUDCModify) and the Counter_ keys.
     */
    public final static String prefsName = WebAppActivity.class.getName();

    public long splashMinTime = 2000L;
	public int timeoutLong = 10000;
	public int timeoutShort = 5000;
	/**
	 * -1 means startTimer has not run yet; the first run stamps it, so each instance starts at
	 * most one TimeoutThread.
	 */
	public long initTime = -1L;

	public long startTime;
	public long startDelay = 1500L;

	/**
	 * Set only at the end of a connected initialize; onResume loads a page with init=true once and
	 * then clears it.
	 */
	public boolean initialized = false;
	public boolean fromNotification = false;
	public boolean splashHidden;
	/**
	 * Unregistered in onDestroy only when gcmEnabled is set.
	 */
	public final BroadcastReceiver receiver = new MessageReceiver(this);

    public WebView webView;
    /**
     * Raw URLs as loaded, newest last; loadPage appends and clears, and goBack pops.
     */
    public ArrayList history = new ArrayList();
	/** GPS Locator **/
	public GpsLocator locationTracker;
	public AsyncTask<Void, Void, Void> registerTask;
	/** customFont **/
	public Typeface customFont;
	/**
	 * Resolved by loadFont inside storageDir; the name is EUDC_FONT without its first seven
	 * characters, i.e. "EUDC.TTF".
	 */
	public File fontFile = null;
	/**
	 * Cached by getStorageDir after the first successful lookup, so later calls skip the storage
	 * checks.
	 */
	public File storageDir = null;
	public ProgressDialog progressDialog;
	public Handler handler;
	public int loadProgress;
    /**
     * Last value built by buildRequestUrl; if encoding fails, the previous value stays and is
     * returned.
     */
    public String requestUrl = null;
    public Location lastLocation;
	/**
	 * Kept from onCreate so initialize can still get it when called later from a permission
	 * result.
	 */
	public Bundle savedState;
	/**
	 * initialize returns at once until this is true.
	 */
	public boolean permissionsGranted = false;

	public int screenWidth, screenHeight;
    public float density;
    public double aspectRatio;
    /**
     * Screen width in dp divided by 360: a 1080 px wide screen at density 3 gives 360 dp and a
     * scale of 1.0, sent as the scale parameter.
     */
    public double scaleFactor;

	/**
	 * Request code for a scan; onActivityResult reads its SCAN_RESULT extra.
	 */
	public static final int REQUEST_SCAN = 1;
	/**
	 * Request code matched in onRequestPermissionsResult; other codes go to the superclass.
	 */
	public static final int REQUEST_PERMISSION = 124;

	/**
	 * Prefix required on the first non-blank line after the skipped first line of the font check
	 * response.
	 */
	private static final String TIMESTAMP_FORMAT = "lastModified:";
	/**
	 * Milliseconds, used as both connect and read timeout on each loadFont connection.
	 */
	private static final int REQUEST_TIMEOUT = 5000;

	/** 字型更新檢查 **/
	private static final String FONT_CHECK_URL = "/fonts/checkModify.jsp";
	/** 字型下載 URL **/
	private static final String EUDC_FONT = "/fonts/EUDC.TTF";

	/**
	 * Builds a query string with no leading '?' or '&', so callers join it on. With siteType 3,
	 * citySite "AB" and siteOnly "FI", the middle part is "&testCity=A&testSite=AB&SiteOnly=FI".
	 * With siteType 1, push off and no image folder, only reqType, selectDialog, scale and
	 * homePage remain. The result is also stored in requestUrl.
	 */
	public String buildRequestUrl() {
		try {
			requestUrl =
			"reqType=android&selectDialog=true&scale=" + scaleFactor + "&homePage="
			+ URLEncoder.encode(siteHome, "UTF-8") +
			((siteType == 3 || siteType == 5) ? "&testCity=" + citySite.substring(0, 1) + ((siteOnly != null) ? "&testSite=" + citySite : "") : "") +
			((siteOnly != null) ? "&SiteOnly=" + siteOnly : "") +
			(gcmEnabled ? "&REGID=" + URLEncoder.encode(registrationId, "UTF-8") : "") +
			((imageFolder != null) ? "&imagefolder=" + imageFolder : "");
		} catch (UnsupportedEncodingException ue) {
			// Do nothing !
		}
		return requestUrl;
	}

	/**
	 * Uses request code 0; when the user returns, onActivityResult runs
	 * requestAppPermissions(false) again.
	 */
	public final void openAppSettings() {
		Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      	it.setData(Uri.fromParts("package", getPackageName(), null));
      	startActivityForResult(it, 0);
	}

	/**
	 * bStart is true only from onCreate. Missing permissions lead to one of three paths: a
	 * rationale dialog, a dialog for permissions that must be enabled in settings, or a direct
	 * system request. With nothing missing, initialize runs at once. At start, the framework's own
	 * onResume follows onCreate; on later calls, onResume is invoked here so the page loads now
	 * that initialized is set.
	 */
	public final void requestAppPermissions(boolean bStart) {
		List<String> permissions = new ArrayList<String>();
		List<String> askPermissions = new ArrayList<String>();
		List<String> deniedPermissions = new ArrayList<String>();

		checkPermission(bStart, permissions, askPermissions, deniedPermissions, "android.permission.WRITE_EXTERNAL_STORAGE", "寫入SD卡");
		checkPermission(bStart, permissions, askPermissions, deniedPermissions, "android.permission.ACCESS_COARSE_LOCATION", "位置");
		checkPermission(bStart, permissions, askPermissions, deniedPermissions, "android.permission.ACCESS_FINE_LOCATION", "GPS");

		if (permissions.size() > 0) {
			if (askPermissions.size() > 0) {
				// Labels are joined inside brackets, e.g. two labels give "[ 位置, GPS ]".
				String message = "請授予必要的執行權限 !\n\n [ " + askPermissions.get(0);
				for (int i = 1; i < askPermissions.size(); ++i)
					message += ", " + askPermissions.get(i);
				message += " ]";

				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("注意 !");
				b.setMessage(message);
				b.setPositiveButton("繼續", new PermissionRequestListener(this, permissions));
				b.setNegativeButton("離開", new QuitActivityListener(this));
				AlertDialog dialog = b.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (deniedPermissions.size() > 0) {
				String message = "以下執行權限被強制關閉了 !\n\n [ " + deniedPermissions.get(0);
				for (int i = 1; i < deniedPermissions.size(); ++i)
					message += ", " + deniedPermissions.get(i);
				message += " ]\n\n請直接點擊 [ 進行授權 ]，" + "\n\n或於 [ 應用程式管理員 > " + getTitle()
						+ " ]\n手動授予權限 。";

				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("注意 !");
				b.setMessage(message);
				b.setPositiveButton("進行授權", new RetryListener(this));
				b.setNegativeButton("離開", new CloseActivityListener(this));

				AlertDialog dialog = b.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				// Reached when permissions are missing but none needs a rationale; the answer
				// arrives in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION);
			}
		} else {
			permissionsGranted = true;
			initialize(this.savedState);
			if(!bStart) onResume();
		}
	}

	/**
	 * Adds each permission that is not granted to permissions, and its label to askPermissions
	 * when a rationale should be shown. Only on a non-start call does a permission with no
	 * rationale go to deniedPermissions; at start it is left to the direct system request.
	 */
	public final void checkPermission(boolean bStart, List<String> permissions, List<String> askPermissions,
			List<String> deniedPermissions, String permissionName, String showMessage) {
	    int perm =  ContextCompat.checkSelfPermission(WebAppActivity.this, permissionName);
	    if (perm != PackageManager.PERMISSION_GRANTED) {
	    	permissions.add(permissionName);
	    	if (bStart) {
	    		if (ActivityCompat.shouldShowRequestPermissionRationale(WebAppActivity.this, permissionName))
	    			askPermissions.add(showMessage);
	    	} else if (ActivityCompat.shouldShowRequestPermissionRationale(WebAppActivity.this, permissionName))
    			askPermissions.add(showMessage);
	    	else deniedPermissions.add(showMessage);
	    }
	}

    /**
     * Does nothing until permissions are granted. It registers this instance, starts the timer and
     * sets the layout. Without a network it only shows a dialog and leaves initialized false, so
     * onResume loads nothing. Otherwise it sets up the WebView, tries the font, measures the
     * screen and may rewrite siteHome or imageFolder.
     */
    public void initialize(Bundle savedInstanceState) {
    	if(!permissionsGranted) return;
    	// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing.
    	if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) gcmEnabled = false;
    	if (gcmEnabled) registrationId = MyFirebaseMessagingService.getRegistrationId();

    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Only the keys of this table are read, as a set of open instances; the value is a
    	// placeholder.
    	activities.put(WebAppActivity.this, new byte[0]);
		startTime = System.currentTimeMillis();
    	startTimer();

        setContentView(R.layout.main);
        // Hides imageView1 when another instance is already registered.
        if (activities.size() > 1)
        	findViewById(R.id.imageView1).setVisibility(View.GONE);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		boolean isConnected = (network != null && network.isConnected());
		if (!isConnected) {
			new AlertDialog.Builder(this)
			.setTitle("注意")
			.setMessage("目前沒有連線能力 ，請開啟網路!")
			.setPositiveButton("關閉", new DismissActivityListener(this))
			.setCancelable(false)
			.create()
			.show();
		} else {
			setupWebView();
			// Font errors are ignored so the page still loads with the default font.
			try {
				loadFont(this);
			} catch (Exception e) {
				// Do nothig !
			}

	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	                .getDefaultDisplay();

	        // Pixel sizes from the default display; all of the ratios below come from them.
	        screenWidth = display.getWidth();
	        screenHeight = display.getHeight();
	        density = getResources().getDisplayMetrics().density;

	        // Height over width: a 1920x1080 screen gives about 1.78, which falls into the last
	        // band below (app_index04.jsp, or xhdpi for site W).
	        aspectRatio = screenHeight * 1.0D / screenWidth;
	        scaleFactor = screenWidth * 1.0D / density / 360.0D;

	    	int pos = siteHome.indexOf("app_index");
	    	// 依螢幕長寬比選擇首頁
	        if (pos != -1 && ",C,V,".indexOf("," + citySite + ",") != -1) {
	        	if (aspectRatio <= 1.4D) {
	        		siteHome = siteHome.substring(0, pos) + "app_index01.jsp";
	        	} else if (aspectRatio <= 1.5D) {
	        		siteHome = siteHome.substring(0, pos) + "app_index02.jsp";
                } else if (aspectRatio <= 1.58D) {
	        		siteHome = siteHome.substring(0, pos) + ((screenWidth > 1000)
	        											? "app_index05.jsp" : "app_index02.jsp");
	        	} else if (aspectRatio <= 1.7D) {
                	siteHome = siteHome.substring(0, pos) + "app_index03.jsp";
	        	} else {
	        		siteHome = siteHome.substring(0, pos) + "app_index04.jsp";
                }
	        }

	    	// 依螢幕長寬比選擇圖檔目錄
	    	if (siteHome.indexOf("app_index.jsp") != -1 && ",W,".indexOf("," + citySite + ",") != -1) {
	        	if (aspectRatio <= 1.4D) {
	        		imageFolder = "ldpi";
	        	} else if (aspectRatio <= 1.5D) {
	        		imageFolder = "mdpi";
	        	} else if (aspectRatio <= 1.58D) {
	        		imageFolder = (screenWidth > 1000)
		        			? "hdpi-1848x1200" : "mdpi";
	        	} else if (aspectRatio <= 1.7D) {
	        		imageFolder = "hdpi";
	        	} else {
	        		imageFolder = "xhdpi";
                }
	        }

	        // Reached only on the connected path, so onResume loads the home page only after a
	        // full setup.
	        initialized = true;
		}
    }

    /**
     * The receiver is unregistered only when push is enabled; an exception from an unregistered
     * receiver is ignored. handler is cleared so the notification path in onResume skips it, and
     * the instance leaves activities.
     */
    @Override
    public void onDestroy() {
    	if(gcmEnabled) {
	        if(registerTask != null) registerTask.cancel(true);
	        try {
	            unregisterReceiver(receiver);
	        } catch (Exception e) {
	        }
    	}
    	handler = null;
    	activities.remove(this);
    	// The tracker is not created in this class; its updates are removed only if it and its
    	// location manager exist.
    	if (locationTracker != null && locationTracker.locationManager != null) locationTracker.locationManager.removeUpdates(locationTracker);
    	super.onDestroy();
    }

    /**
     * Returns the cached directory when set. Below Froyo it uses the external storage root;
     * otherwise it calls getExternalFilesDir through reflection, passing the MEDIA_MOUNTED
     * constant as the type argument. Read-only or missing storage throws IOException, and
     * reflection failures are wrapped in one.
     */
    public File getStorageDir(Context context) throws IOException {
    	final String state;
		if(storageDir == null) {
			state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
					storageDir = Environment.getExternalStorageDirectory();
				} else try {
					Method getFilesDirMethod = context.getClass().getMethod("getExternalFilesDir", String.class);
					if (getFilesDirMethod == null) throw new Exception("not find getExternalFilesDir() method!");
					storageDir = (File) getFilesDirMethod.invoke(context, Environment.MEDIA_MOUNTED);
				} catch (Exception ex) {
					throw new IOException(ex);
				}
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				throw new IOException("無寫入權限!");
			} else {
				throw new IOException("無寫入權限或SD卡不存在!");
			}
		}
		return storageDir;
	}

    /**
     * Fetches a check file whose first line is skipped and whose next non-blank line holds the
     * server font timestamp. It downloads the font when that differs from the stored EUDCModify
     * value or the local file is missing or empty. When updateCheckEnabled is set, the next
     * non-blank line gives the newest version code. The finally block closes everything and loads
     * the typeface from any non-empty file, even after a failure.
     */
    public void loadFont(Context context) throws IOException {
    	HttpURLConnection httpConn = null;
		InputStream is = null;
		FileOutputStream	fos = null;
		long lastModified = 0;
		long localModified = 0;
		BufferedReader reader = null;
		String text = null;
		try {
			storageDir = getStorageDir(context);
			fontFile = new File(storageDir, EUDC_FONT.substring(7));

			// The dt parameter carries the current time, so each check uses a distinct URL.
			URL url = new URL(siteUrl + FONT_CHECK_URL + "?dt=" + new Date().getTime());
			httpConn = ConnectionFactory.openHttpConnection(url);
			httpConn.setReadTimeout(REQUEST_TIMEOUT);
			httpConn.setConnectTimeout(REQUEST_TIMEOUT);
			httpConn.setDoInput(true);
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				// 略過回應的第一行
				reader.readLine();
				do
					text = reader.readLine();
					while (text != null && text.trim().equals(""));
				if(text.startsWith(TIMESTAMP_FORMAT)) {
					// Example: "lastModified:12345" parses to 12345, the text after the
					// 13-character prefix.
					lastModified = Long.parseLong(text.substring(TIMESTAMP_FORMAT.length()));
					localModified = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong("EUDCModify", 0);
					// A stored value of 0 (never downloaded) differs from any real timestamp, so
					// the first run always downloads.
					if(localModified != lastModified || !fontFile.exists() || fontFile.length() == 0) {
						// The check connection is closed before the variable is reused, because
						// finally disconnects only the latest connection.
						try {httpConn.disconnect();} catch (Exception eee) {}
						url = new URL(siteUrl + EUDC_FONT);
						httpConn = ConnectionFactory.openHttpConnection(url);
						httpConn.setReadTimeout(REQUEST_TIMEOUT);
						httpConn.setConnectTimeout(REQUEST_TIMEOUT);
						httpConn.setDoInput(true);
						httpConn.connect();
						if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = httpConn.getInputStream();
							fos = new FileOutputStream(fontFile);
							byte[] wr = new byte[8192];
							int n;
							while((n = is.read(wr, 0, wr.length)) > 0) fos.write(wr, 0, n);
							SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
							// The timestamp is saved only after the copy finishes; if the copy
							// fails, the values still differ and the next run downloads again.
							editor.putLong("EUDCModify", lastModified);
							editor.commit();
						} else {
							throw new IOException("httpConn.getResponseCode():" + httpConn.getResponseCode());
						}
					}
				} else {
					throw new IOException(text);
				}

				if(updateCheckEnabled) {
					// Check if app update is required !
					try {
						String pkgName = getPackageName();
						int currentVersion = getPackageManager().getPackageInfo(pkgName, 0).versionCode;
						do text = reader.readLine();
							while (text != null && text.trim().equals(""));
						// Drops the first 12 characters of the line and parses the rest as an
						// integer version code.
						int newestVersion = Integer.parseInt(text.substring(12));
						// Only a strictly higher server version triggers the update dialog.
						if (newestVersion > currentVersion) {
							AlertDialog.Builder b = new AlertDialog.Builder(this);
							b.setTitle("注意");
							b.setMessage("應用程式有新版本，是否進行更新?");
							b.setPositiveButton("確認", new MarketOpenListener(this, pkgName));
							b.setNegativeButton("取消", new FinishActivityListener(this));
							AlertDialog dialog = b.create();
							dialog.setOnKeyListener(new BackKeyListener(this));
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					} catch (PackageManager.NameNotFoundException e) {
						// Raised when the package info for this app cannot be read.
						AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.setTitle("版本檢查錯誤");
						dialog.setMessage(e.toString());
						dialog.setButton(AlertDialog.BUTTON_POSITIVE,"關閉", new ExitActivityListener(this));
				        dialog.setOnKeyListener(new BackKeyFilter(this));
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				}

			} else {
				throw new IOException("httpConn.getResponseCode():" + httpConn.getResponseCode());
			}
        } finally {
            if (fos != null) {
           		try {fos.close();} catch (Exception eee) {}
            }
            if (is != null) {
            	try {is.close();} catch (Exception eee) {}
            }
            if (reader != null) {
           		try {reader.close();} catch (Exception eee) {}
            }
            if (httpConn != null) {
           		try {httpConn.disconnect();} catch (Exception eee) {}
            }

            // Runs even when the check failed, so a font downloaded earlier is still used.
            if (fontFile.exists() && fontFile.length() > 0) {
            	customFont = Typeface.createFromFile(fontFile);
            }
        }

	}

	/**
	 * Static so it can run without an activity. It raises the counter for msgType, updates the
	 * badge with the sum of the four known types, and posts one notification per type. The tap
	 * intent carries from=notification and msgType, which onResume reads.
	 */
	public static void showNotification(Context context, String tickerMessage, String dataMessage, String msgType) {
    	if(notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	int iconId;

		Intent notificationIntent = new Intent(context, WebAppActivity.class);
		Bundle extras = new Bundle();
        extras.putString("from", "notification");
        extras.putString("msgType", msgType);
        notificationIntent.putExtras(extras);
		// Request code 0 with the same target means one shared PendingIntent; FLAG_UPDATE_CURRENT
		// replaces its extras, so tapping any visible notification opens with the latest msgType.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			iconId = R.drawable.ic_launcher;
		} else {
			iconId = R.drawable.round_rate_review_white_48;
		}

		long when = System.currentTimeMillis();
		String appName = context.getString(R.string.app_name);
		// Example: a stored count of 2 becomes 3, is saved, and is shown as the notification
		// number.
		int messageCount = getCounter(context, msgType) + 1;
		setCounter(context, messageCount, msgType);

		// Only case, msg, ag and as are summed; counters of other types are stored but do not
		// reach the badge.
		int totalCount = getCounter(context, "case") + getCounter(context, "msg")  + getCounter(context, "ag") + getCounter(context, "as"); //總和
		updateBadge(context, totalCount);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);

		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
		notification.setAutoCancel(true);
		notification.setTicker(tickerMessage);
		notification.setSmallIcon(iconId);
		notification.setColor(Color.parseColor("#D2691E"));
		notification.setContentTitle(appName);
		notification.setContentText(dataMessage);

		notification.setSound(soundUri); // This sets the sound to play

		// on click
		notification.setContentIntent(pendingIntent);
		notification.setWhen(when);

		notification.setNumber(messageCount);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// add a large icon to your notification:
			notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		}

		Notification n = notification.build();

		// On Android O and later a channel must exist before notify; creating it again with the
		// same ID does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "地政推播通知";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

            notificationManager.createNotificationChannel(mChannel);
        }

		// IDs 1 to 4 map to case, msg, ag and anything else, so a newer message of the same type
		// replaces the older notification.
		notificationManager.notify(msgType.equals("case") ? 1 : (msgType.equals("msg") ? 2 : (msgType.equals("ag") ? 3 : 4)), n);
	}

	/**
	 * Finds the launcher activity belonging to this package and returns if there is none. It then
	 * broadcasts the count in two launcher formats; launchers that ignore these actions show no
	 * badge.
	 */
	public static void updateBadge(Context context, int badgeCount) {
        // 取得NAME屬性值為android.intent.action.MAIN和type屬性值為android.intent.category.LAUNCHER的ResolveInfo
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(mainIntent, 0);

        // 取得本程式啟動 Activity 的 name
        String className = null;

        for (ResolveInfo resolveInfo : resolves) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }

        // 沒有找到Launcher
        if (className == null) return;

        // 廣播訊息指示數量到Launcher
        Intent intentCount = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intentCount.putExtra("badge_count", badgeCount);
        intentCount.putExtra("badge_count_package_name", context.getPackageName());
        intentCount.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intentCount);

        // Sony 桌面使用的廣播
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount > 0);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
        context.sendBroadcast(localIntent);
    }

	/**
	 * Returns 0 when no count has been stored for the type; the key is "Counter_" plus msgType.
	 */
	public static int getCounter(Context context, String msgType) {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return appPrefs.getInt("Counter_" + msgType, 0);
	}

	/**
	 * commit writes synchronously, so the next getCounter call sees the new value.
	 */
	public static void setCounter(Context context, int counter, String msgType) {
		SharedPreferences appPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appPrefs.edit();
		editor.putInt("Counter_" + msgType, counter);
		editor.commit();
	}

	/**
	 * Static forwarders like this one let outside code reach instance methods and the receiver
	 * through a passed activity.
	 */
	public static void startTimer(WebAppActivity activity) {
		activity.startTimer();
	}

	public static void requireConfig(WebAppActivity activity, Object object, String name) {
		activity.requireConfigOn(object, name);
	}

	public static BroadcastReceiver getReceiver(WebAppActivity activity) {
		return activity.receiver;
	}

	public static void openAppSettings(WebAppActivity activity) {
		activity.openAppSettings();
	}

	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with name.
	 */
	public final void requireConfigOn(Object object, String name) {
		if (object == null) throw new NullPointerException(getString(R.string.error_config, name));

	}

    /**
     * @param url query url
     */
    public String resolveUrl (String url) {
    	// Returns null when the URL already carries the marker parameters; otherwise it returns a
    	// fresh query string from buildRequestUrl, not combined with url.
    	String loadUrl = null;
    	if (url.indexOf("reqType=android&selectDialog=true&scale=") == -1) loadUrl = buildRequestUrl();
    	return loadUrl;
    }

    /**
     * Enables JavaScript and zoom; only site V also gets database, geolocation and DOM storage.
     * handler is created here, so it stays null when initialize stops at the no-network dialog.
     */
    public void setupWebView () {
        webView = findViewById(R.id.wv);
        WebSettings  webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		if(citySite.equals("V")) {
			webSetting.setDatabaseEnabled(true);
			webSetting.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
			webSetting.setGeolocationEnabled(true);
			webSetting.setDomStorageEnabled(true);
		}
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLongClickable(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("資料載入中，請稍候...");
        progressDialog.setCanceledOnTouchOutside(false);

        handler = new MessageHandler(this);

		webView.setWebViewClient(new AppWebViewClient(this));
		webView.setWebChromeClient(new AppChromeClient(this));
    }

	/**
	 * Replaces "%1$s" in the home page name with citySite. An empty image folder becomes null, and
	 * an empty sender ID turns gcmEnabled off. siteOnly is set from a two-character code before
	 * the siteType branches, which may change siteUrl, set siteOnly to "FI", or use the test
	 * sender ID for siteType 3.
	 */
	public void loadConfig() {
        citySite = getString(R.string.query_CitySite);
        siteHome = getString(R.string.query_SiteHome);
    	siteHome = DateFormatter.replaceAll(siteHome, "%1$s", citySite);
		imageFolder = getString(R.string.query_imagefolder);
		if (imageFolder.equals("")) imageFolder = null;
		siteUrl = getString(R.string.query_SiteURL);
		gcmSenderId = getString(R.string.query_GCM_SENDER_ID);
		if (gcmSenderId.equals("")) {
			gcmSenderId = null;
        	gcmEnabled = false;
        } else gcmEnabled = true;

		barcodeEnabled = getString(R.string.query_bZxing).equals("true");
		if(citySite.length() == 2) {
			siteOnly = citySite;
        }

		if (siteType == 2) {
			siteUrl = getString(R.string.query_SiteURL_ling);
		}

        if (siteType == 4) {
        	siteUrl = getString(R.string.query_SiteURL_dd, citySite);
        }

        if (siteType == 3 || siteType == 5) {
        	siteUrl = getString(R.string.query_SiteURL_arlen);
        	if(siteOnly != null) siteOnly = "FI";
        	if(siteType != 5) gcmSenderId = getString(R.string.query_GCM_SENDER_ID_test);
    	}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Configuration and savedState must be set before the permission check, because
		// requestAppPermissions may call initialize synchronously, and initialize reads both.
		loadConfig();
     	savedState = savedInstanceState;
		requestAppPermissions(true);
	}

	/**
	 * Code 0 is the return from app settings and rechecks permissions. For a successful scan with
	 * a mobileKey parameter, the page is rewritten to the mobile path. Example:
	 * "S/query/abc.jsp?a=1&mobileKey=k&b=2" becomes
	 * "S/query/mobile/k.jsp?a=1&b=2&title=&mobile=true&dt=…".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 0) {
			requestAppPermissions(false);
		} else if (requestCode == REQUEST_SCAN) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");

				// Handle successful scan
				try {
					int i = contents.indexOf("&mobileKey=");
					int j;
					if (i != -1) {
						int j2 = contents.indexOf("&", i + 1);
						// The mobileKey value runs from 11 characters after the match, the length
						// of "&mobileKey=", to the next '&' or the end.
						String mobileKey = j2 == -1 ? contents.substring(i + 11) : contents.substring(i + 11, j2);
						j = contents.indexOf("/query/");
						int t = contents.indexOf(".jsp?", j + 1);
						String title = "";
						if (mobileKey.equals("casedo_query")) title = "案件辦理情形查詢";
						else if (mobileKey.equals("valueprice_query")) title = "公告土地現值及公告地價";
						contents =  contents.substring(0, j) + "/query/mobile/" + mobileKey + contents.substring(t, i) +
									(j2 == -1 ? "" : contents.substring(j2)) + "&title=" + URLEncoder.encode(title, "UTF-8") + "&mobile=true&dt=" + new Date().getTime();
					} else if (contents.indexOf("mobile=") != -1) {
						contents += "&dt=" + new Date().getTime();
					}
	    			// Any result that does not start with siteUrl ends in the error dialog instead
	    			// of loading.
	    			if (!contents.startsWith(siteUrl)) throw new Exception("QRCode格式錯誤 !\n" + contents);

					progressDialog.show();
					loadPage(webView, contents);
				} catch (Exception e) {
					String errMessage = e.toString();
					// For the format error only the message is shown, without the exception class
					// name.
					if (errMessage.indexOf("QRCode格式錯誤 !") != -1) errMessage = e.getMessage();

					new AlertDialog.Builder(this)
					.setTitle("錯誤")
					.setMessage(errMessage)
					.setPositiveButton("關閉", new NoOpClickListener(this))
					.setCancelable(false)
					.create()
					.show();
				}
			}
		}
	}

	/**
	 * Every permission starts as granted in the map, so one already granted and left out of this
	 * request still passes; the results then overwrite their entries. If any is refused,
	 * requestAppPermissions(false) shows the rationale or settings dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION) {
			Map<String, Integer> perms = new HashMap<String, Integer>();
			perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
			perms.put("android.permission.ACCESS_COARSE_LOCATION", PackageManager.PERMISSION_GRANTED);
			perms.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
		    for (int i = 0; i < permissions.length; i++)
		        perms.put(permissions[i], grantResults[i]);

		    if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
		            && perms.get("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
		            && perms.get("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
		        permissionsGranted = true;
				initialize(this.savedState);
				onResume();
		    } else {
		    	requestAppPermissions(false);
	        }
	    } else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}

    /**
     * A notification launch clears the intent extras so later resumes do not reload the page. It
     * loads the page for that type, adding init=true only right after initialize, then cancels
     * that notification, resets its counter and updates the badge. Otherwise, the home page loads
     * only right after initialize.
     */
    @Override
    public void onResume() {
		Bundle bdInfo = getIntent().getExtras();
		fromNotification = bdInfo != null && "notification".equals(bdInfo.getString("from"));
		if (fromNotification) {
			String msgType = bdInfo.getString("msgType");
			try {
				getIntent().replaceExtras((Bundle) null);
				String loadUrl;
				if (msgType.equals("case"))
					loadUrl = siteUrl + "/mobile/notificationMy.jsp?" + (initialized ? "init=true&" : "") + "title=" +
								URLEncoder.encode("我的案件通知", "UTF-8") + "&" + buildRequestUrl() + "&dt=" + System.currentTimeMillis();
				else if (msgType.equals("msg"))
					loadUrl = siteUrl + "/mobile/notificationMsg.jsp?" + (initialized ? "init=true&" : "") + "title=" +
								URLEncoder.encode("地政訊息", "UTF-8") + "&" + buildRequestUrl() + "&w=340px&dt=" + System.currentTimeMillis();
				else if (msgType.equals("ag"))
					loadUrl = siteUrl + "/mobile/notificationAG.jsp?" + (initialized ? "init=true&" : "") + "title=" +
								URLEncoder.encode("地政士執照到期通知", "UTF-8") + "&" + buildRequestUrl() + "&readNew=true&isMsg=ag&dt=" + System.currentTimeMillis();
				else
					loadUrl = siteUrl + "/mobile/notificationAS.jsp?" + (initialized ? "init=true&" : "") +
								"title=" + URLEncoder.encode("經紀人執照到期通知", "UTF-8") + "&"+
								buildRequestUrl() + "&readNew=true&isMsg=as&dt=" + System.currentTimeMillis();

				loadPage(webView, loadUrl);
			} catch (Exception e) {
				// Any failure building or loading the URL is reported to the handler as message
				// -1, if a handler exists.
				if (handler != null) handler.sendEmptyMessage(-1);
			}

    		notificationManager.cancel((msgType.equals("case")) ? 1 : ((msgType.equals("msg")) ? 2 : ((msgType.equals("ag")) ? 3: 4)));
            setCounter(this, 0, msgType);
    		int messageCount = getCounter(this, "case") + getCounter(this, "msg") + getCounter(this, "ag") + getCounter(this, "as"); //總和
    		updateBadge(this, messageCount);
		} else if(initialized) loadPage(webView, siteUrl + "/mobile/" + siteHome + "?init=true&" + buildRequestUrl() + "&dt=" + System.currentTimeMillis());

		// Cleared on every resume, so the home page loads once per initialize and not on each
		// return to the activity.
		initialized = false;
    	super.onResume();
    }

    /**
     * Loading the home page or the mobile root clears history first. A URL is appended only when,
     * after the volatile parameters are removed, it differs from the last entry; reloading the
     * same page with a new dt does not add an entry. The stored entry keeps its full original URL.
     */
    public void loadPage(WebView webView, String endPoint) {
    	String currentUrl;
    	String previousUrl;

    	if (endPoint.startsWith(siteUrl + "/mobile/" + siteHome) || endPoint.equals(siteUrl + "/mobile/")) {
    		history.clear();
    	}

    	webView.loadUrl(endPoint);

    	if (history.size() > 0) {
    		previousUrl = (String) history.get(history.size() - 1);
    		if(previousUrl != null) {
	        	previousUrl = removeParam(previousUrl, "dt");
	        	previousUrl = removeParam(previousUrl, "g-recaptcha-response");
	        	previousUrl = removeParam(previousUrl, "g-image-response");
	        	previousUrl = removeParam(previousUrl, "reCaptchaInit");
	        	previousUrl = removeParam(previousUrl, "reqType");
	        	previousUrl = removeParam(previousUrl, "scale");
	        	previousUrl = removeParam(previousUrl, "homePage");
	        	previousUrl = removeParam(previousUrl, "testCity");
	        	previousUrl = removeParam(previousUrl, "testSite");
	        	previousUrl = removeParam(previousUrl, "SiteOnly");
	        	previousUrl = removeParam(previousUrl, "REGID");
	        	previousUrl = removeParam(previousUrl, "selectDialog");
	        	previousUrl = removeParam(previousUrl, "imagefolder");
    		}
    	} else {
    		previousUrl = null;
    	}

    	if(previousUrl == null) {
    		history.add(endPoint);
    		return;
    	} else {
	    	currentUrl = endPoint;
	    	currentUrl = removeParam(currentUrl, "dt");
	    	currentUrl = removeParam(currentUrl, "g-recaptcha-response");
	    	currentUrl = removeParam(currentUrl, "g-image-response");
	    	currentUrl = removeParam(currentUrl, "reCaptchaInit");
	    	currentUrl = removeParam(currentUrl, "reqType");
	    	currentUrl = removeParam(currentUrl, "scale");
	    	currentUrl = removeParam(currentUrl, "homePage");
	    	currentUrl = removeParam(currentUrl, "testCity");
	    	currentUrl = removeParam(currentUrl, "testSite");
	    	currentUrl = removeParam(currentUrl, "SiteOnly");
	    	currentUrl = removeParam(currentUrl, "REGID");
	    	currentUrl = removeParam(currentUrl, "selectDialog");
	    	currentUrl = removeParam(currentUrl, "imagefolder");

	    	if(!currentUrl.equals(previousUrl)) {
	    		history.add(endPoint);
	    		return;
	    	}
    	}
	}

    /**
     * Removes the first "&param=value" and then the first "?param=value". Example:
     * "a.jsp?dt=5&x=1" becomes "a.jsp?x=1", "a.jsp?x=1&dt=5" becomes "a.jsp?x=1", and "a.jsp?dt=5"
     * becomes "a.jsp".
     */
    public final String removeParam(String url, String param) {
    	String remainStr;
    	int i = url.indexOf("&" + param + "=");
    	if (i != -1) {
    		int j = url.indexOf("&", i+1);
    		if (j != -1) remainStr = url.substring(j);
    		else remainStr = "";
    		url = url.substring(0, i) + remainStr;
    	}
    	i = url.indexOf("?" + param + "=");
    	if (i != -1) {
    		int j = url.indexOf("&", i+1);
    		if (j != -1) url = url.substring(0, i+1) + url.substring(j+1);
    		else url = url.substring(0, i);
    	}
    	return url;
    }

    /**
     * Only the first call per instance starts a TimeoutThread, because initTime is then no longer
     * -1.
     */
    public final void startTimer() {
    	if (initTime == -1) {
    		initTime = System.currentTimeMillis();
			new TimeoutThread(this).start();
    	}
    }

    /**
     * When the last entry is the home page or mobile root, every registered instance is finished,
     * this one last. Otherwise the previous entry is loaded and the last one dropped; this needs
     * at least two entries, and onKeyDown finishes the activity if it throws.
     */
    public void goBack(WebView webView) {
		String lastUrl = (String) history.get(history.size() - 1);
		if (lastUrl.startsWith(siteUrl + "/mobile/" + siteHome) || lastUrl.equals(siteUrl + "/mobile/")) {
			Iterator it = activities.keySet().iterator();
			while(it.hasNext()) {
				Activity a = (WebAppActivity) it.next();
				if(a != this) a.finish();
			}

			this.finish();
		} else {
			// Calls loadUrl directly instead of loadPage, so going back does not append to
			// history.
			webView.loadUrl((String) history.get(history.size() - 2));
			history.remove(history.size() - 1);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try
			{
	    		goBack(webView);
			}
			catch (Exception e)
			{
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
    }

}

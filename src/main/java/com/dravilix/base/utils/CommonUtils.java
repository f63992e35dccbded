/*
 * Groups stateless static helpers: great-circle distance between coordinates, and checks on
 * running processes, tasks, services and installed packages through ActivityManager and
 * PackageManager. It also has launcher shortcut install and remove broadcasts, unit rounding, and
 * a CRC32 checksum over request parameters. Each system helper queries the services again from the
 * Context it is given. The checksum path serializes parameters to JSON with JacksonUtils and
 * rewrites that into integer-keyed pairs. It then sorts the pairs by key with PairComparator and
 * hashes the joined string with getCrc32.
 */
package com.dravilix.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.dravilix.base.utils.json.JacksonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

public class CommonUtils {
	private static final String TAG= "CommonUtils";
	/**
	 * Earth's equatorial radius in kilometres, used as the scale for the central angle in
	 * getDistanceKm.
	 */
	private static final double EARTH_RADIUS_KM = 6378.137;
	/**
	 * Marker tokens that getParamsChecksum inserts between keys and values and between pairs, then
	 * splits on. As replacement strings the backslashes make the parentheses literal, and as
	 * regexes they match that same literal text.
	 */
	private static final String KEY_VALUE_SEPARATOR_REGEX = "\\(QVOD_=\\)";
	private static final String PAIR_SEPARATOR_REGEX = "\\(QVOD_&\\)";

	
	/**
	 * Rounds to whole meters. For example, one degree of latitude along one meridian gives about
	 * 111.3195 km in getDistanceKm, so this returns 111319.
	 */
	public static double getDistanceMeters(double lat1, double lon1, double lat2, double lon2) { 
		return Math.round(getDistanceKm(lat1, lon1, lat2, lon2)* 1000);
	}
	/**
	 * Haversine formula: the central angle 2·asin(√(sin²(Δlat/2) + cos lat1·cos
	 * lat2·sin²(Δlon/2))) is multiplied by the radius. Inputs are degrees, and the Earth is
	 * treated as a sphere.
	 */
	public static double getDistanceKm(double lat1, double lon1, double lat2, double lon2) { 
		double radLat1 = toRadians(lat1); 
		double radLat2 = toRadians(lat2);
		double lonDiff = toRadians(lon1) - toRadians(lon2);
		double latDiff = radLat1 - radLat2;
		return Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) + Math.cos(radLat1)* Math.cos(radLat2) * Math.pow(Math.sin(lonDiff / 2), 2))) *2 * EARTH_RADIUS_KM; 
	} 
	private static double toRadians(double degree) {
		return degree * Math.PI / 180.0;
	}

	public static boolean isAppInForeground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
	    
	    // getRunningAppProcesses may return null, and in that case the app counts as not in the
	    // foreground.
	    if (null == apps) return false;
	    
	    for (RunningAppProcessInfo app : apps) {
	        // Only the process named exactly like the package counts, so a foreground process with
	        // a different name does not make this true.
	        if (app.processName.equals(packageName) &&
	        		app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}

	public static String getTopActivityClassName(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos.size()>0) {
			try {
				// Returns the front task's base (root) activity rather than its top one. Any
				// exception here falls through to null.
				return runningTaskInfos.get(0).baseActivity.getClassName();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public static boolean isTopActivityOfApp(Context context) {
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	     List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
	     if (runningTaskInfos.size()>0) {
	    	 try {
	    		String topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
	 	     	// True only when the Context passed in is an instance of the class at the top of
	 	     	// the front task, so it must be called with an Activity, not the application
	 	     	// context.
	 	     	return context.getClass().getName().equals(topActivityClassName);
			} catch (Exception e) {
				return false;
			}
		}
	     return false;
	}
	
	/**
	 * 检查指定的activity名字 是否在最上层可见。
	 * @param context
	 * @param activityClassName activity的类名
	 * @return
	 */
	public static boolean isActivityOnTop(Context context,String activityClassName) {
		// Null arguments return false before any system service is touched.
		if ((context==null) || (activityClassName == null)){
			return false;
		}
		boolean isOnTop = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos.size()>0) {
			try {
				String topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
				isOnTop= activityClassName.equals(topActivityClassName);
			} catch (Exception e) {
			}
		}
		return isOnTop;
	}
	
	/**
	 * Add a home screen shortcut,use the LAUNCHER category and android.intent.action.MAIN action
	 * @param context
	 * @param packageName
	 * @param clsName
	 * @param iconResId
	 * @param appName
	 */
	public static void createShortcut(Context context,String packageName, String clsName, int iconResId,String appName){
		// Passes legacyFramework as true, so the launched intent gets no explicit package.
		createShortcut(context,packageName, clsName, iconResId, appName,Intent.CATEGORY_LAUNCHER,Intent.ACTION_MAIN,true,true);
	}
	
	public static void createShortcut(Context context,String packageName, String clsName, int iconResId,String appName,String intentCategoryString,String intentActionString,boolean isFromHome){
		// Passes legacyFramework as false, so the launched intent is limited to packageName
		// through setPackage.
		createShortcut(context,packageName, clsName, iconResId, appName,intentCategoryString,intentActionString,isFromHome,false);
	}
	
	public static void createShortcut(Context context,String packageName, String clsName, int iconResId,String appName,String intentCategoryString,String intentActionString,boolean isFromHome,boolean legacyFramework){
		ShortcutIconResource iconreResource = ShortcutIconResource.fromContext(context, iconResId);
		// This inner intent is what the shortcut launches. A null action or class name leaves that
		// part unset, while the category is always added.
		Intent shortcutIntent = new Intent();
		if (intentActionString != null) {
			shortcutIntent.setAction(intentActionString);
		}
		if (clsName != null) {
			shortcutIntent.setClassName(packageName, clsName);
		}
		if (!legacyFramework) {
			shortcutIntent.setPackage(packageName);
		}
		shortcutIntent.addCategory(intentCategoryString);
		if (isFromHome) {
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The shortcut intent, label and icon resource travel as extras of this launcher
		// broadcast, with "duplicate" set to false.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconreResource);
		intent.putExtra("duplicate", false);
		context.sendBroadcast(intent);
	}
	
	public static boolean hasLauncherShortcut(Activity activity) {
		// Authority of the launcher settings provider; releases before Froyo use the older
		// authority.
		String AUTHORITY = "com.android.launcher2.settings";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			AUTHORITY = "com.android.launcher.settings";

		Uri uri = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		// Any favorites row whose iconPackage equals this app's package counts as an installed
		// shortcut. A null cursor yields false.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { "iconPackage" },
				"iconPackage=?",
				new String[] { activity.getApplication().getPackageName() }, null);
		boolean isInstallShortcut = false;
		if (cursor != null) {
			isInstallShortcut = cursor.getCount() > 0;
			cursor.close();
		}

		return isInstallShortcut;
	}
	
	public static void removeShortcut(Activity activity,
			String packageName,String clsName,String appName) {
		// Built like the shortcut intent of the five-argument createShortcut: MAIN action,
		// LAUNCHER category, the same flags and no package. It is sent together with the name to
		// identify the shortcut.
		Intent shortcut = new Intent(Intent.ACTION_MAIN);
		shortcut.setClassName(packageName, clsName);
		shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent removeIntent = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		activity.sendBroadcast(removeIntent);
	}
	
	/**
	 * Rounds down to whole seconds, but never to zero for positive input: 2500 gives 2, 500 gives
	 * 1, and zero or negative gives 0.
	 */
	public static long toSeconds(long mills) {
		long seconds = 0;
		if (mills > 0) {
			seconds = mills / 1000;
			if (seconds<=0) {
				seconds = 1;
			}
		}
		return seconds;
	}

	/**
	 * Divides by 1024 twice, rounding down, and bumps any positive result below one up to 1:
	 * 3145728 gives 3, 500 gives 1, and zero or negative gives 0.
	 */
	public static long toMegabytes(long kbytes) {
		long megabtyes = 0;
		if (kbytes > 0) {
			megabtyes = (kbytes / 1024) /1024;
			if (megabtyes<=0) {
				megabtyes = 1;
			}
		}
		return megabtyes;
	}
	
	public static boolean isTopActivityInPackage(Context context,String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		// Compares the package of the front task's top activity, so packageName must not be null.
		return (runningTaskInfos.size() > 0) && packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName()); 
	}
	
	public static boolean isServiceRunning(Context context,String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Inspects at most 100 running services and matches on class name alone, whatever package
		// the service belongs to.
		List<RunningServiceInfo> runningServiceInfos = am.getRunningServices(100);
		int size = runningServiceInfos.size();
		if (size !=0) {
			for (int i = 0; i < size; i++) {
				String className = runningServiceInfos.get(i).service.getClassName();
				if (serviceClassName.equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isProcessRunning(Context context,String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
		int size = runningAppProcessInfos.size();
		if (size !=0) {
			for (int i = 0; i < size; i++) {
				String pn = runningAppProcessInfos.get(i).processName;
				// Exact, case-sensitive match on the full process name.
				if (processName.equals(pn)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }

        // Finds the current process by its pid. Null is returned when the list is null, empty or
        // has no entry with this pid.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos == null || procInfos.size() == 0) {
            return null;
        }
        for (RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
	
	public static boolean isPackageInstalled(Context context, String packageName) {

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;

		try {
			// Flags 0 ask for basic info only. A missing package throws, which is printed and
			// leaves packageInfo null, so the result is false.
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean isInstall = false;
		if (packageInfo == null) {
			isInstall = false;
		} else {
			isInstall = true;
		}
		return isInstall;

	}
	/**
	 * get library directory
	 * @param context
	 * @return
	 */
	public static String getNativeLibraryDir(Context context){
		if (context == null 	) {
			return null;
		}
		String libraryPath = null;
		// After Froyo the path comes from ApplicationInfo.nativeLibraryDir; otherwise it is built
		// as dataDir plus "/lib".
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ApplicationInfo info=context.getApplicationInfo();
			libraryPath = info.nativeLibraryDir;
		} else {
			libraryPath = context.getApplicationInfo().dataDir + "/lib";
		}
		return libraryPath;
	}
	
	public static long getCrc32(String str) {
		CRC32 crc = new CRC32();
		// Encodes with the platform default charset. The CRC32 result is an unsigned 32-bit value
		// held in a long, from 0 to 2^32 − 1.
		crc.update(str.getBytes());
		return crc.getValue();
	}
	/**
	 * Orders integer-keyed pairs by ascending key and ignores the string. Equal keys compare as 0,
	 * so the stable Collections.sort keeps duplicates in their original order.
	 */
	static class PairComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return comparePairs((Pair<Integer,String>)o1, (Pair<Integer,String>)o2);
		}
	     public int comparePairs(Pair<Integer,String> ka, Pair<Integer,String> kb) {
    		return ka.first > kb.first ? 1 : ( ka.first < kb.first ? -1 : 0);
	     }
	}
	/**
	 * Calculate crc parameters
	 * @param params is direct value of JSON
	 * @return
	 */
	public static long getParamsChecksum(Object params){
		// Builds a canonical key=value string and returns its CRC32, or 0 if any step throws. For
		// example, {"2":"b","1":"a"} becomes the pairs 2/b and 1/a, which are sorted and joined as
		// "1=a&2=b" before hashing.
		String checkString = null;
		try {
	        String paramsJsonString = JacksonUtils.shareJacksonUtils().parseObj2Json(params);
	        // A pair boundary is either "," between two quoted tokens or ," before a quoted
	        // integer key. The second case covers a pair whose value is a bare number, as in
	        // {"1":5,"2":"x"}.
	        paramsJsonString = paramsJsonString.replaceAll("\",\"|,\"(?=-?\\d+\":)", PAIR_SEPARATOR_REGEX);
	        // Once quotes are removed, every colon becomes the key/value marker, including one
	        // inside a value; only the text before such a colon is then kept as the value.
	        paramsJsonString = paramsJsonString.replaceAll("\"", "");
	        paramsJsonString = paramsJsonString.replaceAll(":", KEY_VALUE_SEPARATOR_REGEX);
	        // substring drops the outer braces. For an empty object the split yields one empty
	        // string, parseInt below then throws, and the method returns 0.
	        String [] keyvalues = paramsJsonString.substring(1, paramsJsonString.length()-1).split(PAIR_SEPARATOR_REGEX);
	        if (keyvalues == null || keyvalues.length == 0) {
				return 0;
			}

	        List<Pair<Integer,String>> keyValuesIntegers = new ArrayList<Pair<Integer,String>>();

			for (String keyValueString : keyvalues) {
				String [] keyValueArray = keyValueString.split(KEY_VALUE_SEPARATOR_REGEX);
				if (keyValueArray == null || keyValueArray.length == 0) {
					continue;
				}
				// Keys must parse as integers. A non-numeric key, or a pair with no value part,
				// throws and the whole checksum falls back to 0.
				int key = Integer.parseInt(keyValueArray[0]);
				keyValuesIntegers.add(new Pair<Integer, String>(key, keyValueArray[1]));
			}
			Collections.sort(keyValuesIntegers,new PairComparator());
			StringBuilder sBuilder = new StringBuilder();
			for (int i = 0; i < keyValuesIntegers.size(); i++) {
				Pair<Integer, String> keyValue = keyValuesIntegers.get(i);
				sBuilder.append(keyValue.first);
				sBuilder.append("=");
				sBuilder.append(keyValue.second);
				if (i < keyValuesIntegers.size()-1) {
					sBuilder.append("&");
				}
			}

			checkString = sBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		Log.i(TAG, "checkString:"+checkString);
		return getCrc32(checkString);
	}

}

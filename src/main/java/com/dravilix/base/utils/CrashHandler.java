/*
 * Reports crashes for the whole process as its default uncaught-exception handler. On a crash it
 * shows a toast from a separate BackgroundTask and gathers the app version and Build fields. It
 * writes these with the stack trace to a timestamped log file, then kills the process. The single
 * eager instance must be set up with init before a crash can reach it. init keeps the previous
 * handler, which is called only when handleException returns false, that is, for a null throwable.
 */
package com.dravilix.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final String CRASH_DIR = "/sdcard/crash/";
	private static CrashHandler INSTANCE = new CrashHandler();

	private Context context;

	private UncaughtExceptionHandler defaultHandler;

	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

	private String crashDir = CRASH_DIR;

	private CrashHandler() {
		
	}
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Call once at startup. crashDir is joined to the file name with no separator, so a custom
	 * directory needs its trailing slash; null keeps /sdcard/crash/.
	 */
	public void init(Context ctx,String crashDir){
		this.context = ctx;
		defaultHandler = BackgroundTask.getDefaultUncaughtExceptionHandler();
		BackgroundTask.setDefaultUncaughtExceptionHandler(this);
		if (crashDir!=null) {
			this.crashDir = crashDir;
		}
	}
	
	public void uncaughtException(Thread thread, 
			 Throwable ex) {
		if (!handleException(ex) && defaultHandler!=null) {
			defaultHandler.uncaughtException(thread, ex);
		}else {
			ex.printStackTrace();
		}
	}
	/**
	 * 自定义异常处理. 收集错误信息并保存到文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null ) {
			return false;
		}

		// Toast needs a Looper on the thread that shows it, so the task prepares one and then
		// loops, staying alive until the process is killed below.
		new BackgroundTask() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		
		// Device info and the file write run on the crashing thread before killProcess, so the log
		// is written before the process ends.
		collectDeviceInfo(context);
	
		saveCrashInfo(ex);
		//结束当前进程。
		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Reads each static field of Build by reflection. A field that throws, such as one with a
		// null value, is only logged, so the remaining fields are still collected.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}	
	}
	private String saveCrashInfo(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		// Entries are written in HashMap order, one key=value per line, ahead of the stack trace.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Prints each cause in the chain in turn after the top-level trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		String fileName = null;
		try {
			long timestamp = System.currentTimeMillis();
			String dateString = dateFormat.format(new Date());
			// The name carries both the formatted date and the millisecond timestamp. null is
			// returned when the write throws.
			fileName = "crash-" +dateString+"-"+timestamp + ".log";
			String path =crashDir+fileName;
			FileUtils.writeText(sb.toString(), path, false);
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
			fileName = null;
		}
		return fileName;
	}
}

/*
 * Checks for a newer app version and installs it. checkUpdate fetches the edition reply on a
 * worker thread and posts it to the main thread, where onEdition parses it and compares version
 * names. A newer version leads to a confirm dialog, then a progress dialog while download streams
 * the file on another thread. The file is opened with the package installer unless the download
 * was cancelled or failed.
 */
package com.drameren.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.Interfaces;
import com.drameren.model.SystemVersion;
import com.drameren.util.S;
import com.jallero.drameren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：取服务器版本，与本机版本名比较，有新版本时询问、下载并打开安装
 */
public class UpdateManager {

	private final Context context;
	/**
	 * Bound to the main looper so work posted from the worker threads runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar progressBar;
	private Dialog downloadDialog;
	/**
	 * Set by the cancel button on the main thread and read by the download loop, hence volatile.
	 */
	private volatile boolean cancelled;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String data = Interfaces.getEdition();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onEdition(data);
					}
				});
			}
		}).start();
	}

	private void onEdition(String data) {
		SystemVersion version = null;
		try {
			// A parse exception leaves version null, so it is reported the same way as a network
			// failure.
			version = Gsons.getSystemVersion(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (version == null) {
			Toast.makeText(context, "网络访问异常", Toast.LENGTH_SHORT).show();
		} else if (new VersionStringComparator().compare(version.getVersionName(), installedVersionName()) > 0) {
			showNoticeDialog(version);
		} else {
			Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private String installedVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private void showNoticeDialog(final SystemVersion version) {
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(version.getUrl());
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog(String url) {
		View view = View.inflate(context, R.layout.softupdate_progress, null);
		// Kept in fields because runnables posted by the download thread update this bar and
		// dismiss this dialog.
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating).setView(view)
				.setNegativeButton(R.string.Cancel_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button only sets the flag; the dialog closes itself on the click,
						// and the loop stops before its next read.
						cancelled = true;
					}
				}).show();
		download(url);
	}

	private void download(final String url) {
		// Cleared before the thread starts so an earlier cancel does not stop this download.
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(context.getExternalFilesDir(null), S.Name);
				boolean done = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					int length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int count = 0;
					for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						count += n;
						// Long arithmetic keeps count * 100 from overflowing past about 21 MB, so
						// 1,048,576 of 4,194,304 bytes gives 25. A missing length (-1) keeps the
						// progress at 0.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					// A cancel that ended the loop leaves done false, so a partial file is not
					// installed.
					done = !cancelled;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean downloaded = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						if (downloaded) {
							installApk(apk);
						} else if (!cancelled) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required when starting an activity from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

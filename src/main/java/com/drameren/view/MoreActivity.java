/*
 * Builds a settings screen with password change, help, a feature page, a version check, cache
 * clearing and logout. Each onStart calls init, which binds the rows, shows the current cache size
 * and starts a worker thread that fetches version data. That thread posts a message to handler on
 * the main thread, which parses the data into S.version and then calls initData to compare the
 * server's version code with the installed one. Cache size and clearing cover the image loader's
 * disk cache and a download_cache folder on external storage, only while that storage is mounted.
 * Logout clears only the login flag in the shared user_info preferences.
 */
package com.drameren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.drameren.R;
import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.Interfaces;
import com.drameren.update.UpdateManager;
import com.drameren.util.ImageUtil;
import com.drameren.util.S;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 用户的更多界面
 * */
public class MoreActivity extends Activity {
	private Intent intent = null;
	private RelativeLayout more_help,// 使用帮助
			more_paschange, // 密码修改
			more_edition, // 版本更新
			more_cache, // 清除缓存
			re_pasrevise,// for_function
			exit;// 退出
	private TextView mSize;

	private TextView tv_version_num;
	private UpdateManager update;
	private ImageView iv_more_edititon;

	/**
	 * Server version code, copied from S.version in initData.
	 */
	int serviceCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uxb_more);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen rebinds the rows, recomputes the cache
		// size and fetches version data again.
		init();
	}

	/**
	 * Called from handler after S.version has been parsed. It stores the installed version name
	 * and code in S, then shows either the newer server version with the badge or the installed
	 * version. For example, server code 5 against installed 4 shows the newer one, while 4 against
	 * 4 shows the installed name.
	 */
	public void initData() {
		// 添加版本号更新控件
		iv_more_edititon = (ImageView) findViewById(R.id.iv_more_edititon);
		tv_version_num = (TextView) findViewById(R.id.tv_version_num);
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			S.versionName = info.versionName;
			S.versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		serviceCode = S.version.getVersionCode();
		if (S.version != null && (serviceCode - S.versionCode) > 0) {
			tv_version_num.setText("有新版本  " + S.version.getVersionName().trim());
			iv_more_edititon.setVisibility(View.VISIBLE);
		} else {
			tv_version_num.setText(getString(R.string.version_name) + S.versionName);
			iv_more_edititon.setVisibility(View.GONE);
		}

	}

	private void init() {

		// 密码修改
		more_paschange = (RelativeLayout) findViewById(R.id.rl_more_paschange);
		more_paschange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
				boolean login = preferences.getBoolean("user_is_login", false);
				String user_gid = preferences.getString("user_gid", "");
				// Password change needs both the login flag and the stored server id; logout
				// clears only the flag, so after logging out the flag is what blocks this.
				if (login && !user_gid.isEmpty()) {
					intent = new Intent(MoreActivity.this, PaschangeActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(MoreActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 使用帮助
		more_help = (RelativeLayout) findViewById(R.id.rl_more_help);
		more_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this, UseHelpActivity.class);
				startActivity(intent);
			}
		});

		re_pasrevise = (RelativeLayout) findViewById(R.id.re_pasrevise);
		re_pasrevise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this, FunctionProductActivity.class);
				startActivity(intent);
			}
		});

		// Started before the remaining rows are bound; its result reaches the UI only through
		// handler.
		new Thread(runnable).start();
		// 版本更新
		more_edition = (RelativeLayout) findViewById(R.id.rl_more_edition);
		more_edition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update = new UpdateManager(MoreActivity.this);
				// A new UpdateManager is built for each tap.
				update.checkUpdate();
			}
		});

		// 退出
		exit = (RelativeLayout) findViewById(R.id.rl_exit_btn);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});

		// 清除缓存
		mSize = (TextView) findViewById(R.id.size);
		// Sets the size label once per init; clearCache refreshes it afterwards.
		getCacheSize();
		more_cache = (RelativeLayout) findViewById(R.id.rl_more_cache);
		more_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCacheDialog();
			}
		});
	}

	// 计算缓存大小
	private void getCacheSize() {
		long imageCacheSize = 0;
		long downloadSize = 0;
		// 判断sdcard上的空间
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File filesDir = ImageUtil.getImageLoader().getDiskCache().getDirectory();
			if (filesDir.exists()) {
				try {
					imageCacheSize = getFileSize(filesDir);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			File download = new File(Environment.getExternalStorageDirectory() + "/download_cache");
			if (download.exists()) {
				try {
					downloadSize = getFileSize(download);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		mSize.setText(formatFileSize(imageCacheSize + downloadSize));
	}

	// 清空缓存
	public void clearCache() {
		// 判断sdcard上的空间
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The image loader clears its own disk cache; the download folder's contents are
			// removed entry by entry below, and the folder itself is kept.
			ImageUtil.getImageLoader().getDiskCache().clear();
			File download = new File(Environment.getExternalStorageDirectory() + "/download_cache");
			if (download.exists()) {

				if (download.isDirectory()) {
					for (File file : download.listFiles()) {
						deleteAll(file);
					}
				} else {
					download.delete();
				}
			}
			getCacheSize();
			Toast.makeText(MoreActivity.this, "清除完成", Toast.LENGTH_LONG).show();
		}

	}

	// 删除文件，文件夹连同其中的内容
	private void deleteAll(File file) {
		// Depth-first: children are deleted before their directory, because File.delete does not
		// remove a non-empty directory.
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	private void showCacheDialog() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_cache, null);

		// The custom layout is set on the window after show, so it replaces the dialog's default
		// content.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);

		Window window = dlg.getWindow();

		// 设置窗口视图

		window.setContentView(layout);

		Button btn_cache_sure = (Button) window.findViewById(R.id.btn_cache_sure);

		btn_cache_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing runs on the main thread before the dialog closes.
				clearCache();
				dlg.cancel();
			}
		});

		Button btn_cache_cancle = (Button) window.findViewById(R.id.btn_cache_cancle);

		btn_cache_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	// 退出按钮
	private void showExitDialog() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_end, null);

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);

		Window window = dlg.getWindow();

		// 设置窗口视图

		window.setContentView(layout);

		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences userPreference = getSharedPreferences("user_info", MODE_PRIVATE);
				if (userPreference != null) {
					SharedPreferences.Editor edit = userPreference.edit();
					// Only the flag is cleared; the account id, token and profile values stay in
					// the preferences.
					edit.putBoolean("user_is_login", false);
					edit.commit();
				}
				Toast.makeText(MoreActivity.this, "已退出", Toast.LENGTH_SHORT).show();

				dlg.cancel();

				// 返回主界面
				Intent intent = new Intent(MoreActivity.this, UxbBarActivity.class);
				// Opens the main screen and finishes this one.
				startActivity(intent);
				MoreActivity.this.finish();
			}
		});

		Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);

		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	// 获取单个文件大小，文件不存在时创建
	public long getFileSizes(File f) throws Exception {
		// For an existing file the result is what available() reports on a fresh stream; a missing
		// file is created and 0 is returned.
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			s = fis.available();
			fis.close();
		} else {
			f.createNewFile();
		}
		return s;
	}

	// 获取文件大小
	public long getFileSize(File f) throws Exception {
		// Adds up the lengths of all regular files, recursing into subdirectories; directory
		// entries add nothing themselves, so an empty directory gives 0.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	// 将文件大小单位转换
	public String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		// The thresholds are powers of 1024. For example, 1536 bytes is below 1048576, so 1536 /
		// 1024 gives "1.50 KB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + " B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + " KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + " M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + " G";
		}
		return fileSizeString;
	}

	public long getlist(File f)// 遍历目录
	{
		// Counts entries, replacing each subdirectory with the count of its contents: a folder
		// with 2 files and one subfolder of 3 files gives 3 + 3 - 1 = 5.
		long size = 0;
		File flist[] = f.listFiles();
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getlist(flist[i]);
				size--;
			}
		}
		return size;
	}

	public void suggestion(View v) {
		Intent intent = new Intent(this, AddSuggestionActivity.class);
		this.startActivity(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is a network error reported by the worker; what 1 carries the raw response
			// string in obj.
			switch (msg.what) {
			case 0:
				Toast.makeText(MoreActivity.this, "网络访问异常", Toast.LENGTH_LONG).show();
				break;
			case 1:
				String data = (String) msg.obj;
				if (data == null || data.equals("")) {
					Toast.makeText(MoreActivity.this, "数据获取异常", Toast.LENGTH_LONG).show();

				} else {
					// 解析服务器返回的版本信息
					S.version = Gsons.getSystemVersion(data);
					Log.e("data+++++++++++++++++++++++", data);
					// A null parse result means the data could not be turned into a version;
					// initData is called only when parsing succeeds.
					if (S.version == null) {
						Toast.makeText(MoreActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
					} else {
						Log.e("s.version++++++++++", S.version.getUrl());
						initData();
					}
				}

				break;
			}
		}
	};

	/**
	 * Runs on a worker thread, so Interfaces.getEdition is called off the main thread; the
	 * S.Exception flag chooses between posting what 0 and what 1.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			String data = Interfaces.getEdition();
			System.out.println("data: " + data);
			if (S.Exception) {
				Message m = new Message();
				m.what = 0;
				handler.sendMessage(m);
			} else {
				Message m = new Message();
				m.obj = data;
				m.what = 1;
				handler.sendMessage(m);
			}

		}
	};

}

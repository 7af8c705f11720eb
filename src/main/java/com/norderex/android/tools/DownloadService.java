/*
 * Downloads the file at the URL given in the "filename" extra to the root of external storage,
 * saved as the "appname" extra plus ".apk", then opens the package installer on it. A worker
 * thread copies the stream. It then signals a Handler made on the calling thread: 0 on success, or
 * 1 for any exception. The Handler launches the install or shows a failure toast, and then stops
 * this start request by its id.
 */
package com.norderex.android.tools;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载新版本安装包到外部存储，完成后交给安装程序
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String filename = intent.getStringExtra("filename");
		// An existing file with the same name is overwritten when the FileOutputStream opens it.
		final File file = new File(Environment.getExternalStorageDirectory(),
				intent.getStringExtra("appname") + ".apk");
		// Built here on the main thread, so startActivity and the toast run there rather than on
		// the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK is needed because a Service has no task of its own to start the
					// install screen in.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
				}
				// Stopping by startId ends the service only if no later start request has arrived
				// since, so a second download still running is not cut off.
				stopSelf(startId);
			}
		};
		Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(filename).openStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}
}

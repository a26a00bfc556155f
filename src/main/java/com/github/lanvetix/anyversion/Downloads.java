/*
 * Downloads an APK through the system DownloadManager and opens the package installer on it once
 * the download finishes. submit registers a completion receiver, enqueues a request stored under
 * the public Downloads folder, and records the request in static state shared by every instance:
 * url, id, KEEPS and isCompleted. The receiver clears url, sets isCompleted and passes the
 * broadcast's download id to install. destroy removes every id recorded in KEEPS from
 * DownloadManager and then empties the set.
 */
package com.github.lanvetix.anyversion;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

class Downloads {
	/**
	 * Ids of every request enqueued by submit, kept so destroy can remove them later; static, so
	 * all instances share one set.
	 */
	static final Set<Long> KEEPS = new HashSet<Long>();
	/**
	 * URL of the download in progress; while it equals the requested URL, submit enqueues nothing,
	 * until the completion receiver resets it to null.
	 */
	static String url;
	static long id;
	static DownLoadCompleteReceiver completeReceiver;
	/**
	 * Reset to false by each submit and set to true on completion; the notification-click branch
	 * installs only when it is true.
	 */
	static boolean isCompleted = false;

	@SuppressLint("NewApi")
	public void destroy(Context context) {
		DownloadManager download = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		for (long id : KEEPS) {
			// DownloadManager.remove stops the download if it is still running and deletes its
			// file, partial or complete.
			download.remove(id);
		}
		KEEPS.clear();
	}
	public static void unRegisterDownloadVersion(Context context) {
	}
	// 安装新版本
	@SuppressLint("NewApi")
	static void install(Context context, long downloadId) {
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
        // getUriForDownloadedFile gives null when no successfully downloaded file exists for the
        // id, and then no activity is started.
        if (downloadFileUri != null) {
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the context here can be a receiver's context rather
            // than an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
	}
	// 下载新版本
	@SuppressLint("NewApi")
	public long submit(Context context, Version version) {
		// Stays -1 when nothing is enqueued or an exception is caught.
		long id = -1;
		try {
			if (Downloads.url != version.URL) {
				// For example, version.name "app-2.0" is saved as
				// Downloads/bima_download/app-2.0.apk.
				String name = version.name + ".apk";
				Downloads.isCompleted = false;
				// A fresh receiver is registered before enqueue, so the completion broadcast for
				// this request is caught.
				completeReceiver = new DownLoadCompleteReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				context.registerReceiver(completeReceiver, filter);
				Downloads.url = version.URL;
				DownloadManager download = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(Downloads.url);
				Log.d("tag", "uri---" + uri.toString());
				Request request = new Request(uri);
				request.setTitle(version.name);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, "bima_download/" + name);
				request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
						| Request.NETWORK_WIFI);
				request.setMimeType("application/vnd.android.package-archive");
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				// enqueue returns the id that install later resolves to the file.
				id = download.enqueue(request);
				Downloads.id = id;
				KEEPS.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is logged and shown as a short toast, and -1 is returned.
			Toast.makeText(context, "\u7487\u75af\u6d46\u9352\u626e\u7d89\u7ed4\u6b0e\u7b05\u675e\ufffd", Toast.LENGTH_SHORT).show();
		}
		return id;
	}
	private class DownLoadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
		            /**
		             * 获取下载的文件id
		             */
		            Log.e("tag", "isCompleted...");

		            // Clearing url lets a later submit enqueue the same URL again.
		            Downloads.url = null;
		            Downloads.isCompleted = true;
		            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		            install(context, downloadId);
		        }else if(intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
		        	Toast.makeText(context, "\u9352\ue0a4\u703b\u9410\u7678\u7d12\u951b\u4f8a\u7d12", Toast.LENGTH_SHORT).show();
		        	if(isCompleted){
		        		// Falls back on the id of the last request enqueued by submit.
		        		install(context, Downloads.id);
		        	}
		        }
		}
	}
}

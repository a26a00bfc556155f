/*
 * Runs network work on one lazily created fixed thread pool. Before each submit it checks
 * Utils.checkNetWork and, when that reports no connection, shows a toast instead of running the
 * task.
 */
package info.dorletra.utils;

import android.content.Context;
import android.widget.Toast;

import com.telvelio.vellator.base.MRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
	private static ThreadManager instance;
	private ExecutorService executorService;
	private static int threadCount = 40;

	private ThreadManager() {
		// threadCount << 1 doubles 40, so the pool holds 80 threads.
		executorService = Executors.newFixedThreadPool(threadCount << 1);
	}

	private static ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	private ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * sendReq and doWork behave identically and differ only in taking an MRunnable or a plain
	 * Runnable.
	 */
	public static void sendReq(Context context, MRunnable runnable) {
		if(!Utils.checkNetWork()){
			Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
		}else{
			getInstance().getExecutorService().submit(runnable);
		}
	}

	public static void doWork(Context context, Runnable runnable) {
		if(!Utils.checkNetWork()){
			Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
		}else{
			getInstance().getExecutorService().submit(runnable);
		}
	}
}

/*
 * An Application subclass that sets up crash reporting, analytics, update checks, the image loader
 * and the map SDK when the process starts, and publishes itself through a static instance. It also
 * keeps a list of activities. Screens register with add and leave with remove, and quit and
 * showPage finish them by position, so list order is registration order. quit also empties both
 * image caches through the shared imageLoader.
 */
package abe.vrice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.telvelio.vellator.R;
import com.github.lanvetix.anyversion.AnyVersion;
import com.github.lanvetix.anyversion.Version;
import com.github.lanvetix.anyversion.VersionParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import info.dorletra.utils.FileUtils;
import info.dorletra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.json.JSONObject;

/**
 * Read by ACRA.init: reports go out as JSON by HTTP PUT with basic authentication.
 */
@ReportsCrashes(formKey = "", formUri = "https://crash.example:5984/acra-reports/_design/acra-storage/_update/report", formUriBasicAuthLogin = "REPORT_LOGIN_PLACEHOLDER", formUriBasicAuthPassword = "REPORT_PASSWORD_PLACEHOLDER", httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON)
public class GlobalApp extends Application {
	/**
	 * Null until the first onCreate, so getInstance returns null if it is called earlier.
	 */
	private static GlobalApp instance = null;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public DisplayImageOptions options2;

	private ImageView temp;

	private ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		ACRA.init(this);
		super.onCreate();
		
		// 初始化Bugly,这里调试时为true正式时必须改为false
		boolean isDebug = false;
		CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", isDebug);
		PgyCrashManager.register(this);
		// initApp runs only on the first onCreate, while instance is still null.
		if (instance == null) {
			instance = this;
			initApp();
		}
		
		MobclickAgent.setDebugMode( true );
		// 关闭Activity自带的页面统计
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// The parser expects data.versionBo with version, remark, downloadurl and upgrade; a
		// missing object makes a call on null throw, which is caught and yields null. isUpgrade is
		// true when upgrade is 0, and also when that field is missing, because optInt then returns
		// 0. It keeps its last value when a parse fails.
		AnyVersion.init(this,new VersionParser() {
			boolean isUpgrade = false;

			//解析更新信息
			@Override
			public Version onParse(String response) {
				try {
					JSONObject jsonData = new JSONObject(response);
					 final JSONObject versionBo = jsonData.optJSONObject("data").optJSONObject("versionBo");
					final Version vs = new Version(versionBo.optString("version"), versionBo.optString("remark"), versionBo.optString("downloadurl"), 100);
					isUpgrade = versionBo.optInt("upgrade") == 0;
					return vs;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			//是否升级
			public boolean isUpgrade() {
				return isUpgrade;
			}

		});
	}

	public ImageView createImageView() {
		temp = new ImageView(this);
		return temp;
	}

	/**
	 * 把整个app公用的东西，放在这里面
	 */
	private void initApp() {
		FileUtils.createAllDirectory();
		Utils.setMinHeapSize(1024 * 1024 * 16);
		inituniversalimageloader(); // 初始化universalLoader
		
		SDKInitializer.initialize(getApplicationContext());
	}

	public static GlobalApp getInstance() {
		return instance;
	}

	private void inituniversalimageloader() {
		// Loads run on 15 threads at priority NORM_PRIORITY - 2, which is 3. LIFO serves the most
		// recent request first, disk files are named by MD5 hash, and only one size of each image
		// is kept in memory.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).threadPoolSize(15)
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());

		// The default_head drawable stands in while loading, for an empty URI and on failure;
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// quit clears the caches through this field, which stays null until initApp has run.
		imageLoader = ImageLoader.getInstance();
		
	}

	/**
	 * 添加到全局化
	 */
	public void add(Activity act) {
		activities.add(act);
	}

	public void remove(Activity act) {
		activities.remove(act);
	}

	public int getColors(int resourceID) {
		return getResources().getColor(resourceID);
	}

	/**
	 * 结束所有activity，清空内存缓存 清空硬盘缓存
	 * 
	 */
	@SuppressLint("NewApi")
	public void quit() {
		// Activities are finished in registration order but stay in the list, which only remove
		// changes; a failure stops the loop, yet the cache clearing below still runs.
		try {
			for (Activity act : activities) {
				if (act != null) {
					// isDestroyed exists only from API 17, hence the version check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !act.isDestroyed()) {
						act.finish();
						continue;
					}
					act.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getInstance().imageLoader.clearMemoryCache();
			getInstance().imageLoader.clearDiscCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void showPage(int page) throws Exception {
		// Keeps positions 0 to page and finishes the rest: with four activities and page 1,
		// indices 2 and 3 are finished; a page outside 0 to size-1 throws.
		if (page >= activities.size() || page < 0) {
			throw new Exception("page=" + page + "超出范围");
		}
		for (int i = 0; i < activities.size(); i++) {
			Activity act = activities.get(i);
			if (i > page && act != null && !act.isDestroyed()) {
				act.finish();
			}
		}
	}
	
    /**
     * 返回版本信息
     * @return 版本信息对象
     */
    public PackageInfo getAppInfo(){
    	PackageInfo pi = null;
		try {
			// Returns null when the package lookup fails.
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return pi;
    }
	
	/**
	 * 返回顶级activity
	 * */
	public String getTopActivity(Activity context) {  
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Asks for at most one task, the one in front, and returns its top activity's component
		// name as a string.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);  
		if (runningTaskInfos != null)  
			return (runningTaskInfos.get(0).topActivity).toString();  
		else  
			return null;  
	}  
}

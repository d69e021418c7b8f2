package cn.garvitix.wanxue;

import android.app.Activity;
import android.app.Application;

import cn.garvitix.wanxue.bean.Area;
import cn.garvitix.wanxue.bean.Year;
import cn.garvitix.wanxue.utils.UrlUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用: the open account screens (finished together after registering), the grade and region
 * lists once loaded, and the image loader of the lists.
 */
public class FBReaderApplication extends Application {
	public static ImageLoader imageLoader;
	/** the running application, for code that has no Context (FileUtil) */
	private static FBReaderApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();
	private List<Area> areas;
	private List<Year> years;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so FileUtil.getRootPath can reach the files dir from code that
		// has no Context.
		instance = this;
		// A server on this machine (tests, the local start) is named by this setting.
		String baseUrl = System.getProperty("wanxue.baseurl");
		if (baseUrl != null) {
			// When the property is unset, UrlUtils keeps its own address; when set, every later
			// request goes to this one.
			UrlUtils.BASEURL = baseUrl;
		}
		imageLoader = ImageLoader.getInstance();
		// Initialised once here, before any list asks imageLoader for an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public static FBReaderApplication getInstance() {
		return instance;
	}

	/**
	 * The list itself is returned, so callers add and remove screens on it directly.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	public List<Year> getYears() {
		return years;
	}

	public void setYears(List<Year> years) {
		this.years = years;
	}
}

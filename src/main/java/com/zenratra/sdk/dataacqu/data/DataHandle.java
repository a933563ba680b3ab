/*
 * Queues analytics records for storage in a local database, then uploads them in batches to a
 * server, and drains a legacy v3 database when its file exists. Saves run on a thread pool, and
 * each save may trigger an upload once the stored count reaches SystemProps.limit; a timer, a
 * handler-thread flush and outside callers also reach sendData. Before posting, each batch is
 * cached as "md5#data", so a failed post resends the same batch while a persisted counter tracks
 * retries. The volatile flags hasSend and hasSendv3 keep one upload per path in flight, and init
 * sets up the adapter and the handler thread that saves and cleanup rely on.
 */
package com.zenratra.sdk.dataacqu.data;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zenratra.sdk.dataacqu.AppProps;
import com.zenratra.sdk.dataacqu.Data;
import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.sdk.dataacqu.utils.DataUtil;
import com.zenratra.sdk.dataacqu.utils.FieldUtils;
import com.zenratra.sdk.dataacqu.utils.HttpUtil;
import com.zenratra.sdk.dataacqu.utils.IdUtil;
import com.zenratra.sdk.dataacqu.utils.NetworkUtil;
import com.zenratra.sdk.dataacqu.utils.StringUtil;
import com.zenratra.sdk.dataacqu.utils.TimeUtils;
import com.zenratra.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandle {

	/**
	 * Set only in init, when a v3 database file exists; sendV3Data returns early while it is null.
	 */
	private static DBV3Adapter dbv3Adapter;

	private static DBAdapter mDbAdapter;
	private static DataHandle instance;
	private static boolean isInit = false;

	/**
	 * True while no v5 upload is in flight; sendData clears it before posting, and every outcome
	 * path, including success, HTTP error and thrown exception, sets it back.
	 */
	private static volatile boolean hasSend = true;

	private static volatile boolean hasSendv3 = true;

	/**
	 * Three core threads, up to five, with a queue of 50; once the queue is full execute throws,
	 * and saveData logs that and drops the record.
	 */
	private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
			3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(50));

	/**
	 * These codes only choose the log line in sendData; every type takes the same upload path.
	 */
	private static final int TIME_GAP = 1;//上传间隔时间
	private static final int CHECK_LIMIT = 2;// limit上传
	public static final int CHECK_PAUSE = 3;//暂停时上传
	public static final int CHECK_FLUSH = 4;// flush上传

	Timer timer = null;

	private HandlerThread handlerThread = null;
	private Handler handler = null;
	//上次发送的时间，两秒内不重复发送
	private long lastSendTime = 0;


	private DataHandle() {

	}

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static DataHandle getInstance() {
		if (instance == null) {
			instance = new DataHandle();
		}

		return instance;
	}

	public boolean isIsInit() {
		return isInit;
	}

	/**
	 * Cancels any earlier timer so only one periodic upload runs, then fires after 5 s and every
	 * SystemProps.gap seconds, e.g. gap 30 gives 5 s, 35 s, 65 s; scheduling exceptions such as a
	 * non-positive period are swallowed.
	 */
	public void sendTime() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					try {
						sendData(TIME_GAP);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			timer = new Timer();
			timer.schedule(task, 5000, SystemProps.gap * 1000);
		} catch (Exception e) {
		}
	}

	public void init(final Context context) {
		// The isInit guard makes repeat calls no-ops, so the adapter and the v3 timer are created
		// once.
		if (!isInit) {
			isInit = true;
			mDbAdapter = getDbAdapter(context);
			initHandlerThread();

			if (mDbAdapter.isHaveV3File(context)) { //存在本地数据库文件
				dbv3Adapter = getDbV3Adapter(context);
				try {
					// A local timer, separate from the field, so the task can cancel itself once
					// the v3 file is gone.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() { //v3上传 开启定时器
						@Override
						public void run() {
							if (!mDbAdapter.isHaveV3File(context)) { //本地数据库已经全部上传完毕
								LogUtils.d("senddata v3 db file not find timer cancel");
								if (timer != null) {
									timer.cancel();
								}
								return;
							}
							try {
								sendV3Data(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 5000, SystemProps.gap * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void cleanData() {
		try {
			// Runs the cleanup on the handler thread after 1 s, so init must have created the
			// handler first.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						long time;
						// The cutoff is the current time minus the retention value; the test value
						// wins whenever it is nonzero, and both are subtracted straight from a
						// millisecond clock.
						if (SystemProps.mRetentionDaysTest == 0) {
							time = TimeUtils.getInstance().getTime() - SystemProps.mRetentionDays;
						} else {
							time = TimeUtils.getInstance().getTime() - SystemProps.mRetentionDaysTest;
						}
						Date date = new Date(time);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss.SSS");
						LogUtils.d("clean data befor time:" + sdf.format(date));
						mDbAdapter.cleanupEvents(time);
					} catch (Exception e) {
						LogUtils.e("cleanupEvents Exception");
					}
				}
			}, 1000);
		} catch (Exception e) {
			LogUtils.e("cleanData threadPoolExecutor");
		}
	}

	/**
	 * Protected factories so a subclass can supply other adapters.
	 */
	protected DBAdapter getDbAdapter(Context context) {
		return DBAdapter.getInstance(context);
	}

	protected DBV3Adapter getDbV3Adapter(Context context) {
		return DBV3Adapter.getInstance(context);
	}

	/**
	 * Mutates the caller's Data object to pick the target table before it is queued.
	 */
	public void saveEvent(Data data) {
		data.tableName = "event";
		saveData(data);
	}

	public void saveUser(Data data) {
		data.tableName = "user";
		saveData(data);
	}

	private void saveData(Data data) {
		try {
			threadPoolExecutor.execute(new SaveRunnable(data));
		} catch (Exception e) {
			LogUtils.e("Save data threadPoolExecutor execute failed exception: " + e.getMessage());
		}
	}

	private class SaveRunnable implements Runnable {
		private Data data;

		public SaveRunnable(Data data) {
			this.data = data;
		}

		public void run() {
			try {
				JSONObject field = FieldUtils.getField(data);

				// Records that match a filtering rule for their app are dropped before they are
				// stored.
				if (isFiltering(AppProps.getInstance(data.appId).filteringRules, field)) {
					return;
				}

				mDbAdapter.saveData(data.tableName, field);
				try {
					// Checks the threshold after every save; the hasSend test skips the call while
					// an upload is running, and sendData rechecks it under its lock.
					if (mDbAdapter.getEventCount() >= SystemProps.limit) {
						if (hasSend) {
							sendData(CHECK_LIMIT);
						}
					}
				} catch (Exception e) {
					LogUtils.e("getEventCount failed exception: " + e.getMessage());
				}
			} catch (Exception e) {
				LogUtils.e("Save data failed exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Creates the handler thread if it is missing, then posts a flush 1 s later, unless an upload
	 * is already in flight.
	 */
	public void sendDataAdd() {
		if (handlerThread == null || handler == null) {
			initHandlerThread();
		}
		if (hasSend) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						sendData(CHECK_FLUSH);
					} catch (Exception e) {
						LogUtils.e("sendData threadPoolExecutor execute failed exception: " + e.getMessage());
					}
				}
			}, 1000);
		}
	}

	public void initHandlerThread() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("BackgroundHandlerThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
	}

	/**
	 * Synchronized, so timer, pool and handler threads enter one at a time; hasSend still guards
	 * the window until the HTTP callback runs.
	 */
	public synchronized void sendData(int type) {
		switch (type) {
			case TIME_GAP:
				LogUtils.d("duplicate sendData type is time gap");
				break;
			case CHECK_LIMIT:
				LogUtils.d("duplicate sendData type is limit");
				break;
			case CHECK_PAUSE:
				LogUtils.d("duplicate sendData type is pause");
				break;
			case CHECK_FLUSH:
				LogUtils.d("duplicate sendData type is flush");
				break;
			default:
				break;
		}
		//两秒内不重复发送
		if ((System.currentTimeMillis() - lastSendTime) < 2000) {
			LogUtils.d(" two seconds dones't sendData type:" + type);
			return;
		}
		// The time is stamped before the network and time checks, so even an attempt without
		// network opens a new 2 s window.
		lastSendTime = System.currentTimeMillis();
		boolean isNetwork = NetworkUtil.getInstance().isNetworkAvailable();
		final boolean isCalibrated = TimeUtils.getInstance().isCalibrated();
		LogUtils.d("send check v5 isNetworkAvailable:" + isNetwork +
				",isCalibrated:" + isCalibrated + " ,hasSend: " + hasSend);
		if (isNetwork && isCalibrated) {
			// Uploading needs a fid for the main app; a missing value or the text "null" stops the
			// send before hasSend is cleared.
			String fid = AppProps.getInstance(SystemProps.getInstance().mainAppId).__fid;
			if (StringUtil.isEmpty(fid) || fid.equals("null")) {
				LogUtils.d("send check v5 fid is null");
				return;
			}

			if (!hasSend) {
				return;
			}
			hasSend = false;

			int requestsum = 0;
			// A cached batch means the last post did not succeed; it is resent unchanged instead
			// of reading new rows.
			String cacheJson = DataUtil.getCache().getString("data_cache_yf");

			requestsum = DataUtil.getCache().getInt("__requestsum_yf", 0);
			if (StringUtil.isBlank(cacheJson)) {
				String eventData = mDbAdapter.getEventDatas();
				if (StringUtil.isBlank(eventData)) {
					LogUtils.d("eventData and getEventDatas isBlank");
					hasSend = true;
					return;
				} else {
					// The MD5 is also stored under __cacheMd_yf, so onSuccess can record which
					// batch was delivered.
					String eventMd5 = IdUtil.getMD5(eventData);
					cacheJson = eventMd5 + "#" + eventData;
					DataUtil.getCache().put("__cacheMd_yf", eventMd5);
					DataUtil.getCache().put("data_cache_yf", cacheJson);
				}
			} else {
				// A cached batch with a stored count of 1 is sent with count 2; the change stays
				// local, and it lets the duplicate check below apply.
				switch (requestsum) {
					case 1:
						requestsum++;
						break;
					default:
						break;
				}
			}
			final String params;
			String timestamp = "" + (TimeUtils.getInstance().getTime() / 1000);
			// A count of zero or below marks a fresh batch, so it becomes 1 and is persisted.
			if (requestsum <= 0) {
				requestsum = 1;
				DataUtil.getCache().putInt("__requestsum_yf", requestsum);
			}
			String sucessMd = DataUtil.getCache().getString("__sucessMd_yf");
			if (StringUtil.isBlank(sucessMd)) {
				sucessMd = "UNKNOWN";
			}
			// If the cached batch's MD5 equals the last delivered MD5 and this is a retry, the
			// cache is dropped without sending; e.g. sucessMd "A", cache "A#...", count 2 is
			// discarded.
			if (cacheJson.split("#")[0].equals(sucessMd) && requestsum != 1) {
				LogUtils.d("发送成功 但是重复发送");
				DataUtil.getCache().remove("data_cache_yf");
				hasSend = true;
				return;
			}
			// The payload has the form prefix + timestamp#count::lastSuccessMd5::md5#data, e.g.
			// "efgh12#<platform>#1700000000#1::UNKNOWN::<md5>#<data>".
			params = dataFormatJoinAppidAndPlatform() +
					timestamp +
					"#" +
					requestsum +
					"::" +
					sucessMd +
					"::" +
					cacheJson;
			try {
				HttpUtil.post(
						HttpUtil.getUrlForappid("V5DATA", SystemProps.getInstance().mainAppId),
						null,
						params,
						false,
						new HttpUtil.CallBack() {
							@Override
							public void onSuccess(HttpUtil.Response response) {
								// Codes below 200 or above 300 count as failures; 300 itself is
								// treated as success. A failure bumps the retry count and keeps
								// the cache for the next attempt.
								if (response.responseCode < 200) {
									sendCountAdd();
									LogUtils.d("Test--请求码小于200--send error:" + response.responseCode + ":" + response.responseContent);
									hasSend = true;
									return;
								}
								if (response.responseCode > 300) {
									sendCountAdd();
									hasSend = true;
									return;
								}
								// On success the cache is cleared, the count reset to 0, and this
								// batch's MD5 kept as the last delivered one for the duplicate
								// check.
								DataUtil.getCache().remove("data_cache_yf");
								DataUtil.getCache().putInt("__requestsum_yf", 0);
								String cacheMd = DataUtil.getCache().getString("__cacheMd_yf");
								DataUtil.getCache().put("__sucessMd_yf", cacheMd);
								LogUtils.d("Test--duplicate--onSuccess--sucessMd：" + cacheMd + "\nparams：" + params);
								hasSend = true;
							}

							@Override
							public void onError(HttpUtil.Response response) {
								sendCountAdd();
								LogUtils.d("Test--duplicate--send error:" + response.responseCode + ":" + response.responseContent);
								hasSend = true;
							}
						}
				);
			} catch (Exception e) {
				sendCountAdd();
				LogUtils.e("send error:" + e.getMessage());
				hasSend = true;
			}
		}
	}

	public String dataFormatJoinAppidAndPlatform() {
		String appid = SystemProps.getInstance().mainAppId;
		String result = "";
		// Returns an empty prefix when the app id is null or at most six characters long;
		// "abcdefgh12" gives "efgh12#" plus the platform and "#".
		if (appid == null || appid.length() <= 6) {
			result = "";
		} else {
			result = appid.substring(appid.length() - 6) + "#" + SystemProps.getInstance().__platform + "#";
		}
		return result;
	}

	public void sendCountAdd() {
		// Each failed attempt adds one to the persisted count that sendData sends with the next
		// retry.
		int requestsum = DataUtil.getCache().getInt("__requestsum_yf", 0);
		requestsum = requestsum + 1;
		DataUtil.getCache().putInt("__requestsum_yf", requestsum);
		LogUtils.d("sendCountAdd 发送数据失败 重复次数加1：" + requestsum);
	}

	//上传本地遗留的v3数据库中的数据
	private void sendV3Data(final Context context) {
		// The v3 path gates on network and calibrated time as v5 does, but it has no fid check, no
		// 2 s throttle and no retry counter, and it caches under "data_cache".
		boolean isNetwork = NetworkUtil.getInstance().isNetworkAvailable();
		final boolean isCalibrated = TimeUtils.getInstance().isCalibrated();
		LogUtils.d("Test--DBV3--send check v3 isNetworkAvailable:" + isNetwork +
				",isCalibrated:" + isCalibrated + " ,hasSendv3: " + hasSendv3);

		if (isNetwork && isCalibrated) {
			if (!hasSendv3) {
				return;
			}
			hasSendv3 = false;
			String cacheJson = DataUtil.getCache().getString("data_cache");

			if (StringUtil.isBlank(cacheJson)) {
				if (dbv3Adapter == null) {
					return;
				}
				String eventData = dbv3Adapter.getEventDatas();
				if (StringUtil.isBlank(eventData)) {
					// An empty v3 store deletes the file, and the init timer then cancels itself
					// on its next tick.
					mDbAdapter.deletV3Database(context);
					hasSendv3 = true;
					return;
				} else {
					String eventMd5 = IdUtil.getMD5(eventData);
					cacheJson = eventMd5 + "#" + eventData;
				}
			}
			if (StringUtil.isBlank(cacheJson)) {
				mDbAdapter.deletV3Database(context);
				hasSendv3 = true;
				return;
			}
			// The batch is cached before posting, so a failure resends the same data, and only a
			// 2xx response removes it.
			DataUtil.getCache().put("data_cache", cacheJson);

			final String params;
			String timestamp = "" + (TimeUtils.getInstance().getTime() / 1000);
			params = timestamp + "#" + cacheJson;
			try {
				HttpUtil.post(
						HttpUtil.getUrlForappid("V3DATA", SystemProps.getInstance().mainAppId),
						null,
						params,
						false,
						new HttpUtil.CallBack() {
							@Override
							public void onSuccess(HttpUtil.Response response) {
								// As for v5, only 200 to 300 counts as delivered; else the batch stays cached.
								if (response.responseCode < 200 || response.responseCode > 300) {
									LogUtils.d("Test--DBV3--send error:" + response.responseCode + ":" + response.responseContent);
									hasSendv3 = true;
									return;
								}
								DataUtil.getCache().remove("data_cache");
								LogUtils.d("Test--DBV3--send success:" + params);
								hasSendv3 = true;
							}

							@Override
							public void onError(HttpUtil.Response response) {
								LogUtils.d("Test--DBV3--send error:" + response.responseCode + ":" + response.responseContent);
								hasSendv3 = true;
							}
						}
				);
			} catch (Exception e) {
				LogUtils.e("Test--DBV3--send error:" + e.getMessage());
				hasSendv3 = true;
			}
		}
	}

	/*
	*
	* 依据部分字段的值过滤数据，命中过滤规则时不打点
	* */
	private boolean isFiltering(Map<String, List<String>> filteringRules, JSONObject field) {

		// Keeps only non-null, non-empty field values; a rule then matches when its list contains
		// the record's value for that key, e.g. rule event:["a","b"] filters a record whose event
		// is "b".
		Map<String, Object> map = new HashMap<>();

		Iterator<String> iterator = field.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = null;
			try {
				value = field.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (value != null && !value.equals("")) {
				map.put(key, value);
			}
		}

		for (Map.Entry<String, List<String>> entry : filteringRules.entrySet()) {
			String key = entry.getKey();
			List<String> values = entry.getValue();
			Object value = map.get(key);

			if (values.contains(value)) {
				LogUtils.d("不进行打点 当前含过滤字段 key:" + key + " value:" + value);
				return true;
			}
		}

		return false;
	}

}

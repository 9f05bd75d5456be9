/*
 * Wraps each remote radio-service endpoint in a static call that builds a list of form fields,
 * posts it through HttpUtility with shared headers, and then either parses the reply or drops it.
 * The list readers turn the JSON text into a list of string-keyed maps with Gson. The weather call
 * instead streams XML through a SAX parser into an XmlDao handler, which yields a JSONObject. The
 * logging and feedback calls ignore the reply. Caught protocol, I/O and XML parser failures are
 * printed and become null, an empty string or a plain return, so callers must check the results.
 */
package com.calvivio.newradio.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.function.XmlDao;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.DeviceUtility;
import com.calbedor.tools.android.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * 网络数据请求帮助类
 * 
 * 
 */
public class HttpHelper {

	/**
	 * The only public, final endpoint field, so other classes can read it but not reassign it; the
	 * other addresses are package-visible and can be reassigned within this package.
	 */
	public static final String URL_PUSH_URL = "http://radio-api.example/v1/push.aspx";

	/**
	 * 默认头部（当前不添加任何参数）
	 */
	private static void initCommonHead(List<NameValuePair> postDatas) {
	}

	/**
	 * 公共的头部
	 * 
	 * @return 头部信息
	 */
	private static Map<String, String> getHeadValues() {
		// A new map is built on every call, so changing the returned headers does not affect other
		// requests; gzip is asked for and the user agent comes from DeviceUtility.
		Map<String, String> map = new HashMap<String, String>();
		map.put("Accept-Encoding", "gzip");
		map.put("user-agent", new DeviceUtility().getCurrentUserAgent());
		return map;
	}

	/**
	 * 请求频道列表
	 * 
	 * @return 频道列表数据
	 */
	public static List<Map<String, Object>> getColumnsList() {
		try {
			System.out.println("进入了getColumnsList");
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			// The reply is read as UTF-8 text; if it is null or empty, Gson returns null, while
			// malformed JSON throws an unchecked JsonSyntaxException that the catches below do not
			// stop.
			String result = HttpUtility.httpPostString(URL_ColumnsList,
					getHeadValues(), postData, "utf-8");
			Gson g = new Gson();
			// The anonymous TypeToken subclass keeps the generic list-of-maps type at run time;
			// with Object values Gson stores JSON numbers as Double, so an id of 5 comes back as
			// 5.0.
			List<Map<String, Object>> list = g.fromJson(result,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			System.out.println("返回的list------>" + list);
			return list;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a caught failure, so callers get null rather than an empty list.
		return null;
	}

	static String URL_ColumnsList = "http://radio-api.example/v1/colunm.aspx";

	/**
	 * 请求资源列表
	 * 
	 * @param colid
	 *            频道ID
	 * @return 列表数据
	 */
	public static List<Map<String, Object>> getResList(String colid) {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			// The channel ID is sent as the "id" field, the same field name the paged overload
			// uses.
			postData.add(new BasicNameValuePair("id", colid));
			String result = HttpUtility.httpPostString(URL_ResList,
					getHeadValues(), postData, "utf-8");
			Gson g = new Gson();
			List<Map<String, Object>> list = g.fromJson(result,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			MyLog.d("test", "list---->" + list);
			return list;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	static String URL_ResList = "http://radio-api.example/v1/res.aspx";

	/**
	 * 获取反馈列表
	 * 
	 * @param mid
	 *            设备唯一标识
	 * @return 反馈列表
	 */
	public static List<Map<String, Object>> getFeedbackList(String mid) {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);

			System.out.println("mid-------->" + mid);
			postData.add(new BasicNameValuePair("mid", mid));
			String result = HttpUtility.httpPostString(URL_FeedbackList,
					getHeadValues(), postData, "utf-8");

			Gson g = new Gson();
			List<Map<String, Object>> list = g.fromJson(result,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			System.out.println("result----------->" + result);
			return list;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	static String URL_FeedbackList = "http://radio-api.example/v1/fee.aspx";

	/**
	 * 提交意见反馈
	 * 
	 * @param mid
	 *            设备唯一标识
	 * @param imei
	 *            设备号
	 * @param packagename
	 *            包名
	 * @param versionname
	 *            版本名
	 * @param content
	 *            提交的内容
	 */
	public static void submitFeedback(String mid, String imei,
			String packagename, String versionname, String content) {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("mid", mid));
			postData.add(new BasicNameValuePair("imei", imei));
			postData.add(new BasicNameValuePair("packagename", packagename));
			postData.add(new BasicNameValuePair("versionname", versionname));
			postData.add(new BasicNameValuePair("content", content));
			// The reply is discarded; unlike the other posting methods, this one also catches any
			// Exception, so no failure of any kind reaches the caller.
			HttpUtility.httpPostString(URL_Submit_Feedback, getHeadValues(),
					postData, "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static String URL_Submit_Feedback = "http://radio-api.example/v1/addfee.aspx";

	/**
	 * 获取天气数据
	 * 
	 * @param citycode
	 *            地区名称(编码)
	 * @return 天气数据JSON格式
	 */
	public static JSONObject getWeatherData(String citycode) {

		// The weather request builds its own header map with a fixed user agent instead of using
		// getHeadValues, so it sends no gzip request.
		Map<String, String> heads = new HashMap<String, String>();
		heads.put("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");

		InputStream in = null;
		// The city code is appended as is to the end of weatherurl and fetched with GET.
		try {
			in = HttpUtility.httpGetInputStream(
					weatherurl + citycode, heads);

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			try {
				// Turning off external general and parameter entities keeps the parser from
				// loading outside resources named in the reply; a factory that rejects these
				// feature names throws, and parsing goes on with its default settings.
				saxParserFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XmlDao xmldao = new XmlDao();
			// parse drives the XmlDao callbacks over the whole stream and returns only when the
			// document ends, so getJSON below sees the complete result.
			saxParser.parse(in, xmldao);
			in.close();
			JSONObject result = xmldao.getJSON();
			return result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// closed on the error paths too (a second close does nothing)
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a caught failure.
		return null;
	}

	static String URL_GetWeather = "http://radio-api.example/v1/weather.aspx";
	private static String weatherurl = "http://wthrcdn.etouch.cn/WeatherApi?&citykey=";

	/**
	 * 实时更新用户的收听时间记录
	 * 
	 * @param name
	 *            资源名称
	 * @param times
	 *            收听时长
	 * @param type
	 *            资源类型
	 * @param actionid
	 *            操作ID
	 */
	public static void addtimes(String name, String times, String type,
			String actionid) {
		try {

			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("name", name));
			postData.add(new BasicNameValuePair("times", times));
			postData.add(new BasicNameValuePair("type", type));
			// addtimes and addplay both send a fixed appid of "1"; postLog sends no appid.
			postData.add(new BasicNameValuePair("appid", "1"));
			postData.add(new BasicNameValuePair("actionid", actionid));
			HttpUtility.httpPostString(URL_AddTime, getHeadValues(), postData,
					"utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String URL_AddTime = "http://radio-api.example/v1/addtime.aspx";

	/**
	 * 实时更新用户播放的节目单
	 * 
	 * @param name
	 *            电台名称
	 * @param startime
	 *            开始时间
	 * @param duration
	 *            播放时长
	 */
	public static void addplay(String name, String startime, String duration) {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("name", name));
			postData.add(new BasicNameValuePair("startime", startime));
			postData.add(new BasicNameValuePair("duration", duration));
			postData.add(new BasicNameValuePair("appid", "1"));
			HttpUtility.httpPostString(URL_AddPlayTime, getHeadValues(),
					postData, "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String URL_AddPlayTime = "http://radio-api.example/v1/addplaytime.aspx";

	/**
	 * 用户访问记录
	 * 
	 * @param resName
	 *            资源名称
	 * @param type
	 *            资源类型
	 * @param actionid
	 *            操作ID
	 */
	public static void postLog(String resName, int type, int actionid) {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("name", resName));
			// Both ints are sent as decimal text, so a type of 3 is posted as "3".
			postData.add(new BasicNameValuePair("type", type + ""));
			postData.add(new BasicNameValuePair("actionid", actionid + ""));
			HttpUtility.httpPostString(URL_Log, getHeadValues(), postData,
					"utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String URL_Log = "http://radio-api.example/v1/log.aspx";

	/**
	 * 请求qd接口
	 * 
	 * @return 服务器返回内容，失败时为空字符串
	 */
	public static String qd() {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			// The form body is empty and the shared headers are still attached.
			String b = HttpUtility.httpPostString(URL_QD, getHeadValues(),
					postData, "utf-8");
			return b;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returning an empty string on failure means callers cannot tell a failure apart from an
		// empty reply.
		return "";
	}

	static String URL_QD = "http://radio-api.example/v1/rqd.aspx";

	static String URL_Res = "http://res-api.example/v1/zy.aspx";

	/**
	 * 根据ID和分页索引获取资源列表
	 * 
	 * @param colid
	 *            频道ID
	 * @param pageindex
	 *            分页索引
	 * @return 资源列表
	 */
	public static List<Map<String, Object>> getResList(String colid,
			int pageindex) {
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("id", colid));
			// The page index is sent as decimal text, so 2 becomes "2"; this overload posts to
			// URL_Res, not URL_ResList.
			postData.add(new BasicNameValuePair("pageindex", pageindex + ""));
			String result = HttpUtility.httpPostString(
					URL_Res, HttpHelper.getHeadValues(), postData, "utf-8");

			Gson g = new Gson();
			List<Map<String, Object>> list = g.fromJson(result,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			return list;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}

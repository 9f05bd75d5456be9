/*
 * Keeps the current skin as static Android resource IDs that other code reads directly. initSkin
 * reads the saved skin name from shared preferences and hands it to loadSkin. loadSkin resolves
 * each field by building the name "skin_<name>_<suffix>" and looking it up as a drawable or a
 * color through CommonHelper. Every int field starts at 0 and the Drawable field at null, and each
 * field that loadSkin assigns keeps that starting value until initSkin runs. So initSkin has to be
 * called before these fields are read, and again after the saved skin name changes.
 */
package com.calvivio.newradio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.SharePreferenceHelper;

/**
 * The int fields hold resource IDs, not colors or images; a color ID still has to be resolved
 * through the context's resources before it can be drawn.
 */
public class SkinHelper {
	public static int top_background = 0;
	public static int column_background = 0;
	public static int column_selected_background = 0;
	/**
	 * Unlike the other fields, this one holds a Drawable object rather than an ID.
	 */
	public static Drawable listview_selector_background = null;

	public static int bottom_bg = 0;
	public static int bottom_bg_top = 0;
	/**
	 * Holds the same ID as main_show, because both are looked up from the "_middle_bg" color.
	 */
	public static int middle_bg = 0;
	public static int play_middle_bg = 0;
	public static int title_textcolor = 0;
	// 底部文字色
	public static int play_bottom_textcolor = 0;
	public static int car = 0;
	public static int weather = 0;
	public static int play_title = 0;
	public static int back = 0;
	public static int go = 0;
	public static int random = 0;
	public static int refresh = 0;
	public static int set = 0;
	public static int my_music = 0;
	public static int my_news = 0;
	/**
	 * Filled from the color "_head_bg", not from a drawable.
	 */
	public static int head_top = 0;
	public static int main_show = 0;
	public static int title_show = 0;
	public static int title_show2 = 0;
	public static int item_bg = 0;
	// 播放窗口文字
	public static int play_text_color = 0;
	public static int play_name = 0;
	public static int play_long = 0;
	public static int play_distance = 0;
	public static int play_people = 0;
	// 播放窗口图片边框
	public static int play_pic_border = 0;
	// 列表标题
	public static int list_title_color = 0;
	public static int cm_top_bg = 0;
	public static int cm_bottom_bg = 0;
	public static int cm_bg = 0;
	// 线
	public static int line = 0;
	public static int install = 0;
	public static int collect = 0;
	public static int backtrack = 0;
	public static int set_top_bg = 0;
	public static int set_bg = 0;
	public static int set_txt_bg = 0;
	// 设置图标
	public static int set_love = 0;
	public static int set_share = 0;
	public static int set_download = 0;
	public static int set_help = 0;
	/**
	 * set_set_close and set_set_open are resolved from "_pic_close" and "_pic_open".
	 */
	public static int set_set_close = 0;
	public static int set_set_open = 0;
	public static int set_set_image2 = 0;

	// 使用帮助
	public static int help_image1 = 0;
	public static int help_image2 = 0;
	public static int help_image3 = 0;
	public static int help_image4 = 0;
	// 用户中心
	public static int delete = 0;
	public static int my_collect = 0;
	public static int my_dow = 0;
	public static int my_like = 0;
	public static int jiange = 0;
	public static int list_news = 0;
	public static int list_music = 0;
	public static int music_ico = 0;
	public static int news_ico = 0;
	public static int news_title = 0;
	public static int news_longtime = 0;
	public static int cm_xian = 0;
	// 时间提醒 推送 畅听换肤 大家评分 版本升级 意见反馈 退出
	public static int nao = 0;
	public static int tuisong = 0;
	public static int huanc = 0;
	public static int dafen = 0;
	public static int banben = 0;
	public static int yijian = 0;
	public static int tuichu = 0;
	public static int fenxiang = 0;
	public static int yanse = 0;
	public static int xian = 0;
	public static int c_title = 0;
	public static int e_title = 0;
	public static int xiaodian = 0;

	/**
	 * 初始化皮肤
	 * 
	 * @param mContext
	 */
	public static void initSkin(Context mContext) {
		// Reads key "type" from the preference file "set"; when nothing is stored, the default
		// "black" is used, so the black skin is loaded on first run.
		String skinname = SharePreferenceHelper.getSharepreferenceString(
				mContext, "set", "type", "black");
		// loadSkin overwrites every field it sets, so calling initSkin after changing "type"
		// switches the skin. Views that already copied an ID keep the old one until they read the
		// fields again.
		loadSkin(mContext, skinname);
	}

	/**
	 * 从R文件中获取皮肤ID
	 * 
	 * @param mContext
	 * @param name
	 */
	private static void loadSkin(Context mContext, String name) {

		// Each lookup joins "skin_", the skin name and a suffix, then searches the given resource
		// type. With the name "black", this line looks up the drawable "skin_black_bottom_bg". The
		// type must match how the resource is defined, because the same name under the other type
		// is a different lookup.
		bottom_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_bottom_bg", "drawable");
		bottom_bg_top = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_bottom_bg_top", "drawable");
		car = CommonHelper.getResourceId(mContext, "skin_" + name + "_car",
				"drawable");
		weather = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_weather", "drawable");
		set = CommonHelper
				.getResourceId(mContext, "skin_" + name + "_set", "drawable");
		back = CommonHelper
				.getResourceId(mContext, "skin_" + name + "_back", "drawable");
		go = CommonHelper
				.getResourceId(mContext, "skin_" + name + "_go", "drawable");
		random = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_random", "drawable");
		refresh = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_refresh", "drawable");
		line = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_line_1", "drawable");
		collect = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_collect", "drawable");

		delete = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_list_delete", "drawable");

		set_love = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_love_icon", "drawable");

		set_share = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_share_icon", "drawable");

		set_download = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_download_icon", "drawable");

		set_help = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_help_icon", "drawable");

		set_set_close = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_pic_close", "drawable");

		set_set_open = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_pic_open", "drawable");

		set_set_image2 = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_set_imag2", "drawable");

		// Same lookup as set_help, so help_image1 and set_help end up holding the same ID.
		help_image1 = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_help_icon", "drawable");
		help_image2 = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_share_icon", "drawable");
		help_image3 = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_love_icon", "drawable");
		// Only help_image4 gets its own name, "_history_icon".
		help_image4 = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_history_icon", "drawable");
		// From here the lookups switch to color resources, apart from play_pic_border.
		head_top = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_head_bg", "color");
		title_textcolor = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_title_textcolor", "color");
		// Same name as the middle_bg lookup below, so both fields always get the same ID.
		main_show = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_middle_bg", "color");
		title_show = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_title_bg_color", "color");
		title_show2 = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_title_bg_color2", "color");
		item_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_item_bgcolor", "color");
		middle_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_middle_bg", "color");
		play_text_color = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_playtext_color", "color");
		play_bottom_textcolor = CommonHelper.getResourceId(mContext, "skin_"
				+ name + "_playbottom_textcolor", "color");
		play_pic_border = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_play_pic_border", "drawable");
		// list_title_color takes the settings text color "_set_textcolor", not a name of its own.
		list_title_color = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_textcolor", "color");
		cm_bottom_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_cm_bottom_bg", "color");
		cm_top_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_cm_top_bg", "color");
		cm_bg = CommonHelper.getResourceId(mContext, "skin_" + name + "_cm_bg",
				"color");
		set_top_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_top_bg", "color");
		set_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_bg", "color");
		set_txt_bg = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_set_txt_bg", "color");
		my_music = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_my_music", "color");
		my_news = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_my_news", "color");

		// From here to the end, every lookup is a drawable.
		nao = CommonHelper
				.getResourceId(mContext, "skin_" + name + "_nao", "drawable");
		tuisong = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_tuisong", "drawable");

		huanc = CommonHelper.getResourceId(mContext, "skin_" + name + "_huanc",
				"drawable");
		dafen = CommonHelper.getResourceId(mContext, "skin_" + name + "_dafen",
				"drawable");
		banben = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_banben", "drawable");
		yijian = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_yijian", "drawable");
		tuichu = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_tuichu", "drawable");
		fenxiang = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_fenxiang", "drawable");
		yanse = CommonHelper.getResourceId(mContext, "skin_" + name + "_yanse",
				"drawable");
		my_collect = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_my_collect", "drawable");
		my_dow = CommonHelper.getResourceId(mContext, "skin_" + name + "_my_dow",
				"drawable");
		my_like = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_my_like", "drawable");

		jiange = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_jiange", "drawable");
		list_news = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_list_news", "drawable");
		list_music = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_list_music", "drawable");
		news_ico = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_news_ico", "drawable");
		music_ico = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_music_ico", "drawable");
		cm_xian = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_cm_xian", "drawable");
		xian = CommonHelper
				.getResourceId(mContext, "skin_" + name + "_xian", "drawable");
		// Last assignment; any field not set above keeps whatever value it already had.
		xiaodian = CommonHelper.getResourceId(mContext, "skin_" + name
				+ "_xiaodian", "drawable");
	}

}

/*
 * Holds the display and log texts of a speech-input screen as public static fields read directly
 * by other code. The fields are not final, so any caller can replace a text at runtime and every
 * later reader sees the new value.
 */
package com.zalravan.MVC;

/**
 * 界面与日志使用的字符串常量
 */
public class MVCString {
		/**
		 * 应用的名称
		 */
		public static String app_name = "MFE";
		
		/**
		 * 默认文字
		 */
		public static String LOGO_DEFAULT = "示例科技 语音搜索";
		public static String LOGO_DEFAULT2 = "示例科技";
		
		public static String button_stop = "取消";
		public static String button_retry = "再说一次";
		
		/**
		 * Status texts for the recognition states, from prompting the user through failures to
		 * processing.
		 */
		public static String text_start = "请说话";
		public static String text_run = "正在听您说话";
		
		public static String text_nospeach = "没听到语音";
		public static String text_uninit = "录音设备初始化失败";
		
		public static String text_tooloudly = "声音太大了,请说小声一点";
		public static String text_noisy = "周围太吵了，没有听清楚";
		public static String text_noisy_tooloudly = "太吵了，声音太大了";
		
		public static String text_end = "正在处理";
		
		public static String text_wrong_connect = "连接问题";
		public static String text_wrong_res = "温馨提示";
		
		// 日志文字
		public static String log_send_first = "第一个包发送开始";
		public static String log_get_response = "获得识别结果";
		public static String log_send_first_over = "第一个包发送";
		public static String log_record_start = "开始录音";
		public static String log_start_point = "从开始录音到语音起点";
		public static String log_end_point = "从开始录音到语音尾点";

		
		public static String hello = "Hello World, MFEActivity!";
}

package com.garralia.dialogs;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class array {
		public static final int datetimepicker_options=0x7f070000;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020018;
	}
	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int clear=0x7f050001;
		public static final int date=0x7f050002;
		public static final int progress_message=0x7f050004;
		public static final int time=0x7f050003;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f060000;
		public static final int AppTheme=0x7f060001;
	}
}

package com.dradavex.msm2.resources;

public final class R 
{
	private R() {}

	public static final class string 
	{
		private string() {}

		public static final int fb_app_id = 2131820716;
	}

	public static final class layout 
	{
		private layout() {}

		public static final int modal_alert_container = 2131493022;
		public static final int modal_overlay_container = 2131493023;
	}

	public static final class id 
	{
		private id() {}

		public static final int modal_alert_container = 2131362338;
		public static final int modal_overlay_container = 2131362339;
	}

	public static final class style 
	{
		private style() {}

		public static final int GCAlert = 2131886295;
		public static final int GCOverlay = 2131886296;
	}

	public static final class raw 
	{
		private raw() {}

		public static final int amazon_gc_prototype = 2131755008;
	}

	public static final class xml 
	{
		private xml() {}

		public static final int network_security_config = 2132017154;
		public static final int network_security_config_user = 2132017155;
	}

	public static final class drawable 
	{
		private drawable() {}

		public static final int app_icon = 2131230861;

		public static final int closebutton = 2131230953;
		public static final int gc_overlay_spinner = 2131231037;
		public static final int icon_background = 2131231074;
		public static final int icon_foreground = 2131231075;
		public static final int rounded_corners = 2131231207;
		public static final int spinner_1 = 2131231208;
		public static final int spinner_10 = 2131231209;
		public static final int spinner_11 = 2131231210;
		public static final int spinner_12 = 2131231211;
		public static final int spinner_2 = 2131231212;
		public static final int spinner_3 = 2131231213;
		public static final int spinner_4 = 2131231214;
		public static final int spinner_5 = 2131231215;
		public static final int spinner_6 = 2131231216;
		public static final int spinner_7 = 2131231217;
		public static final int spinner_8 = 2131231218;
		public static final int spinner_9 = 2131231219;
	}
}

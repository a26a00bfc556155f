package com.shizhefei.view.mvc;

public final class R {
   public static final class attr {
      public static final int ptr_content = 2130772235;
      public static final int ptr_duration_to_close = 2130772238;
      public static final int ptr_duration_to_close_header = 2130772239;
      public static final int ptr_header = 2130772234;
      public static final int ptr_keep_header_when_refresh = 2130772241;
      public static final int ptr_pull_to_fresh = 2130772240;
      public static final int ptr_ratio_of_header_height_to_refresh = 2130772237;
      public static final int ptr_resistance = 2130772236;
      public static final int ptr_rotate_ani_time = 2130772242;
   }

   public static final class drawable {
      public static final int ptr_rotate_arrow = 2130837919;
   }

   public static final class id {
      public static final int button1 = 2131034607;
      public static final int progressBar1 = 2131034608;
      public static final int ptr_classic_header_rotate_view = 2131034522;
      public static final int ptr_classic_header_rotate_view_header_last_update = 2131034521;
      public static final int ptr_classic_header_rotate_view_header_text = 2131034519;
      public static final int ptr_classic_header_rotate_view_header_title = 2131034520;
      public static final int ptr_classic_header_rotate_view_progressbar = 2131034523;
      public static final int textView1 = 2131034606;
   }

   public static final class layout {
      public static final int cube_ptr_classic_default_header = 2130903137;
      public static final int cube_ptr_simple_loading = 2130903138;
      public static final int layout_listview_foot = 2130903158;
      public static final int load_empty = 2130903168;
      public static final int load_error = 2130903169;
      public static final int load_ing = 2130903170;
   }

   public static final class string {
      public static final int cube_ptr_hours_ago = 2131361823;
      public static final int cube_ptr_last_update = 2131361820;
      public static final int cube_ptr_minutes_ago = 2131361822;
      public static final int cube_ptr_pull_down = 2131361815;
      public static final int cube_ptr_pull_down_to_refresh = 2131361816;
      public static final int cube_ptr_refresh_complete = 2131361819;
      public static final int cube_ptr_refreshing = 2131361818;
      public static final int cube_ptr_release_to_refresh = 2131361817;
      public static final int cube_ptr_seconds_ago = 2131361821;
   }

   public static final class styleable {
      public static final int[] PtrClassicHeader = new int[]{2130772242};
      public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
      public static final int[] PtrFrameLayout = new int[]{2130772234, 2130772235, 2130772236, 2130772237, 2130772238, 2130772239, 2130772240, 2130772241};
      public static final int PtrFrameLayout_ptr_content = 1;
      public static final int PtrFrameLayout_ptr_duration_to_close = 4;
      public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
      public static final int PtrFrameLayout_ptr_header = 0;
      public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
      public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
      public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
      public static final int PtrFrameLayout_ptr_resistance = 2;
   }
}

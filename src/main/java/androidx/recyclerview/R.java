package androidx.recyclerview;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int fastScrollEnabled = 2130771977;
      public static final int fastScrollHorizontalThumbDrawable = 2130771980;
      public static final int fastScrollHorizontalTrackDrawable = 2130771981;
      public static final int fastScrollVerticalThumbDrawable = 2130771978;
      public static final int fastScrollVerticalTrackDrawable = 2130771979;
      public static final int layoutManager = 2130771973;
      public static final int recyclerViewStyle = 2130771972;
      public static final int reverseLayout = 2130771975;
      public static final int spanCount = 2130771974;
      public static final int stackFromEnd = 2130771976;

      private attr() {
      }
   }

   public static final class dimen {
      public static final int fastscroll_default_thickness = 2131165788;
      public static final int fastscroll_margin = 2131165790;
      public static final int fastscroll_minimum_range = 2131165791;
      public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165821;
      public static final int item_touch_helper_swipe_escape_max_velocity = 2131165822;
      public static final int item_touch_helper_swipe_escape_velocity = 2131165823;

      private dimen() {
      }
   }

   public static final class id {
      public static final int item_touch_helper_previous_elevation = 2131296282;

      private id() {
      }
   }

   public static final class styleable {
      public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981};
      public static final int RecyclerView_android_clipToPadding = 1;
      public static final int RecyclerView_android_descendantFocusability = 2;
      public static final int RecyclerView_android_orientation = 0;
      public static final int RecyclerView_fastScrollEnabled = 7;
      public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 10;
      public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 11;
      public static final int RecyclerView_fastScrollVerticalThumbDrawable = 8;
      public static final int RecyclerView_fastScrollVerticalTrackDrawable = 9;
      public static final int RecyclerView_layoutManager = 3;
      public static final int RecyclerView_reverseLayout = 5;
      public static final int RecyclerView_spanCount = 4;
      public static final int RecyclerView_stackFromEnd = 6;

      private styleable() {
      }
   }
}

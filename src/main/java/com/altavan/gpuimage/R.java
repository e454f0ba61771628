package com.altavan.gpuimage;

public final class R {
  private R() {}

  public static final class attr {
    public static int gpuimage_show_loading = 2130969261;

    public static int gpuimage_surface_type = 2130969262;

    private attr() {}
  }

  public static final class id {
    public static int surface_view = 2131299864;

    public static int texture_view = 2131299970;

    private id() {}
  }

  public static final class styleable {
    public static int GPUImageView_gpuimage_show_loading;

    public static int[] GPUImageView = new int[] { 2130969261, 2130969262 };

    public static int GPUImageView_gpuimage_surface_type = 1;

    private styleable() {}
  }
}

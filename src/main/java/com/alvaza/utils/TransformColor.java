/*
 * Moves a colour's hue to the start of a chosen 60-degree sector, keeping its alpha, saturation
 * and brightness. tone loads a Pixel from ARGB, and rgbToHsv writes hue, saturation and value into
 * that same Pixel. tone then replaces the hue, and hslToRgb rebuilds red, green and blue from
 * those three fields. The Pixel is the only state passed between the steps, so the conversions
 * must run in this order. Example: tone(Color.rgb(255,0,0), 2) takes hue 0 to 120 and returns pure
 * green.
 */
package com.alvaza.utils;

import android.graphics.Color;

/**
 * 颜色色调变换，对外使用tone方法。
 */
public class TransformColor {
    /**
     * RGB最大为255
     */
    public static final double MAX_RGB = 255;

    /**
     * 更改色调 transformColor.tone(Color.rgb(255, 0, 0), 0);
     *
     * @param ARGB   需要更改色调的原rgb
     * @param curhue 在当前60度色调区间起点上增加 curhue * 60 度
     * @return 更改色调后的颜色
     */
    public static int tone(int ARGB, float curhue) {
        Pixel pixel = new Pixel();
        pixel.setRgb(ARGB);
        rgbToHsv(pixel);
        // The hue is snapped down to its sector start, so the original position within the sector
        // is dropped. Example: hue 75 with curhue 1 gives 60 + 60 = 120.
        double secondHue = pixel.hue % 60;
        double firstHue = pixel.hue - secondHue;
        pixel.hue = (firstHue + curhue * 60) % 360;
        hslToRgb(pixel);
        return pixel.getRgb();
    }

    /**
     * 将颜色值转换成像素让各种颜色能够相互转换
     */
    public static class Pixel {
        private int rgb;
        public int alpha = 255;
        /**
         * 红、绿、蓝颜色
         */
        public int red, green, blue;
        /**
         * 色调、饱和度、亮度
         */
        public double hue;
        public double saturation;
        public double value;

        /**
         * Gets rgb.
         *
         * @return the rgb
         */
        public int getRgb() {
            // rgb is rebuilt from the current channels on every call, so later edits to the
            // channel fields are reflected.
            rgb = Color.argb(alpha, red, green, blue);
            return rgb;
        }

        /**
         * Sets rgb.
         *
         * @param color the color
         */
        public void setRgb(int color) {
            alpha = Color.alpha(color);
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
            this.rgb = color;
        }
    }

    /**
     * RGB颜色空间--》HSV颜色空间
     */
    public static void rgbToHsv(Pixel pixel) {
        // RGB
        float red = pixel.red / 255f;
        float blue = pixel.blue / 255f;
        float green = pixel.green / 255f;

        // HSV
        float hue = 0;
        float saturation = 0;
        // value is the largest channel in 0-1, and delta is the chroma.
        float value = Math.max(red, Math.max(blue, green));

        float minValue = Math.min(red, Math.min(blue, green));
        float delta = value - minValue;

        // A grey colour has no chroma, so its hue is 0.
        if (Math.abs(delta) < 1.E-7f) {
            hue = 0f;
        } else {
            // 色度的计算弧度就是角度 乘以 Math.PI / 180.0 得到弧度
            if (Math.abs(value - red) < 1.E-7f) {
                hue = (green - blue) / delta % 6 * 60;
            }
            // When two channels tie for the maximum, the later checks overwrite the earlier ones,
            // so green wins. For yellow (1,1,0) every branch that runs gives 60.
            if (Math.abs(value - blue) < 1.E-7f) {
                hue = ((red - green) / delta + 4) * 60;
            }
            if (Math.abs(value - green) < 1.E-7f) {
                hue = ((blue - red) / delta + 2) * 60;
            }
        }

        // Black gets saturation 0 instead of a division by zero.
        if (Math.abs(value) < 1.E-7f) {
            saturation = 0;
        } else {
            saturation = delta / value;
        }

        pixel.hue = hue;
        pixel.saturation = saturation;
        pixel.value = value;
    }

    /**
     * HSL颜色空间-->RGB颜色空间
     */
    public static void hslToRgb(Pixel pixel) {
        double red = 0f;
        double green = 0f;
        double blue = 0f;
        // C = V * S
        double C = pixel.value * pixel.saturation;

        // x = C * (1 - abs((H/60) mod 2 - 1))
        double x = C * (1 - Math.abs(((pixel.hue / 60) % 2d) - 1));
        // m = V - C
        double m = pixel.value - C;
        // if (0 <= H < 60)
        // else if (60 <= H < 120)
        // else if (120 <= H < 180)
        // else if (180 <= H < 240)
        // else if (240 <= H < 300)
        // else if (300 <= H < 360)
        if (pixel.hue < 60) {
            red = C;
            green = x;
            blue = 0;
        } else if (pixel.hue < 120) {
            red = x;
            green = C;
            blue = 0;

        } else if (pixel.hue < 180) {
            red = 0;
            green = C;
            blue = x;
        } else if (pixel.hue < 240) {
            red = 0;
            green = x;
            blue = C;
        } else if (pixel.hue < 300) {
            red = x;
            green = 0;
            blue = C;

        } else if (pixel.hue < 360) {
            red = C;
            green = 0;
            blue = x;
        } else {
            red = 0;
            green = 0;
            blue = 0;
        }

        // The cast truncates, so 0.999*255 = 254.7 becomes 254, and a round trip can lose one unit
        // per channel.
        pixel.red = (int) ((red + m) * MAX_RGB);
        pixel.green = (int) ((green + m) * MAX_RGB);
        pixel.blue = (int) ((blue + m) * MAX_RGB);

    }
}

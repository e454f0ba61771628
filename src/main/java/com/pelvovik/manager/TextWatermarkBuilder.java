/*
 * Produces a text watermark view for WatermarkBuilder by inflating layout_watermark and applying
 * the stored text, size, colour and shadow colour. The setters only store values; they take effect
 * on the next getView call, which inflates a new view each time.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.models.WatermarkBuilder;

public class TextWatermarkBuilder extends WatermarkBuilder {

    public Context context;
    public String watermarkContent; //水印文字内容
    public int textSize; //水印文字大小
    public int textColor; //水印文字颜色
    public int textShadowColor;//阴影颜色
    /**
     * Defaults to white text with a transparent shadow. textSize stays 0 until it is set.
     */
    public TextWatermarkBuilder(Context context) {
        this.context = context;
        this.textColor = this.context.getResources().getColor(R.color.white);
        this.textShadowColor = Color.TRANSPARENT;
    }

    public void setWatermarkContent(String watermarkContent){
        this.watermarkContent = watermarkContent;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    @Override
    public View getView() {
        View return_view = LayoutInflater.from(context).inflate(R.layout.layout_watermark,null);
        TextView watermarkTxt = return_view.findViewById(R.id.tvWatermarkContent);
        watermarkTxt.setText(watermarkContent);
        // TextView.setTextSize(float) interprets the value as scaled pixels (sp).
        watermarkTxt.setTextSize(textSize);
        watermarkTxt.setTextColor(textColor);
        // Shadow radius 5 with no offset, so it forms an even glow; with the default transparent
        // colour it is invisible.
        watermarkTxt.setShadowLayer(5,0,0,textShadowColor);
        return return_view;
    }
}

/*
 * Draws a row of round indicator dots, one per carousel item, with the dot at currentPosition in a
 * different colour. Sizes start as millimetres converted to pixels by AutoSizeUtils and may be
 * overridden by XML attributes in readAttributes. onMeasure derives the width from radius, divider
 * and itemCount and the height from one diameter, storing both in viewWidth and viewHeight. onDraw
 * then uses those stored values to place the dots along the vertical centre. setCurrentPosition
 * only redraws, while setItemCount also requests a new layout because the width depends on the
 * count.
 */
package com.altavan.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.altavan.community.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 轮播图的指示器
 */
public class BannerIndicatorView extends View{

    /**
     * Field initialisers run after super(context) has returned, so getContext() is already set
     * here.
     */
    public int radius =  AutoSizeUtils.mm2px(getContext(), 4); // 半径、
    public int divider = AutoSizeUtils.mm2px(getContext(), 15);  // 中间间隔  可以自定义
    public int normalColor = Color.parseColor("#D5D5D5");   // 选中颜色
    public int selectColor = Color.parseColor("#ff606060"); // 未选中颜色
    public int itemCount = 5;  // 条目数目
    /**
     * -1 matches no index, so no dot takes the highlighted colour until a position is set.
     */
    public int currentPosition = -1;  // 当前item下标
    public Paint paint;  // 画笔
    public int viewWidth, viewHeight;  // View 的宽高

    /**
     * This constructor reads no attributes, so the field defaults stay in effect.
     */
    public BannerIndicatorView(Context context) {
        super(context);
        initPaint(); // 初始化画笔
    }
    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(); // 初始化画笔
        readAttributes(context,attrs);// 读取属性
    }
    public  BannerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initPaint(); // 初始化画笔
        readAttributes(context,attrs);
    }

    /**
     * 初始化画笔
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
    }

    /**
     * 读取配置属性
     * BannerIndicatorView_biv_radius        半径
     * BannerIndicatorView_biv_divider       间隙
     * BannerIndicatorView_biv_normalColor   选中颜色
     * BannerIndicatorView_biv_selectColor   未选中颜色
     * BannerIndicatorView_biv_count         指示点的个数
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView);
        // Missing size attributes fall back to the same mm-based values as the field initialisers;
        // getDimension yields pixels as a float and the cast truncates it.
        radius = (int) ta.getDimension(R.styleable.BannerIndicatorView_biv_radius, AutoSizeUtils.mm2px(getContext(), 4));
        divider = (int) ta.getDimension(R.styleable.BannerIndicatorView_biv_divider, AutoSizeUtils.mm2px(getContext(), 15));
        normalColor = ta.getColor(R.styleable.BannerIndicatorView_biv_normalColor, Color.parseColor("#ff606060"));
        selectColor = ta.getColor(R.styleable.BannerIndicatorView_biv_selectColor, Color.parseColor("#D5D5D5"));
        itemCount = ta.getColor(R.styleable.BannerIndicatorView_biv_count,5);
    }

    /**
     * 绘制指示灯
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one item nothing is drawn.
        if(itemCount > 1) {
            // The first centre sits one radius in from the left edge, so the first dot touches it.
            int left = this.radius;
            int top = viewHeight / 2;
            for (int i = 0; i < itemCount; i++) {
                // 选中和未选中的两种状态
                paint.setColor(currentPosition == i ? normalColor : selectColor);
                // 中心点  左边 = radius +  （2 * Radius + divider）*i
                canvas.drawCircle(left, top, this.radius, paint);
                // Each step is one diameter plus the gap. With radius 4 and divider 15 (pixels),
                // the centres fall at 4, 27, 50, 73 and 96.
                left += this.radius * 2 + divider;
                // Drawing stops once the next centre would put a dot past the right edge of the
                // measured width.
                if (left > viewWidth - this.radius) {
                    return;
                }
            }
        }
    }

    /**
     * 根据指示灯点的个数来测量 宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 返回宽度
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeightSize = MeasureSpec.getSize(widthMeasureSpec);
        // With radius 4, divider 15 and 5 items: 4*2*5 + 15*5 - 1 = 40 + 75 - 1 = 114 pixels. The
        // last dot from the example above ends at 100.
        viewWidth = radius*2*itemCount + divider*itemCount -1; // 宽度 获取
        // The height is one diameter, whatever the parent's spec allows.
        viewHeight = radius * 2;  // 高度为直径
        setMeasuredDimension(viewWidth,viewHeight);//设置宽高
    }


    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // Only the colours change, so no layout pass is requested.
        invalidate();// 重绘
    }
    /**
     * Selection resets to the first dot. The width depends on the count, so a new layout pass is
     * requested.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        this.currentPosition = 0;// 初始化为零
        requestLayout();
        invalidate();// 重绘步骤
    }
}

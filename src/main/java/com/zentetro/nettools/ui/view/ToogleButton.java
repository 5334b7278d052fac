/*
 * Draws a pill-shaped on/off switch over the base toggle button and flips it on touch or through
 * toogleOn/toogleOff. onSizeChanged turns the view size into the track and knob geometry that
 * onDraw reads. A single ValueAnimator runs from 0 to 1 using the styled duration. Its update
 * listener moves the knob offset mButtonX, fades bgColor and asks for a redraw. Only when the
 * animation ends does checkState flip and the listener learn the new state, while isAnimation
 * blocks new touches until then.
 */
package com.zentetro.nettools.ui.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.zentetro.nettools.R;

public class ToogleButton extends AppCompatToggleButton {

    /**
     * These are only compared against checkState; the numbers matter only in being distinct.
     */
    private static final int CHECKED = 0;
    private static final int UNCHECKED = 1;

    /**
     * Fallback size in pixels, not dp, used by onMeasure when the parent passes AT_MOST, giving a
     * 120 by 60 pixel view.
     */
    private static final int DEFAULT_TOOGLE_HEIGHT = 60;
    private static final int DEFAULT_TOOGLE_WIDTH = 120;

    /**
     * Starts off and changes only in onAnimationEnd, so during a slide it still names the state
     * the slide began from.
     */
    private int checkState = UNCHECKED;
    private float left, top, right, bottom; //坐标
    private float height, width; //长度、宽度
    private float buttonRadius, viewRadius; //开关球半径、半圆半径

    private ValueAnimator valueAnimator;

    private float centerY, centerX; //中心点（X/Y轴）
    private boolean isAnimation = false;
    /**
     * Knob offset from the left border, from 0 when off to width - 2 * buttonRadius when on;
     * onDraw places the knob and the filled track from it.
     */
    private float mButtonX;

    private Paint paint;

    /**
     * Arb渐变器
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /* Attributes */
    private int borderWidth;
    private int borderColor;
    /**
     * Overwritten on every animation frame with the faded track colour, so after the first toggle
     * the styled value is lost; both fades use R.color.colorGray as their off end.
     */
    private int bgColor;
    private int checkedColor;
    private int shadowColor;
    private int buttonColor;
    private int animationDuration;

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    OnCheckListener onCheckListener;

    public ToogleButton(Context context) {
        this(context, null);
    }

    public ToogleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToogleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values come from the XML, then from the defStyleAttr style, and each getter's second
        // argument applies when neither sets one; init runs after recycle because the animator
        // reads animationDuration once.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToogleButton, defStyleAttr, 0);
        //赋初值
        borderWidth = (int) ta.getDimension(R.styleable.ToogleButton_borderWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics()));
        borderColor = ta.getColor(R.styleable.ToogleButton_borderColor, getResources().getColor(R.color.colorGray));//设置边界颜色
        bgColor = ta.getColor(R.styleable.ToogleButton_bgColor, getResources().getColor(R.color.colorGray));
        checkedColor = ta.getColor(R.styleable.ToogleButton_CheckedColor, getResources().getColor(R.color.colorBlue));
        shadowColor = ta.getColor(R.styleable.ToogleButton_shadowColor, getResources().getColor(R.color.colorGray));
        buttonColor = ta.getColor(R.styleable.ToogleButton_buttonColor, getResources().getColor(R.color.colorWhite));
        animationDuration = ta.getInt(R.styleable.ToogleButton_animation_duration, 500);
        ta.recycle();
        init();
    }

    private void init() {
        //初始化
        paint = new Paint();
        paint.setAntiAlias(true); //去除锯齿
        paint.setDither(true);    //防抖动
        paint.setStyle(Paint.Style.STROKE);
        // The duration is fixed here, so later changes to animationDuration do not reach the
        // animator; one 0-to-1 run serves both directions, and the update listener picks the
        // direction from checkState.
        valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(animationDuration);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.addListener(animatorListener);

    }

    // 绘制圆角矩形背景
    private void drawWhitBg(Canvas canvas, Paint paint) {
        // The rectangle is inset by borderWidth on every side so the stroke stays inside the view.
        RectF oval2 = new RectF(left, top, right, bottom);// 设置矩形用于装载圆角矩形
        canvas.drawRoundRect(oval2, viewRadius, viewRadius, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One Paint serves every shape, so style, colour and stroke width are reset before each;
        // shapes drawn later cover earlier ones, and the knob is drawn last.
        paint.setStrokeWidth(0);
        paint.setColor(bgColor);
        //绘制背景
        paint.setStyle(Paint.Style.FILL);
        drawWhitBg(canvas, paint);
        //绘制边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        drawWhitBg(canvas, paint);

        //绘制打开或关闭不足一个控件宽度时的背景
        float mBgWidth = mButtonX * viewRadius / (width - 2 * viewRadius);
        float bgWidth = mBgWidth * 0.5f;
        paint.setColor(bgColor);
        paint.setStrokeWidth(bgWidth * 2);
        paint.setStyle(Paint.Style.STROKE);

        // At the off position the stroke width is 0, a hairline, so the rectangle is also inset by
        // the border.
        if (bgWidth == 0) {
            RectF oval = new RectF(left + bgWidth + borderWidth, top + bgWidth + borderWidth, right - bgWidth - borderWidth, bottom - borderWidth - bgWidth);// 设置个新的长方形
            canvas.drawRoundRect(oval, viewRadius, viewRadius, paint);
        } else {
            RectF oval = new RectF(left + bgWidth, top + bgWidth, right - bgWidth, bottom - bgWidth);// 设置个新的长方形
            canvas.drawRoundRect(oval, viewRadius, viewRadius, paint);
        }

        //绘制左侧实心圆及按钮已滑过的区域
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // The left end cap and the strip up to the knob centre, both in the current faded colour,
        // show the part of the track the knob has passed.
        canvas.drawCircle(left + borderWidth + viewRadius, borderWidth + viewRadius, viewRadius - borderWidth, paint);
        canvas.drawRect(left + viewRadius + borderWidth, top + borderWidth, mButtonX + viewRadius - borderWidth, top + viewRadius * 2 - borderWidth, paint);

        //绘制按钮背景
        paint.setColor(buttonColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // With the numbers above the knob centre moves from 27 to 93, and this buttonColor disc
        // has radius 24 / 1.5 = 16.
        canvas.drawCircle(mButtonX + buttonRadius + borderWidth, centerY, (float) (buttonRadius / 1.5), paint);

        //绘制中心实体背景
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // A smaller disc in the track colour leaves a ring of buttonColor, and a hairline circle
        // at buttonRadius then outlines the knob.
        canvas.drawCircle(mButtonX + buttonRadius + borderWidth, centerY, (float) (buttonRadius / 2.5), paint);

        //绘制外圈环形背景
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mButtonX + buttonRadius + borderWidth, centerY, buttonRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST, as from wrap_content, is replaced by the fixed default, while EXACTLY and
        // UNSPECIFIED specs pass through unchanged.
        int realWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec.makeMeasureSpec(DEFAULT_TOOGLE_WIDTH, MeasureSpec.EXACTLY) : widthMeasureSpec;
        int realHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec.makeMeasureSpec(DEFAULT_TOOGLE_HEIGHT, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(realWidth, realHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 用View的宽度/高度，包括padding，减去borderWidth*2
        height = h - borderWidth - borderWidth;
        width = w - borderWidth - borderWidth;
        viewRadius = height * 0.5f;
        buttonRadius = viewRadius - borderWidth;
        //控件4顶点坐标
        left = borderWidth;
        top = borderWidth;
        right = w - borderWidth;
        bottom = h - borderWidth;
        centerX = (left + right) * 0.5f;
        centerY = (top + bottom) * 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so the base class's click and checked handling does
        // not run on touch; only checkState is driven here.
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down event during a slide is refused, so a touch cannot restart the animator
            // mid-run.
            if (isAnimation) {
                return false;
            }
            //切换UI
            if (checkState == UNCHECKED) {
                toogleOn();
            } else if (checkState == CHECKED) {
                toogleOff();
            }
            return true;
        } else {
            // Move and up events are consumed too, keeping the whole gesture with this view.
            return true;
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The slide has finished, so the state flips to the side it moved to and the listener
            // receives the new value.
            if (checkState == UNCHECKED) {
                checkState = CHECKED;
                isAnimation = false;
                if (onCheckListener != null) {
                    onCheckListener.onCheck(true);
                }
            } else if (checkState == CHECKED) {
                checkState = UNCHECKED;
                isAnimation = false;
                if (onCheckListener != null) {
                    onCheckListener.onCheck(false);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // This is the knob's travel: with width 114 and buttonRadius 24, px = 66, so off-to-on
            // gives 66 * t and on-to-off gives 66 - 66 * t.
            float px = width - 2 * buttonRadius;

            if (checkState == UNCHECKED) {
                mButtonX = px * (float) animation.getAnimatedValue();
                bgColor = (int) argbEvaluator.evaluate((float) animation.getAnimatedValue(), getResources().getColor(R.color.colorGray), checkedColor);
            } else if (checkState == CHECKED) {
                mButtonX = px - (float) animation.getAnimatedValue() * px;
                bgColor = (int) argbEvaluator.evaluate((float) animation.getAnimatedValue(), checkedColor, getResources().getColor(R.color.colorGray));
            }
            // postInvalidate schedules onDraw with the new offset and colour.
            postInvalidate();
        }

    };

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    /**
     * Both toggle methods start the same animator, whose direction depends only on checkState, so
     * each does nothing when the toggle is already in its state.
     */
    public void toogleOff() {
        if (checkState == UNCHECKED)
            return;
        // This is set before start so that onTouchEvent ignores downs until onAnimationEnd clears
        // it.
        isAnimation = true;
        valueAnimator.start();
    }

    public void toogleOn() {
        if (checkState == CHECKED)
            return;
        isAnimation = true;
        valueAnimator.start();
    }
}

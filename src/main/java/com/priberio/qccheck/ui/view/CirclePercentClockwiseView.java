/*
 * Draws a ring gauge that fills clockwise and animates the fill from a background thread. A
 * 270-degree track wedge starting at the bottom is overlaid with a progress wedge sized by
 * percent, a filled inner circle reduces both to a band, and percent is printed in the centre.
 * setPercent starts a thread that raises percent from 0 to the given value and redraws at each
 * step. setParameter only changes the scale.
 */
package com.priberio.qccheck.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.priberio.qccheck.R;
import com.priberio.qccheck.core.http.HttpClass.Position;
import com.priberio.qccheck.util.PxUtils;

/**
 * 圆形百分百View
 * 顺时针百分百View
 */
public class CirclePercentClockwiseView extends View{

	private int width;
	private int height;
	/**最大值*/
	private int maxPercent=100;
	/**当前进度*/
	private int percent;
	/**进度条弧度*/
	private float sweepAngle;
	/**圆心x的坐标*/
	private float centerX;
	/**圆心y的坐标*/
	private float centerY;
	/**扇形的颜色**/
	private int trackColor;
	/**进度条颜色*/
	private int progressColor;
	/**圆的半径*/
	private float radius;
	/**圆形的颜色*/
	private int circleColor;
	/**字体大小**/
	private float textSize;
	/**圆环宽度**/
	private float strokeWidth;
	private int curPercent;
	/**
	 * Declared volatile so the animation threads see the increment made by setCurPercent on the
	 * calling thread.
	 */
	private volatile int animGeneration;
	public CirclePercentClockwiseView(Context context) {
		this(context,null);
	}
	public CirclePercentClockwiseView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public CirclePercentClockwiseView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.CirclePercentView,defStyle,0);
			// Attributes are read by index from the CirclePercentView styleable, each with a
			// default. Here index 5 feeds progressColor and index 4 feeds trackColor, the reverse
			// of the anticlockwise view.
			strokeWidth=ta.getDimension(6,PxUtils.dpToPx(10, context));
			percent=ta.getInteger(2,0);
			progressColor=ta.getColor(5, 0xffffffff);
			trackColor=ta.getColor(4, 0xff274e71);
			circleColor=ta.getColor(0, 0xff22b1f5);
			textSize=ta.getDimensionPixelSize(1, PxUtils.spToPx(20,context));
			radius=ta.getDimensionPixelSize(3, PxUtils.dpToPx(70,context));
			ta.recycle();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// Exact width and height set the radius to half the width. Any other mode gives a square
		// twice the attribute radius.
		if(wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY){
			radius=wSpecSize/2;
			centerX=radius;
			centerY =hSpecSize/2;
			width = wSpecSize;
			height = hSpecSize;
		}else{
			width = (int) (radius*2);
			height = (int) (radius*2);
			centerX=radius;
			centerY=radius;
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//进度条总角度为270度，所以进度条角度是270/最大数，再乘以当前进度
		sweepAngle=(float)percent/maxPercent*270;
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(circleColor);
		canvas.drawCircle(centerX, centerY, radius,paint);
		
		Paint paintArc=new Paint();
		paintArc.setColor(trackColor);
		paintArc.setAntiAlias(true);
		RectF rectFarc=new RectF(0.0f,0.0f,(float) (width),(float) (height));
		// Starting at 90 degrees, the bottom, a clockwise 270-degree sweep ends at the right side.
		canvas.drawArc(rectFarc, 90, 270, true, paintArc);

		Paint paintArcs=new Paint();
		paintArcs.setColor(progressColor);
		paintArcs.setAntiAlias(true);
		RectF rectFarcs=new RectF(0.0f,0.0f,(float) (width),(float) (height));
		canvas.drawArc(rectFarcs, 90,sweepAngle, true, paintArcs);

		Paint paint1=new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(circleColor);
		canvas.drawCircle(centerX, centerY, radius-strokeWidth, paint1);


		Paint txtpaint=new Paint();
		String text=""+percent;
		txtpaint.setTextSize(textSize);
		float textWidth=txtpaint.measureText(text);
		txtpaint.setColor(0xffffffff);
		canvas.drawText(text, centerX-textWidth/2, centerY, txtpaint);
		
		Paint trackpaint=new Paint();
		trackpaint.setAntiAlias(true);
		trackpaint.setColor(progressColor);
		// The caps round off the fixed ends of the band: the bottom start in the progress colour
		// and the right end in the track colour.
		canvas.drawCircle(width/2, height-strokeWidth/2, strokeWidth/2-1, trackpaint);

		Paint progresspaint=new Paint();
		progresspaint.setAntiAlias(true);
		progresspaint.setColor(trackColor);
		canvas.drawCircle(width-strokeWidth/2, height/2, strokeWidth/2-1, progresspaint);

		Position circlePositon=new Position();
		Position vertexPosition=new Position();
		circlePositon.xPoint=centerX;
		circlePositon.yPoint=centerY;
		// The moving end sits at sweepAngle past the 90-degree start, midway through the band, and
		// 3.14/180 turns the degrees into radians.
		vertexPosition=offsetPosition(circlePositon, radius-strokeWidth/2, (sweepAngle+90)*3.14/180);
		Paint smallpaint=new Paint();
		smallpaint.setAntiAlias(true);
		// At 0 degrees the cap matches the track so no progress shows. Any other angle gives it
		// the progress colour.
		if(sweepAngle==0){
			smallpaint.setColor(trackColor);
		}else{				
			smallpaint.setColor(progressColor);
		}
		canvas.drawCircle(vertexPosition.xPoint, vertexPosition.yPoint, strokeWidth/2, smallpaint);

	}
	public void setPercent(int progressValue){
		setCurPercent(progressValue);
	}
	public void setParameter(int maxPercent){
		this.maxPercent=maxPercent;
	}
	private void setCurPercent(int value){
		this.curPercent = value;
		// Each call bumps the generation, and a running thread that sees a different value returns
		// before writing percent, so only the latest animation updates the view.
		final int generation = ++animGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int percentInterval =(int) (maxPercent*0.1);
				int sleepTime = 10;
				// The bound reads the curPercent field on each pass, and the count always restarts
				// at 0. With maxPercent 100 and a value of 40, the pause starts growing by 3 ms at
				// i = 31 and reaches 31 ms at i = 37.
				for (int i = 0; i <=curPercent; i++) {
					if(curPercent - i <percentInterval && sleepTime < 30){
						sleepTime += 3;
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(generation != animGeneration){
						return;
					}
					percent=i;
					postInvalidate();
				}
				
			}
		}).start();
	}
	/**
	 * 再根据起点和角度获得偏移后的坐标
	 */
	private Position offsetPosition(Position originPosition,float radius,double angle) {
	    float xOffset = (float) ( Math.cos(angle) * radius );
	    float yOffset = (float) ( Math.sin(angle) * radius );
	    // Moves the given Position in place and returns that same object.
	    originPosition.xPoint = originPosition.xPoint + xOffset;
	    originPosition.yPoint = originPosition.yPoint + yOffset;
	    return originPosition;
	}
	
}

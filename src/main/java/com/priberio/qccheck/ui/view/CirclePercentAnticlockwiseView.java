/*
 * Draws a ring gauge and animates it from a background thread. A 270-degree track wedge starting
 * at the left is overlaid with a progress wedge sized by remainder, then a filled inner circle
 * turns both into a band, and the centre shows maxPercent minus remainder. setPercent starts a
 * thread that lowers remainder from maxPercent toward maxPercent minus the target, so the band
 * shrinks while the number climbs to the target. setParameter sets the scale and resets remainder
 * to a full band.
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
 * 逆时针百分百View
 */
public class CirclePercentAnticlockwiseView extends View{
	private int width;
	private int height;
	/**最大值*/
	private int maxPercent=100;
	/**当前进度条百分比*/
	private int remainder;
	/**初始化进度条百分比*/
	private int initialPercent;
	/**扇形的颜色**/
	private int trackColor;
	/**当前进度*/
	private int curPercent;
	/**
	 * Declared volatile so the animation threads see the increment made on the calling thread.
	 */
	private volatile int animGeneration;
	/**圆的半径*/
	private float radius;
	/**进度条弧度*/
	private float sweepAngle;
	/**圆心x的坐标*/
	private float centerX;
	/**圆心y的坐标*/
	private float centerY;
	/**进度条颜色*/
	private int progressColor;
	/**圆形的颜色*/
	private int circleColor;
	/**字体大小**/
	private float textSize;
	/**圆环宽度**/
	private float strokeWidth;
	
	public CirclePercentAnticlockwiseView(Context context) {
		this(context,null);
	}
	public CirclePercentAnticlockwiseView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public CirclePercentAnticlockwiseView(Context context, AttributeSet attrs,
				int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.CirclePercentView,defStyleAttr,0);
		// Attributes are read by index from the CirclePercentView styleable, each with a default.
		// The initial percent is stored inverted: 30 gives a remainder of 70.
		strokeWidth=ta.getDimension(6,PxUtils.dpToPx(10, context));
		initialPercent=ta.getInteger(2,0);
		remainder=maxPercent-initialPercent;
		trackColor=ta.getColor(5, 0xffffffff);
		progressColor=ta.getColor(4, 0xff274e71);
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
		// Only when both dimensions are exact does the radius follow half the width. Any other
		// mode gives a square twice the attribute radius, so 140px gives 280 by 280.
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
		//进度条总角度为270度，所以进度条角度是270/最大数，再乘以剩余数
		sweepAngle=(float)remainder/maxPercent*270;
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(circleColor);
		canvas.drawCircle(centerX, centerY, radius,paint);
		
		Paint paintArc=new Paint();
		paintArc.setColor(trackColor);
		paintArc.setAntiAlias(true);
		RectF rectFarc=new RectF(0.0f,0.0f,(float) (width),(float) (height));
		// Wedges start at 180 degrees, the left side, and Canvas sweeps clockwise, so the full
		// track runs over the top and ends at the bottom.
		canvas.drawArc(rectFarc, 180, 270, true, paintArc);
		
		Paint paintArcs=new Paint();
		paintArcs.setColor(progressColor);
		paintArcs.setAntiAlias(true);
		RectF rectFarcs=new RectF(0.0f,0.0f,(float) (width),(float) (height));
		canvas.drawArc(rectFarcs, 180,sweepAngle, true, paintArcs);

		Paint paint1=new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(circleColor);
		canvas.drawCircle(centerX, centerY, radius-strokeWidth, paint1);

		Paint txtpaint=new Paint();
		String text=""+(maxPercent-remainder);
		txtpaint.setTextSize(textSize);
		float textWidth=txtpaint.measureText(text);
		txtpaint.setColor(0xffffffff);
		canvas.drawText(text, centerX-textWidth/2, centerY, txtpaint);
		
		Paint trackpaint=new Paint();
		trackpaint.setAntiAlias(true);
		trackpaint.setColor(trackColor);
		// These two small circles round off the fixed ends of the band: the bottom centre, where
		// the track ends, and the left middle, where the wedges start.
		canvas.drawCircle(width/2, height-strokeWidth/2, strokeWidth/2-1, trackpaint);

		Paint progresspaint=new Paint();
		progresspaint.setAntiAlias(true);
		progresspaint.setColor(progressColor);
		canvas.drawCircle(strokeWidth/2, height/2, strokeWidth/2-1, progresspaint);
		Position circlePositon=new Position();
		Position vertexPosition=new Position();
		circlePositon.xPoint=centerX;
		circlePositon.yPoint=centerY;
		// The moving end sits at sweepAngle past the 180-degree start, midway through the band.
		// Multiplying by 3.14/180 gives radians for Math.cos and Math.sin.
		vertexPosition=offsetPosition(circlePositon, radius-strokeWidth/2, (sweepAngle+180)*3.14/180);
		Paint smallpaint=new Paint();
		smallpaint.setAntiAlias(true);
		// The cap takes the progress colour only when the band is full, that is when remainder
		// equals maxPercent.
		if(sweepAngle==270){
			smallpaint.setColor(progressColor);
		}else{
			smallpaint.setColor(trackColor);
		}
		canvas.drawCircle(vertexPosition.xPoint, vertexPosition.yPoint, strokeWidth/2, smallpaint);

	}
	
	public void setPercent(int progressValue){
		setCurPercent(progressValue);
	}
	public void setParameter(int maxPercent){
		this.maxPercent=maxPercent;
		remainder = this.maxPercent;
	}
	private void setCurPercent(int percent){
		this.curPercent = percent;
		final int target = percent;
		final int generation = ++animGeneration;
		// Each call starts a new background thread; an older thread stops once a newer call has
		// started, so only the latest call writes remainder.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With maxPercent 100 and target 40, i runs from 100 down to 60. Once i drops
				// below 70, each pause grows by 3 ms, from 10 up to 31. A maxPercent under 10
				// gives an interval of 0, so there is no slowing.
				int percentInterval =(int) (maxPercent*0.1);
				int sleepTime = 10;
				for (int i = maxPercent; i >=maxPercent-target; i--) {
					if(i - (maxPercent-target) <percentInterval && sleepTime < 30){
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
				    remainder=i;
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
	    // The given Position is moved in place and returned.
	    originPosition.xPoint = originPosition.xPoint + xOffset;
	    originPosition.yPoint = originPosition.yPoint + yOffset;
	    return originPosition;
	}
	
}

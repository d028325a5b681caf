/*
 * Custom view that draws one random box-like figure at a given point: a square, a second square
 * shifted from it, and two faces joining them. The constructor picks the colour pair from rnd, and
 * picks random alpha, size, rotation and shift. onDraw rebuilds the path from these values on
 * every call and records each square's corners for the joining faces.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Random;

public class ShapeView extends View {
	/**
	 * Distance between the two squares, up to 70% of radius.
	 */
	float offset;
	double angle;
	double angle2;

	Paint paint;
	float radius=200;
	float centerX=100;
	float centerY=100;
	float[] startXs=new float[4];

	float[] startYs=new float[4];

	float[] endXs=new float[4];
	float[] endYs=new float[4];


	int fillColor;
	int strokeColor;
	Path path;



	public ShapeView(Context context, float x, float y,float radiusFactor, int rnd) {
		super(context);
		Random rnd2=new Random();
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);

		path = new Path();
		path.setFillType(Path.FillType.WINDING);

		// Checks run in order: rnd 8 takes the first pair, 6 the second (even but not a multiple
		// of 4), 9 the third and 7 the last.
		if (rnd%4==0){
			fillColor = 0xd6903e;
			strokeColor = 0x775419;
		} else if (rnd%2==0){
			fillColor = 0xfda54e;
			strokeColor = 0xcb853f;
		} else if (rnd%3==0){
			fillColor = 0xafbb38;
			strokeColor = 0x898f40;
		} else {
			fillColor = 0xd2e03f;
			strokeColor = 0xadb837;
		}

		// A random alpha from 0 to 254 goes into the top byte, which is zero in every colour
		// above, so the XOR just sets it.
		int alpha= rnd2.nextInt(255)<<24;
		fillColor ^= alpha;
		strokeColor ^= alpha;

		centerX=x;
		centerY=y;
		radius=(25 + rnd2.nextFloat()*75)*radiusFactor;

		this.angle=-45d+rnd2.nextDouble()*90d;
		this.angle2=rnd2.nextDouble()*90;
		offset=rnd2.nextFloat()*radius*0.7f;

	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float sx=centerX;
		float sy=centerY;
		float px=sx;
		float py=sy;

		// draw block
		float x=0;
		float y=0;
		path.reset();
		path.moveTo(sx,sy);
		// Each edge is radius long and turns 90 degrees, so after four steps px and py are back at
		// the center; startXs[n] holds the corner where edge n begins.
		for (int n = 0;  n<4 ;n++) {
			x=px+(float)(radius*Math.cos(this.angle/180d * Math.PI));
			y=py+(float)(radius*Math.sin(this.angle/180d * Math.PI));
			path.lineTo(x,y);
			this.startXs[n]=px;
			this.startYs[n]=py;
			px=x;
			py=y;
			this.angle+=90;
		}
		path.close();
		paint.setColor(fillColor);
		canvas.drawPath(this.path,this.paint);

		// draw block2
		px=sx = (float)(px + offset*Math.cos(this.angle2/180d * Math.PI));
		py=sy = (float)(py + offset*Math.sin(this.angle2/180d * Math.PI));
		path.reset();
		path.moveTo(sx,sy);
		for (int n = 0;  n<4 ;n++) {
			x=px+(float)(radius*Math.cos(this.angle/180d * Math.PI));
			y=py+(float)(radius*Math.sin(this.angle/180d * Math.PI));
			path.lineTo(x,y);
			this.endXs[n]=px;
			this.endYs[n]=py;
			px=x;
			py=y;
			this.angle+=90;
		}
		path.close();
		paint.setColor(fillColor);
		canvas.drawPath(this.path,this.paint);

		// draw sides
		path.reset();
		path.moveTo(this.startXs[0],this.startYs[0]);
		path.lineTo(this.startXs[1],this.startYs[1]);
		path.lineTo(this.endXs[1],this.endYs[1]);
		path.lineTo(this.endXs[0],this.endYs[0]);
		path.lineTo(this.startXs[0],this.startYs[0]);

		path.moveTo(this.startXs[0],this.startYs[0]);
		path.lineTo(this.endXs[0],this.endYs[0]);
		path.lineTo(this.endXs[3],this.endYs[3]);
		path.lineTo(this.startXs[3],this.startYs[3]);
		path.lineTo(this.startXs[0],this.startYs[0]);


		path.close();
		paint.setColor(fillColor);
		canvas.drawPath(this.path,this.paint);
	}



}

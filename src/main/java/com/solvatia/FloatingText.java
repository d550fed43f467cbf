/*
 * An actor that moves a line of text, a 32-pixel sprite, or both from its position toward a
 * target, with progress shaped by an interpolator over a duration divided by the inherited scale.
 * spawn builds one with fixed defaults, appends it to a list and starts it. The owner then calls
 * update each tick to advance a small state machine, and draw each frame to render the sprite,
 * text and optional connector line. easedProgress, written by update, is shared with draw, where
 * it sets the fade alpha.
 */
package com.solvatia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class FloatingText extends Actor 
{
	private String text;
	private Animation2 image;
	private int colorIndex = 0;
	private boolean fading = false;
	
	private long startTime;
	private int duration;
	/**
	 * 0 idle, 1 starting, 2 moving to the fixed target, 3 moving toward the connector actor, 4
	 * finished; update has no case for 4, so a finished instance stays there.
	 */
	private int state;
	
	private float easedProgress;
	
	/**
	 * In state 2 connectorX/connectorY are the absolute target; in state 3 they are an offset
	 * added to the connector's position; draw also uses them as the start of the connector line.
	 */
	private float connectorX;
	private float connectorY;
	private boolean connectorVisible = false;
	private Paint paint;
	private Rect sourceRect;
	private Actor connector;
	
	private Interpolator interpolator;
	
	public FloatingText(String name, RectF bounds, float speed, TileMap map,
						float x, float y, 
						float connectorX, float connectorY, 
						Actor connector, int duration, 
						Interpolator interpolator, 
						String text, Animation2 image, int colorIndex,
						boolean fading) 
	{
		super(name, bounds, speed, map, x, y);
		this.connectorX = connectorX;
		this.connectorY = connectorY;
		this.connector = connector;
		this.duration = duration;
		this.interpolator = interpolator;
		this.text = text; 
		this.image = image;
		if (this.image != null)
			this.image.reset();
		this.colorIndex = colorIndex;
		this.state = 0;
		this.fading = fading;
		// This paint belongs to the instance and is restyled on each draw, so the shared text
		// paints passed to draw are only read.
		this.paint = new TextPaint();
		this.sourceRect = new Rect();
	}
	
	/**
	 * Travel time is baseDuration/speed truncated to an int, e.g. 1000/2 gives 500; the target is
	 * the bounds' left edge and a quarter of its height above its top, e.g. top 100 and height 40
	 * give 90.
	 */
	public static void spawn(ArrayList floaters, 
							TileMap map,
							float speed,
							Animation2 image,
							String text, 
							int colorIndex,
							RectF bounds,
						   	float baseDuration) 
	{
		
		
		floaters.add(new FloatingText("text", 
									new RectF(	bounds.left, 
											    bounds.top, 
											    bounds.width() + bounds.left, 
											    bounds.height() + bounds.top), 
									30,
									map,
									0, 			// x
									speed, 		// y
									bounds.left,		// target x of the text
									bounds.top-bounds.height()/4,		// target y of the text
									null, 		// connector
									(int)(baseDuration/speed), 
									new DecelerateInterpolator(),
									text,
									image,
									colorIndex, false));
		// make sure the array list is sized 
		floaters.trimToSize();
		// start the animation
		((FloatingText)floaters.get(floaters.size() - 1)).start();
	}
	
	public void draw(Canvas canvas, Paint[] paints, TextPaint[] textPaints, Bitmap spritesheet) {	
		canvas.save();
		// Every style value comes from textPaints[colorIndex], so colorIndex must be a valid index
		// into that array.
		paint.setTypeface(textPaints[getColorIndex()].getTypeface());
		paint.setColor(textPaints[getColorIndex()].getColor());
		paint.setTextSize(textPaints[getColorIndex()].getTextSize());
		paint.setAntiAlias(textPaints[getColorIndex()].isAntiAlias());
		paint.setFakeBoldText(textPaints[getColorIndex()].isFakeBoldText());
		paint.setStrokeWidth(textPaints[getColorIndex()].getStrokeWidth());
		paint.setStrokeCap(textPaints[getColorIndex()].getStrokeCap());
		paint.setStrokeJoin(textPaints[getColorIndex()].getStrokeJoin());
		if (getText() != null) {
			if (!fading)
				paint.setShadowLayer(1, 0, 0, Color.BLACK);
		}
		if (getImage() != null) {
			// The sprite is always drawn fully opaque; only the text and connector fade.
			paint.setAlpha(255);
			// Frame grid coordinates are in 32-pixel tiles, e.g. frame (3,1) gives the source rect
			// (96,32)-(128,64).
			sourceRect.set(getImage().getCurrentX() * 32, getImage().getCurrentY() * 32, getImage().getCurrentX() * 32 + 32, getImage().getCurrentY() * 32 + 32);
			// The flip applies to the sprite alone; the text and connector are drawn unflipped.
			canvas.save();
			// The pivot is the horizontal centre and bottom edge of a 32-wide, 32-high sprite, so
			// a flip value of -1 mirrors it in place.
			canvas.scale(getImage().getFlipX(), getImage().getFlipY(), getBounds().left + 16, getBounds().top + 32);
			canvas.drawBitmap(spritesheet, sourceRect, getBounds(), paint);
			canvas.restore();
		} 
		if (getText() != null) {
			
			if (fading) {
				// Alpha falls as eased progress rises, e.g. eased 0.25 gives 191; the clamp keeps
				// it in 0..255 when the interpolator returns values outside 0..1.
				int alpha = (int)((1.0f-getEased()) * 255);
				if (alpha > 255)
					alpha = 255;				
				if (alpha < 0)
					alpha = 0;
				paint.setAlpha(alpha);
			}
			canvas.drawText(getText(), x, y, paint);
		}
		if (connectorVisible && connector != null) { 
			if (fading) {
				int alpha = (int)((1.0f-getEased()) * 255);
				if (alpha > 255)
					alpha = 255;				
				if (alpha < 0)
					alpha = 0;
				paint.setAlpha(alpha);
			}
			// The line runs from (connectorX, connectorY) to the connector actor's centre, and a
			// dot with a radius of twice the stroke width marks that centre.
			canvas.drawLine(connectorX, 
					connectorY, 
					connector.x + connector.width / 2,  
					connector.y + connector.height / 2, 
					paint);	
			canvas.drawCircle(connector.x + connector.width / 2,  
					connector.y + connector.height / 2,
					paint.getStrokeWidth()*2, paint);
		}
		canvas.restore();
	}

	public void setConnectorVisible(boolean connectorVisible) {
		this.connectorVisible = connectorVisible;
	}
	
	/**
	 * update divides duration by scale, so scale 2 halves the travel time; the same value is
	 * passed on as the sprite animation speed.
	 */
	public void setScale(float scale) {
		this.scale = scale; 
		if (this.image != null) {
			this.image.setSpeed(scale);
		}
	}
	
	public int getColorIndex() {
		return colorIndex;
	}
	
	/**
	 * The sprite animation advances on every call, whatever the state; the return value is the
	 * state after this step.
	 */
	public int update() 
	{
		if (image != null)
			image.advance();
		switch (state)
		{	case 0: // idle state, do nothing
					break;
			case 1: // starting state, set launch/start time for the floating text
					// The start time is taken on the first update after start, not when start is
					// called.
					startTime = GameClock.getGameTime();
					if (connector == null) { // no connector means we move to the target position
						state = 2;
					} else {
						state = 3; // move towards the connector
					}					
					break;
			case 2: // floating text is launching towards some location 
					float birth = (float)(GameClock.getGameTime() - startTime);
					// duration / scale is float division because scale is a float, e.g. 500 ms at
					// scale 1 with 250 ms elapsed gives 0.5.
					float percentage = birth / (duration / scale);
					easedProgress = interpolator.getInterpolation(percentage);
					// The step is applied to the current position rather than the start point, so
					// the motion compounds: eased 0.5 on two successive calls covers 75% of the
					// distance.
					x += (connectorX - x) * easedProgress;
					y += (connectorY - y) * easedProgress; 
					// condition the kill of the animation, either by end of 
					// lifetime, or end of display frames
					if (image != null) {						
						// With an image in play mode 0, the text stays in state 2 past its
						// duration until the animation shows its last frame; other play modes end
						// as soon as the time is up.
						if (percentage >= 1 && image.getPlayMode() == 0 && image.isLastFrame()
								|| percentage >= 1 && image.getPlayMode() != 0) {
							state = 4;			
						}	
					} else {						
						if (percentage >= 1) {
							state = 4;			
						}					
					}
					break;
			case 3: // floating text is launching towards the connector object
					if (connector == null) {
						state = 4;
					} else {
						float birth2 = (float)(GameClock.getGameTime() - startTime);
						float percentage2 = birth2 / (duration / scale);
						easedProgress = interpolator.getInterpolation(percentage2);
						// The target follows the connector while it moves, because its current x
						// and y are read on every update.
						x += (connector.x + connectorX - x) * easedProgress;
						y += (connector.y + connectorY - y) * easedProgress; 
						if (image != null) {						
							if (percentage2 >= 1 && image.getPlayMode() == 0 && image.isLastFrame()
									|| percentage2 >= 1 && image.getPlayMode() != 0) {
							state = 4;			
							}
						} else {						
							if (percentage2 >= 1) {
								state = 4;			
							}					
						}
					}
					break;
		}
		return state;
	}
	
	public void start() {
		state = 1;
	}
	
	public int getState() {
		return state;
	}
	
	public String getText() {
		return text;
	}
	
	public float getEased() {
		return easedProgress;
	}
	
	public Animation2 getImage() {
		return image;
	}
}

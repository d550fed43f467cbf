package com.pelbevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Horizontal gauge of bars with values in [0..1]. Bar 0 is a plain fill. Bar 1 is split into
 * sector colors between mark positions unless drawSolid is set.
 */
public class gaugeBar extends View {

    private Paint paint;
    private int[] barColors;
    private float[] barValues, previousBarValues, markPositions;
    private int[] sectorColors;
    private boolean drawSolid = false;

    private long animStartTime = 0;

    Interpolator interpolator;
    private Orientation orientation = Orientation.HORIZONTAL;
   
    //Content area, recomputed on every draw
    private float contentWidth, contentHeight, startX, startY;

    public gaugeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        //Min values
        setMinimumHeight(dpToPx(8));
        setMinimumWidth(dpToPx(64));
        
        //Setup paint
        paint = new Paint(); 
        paint.setAntiAlias(true);

        barColors = new int[]{0xFF888888, 0xFF00FF00};
        // Bar 0 starts full, so its gray covers the whole track behind bar 1.
        barValues = new float[]{1.0f, 0.0f};
        previousBarValues = new float[]{1.0f, 0.0f};
        
        //Make sure that markPositions.length - 1 == sectorColors.length
        markPositions = new float[]{0.0f,0.25f,0.5f,0.75f,1.0f};
        sectorColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFF00FF00};

        interpolator = new DecelerateInterpolator();
        // Values and previous values start equal, so the first draw is settled and does not
        // animate.
        animStartTime = System.currentTimeMillis();
    }

    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 1dp at density 2.625 gives 3.125, which becomes
        // 3.
        return (int)(dp * scale + 0.5f);
    }

    //Fill a shape with white
    private void applyWhiteFill() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }
    
    //Fill shape with color
    private void applyFillColor(int color) {
    	paint.setColor(color);
    	paint.setStyle(Paint.Style.FILL);
    }

    //Check if values array is identical to the current value array
    private boolean valuesEqual(float[] values) {
        // This reads one entry of values for each index of barValues, so values must be at least
        // that long.
        boolean retVal = true;

        //For every value
        for (int i = 0; i < barValues.length; i++) {
            //Are the two values not the same
            if (barValues[i] != values[i]) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    // Interpolates the value from previousBarValue to intended value
    // Returns value on the interpolation line, equals intended value if animation is over
    private float getAnimatedValue(int i) {
        long now = System.currentTimeMillis();
        // animStartTime is set one second ahead. 400ms after setBarValue it is 600ms away, so
        // ratio is 0.4, and ratio reaches 1 after a full second.
        float ratio = 1.0f - ((animStartTime - now) / 1000f);

        float barValue = barValues[i];
        
        if (isSettled() || ratio >= 1.0f) {
            barValue = barValues[i];
        }
        else {
            if (barValues[i] > previousBarValues[i]) {
                barValue = previousBarValues[i] + (barValues[i] - previousBarValues[i]) * interpolator.getInterpolation(ratio);
                // Requesting another frame keeps the animation running until ratio reaches 1.
                invalidate();
            }
            else if (barValues[i] < previousBarValues[i]) {
                barValue = previousBarValues[i] - (previousBarValues[i] - barValues[i]) * interpolator.getInterpolation(ratio);
                invalidate();
            }
        }

        return barValue;
    }

    //Draw the outside border of the gaugebar
    private void applyStrokePaint() {
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1));
    }

    //Checks if values array and previous values array are identical
    private boolean isSettled() {
        // previousBarValues needs at least barValues.length entries.
        boolean retVal = true;

        //For every value
        for (int i = 0; i < barValues.length; i++) {
            //Are the two values not the same
            if (barValues[i] != previousBarValues[i]) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        contentWidth = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());
        contentHeight = this.getHeight() - (this.getPaddingTop() + this.getPaddingBottom());
        startX = this.getPaddingLeft();
        startY = this.getPaddingTop();
        
        //Inset between the border and the bars
        float margin = dpToPx(2);

        applyWhiteFill();
		// White fill clears the area, then the same rect gets a 1dp black outline.
		canvas.drawRect(startX, startY, startX + contentWidth, startY + contentHeight, paint);
        applyStrokePaint();
		canvas.drawRect(startX, startY, startX + contentWidth, startY + contentHeight, paint);

		//Draw different lengths of gauges
        if (drawSolid) {
        	//Regular old rectangle
            for (int i = 0; i < barValues.length; i++) {
                // Bars are painted in array order, so later bars cover earlier ones. barColors
                // needs one color per value.
                float barValue = (contentWidth - (margin * 2)) * getAnimatedValue(i);
                if (barValue > 0) {
                    applyFillColor(barColors[i]);
                    canvas.drawRect(startX + margin, startY + margin, startX + barValue + margin, startY + contentHeight - margin, paint);
                }
            }
        }
        else {
        	//Pacman gauge
            float barValue = (contentWidth - (margin * 2)) * getAnimatedValue(0);
            if (barValue > 0) {
                applyFillColor(barColors[0]);
                canvas.drawRect(startX + margin, startY + margin, startX + barValue + margin, startY + contentHeight - margin, paint);
            }

            //Draw pacman gauge with different sectors underneath
            barValue = getAnimatedValue(1);
            float barValue2= (contentWidth - (margin * 2)) * barValue;

            // With value 0.6 and marks 0, .25, .5, .75, 1, sector 2 is drawn to 0.6, sector 1 to
            // 0.5 and sector 0 to 0.25. Each lower sector overpaints the left part, leaving one
            // band per color.
            for (int i = sectorColors.length - 1; i >= 0; i--) {
                if (barValue >= markPositions[i]) {
                    // markPositions[i+1] is read here, so it needs one entry more than
                    // sectorColors.
                    barValue2 = (barValue >= markPositions[i+1]) ? (contentWidth - (margin * 2))* markPositions[i+1] : (contentWidth - (margin * 2)) * barValue;
                    applyFillColor(sectorColors[i]);
                    canvas.drawRect(startX + margin, startY + margin, startX + barValue2 + margin, startY + contentHeight - margin, paint);
                }
            }
        }
        
        //Draw white lines at the inner mark positions
        applyWhiteFill();
        for (int i = 0; i < markPositions.length; i++) {
            // Marks at 0 or 1 would fall on the border and are skipped.
            if (markPositions[i] != 0 && markPositions[i] != 1) {
            	// The 1dp stroke width from applyStrokePaint still applies, because only color and
            	// style were changed.
            	canvas.drawLine(startX + margin + (contentWidth - (margin * 2)) * markPositions[i], startY + margin, startX + margin + (contentWidth - (margin * 2)) * markPositions[i], startY + contentHeight - margin, paint);
            }
        }
    }

    /**
     * This method sets all the colors that are used in this GaugeBar.
     * @param color an array with all the colors.
     */
    public void setBarColor(int[] color){
        // The array is kept by reference, so later changes to it show on the next draw.
        this.barColors = color;
        invalidate();
    }

    /**
     * This method sets all the position (value) of the bars.
     * @param values an array with all the values. The values can vary between [0..1]. Each value fills up more of the GaugeBar
     */

    public void setBarValue(float[] values) {
    	if (!valuesEqual(values)) {
    		// The values shown now become the animation start point.
    		float[] shownValues = new float[barValues.length];
    		for (int i = 0; i < shownValues.length; i++) {
    			shownValues[i] = getAnimatedValue(i);
    		}
    		previousBarValues = shownValues;
    		// A copy is kept, so the caller may edit and pass the same array again.
    		barValues = values.clone();
    	} else {
    		return;
    	}
        
        // Clamping writes into the kept copy, not the caller's array.
        for(int i=0;i<barValues.length;i++){
        	if(barValues[i] < 0){
        		barValues[i] = 0;
        	} else if(barValues[i] > 1 ){
        		barValues[i] = 1;
        	}
        }
        
        if (!isSettled()) {
            animStartTime = System.currentTimeMillis() + 1000;
        invalidate();
        }
    }

    /**
     * This method sets the colors that are shown underneath the bar
     * @param color an array with all the colors. Each color fills the part of the bar between two neighbouring mark positions: [mark[0]..mark[1]] = color[0], [mark[1]..mark[2]] = color[1]
     */
    public void setColorSector(int[] color){
        this.sectorColors = color;
        invalidate();
    }

    
    public void setDrawSolid(boolean drawSolid) {
        this.drawSolid = drawSolid;
        invalidate();
    }

    /**
     * This method sets the lines that are shown under the second bar
     * @param sectors an array with the positions of all the lines. The sectors can vary between [0..1]. Each sector draws a line on the correct place.
     */
    public void setMarkSector(float[] sectors) {
        this.markPositions = sectors;
        
        // Clamping modifies the caller's array in place.
        for(int i=0;i<markPositions.length;i++){
        	if(markPositions[i] < 0){
        		markPositions[i] = 0;
        	} else if(markPositions[i] > 1 ){
        		markPositions[i] = 1;
        	}
        }
    }
}

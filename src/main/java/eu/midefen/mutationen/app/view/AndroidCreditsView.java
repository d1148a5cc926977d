package eu.midefen.mutationen.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * shows the credit text scrolling upwards in a perspective deformation 
 */
public class AndroidCreditsView extends View
{
	private static final float TEXT_SIZE= 36;
	
	// polygon deformation, source and dest
	private float[] _polySource = {0,0, 0,0, 0,0, 0,0};
	private float[] _polyDest = {0,0, 0,0, 0,0, 0,0};
	
	// current translation of the text and height of all the text lines together
	private float _currentTextTranslation = 0;


	private String[] _lines = {""};
	/**
	 * Line pitch is 1.3 times the text size: 36 * 1.3 = 46.8 px per line.
	 */
	private static final float LINE_HEIGHT = TEXT_SIZE * 1.3f;
	private float _textHeight = 0;
	
	// how many lines fit on screen, see onSizeChanged
	private float _shownLines = 0;
	
	// set to true when text travelled from top to end
	private boolean _hasShownAll = false;
	
	/**
	 * These stay 0 until onSizeChanged runs, because the view has no size yet when fields are
	 * initialised.
	 */
	private int _width = getWidth();
	private int _height = getHeight();
	
	private final Paint _paint = new Paint();
	private final Matrix _matrix;

	
	/**
	 * CONSTRUCTOR
	 * 
	 * sets up the text paint and the deformation matrix. 
	 * 
	 * @param context
	 * @param attrs
	 */
	public AndroidCreditsView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		_paint.setColor(Color.WHITE);
		_paint.setTextSize( TEXT_SIZE );
		_paint.setTextAlign(Paint.Align.CENTER);
		_paint.setAntiAlias(true);
		
		_matrix = new Matrix();
		
		_currentTextTranslation = 0;
		
		invalidate();
	}
	

	/**
	 * is called when the available canvas size is changed. 
	 * @params w, h = new width and height
	 * @params ow, oh = old width and height
	 */
	@Override
	public final void onSizeChanged(int w, int h, int ow, int oh)
	{
		_width = w;
		_height = h;
		
		// Corner offsets scale with the width. For w = 800: wf = 200 and ht ≈ 133.3, so the top
		// edge narrows to 200..600 and the bottom edge widens to -133..933.
		float wf = w /4f;
		float ht = wf /1.5f;
		
	
		//source polygon points: 
		//  p0 --- p1
		//  |       |
		//  p3 --- p2
		_polySource = new float[]{
				0,0,
				w,0, 
				w,h,
				0,h
		};
		
	
		//dest polygon points: 
		//      p0 --- p1
		//     /         \
		//      p3 --- p2
		_polyDest = new float[] {
				wf,0,
				w-wf,0,
				w+ht,h,
				-ht,h 
		};
	
		// 8 coordinates >> 1 = 4 point pairs, which maps the whole view rectangle onto the
		// trapezoid.
		_matrix.setPolyToPoly(_polySource, 0, _polyDest ,0, _polyDest.length>>1);
		
		// how many lines are shown on screen
		_shownLines = ( _height / LINE_HEIGHT );
		
		invalidate();
	}
	
	/**
	 * sets the text lines to show.
	 */
	public final void setLines(String[] lines)
	{
		_lines = lines;
		_textHeight = _lines.length * LINE_HEIGHT;
	}

	/**
	 * increases the translation to move text over canvas. 
	 * loops to 0 when full text is shown. 
	 * @param amount is the amount to translate. 
	 */
	public final void updateTranslation(float amount)
	{
		_currentTextTranslation += amount;
		// The scroll restarts only after all lines have passed, and the flag is never reset.
		if (_currentTextTranslation > _textHeight) {
			_currentTextTranslation = 0;
			_hasShownAll = true;
		}
	}
	

	/**
	 * Method called by super class when this View should be drawn.
	 * draws the visible lines through the deformation matrix.
	 */
	@Override
	public final void dispatchDraw(Canvas canvas) 
	{
		super.dispatchDraw(canvas);

		canvas.save();
		canvas.concat(_matrix);

		
		// we draw only the lines that fit on screen
		float startLinePos = _currentTextTranslation / LINE_HEIGHT; 
		float endLinePos = startLinePos + _shownLines;
		
		// Offset of the first visible line, which may sit partly above the top. For a translation
		// of 100: the start line is 2, so t = 93.6 - 100 = -6.4 (the baseline of drawText).
		float t = ( ( (int) startLinePos ) * LINE_HEIGHT ) - _currentTextTranslation;
		float x = _width / 2.0f;
		// Stops at the on-screen line count or at the end of the array, so an empty array draws
		// nothing.
		for (int j = (int) startLinePos; j < endLinePos && j < _lines.length; j++) {
			
			canvas.drawText(_lines[j], x, t, _paint);
			
			t += LINE_HEIGHT;
		}
		
		canvas.restore();
		
	}

	/**
	 * indicates if full text travelled from top of screen to end. 
	 * @return true if text shown 
	 */
	public final boolean hasShownAllText() 
	{
		return _hasShownAll;
	}
}

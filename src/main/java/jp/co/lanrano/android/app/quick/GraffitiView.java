/*
 * A zoomable, rotatable image view in which a finger stroke marks a region and an effect (blur,
 * square or shaped mosaic, eraser) is then applied to the displayed bitmap through native
 * routines. setImage loads and sizes originalBitmap, copies it into currentBitmap and calls
 * layoutImage, which fixes the fit scale, the saved transform and the overlay bitmap that
 * drawCanvas paints on. onTouch turns one-finger moves into a Path in image pixels (via
 * PointMapper) drawn on that overlay, while two fingers change scale, offset and rotation. On lift
 * a StrokeRecord is appended to strokes, after trimming undone entries, and replayStroke runs the
 * effect chosen by its type. getSaveImg renders the result for export.
 */
package jp.co.lanrano.android.app.quick;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.valteren.pixlerblureffect.R;
import com.valteren.pixlerblureffect.activity.EditActivity;

import app.bitmap.BitmapLoader;

import java.util.ArrayList;

public class GraffitiView extends View  implements View.OnTouchListener{

	public Context context;
	/**
	 * Loaded source image; the mosaic passes read it as their first input, and out-of-memory
	 * recovery replaces it with an 80% copy.
	 */
	public Bitmap originalBitmap;
	/**
	 * Edited image that onDraw paints; effects write their result into it through
	 * nativePutBlurImg.
	 */
	public Bitmap currentBitmap;
	public Bitmap saveBitmap;
	/**
	 * Shared scratch bitmap: the transparent stroke overlay that drawCanvas paints on, or, after
	 * saveSnapshot, a copy of currentBitmap used as effect input or for restoring.
	 */
	public Bitmap backupBitmap;
	
	// 保存用 変数
	public Bitmap viewCapture;
	
	/**
	 * Live transform: rotation in degrees and offsets in view pixels; updateMatrix folds these
	 * with scale into imageMatrix.
	 */
	public float scale = 1f;
	public float rotation = 0;
	public float offsetX = 0;
	public float offsetY = 0;
	public float imageWidth;
	public float imageHeight;
	public float viewWidth;
	public float viewHeight;

	/**
	 * Frame size reported by onMeasure and used to centre the image; layoutImage assigns it only
	 * in its fitToView branch.
	 */
	public float scaledWidth;
	public float scaledHeight;

	/**
	 * Transform captured at the end of layoutImage; resetTransform, setOffset and getSaveImg
	 * measure against these values.
	 */
	public float savedRotation;
	public float savedScale = 1f;
	public float savedOffsetX;
	public float savedOffsetY;
	/**
	 * Stroke history. The last undoCount entries count as undone and are removed before the next
	 * finished stroke is added.
	 */
	public ArrayList<StrokeRecord> strokes;

	public Paint guidePaint;
	private Paint strokePaint;
	public int paintColor;
	/**
	 * Matrix drawn with in onDraw; updateMatrix does nothing while it is null.
	 */
	public Matrix imageMatrix;
	/**
	 * Canvas bound to backupBitmap; it must be rebuilt each time backupBitmap is replaced, as
	 * resetCanvas and layoutImage do.
	 */
	public Canvas drawCanvas;
	public Path currentPath;
	/**
	 * True from ACTION_DOWN to ACTION_UP; onDraw overlays the stroke bitmap only during this span.
	 */
	private boolean isDrawing = false;
	
	/**
	 * Last single-touch position in view pixels, used to place the size guide.
	 */
	public float touchX = 0;
	public float touchY = 0;
	/**
	 * Stroke width in image pixels; drawn on screen it becomes pathSize*scale.
	 */
	private float pathSize = 0;

	
	private float strokeStartX;
	private float strokeStartY;
	/**
	 * Fit scale from the last layoutImage; converts the view-pixel sizes passed to setPathSize
	 * into image pixels.
	 */
	private float baseScale;
	private float defaultPathSize = 50f;

	public Paint normalPaint;
    public Paint monoPaint;
    public ColorMatrixColorFilter grayscaleFilter;
    public boolean isMono=false;
    public boolean fitToView;
    
    private boolean flagSelected=true;
    private boolean saveTime = false;//保存時にタッチを無効
    
    /**
     * Current effect strength, copied into each StrokeRecord and read back as its size when
     * replayed.
     */
    private int blurSize=1;//画像ぼかしサイズ
    /**
     * Set while out-of-memory recovery swaps the bitmaps; onDraw and onTouch do nothing until it
     * clears.
     */
    private boolean busy=false;//画像加工中か判定

	/**
	 * How many trailing entries of strokes are undone; reset to 0 when a new stroke trims them
	 * away.
	 */
	public int undoCount=0;//アンドゥ済みの数
	
	/**
	 * Outputs of setScall: the downsampling divisor and the radius passed to the native blur.
	 */
	int sampleScale;
	int blurRadius;
	public PointMapper pointMapper;
	
	//ネイティブ
	public native void nativeLanraNo(Bitmap input, Bitmap output, Bitmap retBitmap, int blurLevel);
	/**
	 * Implemented in the native library loaded by the static block below.
	 */
	public native void nativePutBlurImg(Bitmap input, Bitmap output);
	public native void nativePointMosaic(Bitmap input, Bitmap output, Bitmap retBitmap, int mosaicSize);
	public native void nativePointMosaic2(Bitmap input, Bitmap output, Bitmap retBitmap, int mosaicSize);
	public native void nativePointMosaicTriangle(Bitmap input, Bitmap output, Bitmap retBitmap, int mosaicSize);
	public native void nativePointMosaicHoneycomb(Bitmap input, Bitmap output, Bitmap retBitmap, int mosaicSize);
	public native void nativePointEraser(Bitmap input, Bitmap output,Bitmap retBitmap);
	
	/**
	 * Edit type stored with each new stroke and used by replayStroke to select the effect.
	 */
	private int pointEditType=32;//編集種別
	private boolean capturing=false;//保存用のキャプチャ中はガイドを描画しない
	
	/**
	 * Offset guide state. offsetScale is the requested offset in image units; offsetValue is 0,
	 * +offsetScale or -offsetScale by offsetType and moves the stroke point sideways, while
	 * offsetScale moves it upward.
	 */
	private boolean offsetMenuShown=false;
	private int offsetType=0;//オフセットタイプ
	private float offsetScale=0;//オフセットタイプの数値を変換ガイド修正用
	private float offsetValue=0;//ガイド描画数値	
	
	private boolean guideEnabled=true;
	private boolean liteColorFlag=false;

	/**
	 * Cleared during a pinch so the single-finger code does not paint; set again on ACTION_DOWN or
	 * by the 100 ms check in ACTION_MOVE.
	 */
	private boolean drawingEnabled = true;

	// マルチタッチ用パラメータ
	public boolean touchMoving=false;//マルチタッチ操作中
	/**
	 * Pinch baseline taken at ACTION_POINTER_DOWN: scale, finger spacing, midpoint, and the
	 * offsets relative to that midpoint.
	 */
	private float startScale;
	private float startOffsetX, startOffsetY;
	private float startDistance;
	private float lastAngle;
	private float touchStartX, touchStartY;
	public long  lastTouchTime;
	private float pinchMidX, pinchMidY;
	/**
	 * Two-element point mapped through inverseMatrix when a finger lifts during a pinch.
	 */
	private float[] pointBuffer;
	private Matrix inverseMatrix;
	private boolean straightLine=false;
	

	public final int minStep = 5;
	public final int maxStep = 10;	
	
	static {
        // Runs once when the class is initialised; the native methods above can only be called
        // after this library has loaded.
        System.loadLibrary("LanraNoNDK");
    }
	
	/**
	 * The view listens to its own touches. Only the context and the listener are set here; onDraw
	 * dereferences guidePaint and onTouch dereferences strokes, so those public fields must be
	 * assigned first.
	 */
	public GraffitiView(Context context) {
		super(context);
		this.context=context;
		this.setOnTouchListener(this);
	}
	
	//ビットマップ破棄処理
	public static void recycleBitmap(final Bitmap bitmap) {
	    // Guards against null and against recycling twice, and swallows any exception so release
	    // paths keep going.
	    try {
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
	    } catch (Exception e) {
	    }
	}
	
	//LanraNoNDK エフェクト
	private void applyBlur(boolean pinnedList, int blurSize, boolean blurNum) {
		Bitmap input, output;
		// Size 0 skips the native work and restores currentBitmap from the snapshot kept in
		// backupBitmap.
		if (blurSize != 0) {
			int w = currentBitmap.getWidth();
			int h = currentBitmap.getHeight();

			// Sets sampleScale and blurRadius according to the bitmap's pixel count.
			setScall(blurSize);

			Bitmap retBitmap;
			// Full resolution: the native blur fills retBitmap, which has currentBitmap's size.
			if (sampleScale == 1) {
				retBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Config.ARGB_8888);

				if (blurNum && !pinnedList) {
					input = backupBitmap;
					output = currentBitmap;
				} else {
					input = currentBitmap;
					output = backupBitmap;
				}
				nativeLanraNo(input, output, retBitmap, blurRadius);
			}else{
				// Downsampled path: both inputs shrink to w/sampleScale by h/sampleScale, for
				// example 1200x1000 with sampleScale 5 becomes 240x200, and the result is scaled
				// back to w by h.
				Bitmap newInput = Bitmap.createScaledBitmap(currentBitmap,(w/sampleScale),(h/sampleScale), true);
				// The native routines here are always given ARGB_8888 bitmaps, so any scaled copy
				// in another config is converted first.
				if (newInput.getConfig() != Config.ARGB_8888) {

					newInput = newInput.copy(Bitmap.Config.ARGB_8888, true);
				}

				Bitmap newOutput = Bitmap.createScaledBitmap(backupBitmap,(w/sampleScale),(h/sampleScale), true);
				if (newOutput.getConfig() != Config.ARGB_8888) {

					newOutput = newOutput.copy(Bitmap.Config.ARGB_8888, true);
				}
				retBitmap = Bitmap.createBitmap(newInput.getWidth(),newInput.getHeight(), Config.ARGB_8888);
				if (blurNum && !pinnedList) {

					nativeLanraNo(newOutput, newInput, retBitmap, blurRadius);
				}else{
					nativeLanraNo(newInput, newOutput, retBitmap, blurRadius);
				}

				if(newInput.getWidth() == w){
					retBitmap = retBitmap.copy(Config.ARGB_8888,true);
				}else{
					retBitmap = Bitmap.createScaledBitmap(retBitmap, (w), (h), true);
				}

			}
			// Writes the blurred result into currentBitmap, the bitmap on screen.
			nativePutBlurImg(retBitmap, currentBitmap);


			// Strong blurs get a second, lighter pass on top. Size 5 or more adds a size 3 pass
			// (size 2 if already pinned) and size 4 adds a size 2 pass, both with pinnedList true
			// so currentBitmap becomes the first input.
			if (blurSize >= 5){
				if(pinnedList){
					applyBlur(true, 2, blurNum);
				}else{
					applyBlur(true, 3, blurNum);
				}
			}
			if (blurSize == 4) {
				applyBlur(true, 2, blurNum);
			}
			
		} else {
			currentBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
	}
	
	//blur、mosaicサイズを領域に応じて調整
	private void setScall(int Size){
		sampleScale=1;
		blurRadius = Size;
		int w=currentBitmap.getWidth();
		int h=currentBitmap.getHeight();
		
		if((w*h)>200000){
			sampleScale += 1;
		}

		if((w*h)>1000000){
			sampleScale += 1;
		}

		// Sizes 4 and up on images over 200,000 pixels sample one step coarser; size 5 and up goes
		// one step further and raises the radius to Size+3.
		if(Size>=4 && (w*h)>200000){
			sampleScale += 1;
			blurRadius = Size-1;
		}
		
		if(Size>=5 && (w*h)>200000){
			sampleScale++;
			blurRadius = (Size+3);
		}
		
		//判定用の領域を越えてる場合は再計算
		while(sampleScale>1){
			if(((w/sampleScale)>(blurRadius*blurRadius)) && (h/sampleScale)>(blurRadius*blurRadius)){
				break;
			}else{
				sampleScale=sampleScale-1;
			}
		}
		
		if(sampleScale<=0)sampleScale=1;
		
		if(blurRadius<0)blurRadius=0;
		
		
	}

	
	
	
	//PointMapper（画像座標計算）
	public final class PointMapper {
		float pointWidth;
        float pointHeight;
        final GraffitiView owner;
        float mappedX;
        float mappedY;
        float offsetX;
        float offsetY;
        
        public PointMapper(GraffitiView graffitiview, float width, float height) {
			super();
			owner = graffitiview;
			pointWidth = width;
			pointHeight = height;
		}
		/**
		 * Example: image 100x200, scale 2, rotation 90, input (300,200). The centre is (100,200),
		 * so (dx,dy) = (200,0); the angle becomes 270, then -90, and the rotation gives (0,-200),
		 * which plus the centre and divided by 2 is (50,0). Forward through updateMatrix, image
		 * point (50,0) lands back on (300,200).
		 */
		final void mapPoint(double angle, float x, float y, float scale) {
			offsetX = (pointWidth * scale) / 2;
            offsetY = (pointHeight * scale) / 2;
            double dx = (double) x - (double) offsetX;
            double dy = (double) y - (double) offsetY;
            // Negating the angle (as 360 minus it) undoes the forward rotation; the result is then
            // brought into the range -180 to 180.
            if (angle != 0.0)
                angle = 360D - angle;
            if (angle < -180F)
                angle = angle + 360F;
            else
            if (angle > 180F)
                angle = angle - 360F;
            double cosA = Math.cos(Math.toRadians(angle));
            double sinA = Math.sin(Math.toRadians(angle));
            double rx = dx;
            double ry = dy;
            // Standard 2D rotation: x' = cos·dx - sin·dy and y' = sin·dx + cos·dy, each moved back
            // from the centre, divided by scale and rounded.
            mappedX = (float)Math.round(((cosA * rx - sinA * ry) + (double)offsetX) / (double)scale);
            mappedY = (float)Math.round(((dy * Math.cos(Math.toRadians(angle)) + dx * Math.sin(Math.toRadians(angle))) + (double)offsetY) / (double)scale);
		}
    }
	
	//キャンバスのクリア
	public final void resetCanvas(){
		// The old bitmap is recycled first, so any snapshot held in backupBitmap is lost; the new
		// bitmap is blank, matches currentBitmap's size, and gets a new drawCanvas.
		recycleBitmap(backupBitmap);
		backupBitmap = Bitmap.createBitmap(currentBitmap.getWidth(),currentBitmap.getHeight(), Config.ARGB_8888);
		drawCanvas=null;
		drawCanvas = new Canvas(backupBitmap);
	}
	
	
	//画面描画
	@Override
	protected void onDraw(Canvas canvas) {
		// Skipped while recovery swaps bitmaps, so no recycled bitmap gets drawn.
		if(busy){
			return;
		}
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, imageMatrix, isMono ? monoPaint : normalPaint);

			// The stroke overlay uses the same matrix, so its image-pixel path sits exactly over
			// the image.
			if (backupBitmap != null && isDrawing) {
				canvas.drawBitmap(backupBitmap, imageMatrix, null);
			}

		}

		// The guide shows the brush footprint pathSize*scale in view pixels, moved by the offset
		// guide; it is hidden while capturing for save and during pinches.
		if(!capturing && !touchMoving && guideEnabled){
			//タッチ時にビューのガイドを表示
			//現在のサイズを取得してタッチ位置にガイドを表示
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setColor(0xFFFFFFFF);
			guidePaint.setAlpha(130);
			guidePaint.setStrokeWidth(2);
			if(straightLine){
				canvas.drawRect(touchX-(offsetValue*scale)-((pathSize/2)*scale), touchY-(offsetScale*scale)-((pathSize/2)*scale),touchX-(offsetValue*scale)+((pathSize/2)*scale),touchY-(offsetScale*scale)+((pathSize/2)*scale),guidePaint);
			}else{
				canvas.drawCircle(touchX-(offsetValue*scale), touchY-(offsetScale*scale), (pathSize/2)*scale, guidePaint);
			}
			
			// With an offset set, a marker is drawn at the real finger position and joined by a
			// line to the shifted brush. Its radius 10/savedScale*scale*2 is 20 px at the fit
			// scale and grows with zoom.
			if(offsetScale != 0.0f){
				
				
				guidePaint.setStyle(Paint.Style.STROKE);
				guidePaint.setAlpha(100);
				guidePaint.setStrokeWidth(3);
				canvas.drawCircle(touchX, touchY, 10 / savedScale*scale*2, guidePaint);
				
				//ガイドライン
				guidePaint.setStyle(Paint.Style.STROKE);
				guidePaint.setColor(paintColor);
				guidePaint.setAlpha(80);
				canvas.drawLine(touchX, touchY, (touchX-(offsetValue*scale)), (touchY-(offsetScale*scale)),guidePaint);
				
				//中心点
				guidePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(touchX, touchY, 10 / savedScale*scale*2, guidePaint);
			}	
			
		}
		
		super.onDraw(canvas);
	}
	
	
	//表示サイズの指定
	@Override
	protected void onMeasure(int measuredWidth, int measureHeight) {
		super.onMeasure(measuredWidth, measureHeight);
		setMeasuredDimension((int) scaledWidth, (int) scaledHeight);
	}
	
	//サイズ変更処理
	@Override
	protected void onSizeChanged(int width, int height, int oldW, int oldH) {
		super.onSizeChanged(width, height, oldW, oldH);
	}
	
	//画像編集処理
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//画像が処理されてない場合、終了
		if(currentBitmap==null || backupBitmap == null || originalBitmap == null || saveTime || busy)return false;
		// The context must be an EditActivity; an open effect menu or full editing mode takes the
		// touch instead of drawing.
		if(((EditActivity)context).menuOpen){
			((EditActivity)context).closeEffectMenu();
			return false;
		}
		if(((EditActivity)context).fullEditing){
			return false;
		}
		if(offsetMenuShown)((EditActivity)context).setOffsetMenuVisible(false);//メニュー表示時
		
		final int actionMasked = event.getActionMasked();
	    final int pointerCount = event.getPointerCount();
	    int index = event.getActionIndex();
	    
	    if (pointerCount == 2) {
	        touchMoving = true;
	        drawingEnabled = false;
	        float dx = event.getX(0) - event.getX(1);
	        float dy = event.getY(0) - event.getY(1);
	        float distance = (float)Math.sqrt(dx*dx + dy*dy);
	        pinchMidX = (event.getX(0) + event.getX(1)) / 2;
	        pinchMidY = (event.getY(0) + event.getY(1)) / 2;

	        switch (actionMasked) {
	        case MotionEvent.ACTION_MOVE:
	        	
	            // ズーム処理
	            if (distance > 0 && startDistance > 0) {
	                float ratio = distance / startDistance;
	                scale = startScale * ratio;
	                offsetX = touchStartX - (touchStartX - pinchMidX) + startOffsetX * ratio;
	                offsetY = startOffsetY * ratio + (touchStartY - (touchStartY - pinchMidY));
	            }

	            float currentRotationAp = rotation;

	            // Finger-to-finger angle, rounded to whole degrees.
	            float angle = (float)Math.round(Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))));

	            // A lastAngle of 0 means no reference yet, so the first move adds no rotation.
	            if ((double) lastAngle == 0.0) {
	                lastAngle = angle;
	            }

	            float diff = angle - lastAngle;

	            // Wrapping the change keeps a crossing of ±180 from jumping a full turn: from 179
	            // to -179 the raw -358 becomes +2.
	            if (diff < -180f) {
	                diff = diff + 360f;
	            } else if (diff > 180f) {
	                diff = diff - 360f;
	            }

	            lastAngle = angle;
	            rotation = currentRotationAp + diff;

	            updateMatrix();

	            invalidate();
	            break;

	        // A second finger fixes the pinch baseline that ACTION_MOVE scales from.
	        case MotionEvent.ACTION_POINTER_DOWN:
	            touchStartX = (event.getX(0) + event.getX(1)) / 2;
	            touchStartY = (event.getY(0) + event.getY(1)) / 2;
	            startScale = scale;
	            startDistance = distance;
	            startOffsetX = offsetX - touchStartX;
	            startOffsetY = offsetY - touchStartY;
	            break;

	        // When zoomed out past the fitted scale, the view returns to the saved transform;
	        // otherwise the anchor moves to the finger still down. With two pointers, 1-index is
	        // that finger.
	        case MotionEvent.ACTION_POINTER_UP:
	            // Zooming below the fitted scale snaps back to the saved scale and offset through
	            // resetTransform().
	            if (scale < savedScale) {
	                // ズームが savedScale より小さくなったらリセット
	                lastAngle = 0.0f;
	                
	                // 逆行列で座標を変換
	                imageMatrix.invert(inverseMatrix);
	                inverseMatrix.mapPoints(pointBuffer);
	                resetTransform();

	            } else {
	                // 残っている指の位置を使って座標を再設定
	                int remainingIndex = 1-index;
	                touchStartX = event.getX(remainingIndex) - offsetX;
	                touchStartY = event.getY(remainingIndex) - offsetY;
	                lastAngle = 0.0f;
	                
	                // 逆行列で座標を変換
	                imageMatrix.invert(inverseMatrix);
	                inverseMatrix.mapPoints(pointBuffer);
	                invalidate();
	            }
	            // Start of the 100 ms window during which single-finger moves after a pinch do not
	            // paint.
	            lastTouchTime = event.getEventTime();
	            break;
	        }
	    } else if(pointerCount == 1){
	        // Back to one finger, so the drawing branch below runs again.
	        if (touchMoving) {
	            touchMoving = false;
	        }
	    }

	    int action = event.getAction();

	    // シングルタッチ時の描画処理
	    if (!touchMoving) {
	        touchX = event.getX();
	        touchY = event.getY();
	        switch (action) {
	        case MotionEvent.ACTION_DOWN:
	            drawingEnabled = true;
	            isDrawing = true;
	            // Each stroke starts on a cleared overlay; earlier strokes live only in
	            // currentBitmap.
	            drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	            currentPath = new Path();
                // Subtracting the image offset and the scaled guide offset makes the stroke land
                // where the guide circle is drawn.
                pointMapper.mapPoint(rotation, (touchX - offsetX)-(offsetValue*scale), (touchY - offsetY)-(offsetScale*scale), scale);
	            strokeStartX = (int) pointMapper.mappedX;
	            strokeStartY = (int) pointMapper.mappedY;
	            currentPath.moveTo(strokeStartX, strokeStartY);
	            // Returning here skips the trailing switch for ACTION_DOWN.
	            return true;
	        case MotionEvent.ACTION_MOVE:
	            // After a pinch, moves paint again once more than 100 ms have passed since the
	            // finger lifted.
	            if (!drawingEnabled && (event.getEventTime() - lastTouchTime) > 100) {
	                drawingEnabled = true;
	            }
	            if (drawingEnabled) {
	                // タッチ座標を実画像座標に変換
	                pointMapper.mapPoint(rotation, (touchX - offsetX)-(offsetValue*scale), (touchY - offsetY)-(offsetScale*scale), scale);
	                
	                // 直線モードの場合、直線は最大２点のため
	                // 次を計算する前に履歴をクリアし、表示も残らないようにクリア
	                if(straightLine){
                        currentPath.reset();
                        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        currentPath.moveTo(strokeStartX, strokeStartY);
	                }
	                
	                currentPath.lineTo(pointMapper.mappedX, pointMapper.mappedY);
	                // Width is in image pixels because drawCanvas draws on the image-sized
	                // overlay. SRC mode with alpha 77 lets overlapping segments replace pixels
	                // rather than build up opacity. The last paint created is the one stored in
	                // the StrokeRecord.
	                strokePaint = new Paint();
	                strokePaint.setColor(paintColor);
	                strokePaint.setAntiAlias(true);
	                strokePaint.setStyle(Paint.Style.STROKE);
	                strokePaint.setStrokeCap(straightLine ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
	                strokePaint.setStrokeJoin(Paint.Join.ROUND);
	                strokePaint.setAlpha(77);
	                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	                strokePaint.setStrokeWidth(pathSize);
	                drawCanvas.drawPath(currentPath, strokePaint);
	            }
	            invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
	            isDrawing = false;
	            if (drawingEnabled) {
	                pointMapper.mapPoint(rotation, (touchX - offsetX)-(offsetValue*scale), (touchY - offsetY)-(offsetScale*scale), scale);
	                currentPath.lineTo((int) pointMapper.mappedX, (int) pointMapper.mappedY);

	                // アンドゥ済みの分を履歴から削除
	                if(undoCount!=0){
	                	action=strokes.size();
	                    while (true) {
	                    	if(strokes.size()>(action-undoCount) && strokes.size() != 0){
	                    		strokes.remove(strokes.size()-1);
	                    	}else{
	                    		break;
	                    	}
	                	}
	                    undoCount=0;
	                }
	                
	                // ストローク履歴に新しい線を追加
	                strokes.add(new StrokeRecord(this, pointEditType, currentPath, strokePaint, blurSize));
	                
	                try{
				        // 元画像に Undo/Redo Stroke に従った処理を行う
				        replayStroke(currentBitmap, backupBitmap, strokes.get(strokes.size()-1));
	                    
	                }catch(OutOfMemoryError e){
	                	// メモリ不足時は画像を縮小して再配置
	                	busy=true;
	                	int w = (int)(currentBitmap.getWidth()*0.8f);
	                	int h=(int)(currentBitmap.getHeight()*0.8f);
	                	originalBitmap = Bitmap.createScaledBitmap(originalBitmap,(w),(h), true);
	                	if (originalBitmap.getConfig() != Config.ARGB_8888) {

	                		originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        			}
	                	currentBitmap = Bitmap.createScaledBitmap(currentBitmap,(w),(h), true);
	                	if (currentBitmap.getConfig() != Config.ARGB_8888) {

	                		currentBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        			}
	                	System.gc();
	                	layoutImage();
	                	busy=false;
	                }
	                
	            } else {
	                currentPath.reset();
	            }
	            invalidate();
	            break;
	        }
	    }


	    pinchMidX = event.getX();
	    pinchMidY = event.getY();


	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
	        drawingEnabled = true;
	        touchStartX = event.getX();
	        touchStartY = event.getY();
	        startOffsetX = offsetX - touchStartX;
	        startOffsetY = offsetY - touchStartY;
	        break;
	    case MotionEvent.ACTION_UP:
	        if (drawingEnabled) {
	            touchStartX = event.getX() - offsetX;
	            touchStartY = event.getY() - offsetY;
	        }
	        break;
	    }

	    return true;
	}

	/**
	 * Exact comparison: accumulated values such as 360 or 450 do not count as right angles.
	 */
	private boolean isRightAngle() {
		return rotation == 0f || rotation == 90f || rotation == 180f || rotation == 270f;
	}
	
	/**
	 * Sets the fit transform for the current image. With fitToView the scale fits the whole image
	 * inside the view (min of ratios) and the frame shrinks to it, so the offsets are 0. Example:
	 * 2000x1000 in 1000x800 gives scale 0.5 and a 1000x500 frame. Otherwise the larger ratio fills
	 * the view, and landscape images compare swapped sides.
	 */
	private void layoutImage() {
		
		imageWidth = currentBitmap.getWidth();
		imageHeight = currentBitmap.getHeight();
		pointMapper = new PointMapper(this, imageWidth, imageHeight);
        if(imageWidth > imageHeight) { // 横長画像
			if(!fitToView) {
			scale = Math.max(viewHeight / imageWidth, viewWidth / imageHeight);
			offsetX = (scaledWidth - imageWidth * scale) / 2;
			offsetY = (scaledHeight - imageHeight * scale) / 2;
			} else { // 縦横比を維持する
				scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
				scaledWidth = imageWidth * scale;
				scaledHeight = imageHeight * scale;
				offsetX = (scaledWidth - imageWidth * scale) / 2;
				offsetY = (scaledHeight - imageHeight * scale) / 2;
			}
		} else { // 縦長画像
			if(!fitToView) {
			scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
			offsetX = (scaledWidth - imageWidth * scale) / 2;
			offsetY = (scaledHeight - imageHeight * scale) / 2;
			} else {
				scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
				scaledWidth = imageWidth * scale;
				scaledHeight = imageHeight * scale;
				offsetX = (scaledWidth - imageWidth * scale) / 2;
				offsetY = (scaledHeight - imageHeight * scale) / 2;
			}
		}
		// The saved values are the reference for resetTransform(), setOffset() and for detecting a
		// transform in getSaveImg().
		savedRotation = rotation;
		savedScale = scale;
		savedOffsetX = offsetX;
		savedOffsetY = offsetY;
		updateMatrix();
        this.baseScale = scale;
		// A 50-view-pixel default brush: at baseScale 0.5, pathSize is 100 image pixels.
		pathSize = (baseScale != 0) ? defaultPathSize / baseScale : defaultPathSize;
		
		// Canvas
		recycleBitmap(backupBitmap);
		backupBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Config.ARGB_8888);
		drawCanvas = null;
		drawCanvas = new Canvas(backupBitmap);
		drawCanvas.drawColor(Color.argb(0, 0, 0, 0));
        invalidate();
        // The frame size may have changed, so onMeasure must run again.
        requestLayout();
        
    }
	
	/**
	 * Image point p maps to offset plus the rotation of scale·p around the centre of the scaled
	 * image; PointMapper undoes exactly this sequence.
	 */
	public final void updateMatrix() {
		if (imageMatrix!=null) {
			imageMatrix.reset();
            imageMatrix.preRotate(rotation, (imageWidth * scale) / 2, (imageHeight * scale) / 2);
            imageMatrix.preScale(scale, scale);
            imageMatrix.postTranslate(offsetX, offsetY);
		}
	}
	
	
    
    //スナップショットの保存
    public final void saveSnapshot() {
    	// Replaces backupBitmap without recycling it; drawCanvas stays bound to the previous
    	// bitmap until resetCanvas runs, which the replay paths do after their effect.
    	backupBitmap = Bitmap.createBitmap(currentBitmap);
    	if (backupBitmap.getConfig() != Config.ARGB_8888) {

    		backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
    }
    
	//スナップショットの取り出し
	public final void restoreSnapshot() {
		// Brings back the state saved by saveSnapshot; the mosaics call it when their level is 0.
		currentBitmap = Bitmap.createBitmap(backupBitmap);
		if (currentBitmap.getConfig() != Config.ARGB_8888) {

			currentBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		invalidate();
	}

	//直前に引き出し
	public final void revertToBackup() {
		// Restores the snapshot, then clears backupBitmap into a fresh blank overlay.
		currentBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		resetCanvas();
		invalidate();
	}
	
	//エフェクト適用
	public final void applyEffect(int editSize, int editType) {
        switch (editType) {
            case 42:
                applyBlur(false, editSize, true);
                break;

            case 43:
            case 46:
            	applyMosaic(editType, editSize);
                break;

            case 44:
            case 47:
            	applyShapeMosaic(editType, editSize);
                break;
        }
        invalidate();
    }
	
	//モザイク処理（正方系）
	private void applyMosaic(int editType, int fairlevel) {
        Bitmap saveProcessing;
        if (fairlevel == 0) {
            // モザイクの場合、0に設定すると、同じにリセット
            restoreSnapshot();
            return;
        }
        setScall(fairlevel);
        int originalSlectionSize = 2;
        int pixcelCount=currentBitmap.getWidth()*currentBitmap.getHeight();

		if(pixcelCount>80000){
			originalSlectionSize = 3;
		}
			
		if(pixcelCount>200000){
			originalSlectionSize = 4;
		}

		if(pixcelCount>400000){
			originalSlectionSize = 8;
		}
		if(pixcelCount>1000000){
			originalSlectionSize = 16;
		}
        // The native result goes into this blank bitmap first and is then written into
        // currentBitmap.
        saveProcessing = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Config.ARGB_8888);
        
        if (backupBitmap.getConfig() != Config.ARGB_8888) {

    		backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
            
        if (originalBitmap.getConfig() != Config.ARGB_8888) {

        	originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
            
            

            switch (editType) {
                case 33:
                    nativePointMosaic(originalBitmap, backupBitmap, saveProcessing, originalSlectionSize * fairlevel);
                    break;

                case 36:
                    nativePointMosaic2(originalBitmap, backupBitmap, saveProcessing, originalSlectionSize * fairlevel);
                    break;

                case 43:
                    nativePointMosaic(originalBitmap, backupBitmap, saveProcessing, originalSlectionSize * fairlevel);
                    break;

                case 46:
                    nativePointMosaic2(originalBitmap, backupBitmap, saveProcessing, originalSlectionSize * fairlevel);
                    break;


            }
        
        nativePutBlurImg(saveProcessing, currentBitmap);
    }
	
	
	//モザイク処理（形あり）
	private void applyShapeMosaic(int editType, int fairlevel) {
        Bitmap saveProcessing;
        if (fairlevel == 0) {
            // モザイクの場合、0に設定すると、同じにリセット
            restoreSnapshot();
            return;
        }
        setScall(fairlevel);
        int originalSlectionSize = 2;
        int pixcelCount=currentBitmap.getWidth()*currentBitmap.getHeight();

		if(pixcelCount>80000){
			originalSlectionSize = 3;
		}
			
		if(pixcelCount>200000){
			originalSlectionSize = 6;
		}

		if(pixcelCount>400000){
			originalSlectionSize = 8;
		}
		if(pixcelCount>1000000){
			originalSlectionSize = 16;
		}
		
        saveProcessing = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Config.ARGB_8888);
    
        if (backupBitmap.getConfig() != Config.ARGB_8888) {

    		backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
            
        if (originalBitmap.getConfig() != Config.ARGB_8888) {

        	originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
            
            

            switch (editType) {
                case 34:
                    nativePointMosaicTriangle(originalBitmap, backupBitmap, saveProcessing, originalSlectionSize * fairlevel);
                    break;

                case 37:
                    nativePointMosaicHoneycomb(originalBitmap, backupBitmap, saveProcessing, Math.round((float) originalSlectionSize * fairlevel*1.5f));
                    break;

                case 44:
                    nativePointMosaicTriangle(originalBitmap, backupBitmap, saveProcessing, originalSlectionSize * fairlevel);
                    break;

                case 47:
                    nativePointMosaicHoneycomb(originalBitmap, backupBitmap, saveProcessing, Math.round((float) originalSlectionSize * fairlevel*1.5f));
                    break;

            }
        
        nativePutBlurImg(saveProcessing, currentBitmap);
    }



    //リプレイ処理
    public final void replayStroke(Bitmap contextPItArg, Bitmap contextPArg, StrokeRecord arrayRecord) {
        int editType = arrayRecord.type;

        // Returns with no change while either bitmap is missing.
        if (contextPItArg == null || contextPArg == null) {
            return;
        }


        switch (editType) {
            case 32:
                applyBlur(false, arrayRecord.size, false);
                break;

            case 33:
            	applyMosaic(editType, arrayRecord.size);
                break;

            case 34:
            	applyShapeMosaic(editType, arrayRecord.size);
                break;


            case 36:
            	applyMosaic(editType, arrayRecord.size);
                break;

            case 37:
            	applyShapeMosaic(editType, arrayRecord.size);
                break;

            case 39:
                nativePointEraser(contextPItArg, contextPArg, originalBitmap);
                break;


                

            case 42:
            	saveSnapshot();
                applyBlur(false, arrayRecord.size, true);
                resetCanvas();
                break;

            case 43:
            	saveSnapshot();
            	applyMosaic(editType, arrayRecord.size);
            	resetCanvas();
                break;

            case 44:
            	saveSnapshot();
            	applyShapeMosaic(editType, arrayRecord.size);
            	resetCanvas();
                break;

            case 46:
            	saveSnapshot();
            	applyMosaic(editType, arrayRecord.size);
            	resetCanvas();
                break;

            case 47:
            	saveSnapshot();
            	applyShapeMosaic(editType, arrayRecord.size);
            	resetCanvas();
                break;
        }
        

    }
	
    //ストローク履歴
	public final class StrokeRecord {
        final GraffitiView owner;
        public int size;
        public Paint paint;
        public Path path;
        public int type;


		public  StrokeRecord(GraffitiView graffitiview, int type, Path path, Paint paint, int size) {
			super();
			this.owner = graffitiview;
			this.path = path;
			this.paint = paint;
			this.size = size;
			this.type = type;
		}
    }

	//画像の指定
	public void setImage(Uri uri) {
    	float loadSize = Build.VERSION.SDK_INT < 11 ? 1800f : 3000f;
    	final ActivityManager activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
    	final int memoryClass = activityManager.getMemoryClass();
    	
    	if (Build.VERSION.SDK_INT < 11) { // for gingerbread
        	// Shrinks the longest side until loadSize²·32 bytes fits in 35% (older SDKs) or 40% of
        	// the heap class. Example: memory class 256 and 3000 going down by 0.9 stops near
        	// 1771, at about 100.4 MB against 107.4 MB.
        	while (loadSize * loadSize * 4f * 8f > (memoryClass * 1024 * 1024) / 100 * 35) {
        		loadSize = loadSize * 0.8f;
        	}
	    } else {
	    	while (loadSize * loadSize * 4f * 8f > (memoryClass * 1024 * 1024) / 100 * 40) {
	    		loadSize = loadSize * 0.9f;
	        }
        }
    	recycleBitmap(currentBitmap);
    	lastAngle = rotation;
    	if (pointBuffer != null) pointBuffer = null;
		pointBuffer = new float[]{ (float) 0, (float) 0 };
    	inverseMatrix = null;
		inverseMatrix = new Matrix();
    	originalBitmap = BitmapLoader.loadScaledBitmap(context, uri, loadSize);    	
    	// On a failed load, the view releases its bitmaps, drops out of the activity, shows an
    	// error and returns to the main screen.
    	if(originalBitmap == null) {
    		EditActivity mainActivity = (EditActivity)context;
            if(mainActivity.graffitiView != null) {
            	mainActivity.graffitiView.releaseBitmaps();
            }
                    
            mainActivity.graffitiView = null;
            Toast.makeText(mainActivity,
            		mainActivity.getString(R.string.imgpick_error_mess), 1)
               .show();
            mainActivity.goToMain();
            return;
    	}
    	        
    	if (originalBitmap != null) {
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            float h;
            if (Build.VERSION.SDK_INT < 11) { // for gingerbread
            	h = loadSize > 640 ? 640 : loadSize;
            } else {
            	h = loadSize > 740 ? 740 : loadSize;
            }
            
            if (Math.max(imageWidth, imageHeight) < h) {
            					
            	// The factor equals h divided by the short side, so the short side reaches h:
            	// 300x500 with h 740 becomes 740x1233.
            	float factor = Math.max(h / (float)Math.max(imageWidth, imageHeight), h / (float)Math.min(imageWidth, imageHeight));
            	
            	Bitmap newBm = Bitmap.createScaledBitmap(originalBitmap, (int) (imageWidth * factor), (int) (imageHeight * factor), true);
    	        originalBitmap = newBm;
            }
            if (originalBitmap.getConfig() != Config.ARGB_8888) {

            	originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        
        // Editing works on a mutable copy, so originalBitmap stays as the reference for mosaic and
        // eraser.
        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        layoutImage();
	}
	
	
	//カラーテーマ変更　ガイドライン色
	public final void setColorTheme(boolean liteColor,int type) {
		liteColorFlag=liteColor;
		pointEditType=type;
		// Also sets the edit type for the next stroke.
		paintColor = liteColorFlag ? getResources().getColor(R.color.liteblue) : getResources().getColor(R.color.pink);
        invalidate();
    }

	//accessor
	public void setPathSize(int size) {
        // Converts a brush size in view pixels at the fit scale into image pixels.
        pathSize =  size / baseScale;
        invalidate();
    }
	
	//アクセサ：モノクロフラグ
	public void setMono(boolean mono) {
        isMono=mono;
        invalidate();
    }

	//編集中フラグ
	public void setFlagGuide(boolean flagGuide) {
		guideEnabled = flagGuide;
        invalidate();
    }
	
	
	//アクセサ：保存状態取得
	public boolean getFlagSelectedImg(){
		return flagSelected;
	}
	
	//アクセサ：アンドゥー数
	public int getListSize(){
		return strokes.size();
	}

	public int getbackSize(){
		 return undoCount;
	}
	
	//アクセサ；編集種別番号
	public void setPointEdtTypeNo(int edtType){
		 pointEditType=edtType;
	}
	
	//フラグ：保存中時は処理を止める
	public void setSaveTime(boolean type){
		saveTime=type;
	}
	
	//フラグ：オフセットメニュー表示中
	public void setOffsetMenuTime(boolean type){
		offsetMenuShown=type;
	}
	
	//オフセットガイド用描画数値
	public void setOffsetType(int setOffsetType){
		offsetType=setOffsetType;
		// 0 turns the sideways shift off, 1 shifts by +offsetScale, anything else by -offsetScale.
		offsetValue= offsetType==0?0:offsetType==1?(offsetScale):-(offsetScale);

        invalidate();
	}
	//オフセットガイド描画数値修正
	public void setOffset(int offSet){
		
		// The offset is given in view pixels at the fit scale and stored in image units, so
		// onDraw's multiply by scale makes it follow zoom. Example: savedScale 0.5 and 40 give 80,
		// which at scale 1 draws 80 px.
		offsetScale=offSet/savedScale;
		
		offsetValue= offsetType==0?0:offsetType==1?(offsetScale):-(offsetScale);

        invalidate();
	}
		
    //直線モード
	public void setFlagStraightLine(boolean flagGuide) {
		straightLine = flagGuide;
        invalidate();
    }
    
    public void setTouchMove(boolean touchMoving) {
		this.touchMoving = touchMoving;
	}
    
    //画像回転ボタン
    public final void onRotate_btn(){
    	// Steps by 90 degrees; from 270 the value becomes 360, which fails isRightAngle, so the
    	// next press returns to savedRotation.
    	if (isRightAngle()) {
    		rotation = rotation + 90f;
    	} else {
    		rotation = savedRotation;
    	}
    	updateMatrix();
    	
    	invalidate();
    }
    
    //引き戻し後、画面描画処理
    public final void resetTransform(){
    	// Right-angle rotations made with the rotate button survive; scale and offsets always go
    	// back to the saved fit.
    	if (!isRightAngle()) rotation = savedRotation;
    	
    	scale =savedScale;
		offsetX =savedOffsetX;
		offsetY =savedOffsetY;
		
        updateMatrix();
		invalidate();
    }
    
    //元、加工済み画像データ取り出し
    public Bitmap getSaveImg(){
    	Bitmap toReturn;
    	
    	System.gc();
    	 try {
    		 // An untransformed, non-mono, fitted image saves as a plain copy unless it is smaller
    		 // than the frame, in which case the view capture is used.
    		 boolean transformed = (rotation != savedRotation) || (scale != savedScale) || (offsetX != savedOffsetX) || (offsetY != savedOffsetY);
    	
    	if(!transformed && !isMono && fitToView) {
    		if (Math.max(imageWidth, imageHeight) < Math.max(scaledWidth, scaledHeight)) {
    			return getViewSS();
    		} else {
    			return currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
    		}
    	}
    	
    	if (Math.max(imageWidth, imageHeight) < Math.max(scaledWidth, scaledHeight)) {
    		return getViewSS();
    	}
    	
    	// Otherwise the visible frame is rendered at image resolution: a 1000x500 frame with
    	// savedScale 0.5 becomes 2000x1000, drawn through the live transform divided by
    	// savedScale.
    	int saveWidth = Math.round(scaledWidth / savedScale);
		int saveHeight = Math.round(scaledHeight / savedScale);
    	
		toReturn = Bitmap.createBitmap(saveWidth, saveHeight,
			    Config.ARGB_8888);
		Canvas saveCanvas = new Canvas(toReturn);
		Matrix saveMatrix = new Matrix();
		float magnification = scale / savedScale;
        saveMatrix.preRotate(rotation, (imageWidth * magnification) / 2, (imageHeight * magnification) / 2);
        saveMatrix.preScale(magnification, magnification);
        saveMatrix.postTranslate(offsetX /savedScale, offsetY /savedScale);
        if(isMono){
        	saveCanvas.drawBitmap(currentBitmap, saveMatrix, monoPaint);
        }else{
        	saveCanvas.drawBitmap(currentBitmap, saveMatrix, normalPaint);
        }

        return toReturn;
    	} catch (OutOfMemoryError error) {
    		// If there is not enough memory for the full-size render, the on-screen capture is
    		// returned.
    		return getViewSS();
    	}
    }    
    
    /**
     * Saves what the view shows: the guide is suppressed during capture, the result is rotated 270
     * degrees when savedRotation is 90, and null is returned if no drawing cache is available.
     */
    private Bitmap getViewSS() {
		capturing=true;
		invalidate();
		recycleBitmap(viewCapture);
		recycleBitmap(saveBitmap);
        System.gc();
        this.setDrawingCacheEnabled(true);
        viewCapture = this.getDrawingCache();
        // ビューキャプチャーの状態を使用して写真を加工
        if(viewCapture==null){
            this.setDrawingCacheEnabled(false);
            capturing=false;
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(savedRotation==90?270:0);
        saveBitmap = Bitmap.createScaledBitmap(viewCapture,viewCapture.getWidth(), viewCapture.getHeight(), true);
        saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
        this.setDrawingCacheEnabled(false);
        capturing=false;
		return saveBitmap;
	}

    //最小移動
	public void setMoveMarign(float marigin) {
		// move default position.
		if (!isRightAngle()) rotation = savedRotation;
		
		// Resets to the whole-image fit, then scales by marigin about the image centre. Example:
		// fit 0.5 and margin 0.9 give 0.45, moving offsetX by +50 for a 2000-pixel-wide image.
		scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		offsetX = (scaledWidth - imageWidth * scale) / 2;
		offsetY = (scaledHeight - imageHeight * scale) / 2;
		
		float lastScale = scale;
		scale = scale * marigin;
		offsetX = offsetX - (imageWidth * scale - imageWidth * lastScale) / 2; 
		offsetY = offsetY - (imageHeight * scale - imageHeight * lastScale) / 2;
		
		updateMatrix();
		invalidate();
	}

	
	public void setMoveZoom(float zoom) {
		float lastScale = scale;
    	scale = scale * zoom;
		// Moving the offset by half the size change keeps the image centre fixed on screen while
		// zooming.
		offsetX = offsetX - (imageWidth * scale - imageWidth * lastScale) / 2;
		offsetY = offsetY - (imageHeight * scale - imageHeight * lastScale) / 2;
		
		updateMatrix();
		invalidate();
	}
	
	public void setBlurSize(int size){
		blurSize = size;
	}
	
	//ビットマップと履歴を解放
	public final void releaseBitmaps() {
		
		// Each bitmap is recycled and its field nulled; with the bitmaps null, onTouch returns at
		// its first check.
		recycleBitmap(backupBitmap);
		backupBitmap = null;
				
		recycleBitmap(currentBitmap);
		currentBitmap = null;
		
		recycleBitmap(saveBitmap);
		saveBitmap = null;
		
		recycleBitmap(originalBitmap);
		originalBitmap = null;
		
		recycleBitmap(viewCapture);
		viewCapture = null;
		
		strokes.clear();
		strokes = null;
		drawCanvas = null;
		context = null;
		
		
	}
	
	//キャンバスへストロークを描画
	public void setCanvaseDraw(StrokeRecord editType) {
		// Redraws one recorded stroke on a cleared overlay; an entry with no path but a paint
		// fills the whole overlay with that paint.
		if(editType.path!=null){
			drawCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
			drawCanvas.drawPath(editType.path,editType.paint);
		}else{
			if (editType.paint==null) {
				drawCanvas.drawColor(0);
			} else {
				drawCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
				drawCanvas.drawPaint(editType.paint);
			}
		}
		
		
	}}

/*
 * Draws a page bitmap through a matrix and turns touch events into one-finger drags, two-finger
 * pinch zooms and taps that turn pages. handleTouch moves the mode field among 0, 1 and 2. Each
 * move rebuilds workMatrix from savedMatrix, the snapshot taken when a finger went down, and the
 * move's final copy into drawMatrix, which onDraw paints, is skipped when isOutOfBounds rejects
 * the result. The first pinch after setBitmaps swaps in the larger bitmap, shrunk by scaleFactor
 * so its on-screen size holds. Releasing a drag snaps page edges back to the view, and taps in the
 * outer thirds ask the PageFlipLayout to turn pages.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evtevex.P2fPlayerActivity;

public class ZoomImageView extends ImageView {
  /**
   * The bitmap onDraw paints; a pinch replaces it with scaledBitmap when one is set.
   */
  Bitmap pageBitmap;
  /**
   * Optional larger version of the page; while it is null, the base bitmap is used for every
   * gesture.
   */
  Bitmap scaledBitmap;
  /**
   * Screen position of the first finger at ACTION_DOWN, used for tap detection and drag offsets.
   */
  float downX = 0, downY = 0;
  PointF startPoint = new PointF();
  PointF midPoint = new PointF();
  /**
   * Finger distance at pinch start; the live pinch scale divides by it.
   */
  float startSpacing = 1;
  float startAngle = 0;
  /**
   * The matrix onDraw uses; a change reaches the screen only once it is copied here.
   */
  public Matrix drawMatrix = new Matrix();
  /**
   * Scratch matrix that each move rebuilds from savedMatrix and checks before copying into
   * drawMatrix.
   */
  Matrix workMatrix = new Matrix();
  /**
   * Snapshot of drawMatrix taken at each finger press, so moves apply the total offset or scale
   * since then.
   */
  Matrix savedMatrix = new Matrix();
  /**
   * Base width over large width, for example 600 / 1200 = 0.5, so scaling the large bitmap by it
   * keeps the on-screen size.
   */
  private float scaleFactor;
  /**
   * True from a setBitmaps call with a large bitmap until the first pinch applies scaleFactor, so
   * the shrink happens once.
   */
  private boolean needsScale;
  /**
   * 0 when idle or after a pinch finger lifts, 1 for a one-finger drag, 2 for a two-finger pinch.
   */
  public int mode = 0;
  /**
   * Result of the latest isOutOfBounds check.
   */
  boolean outOfBounds = false;
  /**
   * Receives page turns; null when the view is built from XML, so side taps do nothing.
   */
  PageFlipLayout pageListener;
  /**
   * Bounds used for centering, edge snapping and the tap thirds; XML construction takes them from
   * the display rather than the view's measured size.
   */
  int viewWidth, viewHeight;

  public ZoomImageView( Context context , int width , int height , PageFlipLayout listener ) {
    super( context );
    viewWidth = width;
    viewHeight = height;
    pageListener = listener;
  }

  /**
   * Requires an Activity context, since the context is cast to read the display metrics.
   */
  public ZoomImageView( Context context , AttributeSet attrs ) {
    super( context , attrs );
    DisplayMetrics metrics = new DisplayMetrics();
    Activity activity = (Activity) context;
    activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
    viewWidth = metrics.widthPixels;
    viewHeight = metrics.heightPixels;
  }

  /**
   * When largeBitmap is non-null, baseBitmap must also be non-null for the width ratio; a null
   * largeBitmap leaves scaleFactor and needsScale as they were.
   */
  public void setBitmaps( Bitmap baseBitmap , Bitmap largeBitmap ) {
    pageBitmap = baseBitmap;
    scaledBitmap = largeBitmap;
    if ( scaledBitmap != null ) {
      scaleFactor = pageBitmap.getWidth() * 1f / scaledBitmap.getWidth();
      needsScale = true;
    }
  }

  @Override
  protected void onDraw( Canvas canvas ) {
    // super.onDraw is never called, so only pageBitmap through drawMatrix is painted, not the
    // ImageView drawable.
    if ( pageBitmap != null ) {
      canvas.save();
      canvas.drawBitmap( pageBitmap , drawMatrix , null );
      canvas.restore();
    }
  }

  /**
   * Takes each touch event from its caller and always returns true, consuming it.
   */
  public boolean handleTouch( MotionEvent event ) {
    switch ( event.getAction() & MotionEvent.ACTION_MASK ) { //取出动作类型
      case MotionEvent.ACTION_DOWN :
        mode = 1;  //触笔或手指按Screen，统计他的的位置 savedMatrix为中介矩阵， downX为触笔或手指的x坐标， downY为触笔或手指的y坐标。
        downX = event.getX();
        downY = event.getY();
        // Snapshot so that every following move measures from this press instead of piling up
        // deltas.
        savedMatrix.set( drawMatrix );
        break;
      case MotionEvent.ACTION_POINTER_DOWN :  //至少有一个触笔或者手指按在Screen之上，并且在此稍后的第二个触笔和手指下按
        mode = 2; //双指缩放
        startSpacing = getSpacing( event ); //返回两个触点的直线距离
        startAngle = getAngle( event );  //返回两个触点连线与 x轴正方向的夹角
        // The swap to the large bitmap and the re-centering happen on every second-finger press,
        // but the scaleFactor shrink is applied only the first time.
        if ( scaledBitmap != null ) { //换成大图
          pageBitmap = scaledBitmap;
          if ( needsScale ) { //对图片进行缩放
            drawMatrix.postScale( scaleFactor , scaleFactor );
            needsScale = false;
          }

          float[] matrixVals = new float[ 9 ];
          drawMatrix.getValues( matrixVals );
          // Corner positions from the matrix: a point (x, y) maps to (scaleX*x + skewX*y + transX,
          // skewY*x + scaleY*y + transY). For a 400x600 bitmap at scale 2 moved by (10, 20), this
          // gives left 10, top 20, right 810 and bottom 1220.
          float leftPos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];  //左上x坐标
          float topPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 ) + matrixVals[ Matrix.MTRANS_Y ];  //左上y坐标
          float rightPos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];  //右上x坐标
          float bottomYPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() )
              + matrixVals[ Matrix.MTRANS_Y ]; //左下Y坐标
          // Integer division happens before the conversion to float, so a 721-pixel width gives
          // 360. In a 720x1280 view, the page above, centered at (410, 620), is shifted by (-50,
          // 20).
          float viewCenterX = viewWidth / 2;
          float viewCenterY = viewHeight / 2;
          float bitmapHalfWidth = ( rightPos - leftPos ) / 2;
          float bitmapHalfHeight = ( bottomYPos - topPos ) / 2;
          //在画布上移动位图
          drawMatrix.postTranslate( viewCenterX - ( leftPos + bitmapHalfWidth ) , viewCenterY - ( topPos + bitmapHalfHeight ) );
          invalidate();
        }
        // Saved after the swap and re-centering so the pinch scales from the adjusted matrix.
        savedMatrix.set( drawMatrix ); //保存当前矩阵
        // The pinch scales around this point, which stays fixed for the rest of the gesture.
        computeMidPoint( midPoint , event );  //计算两个触点的中点
        break;
      case MotionEvent.ACTION_UP : //一根手指离开Screen
        // A tap is a one-finger press (mode 1; a second finger leaves mode 0) released within 10 px
        // of the press on both axes. When a listener exists, a page turns only if handleTap(0)
        // is false. Turning forward also requires the listener, cast to P2fPlayerActivity, not to
        // be playing.
        if ( mode == 1 && Math.abs( event.getX() - downX ) < 10f && Math.abs( event.getY() - downY ) < 10f ) {
          // The thirds use integer pixels: at width 720, a downX below 240 turns back, one above
          // 480 turns forward, and anything from 240 to 480 counts as the center.
          if ( downX < viewWidth / 3 ) {  //如果downX的位置小于viewWidth/3
            if ( pageListener != null ) {
              if ( pageListener.listener != null ) {
                if ( !pageListener.listener.handleTap( 0 ) ) {
                  pageListener.previousPage();
                }
              } else {
                pageListener.previousPage();
              }
              Log.d( "touch" , "prepage" );
            }
          } else if ( downX > ( viewWidth / 3 ) * 2 ) { //右侧三分之一被按下
            if ( pageListener != null ) {
              if ( pageListener.listener != null ) {
                // Precondition: the listener must be a P2fPlayerActivity, or this cast throws
                // ClassCastException.
                if ( !pageListener.listener.handleTap( 0 ) && !( (P2fPlayerActivity) pageListener.listener ).isPlaying() ) {
                  pageListener.nextPage();
                }
              } else {
                pageListener.nextPage();
              }
              Log.d( "touch" , "nextpage" );
            }
          } else {
            Log.d( "touch" , "center" );
            if ( pageListener != null ) {
              if ( pageListener.listener != null ) {
                // A center tap only notifies the listener with 1; its result is ignored and no
                // page turns.
                pageListener.listener.handleTap( 1 );
              }
            }
          }
        } else {
          // Not a tap: after a drag (mode 1), the page is settled from workMatrix, which holds
          // what the latest move built; other modes leave the page as it is.
          float[] matrixVals = new float[ 9 ];  //九维data 用于存放数据
          workMatrix.getValues( matrixVals );  //用于获取当前 Matrix 的值  九维 从0-8，分别存放的是 MSCALE_X = 0; MSKEW_X = 1; MTRANS_X = 2;
          // MSKEW_Y = 3; MSCALE_Y = 4; MTRANS_Y = 5; MPERSP_0 = 6; MPERSP_1 = 7;  MPERSP_2 = 8;
          float leftPos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
          float topPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 ) + matrixVals[ Matrix.MTRANS_Y ];
          float rightPos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
          float bottomYPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() ) + matrixVals[ Matrix.MTRANS_Y ];
          // Bottom-right y; with only scale and translate applied, skewY is 0 and this equals
          // bottomYPos.
          float rightBottomY_Pos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() ) + matrixVals[ Matrix.MTRANS_Y ];
          if ( mode == 1 ) { //单指拖动
            // A page smaller than the view in both directions is centered. Otherwise the else-if
            // chain fixes only the first gap it finds, unlike fixTranslation, which applies all
            // four checks.
            if ( bottomYPos - topPos < viewHeight && rightPos - leftPos < viewWidth ) {  //移动一个点时，居中图像
              float viewCenterX = viewWidth / 2;
              float viewCenterY = viewHeight / 2;
              workMatrix.postTranslate( viewCenterX - ( leftPos + ( rightPos - leftPos ) / 2 ) , viewCenterY - ( topPos + ( bottomYPos - topPos ) / 2 ) );
              drawMatrix.set( workMatrix );
              invalidate();
            } else if ( leftPos > 0 && rightPos - leftPos > viewWidth ) {  //Reset position so image fills screen
              workMatrix.postTranslate( -leftPos , 0 );
              drawMatrix.set( workMatrix );
              invalidate();
            } else if ( topPos > 0 && bottomYPos - topPos > viewHeight ) {
              workMatrix.postTranslate( 0 , -topPos );
              drawMatrix.set( workMatrix );
              invalidate();
            } else if ( rightPos < viewWidth && rightPos - leftPos > viewWidth ) {
              workMatrix.postTranslate( viewWidth - rightPos , 0 );
              drawMatrix.set( workMatrix );
              invalidate();
            } else if ( rightBottomY_Pos < viewHeight && bottomYPos - topPos > viewHeight ) {
              workMatrix.postTranslate( 0 , viewHeight - rightBottomY_Pos );
              drawMatrix.set( workMatrix );
              invalidate();
            }
          }
        }
        break;
      // Once masked, this constant equals ACTION_POINTER_UP, so this case handles any finger
      // lifting while another stays down.
      case MotionEvent.ACTION_POINTER_1_UP : { //一根手指离开，其它手指仍在Screen上
        float[] matrixVals = new float[ 9 ];
        workMatrix.getValues( matrixVals );
        float leftPos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
        float topPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 ) + matrixVals[ Matrix.MTRANS_Y ];
        float rightPos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
        float bottomYPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() ) + matrixVals[ Matrix.MTRANS_Y ];
        float bitmapCenterX = leftPos + ( rightPos - leftPos ) / 2;
        float bitmapCenterY = topPos + ( bottomYPos - topPos ) / 2;
        float viewCenterX = viewWidth / 2;
        float viewCenterY = viewHeight / 2;
        // After a pinch, the page is recentered unless the scaled result is out of bounds.
        if ( mode == 2 ) { //缩放结束后居中图像
          outOfBounds = isOutOfBounds();
          if ( !outOfBounds ) {
            workMatrix.postTranslate( viewCenterX - bitmapCenterX , viewCenterY - bitmapCenterY );
            drawMatrix.set( workMatrix );
            invalidate();
          }
        }
        // Mode 0 makes the rest of the gesture inert: remaining moves are ignored unless a finger
        // goes down again, and the final ACTION_UP counts as neither a tap nor a drag release.
        mode = 0;
        break;
      }
      case MotionEvent.ACTION_MOVE :
        if ( mode == 1 ) { //若为拖动
          // Rebuilding from the press snapshot and adding the whole offset since the press keeps
          // drags from compounding.
          workMatrix.set( savedMatrix ); //恢复按下时的矩阵
          float[] matrixVals = new float[ 9 ];   //获取当前 Matrix 的值
          workMatrix.getValues( matrixVals );
          float leftPos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
          float rightPos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
          float rightTopYPos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 ) + matrixVals[ Matrix.MTRANS_Y ];
          float rightBottomY_Pos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() ) + matrixVals[ Matrix.MTRANS_Y ];

          // The page gets no movement on any axis where it fits the view: a 720x1600 page in a
          // 720x1280 view moves only vertically.
          if ( rightPos - leftPos <= viewWidth && rightBottomY_Pos - rightTopYPos <= viewHeight ) {
            workMatrix.postTranslate( 0 , 0 );
          } else if ( rightBottomY_Pos - rightTopYPos <= viewHeight ) {
            workMatrix.postTranslate( event.getX() - downX , 0 );
          } else if ( rightPos - leftPos <= viewWidth ) {

            workMatrix.postTranslate( 0 , event.getY() - downY );
          } else {
            workMatrix.postTranslate( event.getX() - downX , event.getY() - downY );
          }

          // fixTranslation may already copy into drawMatrix and redraw, so edge snapping can show
          // even when the check below rejects the move.
          fixTranslation();
          outOfBounds = isOutOfBounds();
          if ( !outOfBounds ) {
            drawMatrix.set( workMatrix );
            invalidate();
          }
        } else if ( mode == 2 ) {
          workMatrix.set( savedMatrix );
          float newSpacing = getSpacing( event );
          // If the finger spacing grows from 200 to 300 px, the scale is 1.5, applied to the press
          // snapshot rather than to the previous move.
          float scale = newSpacing / startSpacing;
          workMatrix.postScale( scale , scale , midPoint.x , midPoint.y );
          outOfBounds = isOutOfBounds();
          if ( !outOfBounds ) {
            drawMatrix.set( workMatrix );
            invalidate();
          }
        }
    }
    return true;
  }

  /**
   * Snaps the edges of a dragged page so that no gap opens between a page edge and the view on any
   * axis where the page is larger than the view. Each of the four checks runs and copies into
   * drawMatrix. For example, a 1000-pixel-wide page with its right edge at 600 in a 720 view moves
   * right by 120.
   */
  private void fixTranslation() {
    float[] matrixVals = new float[ 9 ];
    workMatrix.getValues( matrixVals );
    float leftPos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
    float topPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 ) + matrixVals[ Matrix.MTRANS_Y ];
    float rightPos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
    float rightTopYPos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 )
        + matrixVals[ Matrix.MTRANS_Y ];
    float leftBottomX_Pos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_X ];
    float bottomYPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_Y ];
    float rightBottomX_Pos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_X ];
    float rightBottomY_Pos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_Y ];

    if ( leftPos > 0 && rightPos - leftPos > viewWidth ) {  //Reset position so image fills screen
      workMatrix.postTranslate( -leftPos , 0 );
      drawMatrix.set( workMatrix );
      invalidate();
    }
    if ( topPos > 0 && bottomYPos - topPos > viewHeight ) {
      workMatrix.postTranslate( 0 , -topPos );
      drawMatrix.set( workMatrix );
      invalidate();
    }
    if ( rightPos < viewWidth && rightPos - leftPos > viewWidth ) {
      workMatrix.postTranslate( viewWidth - rightPos , 0 );
      drawMatrix.set( workMatrix );
      invalidate();
    }
    if ( rightBottomY_Pos < viewHeight && bottomYPos - topPos > viewHeight ) {
      workMatrix.postTranslate( 0 , viewHeight - rightBottomY_Pos );
      drawMatrix.set( workMatrix );
      invalidate();
    }
  }

  /**
   * Rejects matrices that make the page too small or too large, or that push it almost off one
   * side.
   */
  private boolean isOutOfBounds() {
    float[] matrixVals = new float[ 9 ];
    workMatrix.getValues( matrixVals );
    float leftPos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
    float topPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 ) + matrixVals[ Matrix.MTRANS_Y ];
    float rightPos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * 0 ) + matrixVals[ Matrix.MTRANS_X ];
    float rightTopYPos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * 0 )
        + matrixVals[ Matrix.MTRANS_Y ];
    float leftBottomX_Pos = ( matrixVals[ Matrix.MSCALE_X ] * 0 ) + ( matrixVals[ Matrix.MSKEW_X ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_X ];
    float bottomYPos = ( matrixVals[ Matrix.MSKEW_Y ] * 0 ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_Y ];
    float rightBottomX_Pos = ( matrixVals[ Matrix.MSCALE_X ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSKEW_X ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_X ];
    float rightBottomY_Pos = ( matrixVals[ Matrix.MSKEW_Y ] * pageBitmap.getWidth() ) + ( matrixVals[ Matrix.MSCALE_Y ] * pageBitmap.getHeight() )
        + matrixVals[ Matrix.MTRANS_Y ];
    // diag is the length of the top edge, from the top-left to the top-right corner.
    double diag = Math.sqrt( ( leftPos - rightPos ) * ( leftPos - rightPos ) + ( topPos - rightTopYPos ) * ( topPos - rightTopYPos ) );
    // At width 720, a top edge shorter than 360 or longer than 1440 pixels counts as out of
    // bounds.
    if ( diag < viewWidth / 2 || diag > viewWidth * 2 )
      return true;
    // All four corners lying within one outer third means the page is nearly off screen; at
    // 720x1280 the limits are x 240 and 480, and y 426 and 853.
    if ( ( leftPos < ( viewWidth / 3 ) ) && ( rightPos < ( viewWidth / 3 ) ) && ( leftBottomX_Pos < ( viewWidth / 3 ) )
        && ( rightBottomX_Pos < ( viewWidth / 3 ) ) ) {
      return true;
    } else if ( ( leftPos > ( viewWidth * 2 / 3 ) ) && ( rightPos > ( viewWidth * 2 / 3 ) ) && ( leftBottomX_Pos > ( viewWidth * 2 / 3 ) )
        && ( rightBottomX_Pos > ( viewWidth * 2 / 3 ) ) ) {
      return true;
    } else if ( ( topPos < ( viewHeight / 3 ) ) && ( rightTopYPos < ( viewHeight / 3 ) ) && ( bottomYPos < ( viewHeight / 3 ) )
        && ( rightBottomY_Pos < ( viewHeight / 3 ) ) ) {
      return true;
    }
    if ( ( topPos > ( viewHeight * 2 / 3 ) ) && ( rightTopYPos > ( viewHeight * 2 / 3 ) ) && ( bottomYPos > ( viewHeight * 2 / 3 ) )
        && ( rightBottomY_Pos > ( viewHeight * 2 / 3 ) ) ) {
      return true;
    }
    return false;
  }

  /**
   * Needs two pointers; fingers at (0, 0) and (30, 40) give 50.
   */
  private float getSpacing( MotionEvent event ) {
    float x = event.getX( 0 ) - event.getX( 1 );
    float y = event.getY( 0 ) - event.getY( 1 );
    return FloatMath.sqrt( x * x + y * y );
  }

  /**
   * Fingers at (100, 200) and (300, 400) give (200, 300).
   */
  private void computeMidPoint( PointF point , MotionEvent event ) {
    float x = event.getX( 0 ) + event.getX( 1 );
    float y = event.getY( 0 ) + event.getY( 1 );
    point.set( x / 2 , y / 2 );
  }

  /**
   * Angle of the line from the second pointer to the first, in degrees; a difference of (10, 10)
   * gives 45.
   */
  private float getAngle( MotionEvent event ) {
    double deltaX = ( event.getX( 0 ) - event.getX( 1 ) );
    double deltaY = ( event.getY( 0 ) - event.getY( 1 ) );
    double radians = Math.atan2( deltaY , deltaX );
    return (float) Math.toDegrees( radians );
  }
}

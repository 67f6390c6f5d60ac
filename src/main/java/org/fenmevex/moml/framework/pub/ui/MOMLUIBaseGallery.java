/*
 * A full-screen View that shows one image of a drawable array at a time, pages between images with
 * horizontal drags, and pinch-zooms and pans when a zoom range is set, optionally with a bar of
 * page dots. Touches go from onTouchEvent to touchEvent, which tries the gesture detector first,
 * then the pinch/pan tracking, then the drag-and-release paging logic. Page changes on release are
 * queued as handler messages rather than done in place. dragOffset, index, zoom and zoomMoveX/Y
 * are shared between touch handling and onDraw, which reads them on each invalidate. setDrawImg
 * must be called before anything draws, and setScaleType before any BitmapDrawable is bounded,
 * since scaleRect calls equals on it.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.ImageTarget;
import org.fenmevex.moml.core.framework.GalleryHandler;
import org.fenmevex.moml.core.framework.GalleryGestureListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIBaseGallery extends View {
	private Handler handler;
	/**
	 * dragOffset is the horizontal shift of the current image during a drag: negative toward the
	 * next image, positive toward the previous. flickDistance becomes width/8 on a down, is
	 * multiplied by velocity on release, and is 50 for moveNext/movePrev.
	 */
	private int   dragOffset, flickDistance = 0, index = 0, dotCount;
	private Paint dotPaint, backgroundPaint;
	/**
	 * When minZoom equals maxZoom, touchEvent skips all pinch and pan tracking, and isPinching
	 * always answers false.
	 */
	private float downX, downY, velocity, zoom = 1, minZoom = 1, maxZoom = 10;
	/**
	 * Pan applied before scaling in onDraw. While panning it is clamped to plus or minus half the
	 * view size, and it is reset to 0 when zoom returns to minZoom.
	 */
	public float zoomMoveX = 0, zoomMoveY = 0;
	/**
	 * scrollMoveWidth is the pixel step per page in the attached scroll view, used by
	 * scrollToPage.
	 */
	private int scrollMoveWidth = 0, touchSlop;
	/**
	 * dragging becomes true once a move passes the drag threshold and stays true until UP or
	 * CANCEL. While flickingMoveControl is true, drags page the gallery. It is false with two
	 * fingers down, while zoomed in (single-finger moves then pan), and after a release has queued
	 * a page move. multiTouch hides the neighbour image while drawing.
	 */
	private boolean dragging, flickingMoveControl= true, multiTouch;
	private long downTime, upTime, lastMoveTime;
	private String type, scaleType;
	private int selectedColor = 0xFFFF0000, unselectedColor = 0xFFFFFFFF;
	private HorizontalScrollView      scrollView;
	private Drawable[]                drawables;
	private String[] 				  imgPath;
	private int							 pointerCount  = 0;
	/**
	 * -1 marks an absent pointer. startX/Y hold the first finger, updated on each pan move, and
	 * secondX/Y hold the second finger at its down. initialDistance is the finger gap at the
	 * second down, and lastDistance is the gap at the previous pinch step.
	 */
	private float                     startX        = -1,
			 						  startY        = -1,
					                  secondX       = -1,
					                  secondY       = -1,
						              initialDistance = 0,
		                              lastDistance    = 0;
	private ImageTarget                  dataSource;
	private MOMLUIGallery 				 gallery;
	private MOMLContext          		 momlContext;
	private GestureDetector              gestureDetector;
	
	/**
	 * Only type "dot" creates the paints and sets a background colour for the dot bar, so onDraw
	 * touches dotPaint and backgroundPaint only in that mode.
	 */
	public MOMLUIBaseGallery(MOMLUIGallery control, String type, ImageTarget dataSource, int backgroundColor, int selectedColor, int unselectedColor) {
		super(control.getContext());
        handler = new GalleryHandler(this);
        
        this.type        = type;
        this.dataSource  = dataSource;
        this.gallery       = control;
        this.momlContext   = gallery.getMomlContext();
		
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		if(this.type.equals("dot")) {
		    backgroundPaint = new Paint();
		    dotPaint = new Paint();
			backgroundPaint.setColor(backgroundColor);
			dotCount = 10;
		}
		
		this.selectedColor = selectedColor;
		this.unselectedColor = unselectedColor;
		touchSlop = ViewConfiguration.get(gallery.getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), new GalleryGestureListener(this));
	}
	
	// accessors used by the handler and the gesture listener
	public static int indexOf(MOMLUIBaseGallery gallery) {
		return gallery.index;
	}
	
	public static void setDragOffset(MOMLUIBaseGallery gallery, int dragOffset) {
		gallery.dragOffset = dragOffset;
	}
	
	public static void setIndexOf(MOMLUIBaseGallery gallery, int index) {
		gallery.index = index;
	}
	
	public static Drawable[] drawablesOf(MOMLUIBaseGallery gallery) {
		return gallery.drawables;
	}
	
	public static void setDefaultFlickDistance(MOMLUIBaseGallery gallery) {
		gallery.flickDistance = 50;
	}
	
	public static void scrollToPageOf(MOMLUIBaseGallery gallery, int pageNum) {
		gallery.scrollToPage(pageNum);
	}
	
	public static Handler handlerOf(MOMLUIBaseGallery gallery) {
		return gallery.handler;
	}
	
	public static int dragOffsetOf(MOMLUIBaseGallery gallery) {
		return gallery.dragOffset;
	}
	
	public static ImageTarget dataSourceOf(MOMLUIBaseGallery gallery) {
		return gallery.dataSource;
	}
	
	public static String[] imgPathOf(MOMLUIBaseGallery gallery) {
		return gallery.imgPath;
	}
	
	public static MOMLContext momlContextOf(MOMLUIBaseGallery gallery) {
		return gallery.momlContext;
	}
	
	public static void enableFlickingMoveControl(MOMLUIBaseGallery gallery) {
		gallery.flickingMoveControl = true;
	}
	
	public static MOMLUIGallery galleryOf(MOMLUIBaseGallery gallery) {
		return gallery.gallery;
	}
	
	public static int flickDistanceOf(MOMLUIBaseGallery gallery) {
		return gallery.flickDistance;
	}
	
	public static HorizontalScrollView scrollViewOf(MOMLUIBaseGallery gallery) {
		return gallery.scrollView;
	}
	
	public static float minZoomOf(MOMLUIBaseGallery gallery) {
		return gallery.minZoom;
	}
	
	public static float maxZoomOf(MOMLUIBaseGallery gallery) {
		return gallery.maxZoom;
	}
	
	public static float zoomOf(MOMLUIBaseGallery gallery) {
		return gallery.zoom;
	}
	
	/**
	 * Euclidean gap between two pointers, or 0 with fewer than two; e.g. (0,0) and (3,4) give 5.
	 */
	public float distance(MotionEvent event, int index1, int index2) {
	    
	    if (event.getPointerCount() >= 2) 
	    {
	    	float dx = event.getX(index1) - event.getX(index2);
	    	float dy = event.getY(index1) - event.getY(index2);
	    	return (float) Math.sqrt(dx * dx + dy * dy);
	    }
	    else
	   	{
	    	return 0;
	    }
	}
	
	private boolean isPinching(MotionEvent event) {
		if (minZoom == maxZoom) {
			return false;
		}
		
		if (event.getPointerCount() == 2) {
			float newDistance = distance(event, 0, 1);
			// Each finger's displacement since its own down. A product of zero or less means
			// opposite directions or no movement on that axis; e.g. dx1 = 10 and dx2 = -8 give
			// -80.
			float dx1 = startX - event.getX(0);
			float dy1 = startY - event.getY(0);
			float dx2 = secondX - event.getX(1);
			float dy2 = secondY - event.getY(1);
			
			// the distance changed enough and the two fingers do not move the same way
			if (Math.abs(newDistance - initialDistance) > touchSlop && dy1 * dy2 <= 0 && dx1 * dx2 <= 0) {
				return true;
			}
		}
		
		return false;
	}
	
	public String[] getImgPath() {
		return imgPath;
	}
	public int getIndex() {
		return index;
	}
	
	public HorizontalScrollView getScroll() {
        return scrollView;
    }
	
    public float getMaxZoom() {
		return maxZoom;
	}

	public float getMinZoom() {
		return minZoom;
	}

	public String getScaleType() {
		return scaleType;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * Jumps straight to a page: it clears any drag shift, redraws, and syncs the scroll view when
	 * one is attached.
	 */
	public void goPosition(int aPosition) {
        index = aPosition;
        dragOffset = 0;
        invalidate();
        
        if(null != scrollView) {
            scrollToPage(index);
        }
    }
    
    public boolean isFlickingMoveControl() {
        return flickingMoveControl;
    }
    
    /**
     * Only queues a NEXT message for the handler with the fixed distance; index is not changed
     * here.
     */
    public void moveNext() {
        flickDistance = 50;
        handler.sendEmptyMessage(GalleryHandler.NEXT);
    }

    public void movePrev() {
    	flickDistance = 50;
        handler.sendEmptyMessage(GalleryHandler.PREV);
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
		int offset = dragOffset, height = getHeight(), width = getWidth();
		
	    if((drawables != null) && (drawables.length != 0))
	    {
		    if (drawables != null) 
		    {
		        // Pan first, then scale around the view centre offset by the pan, so the current
		        // image and any neighbour share the same zoom.
		        canvas.translate(zoomMoveX, zoomMoveY);
		        canvas.scale(zoom, zoom, getWidth() / 2f - zoomMoveX, getHeight() / 2f - zoomMoveY);
		        
		        if (dragOffset < 0) 
		        {//다음것 그리기
		        	drawWithNext(canvas, offset, height, width);
		        }
		        else if(dragOffset > 0) { //이전것 그리기
		        	drawWithPrevious(canvas, offset, height, width);
		        }
		        else if(dragOffset == 0) {
		        	//Create Image
		            if(index <= drawables.length-1) {
		            	if(drawables[index] != null) {	
			                setDrawableBounds(drawables[index], 0, 0, getWidth(), getHeight());
			                drawables[index].draw(canvas);
		            	}
		            }
		        }
		    }
		    
		    if(type.equals("dot")) {
		    	// Example: 400×600 view with 5 images. The bar is 60 high, dotDiameter = 400/20/4
		    	// = 5, dotWidth = 10, allWidth = 10·5 + 5·4 = 70. The first dot is at x = 200 − 35 +
		    	// 5 = 170, and dots are 15 apart.
		    	int dotLength = getHeight() / 10, dotDiameter = ((getWidth() / 20) / 4), dotWidth = 2 * dotDiameter,
		    			allWidth = dotWidth * drawables.length + dotDiameter * (drawables.length - 1);
		        canvas.drawRect(0, getHeight() - dotLength, getWidth(), getHeight(), backgroundPaint);
		        
		        // With more than ten images, dots come in groups of ten. Example: 23 images, index
		        // 21 gives lastGroup 2, lastGroupCount 3, currentGroup 2 and currentDot 1, so
		        // three dots are drawn and the second is selected.
		        if(drawables.length > 10) {	
		        	int lastGroup  = drawables.length / 10;
		        	int lastGroupCount = drawables.length % 10;	
		        	int currentGroup = index  / 10;
		        	int currentDot = index  % 10; 
		        	if(index / 10 == lastGroup)
		        		dotCount = lastGroupCount;
		        	else
		        		dotCount = 10;
		        	allWidth = dotWidth * dotCount + dotDiameter * (dotCount - 1);
		        	
		        	for(int loop = 0; loop < dotCount; loop++) {
			        	if(loop == currentDot)
			                dotPaint.setColor(selectedColor);
			            else
                            dotPaint.setColor(unselectedColor);
			            
			            canvas.drawCircle(
                           (getWidth() / 2 - allWidth / 2) + dotDiameter + (dotWidth + dotDiameter) * loop,
                           getHeight() - dotLength + dotLength / 2, dotDiameter, dotPaint);
			        }
		        	
		        	dotPaint.setColor(selectedColor);
		        	// Three small markers at the left edge when an earlier group exists, and at
		        	// the right edge while a later group exists.
		        	for(int loop = 1; loop < 4; loop++) {
                        if(currentGroup > 0)
                            canvas.drawCircle((loop * dotDiameter), getHeight() - dotLength + dotLength / 2,
                               dotDiameter / 2, dotPaint);
                        
                        // (length - 1) / 10 is the last group that holds images; with 20 images it
                        // is 1, so group 1 shows no right markers.
                        if(currentGroup < (drawables.length - 1) / 10)
                            canvas.drawCircle((getWidth() - (loop * dotDiameter)),
                            		   getHeight() - dotLength + dotLength / 2, dotDiameter / 2, dotPaint);
                    }
		        }
		        else {
			        // Ten or fewer images get one dot each, with the dot at index selected.
			        for(int loop = 0; loop < drawables.length; loop++) {
			        	if(loop == index)
			                dotPaint.setColor(selectedColor);
			            else
                            dotPaint.setColor(unselectedColor);
			            
			            canvas.drawCircle(
                           (getWidth() / 2 - allWidth / 2) + dotDiameter + (dotWidth + dotDiameter) * loop,
                           getHeight() - dotLength + dotLength / 2, dotDiameter, dotPaint);
			        }
		        }
		    }
	    }
	}
	
	/**
	 * Places the current image shifted by offset and the next one flush to its right, each clipped
	 * to its own slot. Example: width 400, offset -100 puts the current image at -100..300 and the
	 * next at 300..700.
	 */
	private void drawWithNext(Canvas canvas, int offset, int height, int width)
	{//현재와 다음 이미지 그리기
		if(drawables.length < (index + 1))//그릴 이미지가 없음
			return;
		
		if(drawables[index] != null) {
		    canvas.save();
		    setDrawableBounds(drawables[index], offset, 0, width + offset, height);
		    canvas.clipRect(offset, 0, width + offset, height);
		    drawables[index].draw(canvas);
		    canvas.restore();
		}
		
		// The neighbour is skipped at the last image and while a second finger is down.
		if((index + 1 < drawables.length) && !multiTouch && (drawables[index + 1] != null))
		{
		    canvas.save();
		    setDrawableBounds(drawables[index + 1], width + offset, 0, width + offset + width, height);
		    canvas.clipRect(width + offset, 0, width + offset + width, height);
		    
		    drawables[(index + 1)].draw(canvas);
		    canvas.restore();
		}
	}
	
	/**
	 * Mirror of drawWithNext for dragging right: the previous image sits flush to the left of the
	 * current one.
	 */
	private void drawWithPrevious(Canvas canvas, int offset, int aHeight, int aWidth)
	{//현재와 이전 이미지 그리기
		if(drawables.length < (index + 1))//그릴 이미지가 없음
			return;
		
		if(drawables[index] != null) {
		    canvas.save();
		    setDrawableBounds(drawables[index], offset, 0, aWidth + offset, aHeight);
		    canvas.clipRect(offset, 0, aWidth + offset, aHeight);
			    
		    drawables[(index )].draw(canvas);
		    canvas.restore();
		}
		    
		// Example: width 400, offset 100 puts the previous image at -300..100, left of the current
		// one at 100..500.
		if((index - 1 >= 0) && !multiTouch && (drawables[(index - 1)] != null)) {
		   	canvas.save();
		   	setDrawableBounds(drawables[(index - 1)], -aWidth + offset, 0, offset, aHeight);
		   	canvas.clipRect( -aWidth + offset, 0, offset, aHeight);
		   	    
		   	drawables[(index - 1)].draw(canvas);
		   	canvas.restore();
		}
	}
	
	
	/**
	 * Scrolls so the selected page sits two slots from the left edge. Example: page 5 with
	 * scrollMoveWidth 80 scrolls to 240, and pages 0 to 2 scroll to 0. Smooth scrolling is used
	 * only when the view is visible and has no animation attached; otherwise it jumps.
	 */
	private void scrollToPage(int pageNum) {
        pageNum = Math.max(pageNum - 2, 0);
        int scrollTo = pageNum * scrollMoveWidth;
        
        if(null != scrollView) {
            if(scrollView.getVisibility() == View.VISIBLE) {
                if(scrollView.getAnimation() == null) {
                    scrollView.smoothScrollTo(scrollTo, 0);
                }
                else {
                    scrollView.scrollTo(scrollTo, 0);
                }
            }
            else {
                scrollView.scrollTo(scrollTo, 0);
            }
        }
    }  
    
	/**
	 * Fits an image of nWidth×nHeight into the box according to scaleType. "fill" stretches to the
	 * box, and the named types go to the matching MOMLMisc helper.
	 */
	public Rect scaleRect(int nWidth, int nHeight, int nLeft, int nTop, int nRight, int nBottom) {
        if(scaleType.equals("fill")) {
            return new Rect(nLeft, nTop, nRight, nBottom);
        }
        else if(scaleType.equals("fitTop")) {
            return MOMLMisc.fitRectAtTop(nWidth, nHeight, nLeft, nTop, nRight, nBottom);
        }
        else if(scaleType.equals("zoomWidth")) {
            return MOMLMisc.fitRectByHeight(nWidth, nHeight, nLeft, nTop, nRight, nBottom);
        }
        else if(scaleType.equals("zoomHeight")) {
            return MOMLMisc.fitRectByWidth(nWidth, nHeight, nLeft, nTop, nRight, nBottom);
        }
        else if(scaleType.equals("zoom")) {
            return MOMLMisc.fitRect(nWidth, nHeight, nLeft, nTop, nRight, nBottom);
        }
        else    //기본 옵션은 아무것도 지정안하거나 shrinkZoom
        {
            // Default: aspect-kept fit. For type "thumbnail" it lifts the image by the gap above
            // it, at most an eighth of the box height. Example: box 0..400 with fitted top 100
            // gives gap 100 and limit 50, so top becomes 50.
            Rect rtScaled = MOMLMisc.fitRectKeepAspect(nWidth, nHeight, nLeft, nTop, nRight, nBottom);
            
            if(type.equals("thumbnail")) {
                int nHeightGap = rtScaled.top - nTop;
                
                if(nHeightGap > 0) {
                    rtScaled.offset(0, -Math.min(nHeightGap, ((nBottom - nTop) / 4 / 2)));
                }
            }
            
            return rtScaled;
        }
    }
	    
	/**
	 * Only BitmapDrawables are fitted by scaleRect using the bitmap's pixel size, computed with
	 * top 0 (every caller here passes 0). Other drawables are stretched to the given box.
	 */
	private void setDrawableBounds(Drawable d, int left, int top, int right, int bottom)
    {
      Rect rt = new Rect(0,0,0,0);
      
        if(d instanceof BitmapDrawable) {
           Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
           rt = scaleRect(
                      bitmap.getWidth(), bitmap.getHeight(), left, 0, right, bottom);
           left   = rt.left;
           top    = rt.top;
           right  = rt.right;
           bottom = rt.bottom;
        }
        
        d.setBounds(left, top, right, bottom);
    }
	
	public void setDrawImg(Drawable[] drawables) {
		this.drawables = drawables;
	}

	public void setFlickingMoveControl(boolean flickingMoveControl) {
		this.flickingMoveControl = flickingMoveControl;
	}
	
	public void setImgPath(String[] aImgPath)
	{
		imgPath = aImgPath;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Shows the drawable at the current index as the background of the given view; drawables must
	 * be set and index in range.
	 */
	public void setPrevImg(ImageView anImg) {
		Drawable drawable = drawables[index];
		anImg.setBackgroundDrawable(drawable);
	}
	
	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}
	
	public void setScroll(HorizontalScrollView scroll) {
		scrollView = scroll;
    }

	public void setScrollMoveWidth(int scrollMoveWidth) {
        this.scrollMoveWidth = scrollMoveWidth;
    }

	/**
	 * Reaching exactly minZoom also clears the pan and turns paging back on. onChange fires on
	 * every call.
	 */
	public void setZoom(float zoom) {
		this.zoom = zoom;
		
		if(zoom == minZoom) {
			zoomMoveX = 0;
			zoomMoveY = 0;
			flickingMoveControl = true;
		}
		
		gallery.fireEvent("onChange");
		this.invalidate();
	}

	public void setZoomRange(float min, float max) {
		minZoom = min;
		maxZoom = max;
	}

	public boolean touchEvent(MotionEvent event) {	
	    // A detector-consumed event skips all the tracking below.
	    if(gestureDetector.onTouchEvent(event)) {
	        return true;
	    }
	    
		if (minZoom != maxZoom) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			// getAction() is compared unmasked, so pointer-down matches only for pointer index 0
			// (5) and index 1 (5 | 0x100); other indices fall to default.
			case MotionEvent.ACTION_POINTER_DOWN | 0x100:
				// pointerCount is this view's own count of fingers, not event.getPointerCount().
				pointerCount++;
				
				if (pointerCount == 1) {
				    if(event.getPointerCount() > 0) {
				        multiTouch = false;
					    startX = event.getX(0);
						startY = event.getY(0);
				    }
				    else {
				        multiTouch = false;
		                flickingMoveControl = true;
				    }
				}
				else if (pointerCount == 2) {
				    if(event.getPointerCount() > 1) {
				        multiTouch = true;
    				    secondX = event.getX(1);
    					secondY = event.getY(1);
    					initialDistance = distance(event, 0, 1);
    					lastDistance = initialDistance;
    					flickingMoveControl = false;
				    }
				    else {
				        multiTouch = false;
                        flickingMoveControl = true;
				    }
				}
				else {
				    multiTouch = false;
                    flickingMoveControl = true;
				}
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (pointerCount > 1) {
					if (isPinching(event)) {
						float preZoom = zoom;
						float newDistance = distance(event, 0, 1);
						float diff = newDistance - lastDistance;
						lastDistance = newDistance;
						
						// Each pixel of spread adds 1/250 to zoom; e.g. fingers moving 50 px apart
						// add 0.2. Out-of-range values snap to the limit through setZoom, which
						// also fires onChange; in-range changes only redraw.
						zoom += diff / 250f;
						
						if (zoom < minZoom) {
						    setZoom(minZoom);
						}
						else if (zoom > maxZoom) {
							setZoom(maxZoom);
						}
						else if (preZoom != zoom) {
							invalidate();
						}
						
						// Keeps a scrolling parent from taking over the gesture mid-pinch.
						getParent().requestDisallowInterceptTouchEvent(true);

						return true;
					}
				}
				
				if (!multiTouch && !flickingMoveControl) {
					// Movement is divided by zoom and scaled by 1.5; e.g. a 20 px move at zoom 2
					// pans 15 px. The checks below keep the view centre inside the view.
					zoomMoveX += (event.getX() - startX) / zoom * 1.5;
					zoomMoveY += (event.getY() - startY) / zoom * 1.5;
					
					if (zoomMoveX + getWidth() / 2 < 0f)
						zoomMoveX = -getWidth() / 2;
					
					if (zoomMoveX + getWidth() / 2 > getWidth())
						zoomMoveX = getWidth() / 2;
					
					if (zoomMoveY + getHeight() / 2 < 0f)
						zoomMoveY = -getHeight() / 2;
					
					if (zoomMoveY + getHeight() / 2 > getHeight())
						zoomMoveY = getHeight() / 2;
					
					// Restarting from the current point makes the next move add only its own
					// delta.
					startX = event.getX();
					startY = event.getY();
					
					invalidate();
				}
				
				break;
			
			case MotionEvent.ACTION_UP:
				//$FALL-THROUGH$
			case MotionEvent.ACTION_POINTER_UP | 0x100:
				//$FALL-THROUGH$
			case MotionEvent.ACTION_POINTER_UP:
				//$FALL-THROUGH$
			case MotionEvent.ACTION_CANCEL:
				// A cancel ends every pointer at once.
				pointerCount = event.getAction() == MotionEvent.ACTION_CANCEL ? 0 : pointerCount - 1;
				
				if (pointerCount < 2) {
					secondX = -1;
					secondY = -1;
				}
				
				if (pointerCount <= 0) {
					startX = -1;
					startY = -1;
					multiTouch = false;
					// onChange fires once the last finger lifts or on cancel.
					gallery.fireEvent("onChange");
				}
				
				flickingMoveControl = true;
				break;
			default:
				break;
			}
			
			// While zoomed in, paging stays off whatever the branches above set, so single-finger
			// moves pan instead.
			if(zoom > minZoom) {
				flickingMoveControl = false;
			}
		}
		
		// A down only records the flick start when paging is on. It returns false so onTouchEvent
		// also passes it to View.onTouchEvent.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(flickingMoveControl) {
            	// E.g. a 480 px wide view gives a base flick distance of 60.
            	flickDistance = getWidth() / 8;
                downTime = System.currentTimeMillis();
                dragOffset = 0;
                velocity = 1;
                downX = event.getX();
                downY = event.getY();
            }
			return false;
		}
			
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (!dragging) 
			{
			    
                float dx = Math.abs(downX - event.getX());
                float dy = Math.abs(downY - event.getY());

                // A drag begins once horizontal travel exceeds 5 px and exceeds vertical travel;
                // until then moves are not consumed.
                if (dx > 5 && dx > dy) {
                    dragging = true;
                }
            }

			if (!dragging) {
				return false;
			}
			
			if(flickingMoveControl) {
				int lastDragOffset = dragOffset;
	            long lastMoveTime = this.lastMoveTime;
	            this.lastMoveTime = System.currentTimeMillis();
	            // Drag shift in unzoomed pixels. velocity is the change in pixels per millisecond
	            // since the last move, and a result that truncates to 0 becomes 1.
	            dragOffset = (int) ((event.getX() - downX) / zoom);//drag move distance
	            
	            velocity = Math.abs((float) (dragOffset - lastDragOffset)
	                    / (this.lastMoveTime - lastMoveTime));
	            
	            if((int) velocity == 0)
	                velocity = 1;
	            
	            // Past either end the shift is halved; e.g. dragging right 80 px on the first
	            // image shows 40.
	            if((index == 0 && dragOffset > 0)
	                    || (index == drawables.length - 1 && dragOffset < 0)) {
	                dragOffset /= 2;
	            }
				invalidate();
				
			}
			
			return true;
		}
		
		/*
		 * 터치 이벤트 끝
		 */
		if (event.getAction() == MotionEvent.ACTION_CANCEL 
				|| event.getAction() == MotionEvent.ACTION_UP) {
            // A release without a drag is left for click handling.
            if (!dragging) {
                return false;
            }
            
			dragging = false;
			
			// With paging off (zoomed or multi-touch), a release makes no page decision.
			if (!flickingMoveControl) {
				return false;
			}
			
			// Paging stays off after a flick decision until the snap-back branches below, setZoom
			// at minZoom or a later pointer-up turns it on again.
			if (flickingMoveControl) {
                flickingMoveControl = false;
            }
			
			// Velocity above 10 is capped at 5 before scaling the flick distance; e.g. 60 × 3
			// gives 180.
			if(velocity > 10)
				velocity = 5;
			
			flickDistance *= velocity;
			
			upTime = System.currentTimeMillis();
			long moveTime = upTime - downTime;

			// reverse is true for a drag of 0 or more, toward the previous image.
			boolean reverse = dragOffset < 0 ? false : true;
			
			if (reverse != true) 
			{//next
			    // The page is kept if the left drag covered at most half the width and lasted at
			    // least 200 ms, or moved 5 px or less. Example at width 400: -150 px over 300 ms
			    // queues BACK_FROM_LEFT, -20 px snaps back here, and -150 px in 100 ms or -250 px
			    // queues NEXT.
			    if ((dragOffset >= -getWidth() / 2) && (moveTime >= 200) 
            		|| (dragOffset >= -5))//약간 끌다 말면
				{
            		if(dragOffset < -30)
            			handler.sendEmptyMessage(GalleryHandler.BACK_FROM_LEFT);
            		else
            		{
            			dragOffset = 0;
            			invalidate();
            			flickingMoveControl = true;
            		}
            	}
            	else
            		handler.sendEmptyMessage(GalleryHandler.NEXT);
            }
			else
            {//이전 넘기기
            	// Mirror for rightward drags: small or slow short drags stay, and more than 30 px
            	// animates back via BACK_FROM_RIGHT; otherwise PREV.
            	if ((dragOffset <= getWidth() / 2) && (moveTime >= 200)
            		|| (dragOffset <= 5))//약간 끌다 말면
            	{
            		if(dragOffset > 30)
            			handler.sendEmptyMessage(GalleryHandler.BACK_FROM_RIGHT);
            		else
            		{
            			dragOffset = 0;
            			invalidate();
            			flickingMoveControl = true;
            		}
            	}
            	else
            		handler.sendEmptyMessage(GalleryHandler.PREV);
            }
		}
		else {
		    // Other actions, such as pointer-down and pointer-up, are not consumed here.
		    return false;
		}
		
		return true;
	}

	/**
	 * Touches page, pan and zoom the gallery's images (touchEvent); what that leaves, a tap, is a
	 * click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return (drawables != null && touchEvent(event)) || super.onTouchEvent(event);
	}

	/**
	 * The page marks of the square styles as an image: one square a page of the current group of
	 * ten, the current page's in the selected colour, the others white ("square-white") or black.
	 */
	public Drawable getDotImageDrawable()
	{
		// Pages in the current group of ten; e.g. 23 pages at index 21 gives 23 - 20 = 3. No
		// drawables give 0.
		int count = drawables == null ? 0 : Math.min(10, drawables.length - index / 10 * 10);
		int side = Math.max(4, getWidth() / 40);
		// Each square gets a slot twice its side. The width is at least 1, so zero pages still
		// yields a valid bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, count * side * 2), side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		for (int i = 0; i < count; i++) {
			paint.setColor(i == index % 10 ? selectedColor : type.equals("square-white") ? 0xFFFFFFFF : 0xFF000000);
			// Squares sit side/2 into their slot; e.g. with side 10, square i spans 20i+5 to
			// 20i+15.
			canvas.drawRect(i * side * 2 + side / 2, 0, i * side * 2 + side / 2 + side, side, paint);
		}
		return new BitmapDrawable(getResources(), bitmap);
	}
}

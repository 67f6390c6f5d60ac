/*
 * Hosts an image gallery control that reads image paths from a data source, loads the images
 * around the current index through the inherited image cache, and shows them in a
 * MOMLUIBaseGallery stacked over a full-size preview ImageView. setMOMLAttribute builds the views
 * and the path list, and onInitialUpdate adds them, can build a bottom thumbnail strip, and
 * applies index and zoom. updateImage receives each loaded image by its cache name: "gallery_"
 * plus an index, "gallery_prev", or a bare thumbnail index. Paging through nextPhoto, prevPhoto or
 * setIndex keeps a window of loaded drawables around index. Clicks toggle between gallery and
 * preview, either at once or with 700 ms fades that block further clicks until they end.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIGallery extends ControlHost {
	public static final String ATTR_scaleType = "scaleType";
	public static final String ATTR_scaleType_fit = "fit";
	public static final String ATTR_scaleType_fitTop = "fitTop";
	public static final String ATTR_scaleType_fill = "fill";
	public static final String ATTR_scaleType_zoom = "zoom";
	public static final String ATTR_scaleType_zoomWidth = "zoomWidth";
	public static final String ATTR_scaleType_zoomHeight = "zoomHeight";
	public static final String ATTR_dotBgColor = "dotBgColor";
	public static final String ATTR_dotBgColor_gray = "#888888";		// 닷 배경 색이 지정이 안되면 회색이 나오도록 한다.
	public static final String ATTR_dotColor = "dotColor";
	public static final String ATTR_dotShadowColor = "dotShadowColor";

	/**
	 * Prefix of each full-size image's cache name with its index appended, so image 4 is cached as
	 * gallery_4 and updateImage parses the 4 back out after the first eight characters.
	 */
	public static final String GALLERY_IMG = "gallery_";
	public static final String GALLERY_PREV_IMG = "gallery_prev";
	/**
	 * Mode strings handed to the image cache: HIDE goes with hideImage, SHOW with requestImage.
	 */
	public static final String IMG_CACHE_HIDE = "HIDE";
	public static final String IMG_CACHE_SHOW = "SHOW";

	/**
	 * Parallel to imagePaths and sized from the data source row count; slot i holds the loaded
	 * image for path i, or null while it is not loaded or has been released.
	 */
	private Drawable[] drawables;
	private String[] imagePaths;
	private MOMLUIBaseGallery galleryView;
	private String previewStyle = "none";
	/**
	 * Current position shared by paging, the touch listener and the click handler; onInitialUpdate
	 * may set it from the index attribute.
	 */
	private int index = 0;
	private ImageView previewView = null;
	private HorizontalScrollView thumbnailScroll;
	private LinearLayout thumbnailContainer;
	/**
	 * Cleared while a click animation runs so a second tap cannot start another transition before
	 * onAnimationEnd restores it.
	 */
	private boolean clickEnabled = true;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An index equal to the image count is pulled back by one so goPosition receives the
			// last position, e.g. 5 images and index 5 gives 4.
			if(index == drawables.length)
				index = index - 1;
				
			if(clickEnabled) {
				// Preview is showing, so hide it and reveal the gallery at once without animation.
				if(previewView.getVisibility() == View.VISIBLE) {
					previewView.setVisibility(View.GONE);
					galleryView.setVisibility(View.VISIBLE);
					fireEvent("onClick");
				} else {
					// Until moveToPosition has built both animations, or after onAnimationEnd has
					// nulled one of them, the switch happens instantly.
					if(showAnimation == null || hideAnimation == null) {
						previewView.setVisibility(View.VISIBLE);
						galleryView.setVisibility(View.GONE);
						// 애니메이션이 없는 경우 즉시 이벤트를 fire한다.
						fireEvent("onClick");
					} else {		
						clickEnabled = false;		// 애니메이션이 모두 종료될때까지 onClick을 막는다.
						// Only the hide animation gets this listener, so its end is what
						// re-enables clicks and settles visibility.
						hideAnimation.setAnimationListener(animationListener);
						// goPosition runs before the fades start so the gallery sits at index
						// while it fades out and the preview fades in.
						galleryView.goPosition(index);
						galleryView.startAnimation(hideAnimation);	
						previewView.startAnimation(showAnimation);
					}
				}
			}
		}
	};
	// 애니메이션 처리 이후 클릭을 다시 허용하고 뷰의 표시 상태를 정리한다.
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// showAnimation is checked first: while it is set the gallery is left visible and
		// showAnimation nulled; only when it is already null does the second branch leave the
		// preview visible and null hideAnimation.
		public void onAnimationEnd(Animation animation) {
			clickEnabled = true;
			// 애니메이션이 종료되면 애니메이션을 clear시킨 후 뷰의 visibility를 변경한다.
			if(showAnimation != null) {	
				previewView.clearAnimation();
				previewView.setVisibility(View.GONE);
				galleryView.clearAnimation();
				galleryView.setVisibility(View.VISIBLE);	
				showAnimation = null;
			} else if(hideAnimation != null) {
				previewView.clearAnimation();
				previewView.setVisibility(View.VISIBLE);
				galleryView.clearAnimation();
				galleryView.setVisibility(View.GONE);	
				hideAnimation = null;
			}
		}
	};

	/**
	 * Views and image paths are built in setMOMLAttribute, not here.
	 */
	public MOMLUIGallery(MOMLContext context, MOMLUIFrameLayout parentLayout, WindowElement layoutInfo) {
		super(context, parentLayout, layoutInfo);
	}

	public static ObjectApiInfo objApiInfo = null;
	/**
	 * Builds the script API description once and keeps it in objApiInfo, registering three
	 * properties and six methods; setZoomRange is registered with two arguments, the others with
	 * none.
	 */
	public static ObjectApiInfo getObjectApiInfo(){
		if(objApiInfo != null) return objApiInfo;
		objApiInfo = ObjectApiInfo.createObjectApiInfo("GALLERY", "1.1.2.dev", "1.0.0", "", MOMLUIGallery.class.getSuperclass());
		objApiInfo.registerProperty("index", null, "1.0.0.dev", "1.0.0", "");
		objApiInfo.registerProperty("scaleType",null,	"1.1.2.dev", "1.1.2",	"");
		objApiInfo.registerProperty("zoom",		null,	"1.1.2.dev", "1.1.2",	"");
		objApiInfo.registerMethod("setZoomRange",	null,	2,	"1.1.8",	"1.1.8",	"");
		objApiInfo.registerMethod("getMinZoom",		null,	0,	"1.1.8",	"1.1.8",	"");
		objApiInfo.registerMethod("getMaxZoom",		null,	0,	"1.1.8",	"1.1.8",	"");
		objApiInfo.registerMethod("getCount",		null,	0,	"1.1.8",	"1.1.8",	"");
		objApiInfo.registerMethod("moveNext",		null,	0,	"1.1.8",	"1.1.8",	"");
		objApiInfo.registerMethod("movePrev",		null,	0,	"1.1.8",	"1.1.8",	"");
		return objApiInfo;
	}

	@Override
	protected void setMOMLAttribute() {
		// Can run again through setDataSource while rebinding, so previewView and galleryView are
		// only created while still null, whereas the path and drawable arrays are rebuilt each
		// time.
		super.setMOMLAttribute();
		// previewStyle 지정
		previewStyle = getAttrScriptResult("previewStyle");
		// 풀화면 이미지 컨트롤 생성
		if (previewView == null) {
			previewView = new ImageView(getContext());
		}

		if (previewStyle == null || previewStyle.equals("")) {
			previewStyle = "none";
		}

		// Each dot colour falls back when empty: background gray, dot red, shadow black. The
		// parsed values reach only the gallery constructor, so they apply only when the gallery is
		// first created.
		String strDotBgColor = parseLayoutAttrScript(ATTR_dotBgColor);
		// 닷 배경 색이 지정이 안되면 회색이 나오도록 함.
		if(strDotBgColor == null || strDotBgColor.equals(""))
			strDotBgColor = ATTR_dotBgColor_gray;
		int dotBgRgb = MOMLColor.parseColor(strDotBgColor);
		String strDotColor = parseLayoutAttrScript(ATTR_dotColor);
		// dotColor 지정하지 않을 시 기본값은 빨간색
		if (strDotColor == null || strDotColor.equals(""))
			strDotColor = "#ff0000";
		int dotRgb = MOMLColor.parseColor(strDotColor);
		String strDotShadowColor = parseLayoutAttrScript(ATTR_dotShadowColor);
		// dotShadowColor 지정하지 않을 시 기본값은 검정색
		if (strDotShadowColor == null || strDotShadowColor.equals(""))
			strDotShadowColor = "#000000";
		int dotSdwRgb = MOMLColor.parseColor(strDotShadowColor);

		// Goes through the override at the end of the class; once initial update has run and no
		// rebind is in progress, that override calls setMOMLAttribute again under the rebinding
		// flag, which keeps this nested call from recursing.
		setDataSource(new CallContext(this), this.getAttrValue("dataSource"));
		
		if(this.galleryView == null)
			this.galleryView = new MOMLUIBaseGallery(this, previewStyle, this.imgCache, dotBgRgb, dotRgb, dotSdwRgb);	

		String scaleType = this.parseLayoutAttrScript(ATTR_scaleType);
		setScaleType(scaleType);
		
		XpathManager xpathMgr = new XpathManager();
		
		if (this.dataSourceId != null) {
			// One slot per data-source row; the drawables array is replaced by an empty one, so
			// images loaded before a rebind are no longer referenced here.
			int dataSourceNodeSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
			imagePaths = new String[dataSourceNodeSize];
			drawables = new Drawable[dataSourceNodeSize];
			for (int i = 0; i < dataSourceNodeSize; i++) {
				// Positions the xpath context on row i, then evaluates the imagePath attribute
				// against that row.
				xpathMgr.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, i);
				String imagePath = xpathMgr.xpathEvaluate(getMomlContext().getId(), this.getAttrValue("imagePath"));
				
				// storage: paths become absolute file paths; any other path is resolved against
				// the layout's relative path.
				if(imagePath.startsWith("storage:")){
					imagePaths[i] = this.getMomlContext().getResFileManager().convertStoragePathToAbolutePath(imagePath);
				}else {
					imagePaths[i] = MOMLMisc.resolveUrl(this.uiElement.getRelativePath(), imagePath);
				}
			}

			this.galleryView.setImgPath(imagePaths);						// 이미지 경로 지정
			this.galleryView.setDrawImg(drawables);							// 이미지 데이터 지정
		}

		this.parseLayoutAttrScript("onTouch");
		
		// Listeners are attached only when a data source supplied paths.
		if(imagePaths != null){
			this.galleryView.setOnClickListener(clickListener);
			this.galleryView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP acts: onTouch-last at the last index, onTouch-first at 0,
						// otherwise onTouch. With a single image index 0 is also length minus 1,
						// so onTouch-last wins.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_OUTSIDE:
							break;
						case MotionEvent.ACTION_POINTER_1_DOWN:
							break;
						case MotionEvent.ACTION_POINTER_1_UP:
							break;
						case MotionEvent.ACTION_POINTER_2_DOWN:
							break;
						case MotionEvent.ACTION_POINTER_2_UP:
							break;
						case MotionEvent.ACTION_UP:
							if (index == drawables.length - 1)
								fireEvent("onTouch-last");
							else if (index == 0)
								fireEvent("onTouch-first");
							else
								fireEvent("onTouch");
							break;
						default:
							break;
						}
					// Returning false leaves the event unconsumed, so the view's own touch
					// handling and the click listener still receive it.
					return false;
				}
			});
		}
	}

	/**
	 * 뷰를 파괴하기 직전에 이미지캐시에 저장된 이미지를 제거한다.
	 */				
	@Override
	public void destroyView() {
		// 뷰를 파괴할때 drawables를 모두 제거하고 이미지 캐시를 초기화 한다.
		if (drawables != null) {
			// Only slots still holding an image have their cache entry removed; slots released
			// while paging were already handed to hideImage.
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null) {
					drawables[i] = null;
					imgCache.removeImage(GALLERY_IMG + i);
				}
			}
			drawables = null;
			imagePaths = null;
		}
		super.destroyView();
	}

	// 프리뷰 이미지뷰의 처리를 위한 기본 이벤트 발송
	public void onClick(View v) {
		fireEvent("onClick");
	}

	/**
	 * 인덱스의 위치에 따라 갤러리를 이동시킨다.
	 * 
	 * @param baseImgGallery
	 *            type MOMLUIBaseGallery - 기준이 되는 갤러리 객체
	 * @param idx
	 *            type int - 이동시킬 인덱스의 위치
	 */
	private void moveToPosition(MOMLUIBaseGallery baseImgGallery, int idx) {
		// 갤러리의 이동은 애니메이션과 함께 수행하도록 한다.
		baseImgGallery.startAnimation(getShowAnimation());
		// The gallery fades in while the preview fades out; calling these getters also records the
		// sets in showAnimation and hideAnimation, which the click listener checks.
		previewView.startAnimation(getHideAnimationSet());

		baseImgGallery.goPosition(idx);
	}

	private AnimationSet showAnimationSet = null;
	private TranslateAnimation showTranslate = null;
	private AlphaAnimation showAlpha = null;

	/**
	 * Builds the set once and reuses it; the translate moves by zero, so only the 0 to 1 fade over
	 * 700 ms is visible, and fillAfter keeps the end state.
	 */
	private AnimationSet getShowAnimation() {
		if (showAnimationSet == null) {
			showAnimationSet = new AnimationSet(true);
			showAnimationSet.setFillAfter(true);
			showAnimationSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}
				
				// For the square-white and square-black styles the preview then shows the
				// gallery's dot image, centred and shrunk only if larger than the view.
				public void onAnimationEnd(Animation animation) {
					// 애니메이션이 종료되고 나면 전체이미지에 닷 표시를 보여주도록 처리
					if(previewStyle.equals("square-white") || previewStyle.equals("square-black")){
						previewView.setImageDrawable(galleryView.getDotImageDrawable());
						previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
				}
			});
		}

		if (showTranslate == null) {
			showTranslate = new TranslateAnimation(0, 0, 0, 0);
			showTranslate.setDuration(700);
			showAnimationSet.addAnimation(showTranslate);
		}

		if (showAlpha == null) {
			showAlpha = new AlphaAnimation(0, 1f);
			showAlpha.setDuration(700);
			showAnimationSet.addAnimation(showAlpha);
		}

		// Publishing the set in showAnimation is what lets later taps in the click listener
		// animate.
		showAnimation = showAnimationSet;
		return showAnimationSet;
	}

	// 다음 그림을 보여줄때 인덱스가 맨 끝이면 무시한다.
	public void nextPhoto() {
		// Slides the loaded window before stepping: with index 5 it requests slot 8 if empty and
		// hides slot 2 if loaded, then moves to 6. The bounds checks skip slots outside 0 to
		// length minus 1.
		if (index == drawables.length - 1)
			return;

		// 앞으로 3 장 이미지 적재
		if (index + 3 <= drawables.length - 1 && index + 3 >= 0 && this.drawables[index + 3] == null) {
			// The drawable arrives later through updateImage under gallery_ plus that slot number.
			this.imgCache.requestImage(this.getMomlContext(), imagePaths[index + 3], GALLERY_IMG + (index + 3), this.getWidth(), this.getHeight(), IMG_CACHE_SHOW);
		}

		// 뒤에 3 장 이미지 삭제
		if (index - 3 <= drawables.length - 1 && index - 3 >= 0 && this.drawables[index - 3] != null) {
			// Nulling the slot lets a later pass request the image again.
			this.drawables[index - 3] = null;
			this.imgCache.hideImage(imagePaths[index - 3], GALLERY_IMG + (index - 3), IMG_CACHE_HIDE);
		}

		index++;
		this.moveToPosition(this.galleryView, index);
	}

	// 이전 사진을 보여줄때 index가 0이면 무시한다.
	public void prevPhoto() {
		// Unlike nextPhoto, index is decremented before the window checks: index 6 becomes 5, slot
		// 2 is requested if empty and slot 8 hidden if loaded.
		if (index == 0)
			return;

		// 인덱스 먼저 이동
		index--;

		// 앞으로 3 장 이미지 적재
		if (index - 3 <= drawables.length - 1 && index - 3 >= 0 && this.drawables[index - 3] == null) {
			this.imgCache.requestImage(this.getMomlContext(), imagePaths[index - 3], GALLERY_IMG + (index - 3), this.getWidth(), this.getHeight(), IMG_CACHE_SHOW);
		}

		// 뒤에 3 장 이미지 삭제
		if (index + 3 <= drawables.length - 1 && index + 3 >= 0 && this.drawables[index + 3] != null) {
			this.drawables[index + 3] = null;
			this.imgCache.hideImage(imagePaths[index + 3], GALLERY_IMG + (index + 3), IMG_CACHE_HIDE);
		}

		this.moveToPosition(this.galleryView, index);
	}

	/**
	 * A value is applied only when positive, the range is valid (min and max above 0, max at most
	 * 10, min not above max) and the value lies within it, e.g. range 1 to 10 takes 2.5 but
	 * silently drops 0.5; onChange fires only when applied.
	 */
	public void setZoom(float value) {
		if(0>=value){
			return;
		}
		// 줌 레인지가 0 이하이거나 최대 줌이 10 보다 크면 리턴
		if (galleryView.getMinZoom() <= 0 || galleryView.getMaxZoom() <= 0 || galleryView.getMaxZoom() > 10){
			return;
		}
		// 최소 줌이 최대 줌보다 크면 리턴
		if (galleryView.getMinZoom() > galleryView.getMaxZoom()){
			return;
		}
		// 최소 줌보다 인자로 받은 값이 작다면 리턴
		if (value < galleryView.getMinZoom()){
			return;
		}
		// 최대 줌보다 큰 값이 들어왔다면 리턴
		if (value > galleryView.getMaxZoom()){
			return;
		}
		// Without paths the zoom is not passed on.
		if(this.imagePaths == null)
			return;
		
		galleryView.setZoom(value);
		fireEvent("onChange");
	}

	/**
	 * String.format without a locale uses the default one, so the separator can differ, e.g. 1.50
	 * or 1,50.
	 */
	public String getZoom() {
		// 소수점 두 자리까지 표시
		return String.format("%.2f", galleryView.getZoom());
	}

	/**
	 * Needs galleryView to exist, which setMOMLAttribute ensures before calling it.
	 */
	public void setScaleType(String scaleType) {
		this.galleryView.setScaleType(scaleType);
	}

	/**
	 * Only min above max is rejected, none of setZoom's limits apply; the gallery's zoom is set to
	 * minValue before the new range is stored.
	 */
	public void setZoomRange(float minValue, float maxValue){
		if (minValue > maxValue) {
			return;
		}
		
		galleryView.setZoom(minValue);
		galleryView.setZoomRange(minValue, maxValue);
		fireEvent("onChange");
	}
	
	// 줌 레인지의 최소 값을 리턴한다.
	public float getMinZoom() {
		return galleryView.getMinZoom();
	}

	// 줌 레인지의 최대 값을 리턴한다.
	public float getMaxZoom() {
		return galleryView.getMaxZoom();
	}

	/**
	 * Delegates straight to the gallery; neither the index field nor the loaded window changes
	 * here.
	 */
	public void moveNext() {
		galleryView.moveNext();
	}

	public void movePrev() {
		galleryView.movePrev();
	}

	/**
	 * Ignores indexes below 0 or past the last path and ignores calls when there are no paths;
	 * otherwise loads the five slots around idx at the layout-params size, moves the gallery and
	 * fires onChange.
	 */
	public void setIndex(int idx) {
		if (idx < 0) {
			return;
		} else
			// imagePath가 지정되어 있지 않다면 리턴
			if (imagePaths == null) {
				return;
			} else
				if (idx >= imagePaths.length) {
					// 지정된 idx가 이미지 개수보다 크다면 리턴
					return;
				}

		this.index = idx;

		// 영역에 맞춰서 이미지 업데이트
		this.loadImages(this.index, this.getLayoutParams().width, this.getLayoutParams().height);

		this.galleryView.setIndex(idx);
		fireEvent("onChange");
	}

	/**
	 * Reports the gallery's own position rather than the index field.
	 */
	public int getIndex() {
		return galleryView.getIndex();
	}

	@Override
	public void updateImage(final String sName, Drawable drawable, final String sPath) {
		// Every image is rounded and handed to the base class before being routed by name:
		// gallery_prev becomes the preview background, gallery_N fills slot N, and a bare number
		// in thumbnail style fills thumbnail N.
		Drawable newDrawable = super.roundCornerImage(drawable);

		super.updateImage(sName, newDrawable, sPath);
		
		// 미리보기 이미지는 백그라운드로 처리
		if (sName.equals("gallery_prev")) {
			this.previewView.setBackgroundDrawable(newDrawable);
			return;
		}

		// gallery_prev also passes the length test but never gets here because of the return
		// above; gallery_12 yields index 12.
		if (sName.length() > 8) {
			if (sName.substring(0, 8).equals("gallery_") && this.drawables != null) {
				int myIndex = Integer.parseInt(sName.substring(8, sName.length()));
				// An index outside the array leaves it unchanged, yet the gallery is still handed
				// the array again.
				if(this.drawables.length-1 >= myIndex && myIndex >= 0)
					this.drawables[myIndex] = newDrawable;
				if (galleryView != null) {
					galleryView.setDrawImg(this.drawables);
					// A redraw is forced only while isFlickingMoveControl reports true.
					if (galleryView.isFlickingMoveControl()) {
						// 화면에 업데이트가 되도록 한다.
						this.galleryView.invalidate();
					}
				}
			}
		} else if (previewStyle.equals("thumbnail")) {
			// 썸네일 이미지는 인덱스를 이름으로 사용한다.
			int thumbIndex = Integer.parseInt(sName);
			// Each thumbnail is a LinearLayout frame whose first child is the ImageView, as
			// onInitialUpdate builds the strip.
			if (thumbnailContainer != null && thumbnailContainer.getChildCount() > thumbIndex) {
				ImageView thumbImage = (ImageView) ((LinearLayout) thumbnailContainer.getChildAt(thumbIndex)).getChildAt(0);
				if (thumbImage != null) {
					thumbImage.setBackgroundDrawable(newDrawable);
				}
			}
		}
	}

	private void loadImages(int idx, int width, int height) {
		// 전 후 이미지를 로딩시킨다.
		for (int i = idx - 2; i < idx + 3; i++) {
			if (this.drawables != null && i <= this.drawables.length - 1 && i >= 0) {
				if (imagePaths[i].startsWith("storage:")) {
					imagePaths[i] = this.getMomlContext().getResFileManager().convertStoragePathToAbolutePath(imagePaths[i]);
				}
				this.imgCache.requestImage(this.getMomlContext(), imagePaths[i], GALLERY_IMG + i, width, height, IMG_CACHE_SHOW);
			}
		}
	}

	/**
	 * Set by getShowAnimation and nulled by onAnimationEnd; with hideAnimation it decides whether
	 * a click animates.
	 */
	private AnimationSet showAnimation = null;
	private TranslateAnimation hideTranslate = null;
	private AlphaAnimation hideAlpha = null;

	/**
	 * Mirror of getShowAnimation fading from 1 to 0 over 700 ms, with no listener of its own until
	 * the click listener attaches animationListener.
	 */
	private AnimationSet getHideAnimationSet() {
		if (hideAnimationSet == null) {
			hideAnimationSet = new AnimationSet(true);
			hideAnimationSet.setFillAfter(true);
		}

		if (hideTranslate == null) {
			hideTranslate = new TranslateAnimation(0, 0, 0, 0);
			hideTranslate.setDuration(700);
			hideAnimationSet.addAnimation(hideTranslate);
		}

		if (hideAlpha == null) {
			hideAlpha = new AlphaAnimation(1, 0);
			hideAlpha.setDuration(700);
			hideAnimationSet.addAnimation(hideAlpha);
		}

		hideAnimation = hideAnimationSet;
		return hideAnimationSet;
	}

	private AnimationSet hideAnimationSet = null;
	private AnimationSet hideAnimation = null;

	/**
	 * Zero before any data source has supplied paths.
	 */
	public int getCount() {
		return this.imagePaths != null ? this.imagePaths.length : 0;
	}

	/**
	 * Defaults for unset attributes: scaleType fit, dotBgColor gray, zoom range 1 to 10 and zoom
	 * 1; any other name goes to the base class.
	 */
	@Override
	protected final String getDefaultAttrValue(String name) {
		if (name.equals(ATTR_scaleType)) {
			return ATTR_scaleType_fit;
		} else if (name.equals(ATTR_dotBgColor)) {
			return ATTR_dotBgColor_gray;
		} 
		
		else if ( name.equals("minZoom") ) { return "1";}
		// 줌 레인지의 max 값은 기본 값으로 10으로 지정한다.
		else if ( name.equals("maxZoom")       ) { return "10";}
		else if ( name.equals("zoom")          ) { return "1";}		
		
		return super.getDefaultAttrValue(name);
	}

	/**
	 * Stretches the drawable onto a fixed 59 by 73 ARGB bitmap; setBounds changes the drawable's
	 * own bounds, which remain after the call.
	 */
	public Bitmap getBitmap(Drawable drawable) {
		int width = 59;
		int height = 73;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Draws an opaque rounded rectangle with 10 px corners as a mask, then the bitmap with SRC_IN,
	 * so only pixels inside the mask survive and the corners come out transparent; only the mask's
	 * alpha affects the result.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 10;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		// Added after previewView, the gallery is drawn above it.
		this.addView(previewView);
		this.addView(galleryView);
		
		// 초기 값 셋팅
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		String szIndex = getAttrScriptResult("index");
		// A non-numeric index attribute makes parseInt throw.
		if(MOMLMisc.isNotEmpty(szIndex)){
			index = Integer.parseInt(szIndex);
		}
		
		this.loadImages(this.index, layoutParams.width, layoutParams.height);
		
		// 썸네일 모드 처리
		if (previewStyle.equals("thumbnail")){
			
			// 썸네일 높이는 갤러리의 25%로 지정한다.
			int thumbnailHeight = layoutParams.height * 25 / 100;
			// 썸네일 넓이는 갤러리의 20%로 지정한다.(5개의 이미지가 한 화면에 보여야함)
			int thumbnailWidth = layoutParams.width / 5;
			
			FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, thumbnailHeight);
			frameLayoutLp.gravity = Gravity.BOTTOM;
			
			LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearLayoutLp.gravity = Gravity.BOTTOM;
			thumbnailScroll  = new HorizontalScrollView(getContext());
			thumbnailScroll.setLayoutParams(frameLayoutLp);
			thumbnailContainer = new LinearLayout(getContext());
			thumbnailContainer.setLayoutParams(linearLayoutLp);
			
			LinearLayout.LayoutParams layoutParam = null;
			
			// Five percent doubled: width 80 gives 4 shifted to 8, height 150 gives 7 shifted to
			// 14, so each image is 72 by 136 inside its frame.
			int thumbnailMargin = (thumbnailWidth * 5 / 100) << 1;
			int listMargin = (thumbnailHeight * 5 / 100) << 1;
			if(imagePaths != null){
				for (int i = 0; i < imagePaths.length; i++) {
					layoutParam = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
					LinearLayout layout = new LinearLayout(getContext());
					layout.setLayoutParams(layoutParam);
					layout.setBackgroundColor(Color.parseColor("#aa787878"));
					
					layoutParam = new LinearLayout.LayoutParams(thumbnailWidth - thumbnailMargin, thumbnailHeight - listMargin);
					layoutParam.gravity = Gravity.CENTER;
					ImageView image = new ImageView(getContext());
					image.setLayoutParams(layoutParam);

					// 이미지의 순서대로 찾아가기 위해서 tag에 값을 할당해놓음
					image.setTag(i);
					image.setOnClickListener(new View.OnClickListener() {
						// 클릭한 이미지를 큰 이미지로 변경
						public void onClick(View v) {
							// 이미지가 아직 다 채워지지 않았다면 리턴
							int imgIndex = ((Integer)v.getTag()).intValue();
							if(imgIndex >= drawables.length)	return;
							
							// The tapped picture becomes the index, with the images around it loaded.
							setIndex(imgIndex);
							// setIndex is followed by moveToPosition so the jump is shown with the
							// fades.
							moveToPosition(galleryView, imgIndex);
					}});
	
					layout.addView(image);
					thumbnailContainer.addView(layout);	
				}
			}
						
			if (imagePaths != null && imagePaths.length != 0	&& previewStyle.equals("thumbnail")){
				for(int i = 0; i < imagePaths.length; i++){
					// 썸네일 이미지를 이미지 캐시에 등록
					imgCache.requestImage(this.getMomlContext(), imagePaths[i], String.valueOf(i), thumbnailWidth - thumbnailMargin, thumbnailHeight - listMargin, IMG_CACHE_SHOW);
				}
				
				thumbnailScroll.addView(thumbnailContainer);
				
				// The gallery receives the strip and a scroll step of one thumbnail width.
				this.galleryView.setScroll(thumbnailScroll);
				this.galleryView.setScrollMoveWidth(thumbnailWidth);
				
				this.addView(thumbnailScroll);
			}
		}
		
		// zoom range min, max 값 설정
		float fMinZoom = MOMLMisc.parseFloatLenient(this.getAttrScriptResult("minZoom"));
		float fMaxZoom = MOMLMisc.parseFloatLenient(this.getAttrScriptResult("maxZoom"));
		if(fMinZoom <= fMaxZoom) {
			galleryView.setZoomRange(fMinZoom, fMaxZoom);
		}
		
		setZoom(MOMLMisc.parseFloatLenient(this.getAttrScriptResult("zoom")));
		
		// Reloads the window, moves the gallery and fires onChange; an index out of range is
		// ignored there.
		this.setIndex(index);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 크기가 바뀌면 현재 영역에 맞춰 이미지를 다시 로딩한다.
		if (changed) {
			// Reloads at the laid-out size, e.g. left 0 and right 480 give width 480.
			this.loadImages(this.index, right - left, bottom - top);
		}
	}

	/**
	 * Set while setDataSource re-runs setMOMLAttribute, so the nested setDataSource call does not
	 * rebind again.
	 */
	private boolean rebinding;

	/**
	 * Bound anew once the page is built (its data source read again): the images are taken from
	 * the rows again and those around the index loaded.
	 */
	@Override
	public void setDataSource(CallContext context, String value) {
		super.setDataSource(context, value);
		if (isInitialUpdated && !rebinding) {
			rebinding = true;
			setMOMLAttribute();
			rebinding = false;
			// Keeps index inside the new row count, e.g. index 7 with 5 rows becomes 4; with no
			// rows it becomes -1, which setIndex ignores.
			setIndex(Math.min(index, getCount() - 1));
		}
	}
}

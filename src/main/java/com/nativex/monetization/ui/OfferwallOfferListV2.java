/*
 * Lays out offer rows in a scrollable list or grid inside a pull-to-load-more container and
 * handles taps on them. Offers come from the OfferManager singleton through
 * loadOffersFromOfferManager or addOffer, which add OfferwallRow children and also keep them in
 * offerViews. onMeasure computes the column count and row size once per size change and measures
 * every row twice so that all reward boxes share one width. onLayout places the rows, the
 * load-more footer and the progress view, sets the scroll limits and runs any scroll deferred by
 * scrollToOffer. onDraw then draws themed separator lines for the visible rows.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.interfaces.IOfferContainer;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List that holds all the offers in the Offerwall.
 * There are 2 modes:
 * 1) List: Only single column, offers will take the whole width of the layout.
 * 2) Grid: Offers are arranged in as many columns as fit the width
 */
public class OfferwallOfferListV2 extends PullToLoadMoreView implements IOfferContainer {
	/*
	 * CONSTANTS
	 */
	private static final int OFFER_BACKGROUND_ROUND_EDGE_RADIUS = 10;
    /**
     * Gap between offers before dip conversion; layout puts half of it at the outer edges and the
     * full gap between neighbouring rows.
     */
    private static final int OFFER_MARGIN = 8;

    /*
     * FIELDS
     */
	private DeviceScreenSize screenSize;
	/**
	 * While true, requestLayout is suppressed, so adding many rows in a batch causes only one
	 * layout pass at the end.
	 */
	protected boolean loadingOffers = false;
	private Drawable offerBackground;
	private Paint gridlinesPaint;
	/**
	 * Offer rows in the order they were added; layout, measuring and separator drawing all rely on
	 * this order and skip the load-more and progress children.
	 */
	private List<OfferwallRow> offerViews;

	/**
	 * Starting at 0 makes the first onMeasure with a non-zero size recompute the offer dimensions.
	 */
	private int oldParentHeight = 0;
	private int oldParentWidth = 0;
	
	private int offerWidthDip;
	private int offerHeightDip;
    private int offerHeightMaxDip;
	private int offersMargin;
    private int offersPerRow;
    private int offerRowCalculatedWidth;
    private int offerItemCalculatedHeight;
    /**
     * Scroll target saved while a layout is pending; onLayout scrolls to it and
     * scrollToOffer(View) resets it to null.
     */
    private View offerToScrollTo = null;
    
    private boolean gridView = false;

    /**
     * CONSTRUCTOR
     */
	public OfferwallOfferListV2(Context context) {
		super(context);
		init();
	}
	
	public OfferwallOfferListV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public OfferwallOfferListV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OfferwallOfferListV2(Context context, DeviceScreenSize screenSize) {
		super(context);
		this.screenSize = screenSize;
		init();
	}

    /**
     * Initializes all fields and theming of objects
     */
	private void init() {
		// Sizes are converted from dip to pixels once. At density 2.0 this gives a 700 px base
		// width, a 160 px height, a 320 px maximum height and a 16 px margin.
		offerWidthDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getContext().getResources().getDisplayMetrics());
		offerHeightDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
		offerHeightMaxDip = offerHeightDip * 2;
		offersMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFER_MARGIN, getContext().getResources().getDisplayMetrics());
		
		// Needed so this ViewGroup's onDraw runs and can draw the gridlines.
		setWillNotDraw(false);
		
		offerViews = new ArrayList<OfferwallRow>();
		int gridlinesColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_GRIDLINE_COLOR);
		// A theme color of 0 means no gridlines: gridlinesPaint stays null and onDraw skips every
		// separator.
		if (gridlinesColor != 0) {
			gridlinesPaint = new Paint();
			gridlinesPaint.setAntiAlias(true);
			gridlinesPaint.setStrokeWidth(2);
			gridlinesPaint.setColor(gridlinesColor);
			
			Paint rewardBoxSeparator = new Paint();
			rewardBoxSeparator.setAntiAlias(true);
			rewardBoxSeparator.setStrokeWidth(1);
			rewardBoxSeparator.setColor(gridlinesColor);
			// The 1 px separator paint is static on OfferwallRow and shared by all rows; release()
			// sets it back to null.
			OfferwallRow.setGridlinePaint(rewardBoxSeparator);
		}
		
		int roundEdge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFER_BACKGROUND_ROUND_EDGE_RADIUS, getContext().getResources().getDisplayMetrics());
		
		// Each corner gets an x radius one pixel smaller than its y radius; for example a 20 px
		// round edge gives 19 by 20.
		float[] outerRadii = new float[]{
				roundEdge -1, roundEdge, //top left
				roundEdge -1, roundEdge, //top right
				roundEdge -1, roundEdge, //bottom right
				roundEdge -1, roundEdge  //bottom left
		};
		
		RoundRectShape rect = new RoundRectShape(outerRadii, null, null);
		offerBackground = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);
		// A themed drawable takes priority; the gradient shape is built only when the theme has
		// none.
		if (offerBackground == null) {
			ShapeDrawable drawable = new CustomShapeDrawable(rect, (Color.BLACK));
			
			drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			    @Override
			    public Shader resize(int width, int height) {
			    	// The gradient runs vertically from y 0 to two thirds of the width, not the
			    	// height. A 300 px wide shape turns light gray at y 200 and mirrors after
			    	// that.
			    	int gradientX = (width * 2) / 3;
			    	return new LinearGradient(0, 0, 0, gradientX, 
			                ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND).intValue(),
			                Color.LTGRAY, Shader.TileMode.MIRROR);
			    }
			});
			offerBackground = drawable;
		}
		// Sets the list's own background; each row's background is set separately in addOffer.
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
	}

    /**
     * Shape drawable that additionally draws a stroke outline of its shape
     */
	public class CustomShapeDrawable extends ShapeDrawable {
		 /**
		  * Black 1 px outline paint, applied after the normal fill.
		  */
		 private final Paint strokePaint = new Paint();
		 
		 public CustomShapeDrawable(Shape s, int stroke) {
            super(s);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setColor(stroke);
            strokePaint.setAntiAlias(true);
        }

		 @Override
		 protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			 super.onDraw(shape, canvas, paint);
			 // Strokes the same shape again over the filled (and possibly shaded) result, so the
			 // outline sits on top.
			 shape.draw(canvas, strokePaint);
		 }
	 }

    /**
     * This method is used to add a single offer to the list
     * @param index - Index of the offer in OfferManager offer array
     * @param highlightAsFirst - Not used
     */
    @Override
	public void addOffer(int index, boolean highlightAsFirst) {
		// The highlight flag is ignored; the offer is looked up by its position in OfferManager.
		addOffer(OfferManager.getInstance().get(index));
	}

    /**
     * This is the actual implementation of the above adding offer implementation
     * @param offer - Offer to add
     *
     */
    public void addOffer(OfferBasic offer) {
		OfferwallRow row = new OfferwallRow(getContext(), screenSize);
		row.setOfferData(offer);
		// MATCH_PARENT is only a placeholder; onMeasure gives each row an exact width and height.
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ThemeManager.setViewBackground(row, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);

		row.setOnClickListener(onOfferClick);
		// Forces the next onMeasure to run the two-pass reward box measuring so the new row
		// matches the others.
		remeasureChildren = true;
		addView(row);
		offerViews.add(row);
	}

    /**
     * @see com.nativex.monetization.interfaces.IOfferContainer#loadOffersFromOfferManager(View.OnClickListener)
     */
	@Override
	public void loadOffersFromOfferManager(View.OnClickListener loadMoreListener) {
		// Any exception is logged and swallowed, and the rows added before it stay in the list.
		try {
	        int prevOffersCount = OfferManager.getInstance().size();
	        
			// With no offers, nothing is added, but the flag reset and the layout request below
			// still run.
			if (prevOffersCount > 0){
	            loadingOffers = true;
	            
				for (OfferBasic offer : OfferManager.getInstance().getItems()) {
	            	addOffer(offer);
	            }
	            
	            if (OfferManager.getInstance().hasMore()) {
	            	// The footer is added only after all offers, so it stays the last child.
	            	addLoadMore(loadMoreListener);
	            }
	        }
		}
        catch(Exception e) {
        	Log.e("Exception caught while loading offers in the offerwall", e);
        }
        // Reset outside the try block so a failed load never leaves layout requests blocked; the
        // requestLayout call right after then triggers the single deferred layout.
        loadingOffers = false;
        requestLayout();
	}

    /**
     * @see android.view.View#requestLayout()
     */
	@Override
	public void requestLayout() {
		if (!loadingOffers) {
			super.requestLayout();
		}
	}

    /**
     * @see com.nativex.monetization.ui.PullToLoadMoreView#addLoadMore(OnClickListener listener)
     */
    @Override
	public void addLoadMore(OnClickListener listener) {
		super.addLoadMore(listener);
	}

    /**
     * @see com.nativex.monetization.ui.PullToLoadMoreView#removeLoadMore()
     */
    @Override
	public void removeLoadMore() {
		super.removeLoadMore();
	}

    /**
     * @see com.nativex.monetization.ui.PullToLoadMoreView#release()
     */
    @Override
	public void release() {
        // Rows are released before the shared static gridline paint is cleared.
        clear();
        OfferwallRow.setGridlinePaint(null);
		super.release();
	}

    /**
     * @see com.nativex.monetization.interfaces.IOfferContainer#clear()
     */
	@Override
	public void clear() {
		// An empty list returns without hiding the footer or invalidating.
		if (getChildCount() > 0) {
			remeasureChildren = true;
			// Each row gets release() before removeAllViews detaches it; other children such as
			// load-more are only detached.
			for (int i = 0; i < getChildCount(); i ++) {
				View child = getChildAt(i);
				if(child instanceof OfferwallRow) {
					((OfferwallRow)child).release();	
				}
			}
			
			removeAllViews();
			offerViews.clear();
			if (loadMore != null) {
				loadMore.setVisibility(View.GONE);
			}
			
			// removeAllViews removed every child, so the progress flag is cleared and showProgress
			// is called to put the spinner back up.
			if (progressShown){
				progressShown = false;
				showProgress();
			}
			
			postInvalidate();
		}
		
	}

    /**
     * Scrolls the list to the requested offer
     * @param offerIndex -  index of the offer
     */
	@Override
	public void scrollToOffer(int offerIndex) {
		OfferBasic offer = OfferManager.getInstance().get(offerIndex);

		View targetOffer = null;
		// Fast path: the child at the same index is checked first, since rows are normally added
		// in OfferManager order. If that check misses, the loop below compares every row with the
		// offer by reference.
		if (getChildCount() > offerIndex) {
			View v = getChildAt(offerIndex);
			if (v instanceof OfferwallRow) {
				if (((OfferwallRow)v).getOffer() == offer ) {
					targetOffer = v;
				}
			}
		}
			
		if (targetOffer == null){
			for(int i = 0; i < getChildCount(); i++){
				View v = getChildAt(i);
				if (v instanceof OfferwallRow) {
					if (((OfferwallRow)v).getOffer() == offer) {
						targetOffer = v;
						break;
					}
				}
			}
			
			// The offer has no row here, so nothing scrolls and no pending target is stored.
			if (targetOffer == null) {
				return;
			}
		}
		
		// Try to scroll to target offer 
		if (isLayoutRequested()) {
			// If layout is requested set it to request scroll after layout 
			offerToScrollTo = targetOffer;
		}else {
			// Try to scroll to offer 
			scrollToOffer(targetOffer);
		}
	}

    /**
     * Scrolls to the requested offer
     * @param offer - Offer to scroll to
     * @return true if a scroll was started
     */
	private boolean scrollToOffer(View offer) {
		boolean offerFound = false;
		if (offer != null) {
			offerToScrollTo = null; // Reset target offer
			// Aims half a margin above the row so its top separator stays visible, capped at
			// scrollBottom. For example, a row top of 2500 with a 16 px margin and scrollBottom
			// 1800 scrolls to 1800.
			int scrollToPosition = Math.min(offer.getTop() - offersMargin / 2, scrollBottom);
			scrollSmoothTo(scrollToPosition, 1500, false);
			offerFound = true;
		}
		return offerFound;
	}

    /**
     * @see com.nativex.monetization.interfaces.IOfferContainer#showProgress()
     */
	@Override
	public void showProgress() {
		super.showProgress(true);
	}

    /**
     * @see com.nativex.monetization.interfaces.IOfferContainer#hideProgress()
     */
	@Override
	public void hideProgress() {
		super.showProgress(false);
	}

    /**
     * Layout method used to ignore layouting children in case we are showing progress.
     * At the end, ask to scroll offer if requested.
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While progress is shown, offer rows are not positioned at all; only the spinner is
		// centred.
		if (!progressShown) {
			boolean loadMoreAttached = false;

			int offerLeft = offersMargin / 2;
			// The first row starts half a margin plus 4 dip from the top and half a margin from
			// the left.
			int offerTop = offersMargin / 2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getContext().getResources().getDisplayMetrics());

			int currentChildOnThisRow = 0;
			int absoluteBottom = 0;
			
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);

				if(child instanceof OfferwallRow) {
					int offerRight = offerLeft + offerRowCalculatedWidth;
					int offerBottom = offerTop + child.getMeasuredHeight();
					
					child.layout(offerLeft, offerTop, offerRight, offerBottom);
					// Rows are placed left to right with a full margin between them. Once
					// offersPerRow items are placed, the next row starts a margin below the
					// tallest bottom reached so far.
					offerLeft = offerRight + offersMargin;
					
					currentChildOnThisRow++;

					if (offerBottom > absoluteBottom) {
						absoluteBottom = offerBottom;
					}
					
					if (currentChildOnThisRow >= offersPerRow) {
						currentChildOnThisRow = 0;
						offerTop = absoluteBottom + offersMargin;
						offerLeft = offersMargin / 2;
					}
				}
				else if (child == loadMore) {
					loadMoreAttached = true;
				}
			}

            // Adds the closing half margin plus 2 px so the bottom separator line is inside the
            // scroll range.
            absoluteBottom += offersMargin / 2 + 2;

			if (loadMoreAttached && loadMore != null) {
				loadMore.setVisibility(View.VISIBLE);
				int loadMoreVisibleHeight = loadMore.visiblePart.getMeasuredHeight();
                absoluteBottom += loadMoreVisibleHeight;
				// The content bottom is raised to at least the view height, plus 1. The footer's
				// visible part then ends at that bottom, and its view extends twice the view
				// height below it for pulling.
				absoluteBottom = Math.max(absoluteBottom, getMeasuredHeight()) + 1;
				
				int loadMoreTop = absoluteBottom - loadMoreVisibleHeight;
				loadMore.layout(0, 
								loadMoreTop, 
								getMeasuredWidth(), 
								loadMoreTop + loadMoreVisibleHeight + getMeasuredHeight() * 2);
			}
			
			scrollTop = 0;
			// scrollBottom is the content height minus the viewport, never negative. For example,
			// a content bottom of 3000 with a 1200 px view gives 1800.
			scrollBottom = Math.max(absoluteBottom - getMeasuredHeight(), 0);
		  
		    // Runs the scroll deferred by scrollToOffer(int); when nothing is pending the argument
		    // is null and nothing happens.
		    scrollToOffer(offerToScrollTo);
			
			// After a width change (set in onMeasure), the current scroll is pulled back into the
			// new range.
			if (checkScrollPosition) {
				if (getScrollY() > scrollBottom) {
					scrollTo(0, scrollBottom);
				}
				else if (getScrollY() < scrollTop){
					scrollTo(0, scrollTop);
				}
				
				checkScrollPosition = false;
			}
		}
		else if (progress != null) {
			int layoutHorizontalCenter = (r - l) / 2;
			int layoutVerticalCenter = (b - t) / 2;
			int progressHalfWidth = progress.getMeasuredWidth() / 2;
			int progressHalfHeight = progress.getMeasuredHeight() / 2;

			progress.layout(layoutHorizontalCenter - progressHalfWidth, 
							layoutVerticalCenter - progressHalfHeight, 
							layoutHorizontalCenter + progressHalfWidth, 
							layoutVerticalCenter + progressHalfHeight);
		}
	}

    /**
     * Measure method
     * @see android.view.View#onMeasure(int, int)
     */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// Always takes the size from the specs, whatever their mode.
		setMeasuredDimension(parentWidth, parentHeight);
		if ((oldParentHeight != parentHeight) || oldParentWidth != parentWidth) {
			calculateOfferDimention(parentWidth, parentHeight);
			
			// Pull threshold is half the view height.
			pullToRefreshTreshold = parentHeight / 2;
			// Only a width change forces rows to be remeasured and the scroll to be clamped; a
			// height-only change just recomputes dimensions.
			if ( parentWidth != oldParentWidth) {
				checkScrollPosition = true;
				remeasureChildren = true;
			}
			
			oldParentHeight = parentHeight;
			oldParentWidth = parentWidth;
		}

		if (progressShown) {
			if (progress != null) {
				// Spinner side is a fifth of the smaller dimension, capped at progressMaxSize; for
				// example 1200 by 720 gives 144.
				int progressSize = Math.min(parentHeight, parentWidth) / 5;
				progressSize = Math.min(progressSize, progressMaxSize);
				measureChild(progress, MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.EXACTLY));
			}
		}
		else {
			if ((remeasureLoadMore || remeasureChildren) && loadMore != null && loadMore.getVisibility() == View.VISIBLE) {
				// The arrow area is made twice the view height, matching the extra height onLayout
				// gives the footer below its visible part.
				loadMore.arrowContainer.setMinimumHeight(parentHeight * 2);
				measureChild(loadMore, widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
			}
			
			if (remeasureChildren){
	             if (!offerViews.isEmpty() && remeasureChildren) {

                     remeasureChildren = false;
	            	 
	            	 int maxWidth = 0;
	            	 
	            	 // Two passes: the shared static maximum is zeroed so each row reports its
	            	 // natural reward box width. The largest width is then stored, and every row
	            	 // is measured again against it. For example, rows of 90, 120 and 100 px all
	            	 // end up using 120.
	            	 OfferwallRow.setRewardBoxMaxWidth(0);

	            	 for (OfferwallRow offer : offerViews) {
	            		 offer.resetRewardBoxWidth();
	            		 measureChild(offer, MeasureSpec.makeMeasureSpec(offerRowCalculatedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(offerItemCalculatedHeight, MeasureSpec.EXACTLY));
	            		 int rewardBoxWidth = offer.getRewardBoxWidth();
	            		 if (rewardBoxWidth > maxWidth) {
	            			 maxWidth = rewardBoxWidth;
	            		 }
	            	 }
	            	 
	            	 OfferwallRow.setRewardBoxMaxWidth(maxWidth);

	            	 for (OfferwallRow offer : offerViews) {
	            		 offer.resetRewardBoxWidth();
	            		 measureChild(offer, MeasureSpec.makeMeasureSpec(offerRowCalculatedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(offerItemCalculatedHeight, MeasureSpec.EXACTLY));
	            	 }
	             }
	         }
		}
	}

    /**
     * Calculates the offers per row and the offer width and height
     * @param parentWidth - Width of the parent view
     * @param parentHeight - Height of the parent view
     */
	private void calculateOfferDimention(int parentWidth, int parentHeight) {
		// Columns are how many base widths plus margins fit. At density 2.0, 1500 px / (700 + 16)
		// gives 2, and list mode always forces 1.
		offersPerRow = parentWidth / (offerWidthDip + offersMargin);
		
		if (offersPerRow <= 0 || !gridView) {
	        offersPerRow = 1;
		}
        
        // Splits the width minus one margin per column evenly; 2 columns in 1500 px give (1500 -
        // 32) / 2 = 734 px.
        offerRowCalculatedWidth = (parentWidth - offersMargin * offersPerRow) / offersPerRow;
        
		//Calculate the offer item height
		if (gridView) {
			// Grid rows are a sixth of the height, kept between 80 and 160 dip; for example, 1200
			// px at density 2.0 gives 200.
			offerItemCalculatedHeight = Math.min(offerHeightMaxDip, Math.max(offerHeightDip, parentHeight / 6));
		}
		else {
			offerItemCalculatedHeight = offerHeightDip;
		}
	}

    /**
     * @see com.nativex.monetization.interfaces.IOfferContainer#getOffersPerScreen(int width, int height)
     */
	@Override
	public int getOffersPerScreen(int width, int height) {
		// Also overwrites offersPerRow and the row sizes that layout uses.
		calculateOfferDimention(width, height);
        
		//Calculate the offers to fill a single page
		int offersVerticalPerScreen = height / (offerItemCalculatedHeight + offersMargin);

        // Never fewer than 10. In list mode, a 1200 px height with 160 px rows and 16 px margins
        // fits 6, so 10 is returned.
        return Math.max(offersPerRow * offersVerticalPerScreen, 10);
	}

    /**
     * After draw method
     * @see android.view.View#onDraw(Canvas)
     */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!offerViews.isEmpty() && gridlinesPaint != null && !progressShown) {
			// A grid that fits one column is drawn as a list.
			if (offersPerRow == 1 || !gridView) {
				drawListSeparators(canvas);
			} else {
				drawGridSeparators(canvas);
			}
		}
	}

    /**
     * Separates the offers in column while in List mode (separated with line)
     * @param canvas - Canvas that we are drawing on.
     */
	private void drawListSeparators(Canvas canvas) {
		boolean hasTopSeparator = false;
		final int screenTop = getScrollY();
		final int screenBottom = getScrollY() + getHeight();
		
		final int margin = offersMargin / 2;
		for(OfferwallRow offer: offerViews){
			// Rows above the visible area are skipped and drawing stops at the first row below it,
			// which relies on offerViews being in vertical order.
			if(offer.getBottom() < screenTop) {
				continue;
			}
			
			if(offer.getTop() > screenBottom) {
				break;
			}
			
			// Only the first visible row gets a line above it; every visible row gets a line
			// below.
			if (!hasTopSeparator) {
				hasTopSeparator = true;
				canvas.drawLine(offer.getLeft(), offer.getTop() - margin, offer.getRight(), offer.getTop() - margin, gridlinesPaint);
			}
			
			canvas.drawLine(offer.getLeft(), offer.getBottom() + margin, offer.getRight(), offer.getBottom() + margin, gridlinesPaint);
		}
		
		OfferwallRow offerTop = offerViews.get(0);
		OfferwallRow offerBottom = offerViews.get(offerViews.size() - 1);
		
		// In a single column all rows share left and right edges, so two vertical lines from the
		// first row to the last frame the whole list.
		canvas.drawLine(offerTop.getLeft(), offerTop.getTop() - margin, offerTop.getLeft(), offerBottom.getBottom() + margin, gridlinesPaint);
		canvas.drawLine(offerTop.getRight(), offerTop.getTop() - margin, offerTop.getRight(), offerBottom.getBottom() + margin, gridlinesPaint);
	}

    /**
     * Separates the offers in columns while in Grid mode
     * @param canvas - Canvas that we are attached
     */
	private void drawGridSeparators(Canvas canvas) {
		// Full rows and the size of the last partial row; for example, 7 offers in 3 columns give
		// 2 full rows and 1 leftover.
		int verticalRows = offerViews.size() / offersPerRow;
		int leftOverVerticalRows = offerViews.size() % offersPerRow;
		final int screenTop = getScrollY();
		final int screenBottom = getScrollY() + getHeight();
		
		final int margin = offersMargin / 2;

		OfferwallRow offerTopLeft = offerViews.get(0);
		
		// The top border and the line under each full visible row span from the first column's
		// left to the last column's right.
		if(verticalRows > 0){
			OfferwallRow offerTopRight = offerViews.get(offersPerRow - 1);	
			canvas.drawLine(offerTopLeft.getLeft(), offerTopLeft.getTop() - margin, offerTopRight.getRight(), offerTopRight.getTop() - margin, gridlinesPaint);
		
			for (int i = 0; i < verticalRows; i++){
				OfferwallRow offer = offerViews.get(i * offersPerRow);
				if(offer.getBottom() < screenTop){
					continue;
				}
				
				if(offer.getTop() > screenBottom){ 
					break;
				}
				
				int bottom = offer.getBottom() + margin;
				canvas.drawLine(offerTopLeft.getLeft(), bottom, offerTopRight.getRight(), bottom, gridlinesPaint);
			}
		}		
		
		OfferwallRow offerBottomRight = offerViews.get(offerViews.size() - 1);
		boolean leftLineDrawn = false;
		// The partial last row is handled here only when it starts above the screen bottom; it
		// gets its own bottom line ending at its last offer.
		if (leftOverVerticalRows > 0 && offerBottomRight.getTop() < screenBottom) {
			int bottom = offerBottomRight.getBottom() + margin;
			canvas.drawLine(offerTopLeft.getLeft(), bottom, offerBottomRight.getRight(), bottom, gridlinesPaint);

			int lineStartY = Math.max(offerTopLeft.getTop() - margin, screenTop);
			
			// With no full rows, each offer gets its own right border, plus a left border on the
			// first.
			if (verticalRows == 0) {
				for (int i = offerViews.size() - leftOverVerticalRows; i < offerViews.size(); i ++) {
					OfferwallRow offer = offerViews.get(i);

					if (!leftLineDrawn) {
						canvas.drawLine(offer.getLeft(), offer.getTop() - margin, offer.getLeft(), offer.getBottom() + margin, gridlinesPaint);
						leftLineDrawn = true;
					}

					canvas.drawLine(offer.getRight(), offer.getTop() - margin, offer.getRight(), offer.getBottom() + margin, gridlinesPaint);
				}
			} else {
				// Each column's line ends at the lowest row that has an offer in that column. With
				// 7 offers in 3 columns, column 0 ends at offer 6 in the partial row and columns 1
				// and 2 end at offers 4 and 5.
				for (int i = 0; i < offersPerRow; i++){
					OfferwallRow offerTop = offerViews.get(i);
					OfferwallRow offerBottom;
					if (leftOverVerticalRows > 0) {
						offerBottom = offerViews.get(offerViews.size() - leftOverVerticalRows);
						leftOverVerticalRows--;
					} else {
						offerBottom = offerViews.get((verticalRows - 1) * offersPerRow + i);
					}

					bottom = offerBottom.getBottom() + margin;

					if (!leftLineDrawn) {
						canvas.drawLine(offerTop.getLeft(), lineStartY, offerBottom.getLeft(), bottom, gridlinesPaint);
						leftLineDrawn = true;
					}
					
					canvas.drawLine(offerTop.getRight(), lineStartY, offerBottom.getRight(), bottom, gridlinesPaint);
				}	
			}
		} else {
			// Vertical lines are clipped to the visible area from the top border to the last row's
			// bottom.
			int lineStartY = Math.max(offerTopLeft.getTop() - margin, screenTop);
			int lineStopY = Math.min(offerBottomRight.getBottom() + margin, screenBottom);
			
			for (int i = 0; i < offersPerRow; i++){
				OfferwallRow offer = offerViews.get(i);
				
				if (!leftLineDrawn) {
					canvas.drawLine(offer.getLeft(), lineStartY, offer.getLeft(), lineStopY, gridlinesPaint);
					leftLineDrawn = true;
				}
				
				canvas.drawLine(offer.getRight(), lineStartY, offer.getRight(), lineStopY, gridlinesPaint);
			}
		}
	}

    /**
     * Method to decide which mode to display the offers in.
     * @param showInGrid - boolean to decide whether to display in grid (columns) or list (single column)
     */
	@Override
	public void showInGrid(boolean showInGrid) {
		// Only stores the mode; rows and sizes change when calculateOfferDimention next runs, on a
		// size change or in getOffersPerScreen.
		gridView = showInGrid;	
	}

    /**
     * @see com.nativex.monetization.interfaces.IOfferContainer#isGridView()
     */
	@Override
	public boolean isGridView() {
		return gridView;
	}

    /**
     * This is the click listener on the offer, delegated to each OfferRow
     */
	private OnClickListener onOfferClick = new OnClickListener() {
		@Override
		public synchronized void onClick(View v) {
			if (v instanceof OfferwallRow) {
				if (!OfferClickManager.isClickDisabled()) {
					OfferClickManager.disableClick();
					// Get clicked offer
					OfferBasic offerBasic = ((OfferwallRow)v).getOffer();
					
					if(offerBasic != null){
					
						OfferManager.getInstance().setSelectedOffer(offerBasic);
						// The currently selected currency is copied onto the offer before it is
						// opened or reported.
						offerBasic.setSelectedCurrencyIndex(SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());

						// A non-blank full conversion message opens the description screen and
						// reopens the click gate at once. Otherwise, the click is sent to the
						// server with progress shown until the request completes.
						if(offerBasic.getFullConversionActionMessage() != null && offerBasic.getFullConversionActionMessage().trim().length() > 0) {
							new ActivityManager().startOfferDescriptionActivity(getContext(), offerBasic, SDKResult.ACTION_TYPE_OFFERWALL);
							OfferClickManager.enableClick();
						} else{	
							showProgress();
							ServerRequestManager.getInstance().saveOfferClick(getContext(), offerBasic, SDKResult.ACTION_TYPE_OFFERWALL, new OnTaskCompletedListener(){
								@Override
								public void onTaskCompleted(String result) {
									hideProgress();
								}
							});
						}
						// Both paths fire the offerwall close listener right away, without waiting
						// for the server request.
						OfferwallLayout.fireOnCloseOfferwallListener();
					}
				}
			}
		}
	};
}

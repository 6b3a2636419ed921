/*
 * Draws a horizontally centred row of dots, one per page of the attached pager, and fills the dot
 * of the current page. Attaching a pager registers this view as the pager's page-change listener.
 * A page selection then updates currentPage and redraws, and all three page callbacks are passed
 * on to the optional outer listener. The dot count is read from the pager's adapter at each
 * measure and draw, so notifyDataSetChanged only needs to redraw. setViewPager must come before
 * setCurrentItem.
 */
package com.obdavel.perktv.tab.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels: 4dp scaled by screen density. Dots are 2*radius wide with 2*radius
	 * gaps, so centres sit 4*radius apart; at density 2 the radius is 8px and centres are 32px
	 * apart.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the filled dot. It is not clamped to the page count, and an index outside
	 * 0..count-1 leaves every dot unfilled.
	 */
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		pageFill.setColor(0x80FFFFFF);
		currentFill.setColor(0xFFFFFFFF);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Calling this before setViewPager throws a NullPointerException here, because viewPager
		// is still null.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	/** The number of dots: the pager's page count. */
	private int getCount() {
		// Zero when there is no pager or adapter, so nothing is drawn and the requested width is
		// zero.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requests count*4*radius by 4*radius, and resolveSize lets the parent's spec cap or
		// replace it; 5 pages at radius 8 ask for 160 by 32.
		setMeasuredDimension(resolveSize((int) (getCount() * 4 * radius), widthMeasureSpec),
				resolveSize((int) (4 * radius), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// The row spans (count*4-2)*radius from the first dot's left edge to the last dot's right
		// edge; adding radius gives the first centre. With 5 dots at radius 8 in a 200px view, the
		// row is 144px and the centres are 36, 68, 100, 132 and 164.
		float left = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * 4 * radius, getHeight() / 2f, radius, i == currentPage ? currentFill : pageFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Updated before the outer listener is told, so the redraw already shows the new page.
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}

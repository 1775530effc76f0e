/*
 * Runs a seven-page introduction in a ViewPager and then opens HomeActivity. Next advances the
 * page counter i, and the page-change handler keeps i, the indicator image and the buttons in step
 * with whichever page is shown. The Proceed button appears only on the last page. Skip and Proceed
 * both go through startHomeActivity, which saves "Walkthrough" as true in the "MST" preferences.
 * The handler also wraps the pager around between its first and last pages when scrolling stops.
 */
package com.valrivik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrivik.R;

public class Walkthrough extends Activity 
{
	Button btnSkip, btnProceed,btnNext;
	TextView middle;
	/**
	 * Index of the current page; onPageSelected overwrites it, so Next continues from a page
	 * reached by swiping.
	 */
	int i = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walkthrough_activity);
		
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnProceed = (Button) findViewById(R.id.btn_proceed_to_app);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		btnProceed.setVisibility(View.GONE);
		middle = (TextView) findViewById(R.id.middle);

		// Stores "everyday" under the "everyday" key every time the walkthrough is created.
		SharedPreferences.Editor edit = getSharedPreferences("MST",Context.MODE_PRIVATE).edit();
		edit.putString("everyday","everyday");
		edit.commit();
		
		pager.setAdapter(new MyPagerAdapter());
		// A limit of 6 with 7 pages keeps every page attached, so pages are not removed and
		// re-added while paging.
		pager.setOffscreenPageLimit(6);
		pager.setOnPageChangeListener(new CircularViewPagerHandler(pager));

	    // Each call replaces the listener set before it, so only this handler is in effect.
	    pager.setOnPageChangeListener(new CircularViewPagerHandler(pager)); // Pager listener over indicator
		
		
	    
	    btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				i++;
				// Next is hidden on page 6, so clicks move i from 0 up to 6 at most.
				pager.setCurrentItem(i);
				
			}
		});
		
	    
		btnSkip.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SharedPreferences p = getSharedPreferences("MST",MODE_PRIVATE);
				
				int evalCount = p.getInt("EvaluationCount", 0);
				
				startHomeActivity();
				
				finish();
			}
		});
		
		btnProceed.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				SharedPreferences p = getSharedPreferences("MST",MODE_PRIVATE);
				
				int evalCount = p.getInt("EvaluationCount", 0);
				
				startHomeActivity();
				
				finish();

			}
		});
	}
	
	void startHomeActivity()
	{
		SharedPreferences.Editor spedit =  getSharedPreferences("MST", Context.MODE_PRIVATE).edit();
		// Saved synchronously before leaving so the flag is on disk when HomeActivity starts.
		spedit.putBoolean("Walkthrough",true);
		spedit.commit();
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	private class MyPagerAdapter extends PagerAdapter
	{
		int NumberOfPages = 7;
		int[] res = {R.id.page_one, R.id.page_two, R.id.page_three, R.id.page_four, R.id.page_five, R.id.page_six, R.id.page_seven};

		@Override
		public int getCount() {
			return NumberOfPages;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// Pages are existing views from this activity's layout, found by id; position 0 to 6
			// indexes res, and each view is detached from its current parent before being added to
			// the pager.
			RelativeLayout v = (RelativeLayout) findViewById(res[position]);

			if (v.getParent() != null) 
			{
				((ViewGroup) v.getParent()).removeView(v);
			}

			container.addView(v);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView((RelativeLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == object;
		}
	}

	public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener
	{
	    private ViewPager mViewPager;
	    private int mCurrentPosition;
	    private int mScrollState;

	    public CircularViewPagerHandler(final ViewPager viewPager) 
	    {
	        mViewPager = viewPager;
	    }

	    @Override
	    public void onPageSelected(final int position) 
	    {
	        // Read by handleSetNextItem to decide whether to wrap.
	        mCurrentPosition = position;
	        
	        switch(position)
	        {
	        case 0:
	        	i=0;
	        	btnSkip.setVisibility(View.VISIBLE);
	        	btnNext.setVisibility(View.VISIBLE);
	        	btnProceed.setVisibility(View.GONE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_1);
	        	break;
	        	
	        case 1:
	        	i=1;
	        	btnSkip.setVisibility(View.VISIBLE);
	        	btnNext.setVisibility(View.VISIBLE);
	        	btnProceed.setVisibility(View.GONE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_2);
	        	break;
	        
	        case 2:
	        	i=2;
	        	btnSkip.setVisibility(View.VISIBLE);
	        	btnNext.setVisibility(View.VISIBLE);
	        	btnProceed.setVisibility(View.GONE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_3);
	        	break;
	        	
	        case 3:
	        	i=3;
	        	btnSkip.setVisibility(View.VISIBLE);
	        	btnNext.setVisibility(View.VISIBLE);
	        	btnProceed.setVisibility(View.GONE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_4);
	        	break;
	        
	        case 4:
	        	i=4;
	        	btnSkip.setVisibility(View.VISIBLE);
	        	btnNext.setVisibility(View.VISIBLE);
	        	btnProceed.setVisibility(View.GONE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_5);
	        	break;
	        case 5:
	        	i=5;
	        	btnSkip.setVisibility(View.VISIBLE);
	        	btnNext.setVisibility(View.VISIBLE);
	        	btnProceed.setVisibility(View.GONE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_6);
	        	break;
	        case 6:
	        	i=6;
	        	// The last page hides Skip and Next with INVISIBLE, keeping their layout space,
	        	// and shows Proceed instead.
	        	btnSkip.setVisibility(View.INVISIBLE);
	        	btnNext.setVisibility(View.INVISIBLE);
	        	btnProceed.setVisibility(View.VISIBLE);
	        	middle.setBackgroundResource(R.drawable.page_indicator_7);
	        	break;
	        default:
	        	break;
	        }
	        
	    }

	    @Override
	    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) 
	    {

	    }

	    @Override
	    public void onPageScrollStateChanged(final int state) 
	    {
	        handleScrollState(state);
	        // The state is stored after handling, so handleScrollState compares the new state with
	        // the previous one.
	        mScrollState = state;
	    }

	    private void handleScrollState(final int state) 
	    {
	        if (state == ViewPager.SCROLL_STATE_IDLE)
	        {
	            setNextItemIfNeeded();
	        }
	    }

	    private void setNextItemIfNeeded() 
	    {
	        // An idle state reached from settling does not wrap; wrapping happens only when idle
	        // follows another state, such as a drag.
	        if (!isScrollStateSettling()) 
	        {
	        	handleSetNextItem();
	        }
	    }

	    private boolean isScrollStateSettling()
	    {
	        return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
	    }

	    // Wraps around: first page jumps to the last, last page jumps to the first
	    private void handleSetNextItem() 
	    {
	        // With 7 pages lastPosition is 6: idle on page 0 jumps to page 6, and idle on page 6
	        // jumps to page 0, both without animation.
	        final int lastPosition = mViewPager.getAdapter().getCount() - 1;
	        if (mCurrentPosition == 0) 
	        {
	            mViewPager.setCurrentItem(lastPosition, false);
	        } 
	        else if (mCurrentPosition == lastPosition) 
	        {
	            mViewPager.setCurrentItem(0, false);
	        }
	    }
	}
}

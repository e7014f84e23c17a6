// Stand-in for the Mobclix ad SDK's banner, which is not rebuilt here. With no ad server it serves a
// placeholder ad at once: a solid shape of the ad's size. The events that only the network raises
// (a failed load, an open allocation, a custom touch-through) are raised through listeners.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View
{
	public final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	public boolean paused;
	public long refreshTime;
	public boolean allowAutoplay;
	public boolean richMediaRequiresUserInteraction;
	private final int widthDp;
	private final int heightDp;

	protected MobclixAdView( Activity activity, int widthDp, int heightDp, int color )
	{
		super( activity );
		this.widthDp = widthDp;
		this.heightDp = heightDp;
		setBackgroundColor( color );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension( Math.round( widthDp * density ), Math.round( heightDp * density ) );
	}

	@Override
	public boolean performClick()
	{
		for( MobclixAdViewListener listener : listeners )
			listener.onAdClick( this );
		return super.performClick();
	}

	public void addMobclixAdViewListener( MobclixAdViewListener listener )
	{
		listeners.add( listener );
	}

	public void getAd()
	{
		for( MobclixAdViewListener listener : listeners )
			listener.onSuccessfulLoad( this );
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public void setRefreshTime( long refreshTime )
	{
		this.refreshTime = refreshTime;
	}

	public void setAllowAutoplay( boolean allowAutoplay )
	{
		this.allowAutoplay = allowAutoplay;
	}

	public void setRichMediaRequiresUserInteraction( boolean richMediaRequiresUserInteraction )
	{
		this.richMediaRequiresUserInteraction = richMediaRequiresUserInteraction;
	}
}

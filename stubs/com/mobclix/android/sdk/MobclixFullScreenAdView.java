// Stand-in for the Mobclix ad SDK's full screen ad, which is not rebuilt here. With no ad server a
// request loads at once; displaying shows nothing to close, so the ad is presented, then dismissed.
// A failed load, which only the network raises, is raised through listeners.
package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MobclixFullScreenAdView
{
	public final List<MobclixFullScreenAdViewListener> listeners = new ArrayList<MobclixFullScreenAdViewListener>();
	private boolean loaded;

	public MobclixFullScreenAdView( Activity activity )
	{
	}

	public void addMobclixAdViewListener( MobclixFullScreenAdViewListener listener )
	{
		listeners.add( listener );
	}

	public void requestAd()
	{
		loaded = true;
		for( MobclixFullScreenAdViewListener listener : listeners )
			listener.onFinishLoad( this );
	}

	public boolean hasAd()
	{
		return loaded;
	}

	public void displayRequestedAd()
	{
		if( !loaded )
			return;
		loaded = false;
		for( MobclixFullScreenAdViewListener listener : listeners )
			listener.onPresentAd( this );
		for( MobclixFullScreenAdViewListener listener : listeners )
			listener.onDismissAd( this );
	}

	public void requestAndDisplayAd()
	{
		requestAd();
		displayRequestedAd();
	}
}

// Stand-in for the Mobclix ad SDK, which is not rebuilt here: the events of a banner ad.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener
{
	String keywords();

	void onAdClick( MobclixAdView view );

	void onCustomAdTouchThrough( MobclixAdView view, String str );

	void onFailedLoad( MobclixAdView view, int errorCode );

	boolean onOpenAllocationLoad( MobclixAdView adView, int openAllocationCode );

	void onSuccessfulLoad( MobclixAdView view );

	String query();
}

// Stand-in for the Mobclix ad SDK, which is not rebuilt here: the events of a full screen ad.
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener
{
	String keywords();

	void onPresentAd( MobclixFullScreenAdView view );

	void onDismissAd( MobclixFullScreenAdView view );

	void onFailedLoad( MobclixFullScreenAdView view, int errorCode );

	void onFinishLoad( MobclixFullScreenAdView view );

	String query();
}

// Stand-in for the Mobclix ad SDK, which is not rebuilt here: the 320x50 dp banner, shown in orange.
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixMMABannerXLAdView extends MobclixAdView
{
	public MobclixMMABannerXLAdView( Activity activity )
	{
		super( activity, 320, 50, 0xffff8800 );
	}
}

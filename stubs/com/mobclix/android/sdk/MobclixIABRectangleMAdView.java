// Stand-in for the Mobclix ad SDK, which is not rebuilt here: the 300x250 dp rectangle, shown in teal.
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixIABRectangleMAdView extends MobclixAdView
{
	public MobclixIABRectangleMAdView( Activity activity )
	{
		super( activity, 300, 250, 0xff008080 );
	}
}

package com.ixsafen;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: plays Unity's part, the player that loads the plug-in and then the game's script that
// calls it. Run it with: mvn -q test -Dtest=UnityHostExample
@RunWith( RobolectricTestRunner.class )
public class UnityHostExample
{
	@Test
	public void playTheGame()
	{
		// the player
		ShadowLog.stream = System.out;
		// The activity is set before instance() is first used.
		UnityPlayer.currentActivity = Robolectric.buildActivity( Activity.class ).setup().get();

		// the game's script
		MobclixPlugin plugin = MobclixPlugin.instance();
		System.out.println( "screen density: " + plugin.getScreenDensity() );
		plugin.createBanner( 0, 5 );
		plugin.requestFullScreenAd();
		System.out.println( "full screen ad ready: " + plugin.isFullScreenAdReady() );
		// This prints shown and then dismissed, since the stub has nothing to close.
		plugin.displayFullScreenAd();
	}
}

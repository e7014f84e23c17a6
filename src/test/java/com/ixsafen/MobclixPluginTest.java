/*
 * Tests, under Robolectric, what MobclixPlugin does to the current activity's views and which
 * messages it sends to Unity, driving it only through its public calls. Each test gets a freshly
 * set-up Activity as UnityPlayer.currentActivity and a new plugin. Unity's messages are read back
 * from the log, because UnitySendMessage logs each one as "object.method(message)" under the tag
 * "Unity". The banner is found as the first child of the last view in the content frame, and the
 * full screen ad through the plugin's private field.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class MobclixPluginTest
{
	private Activity activity;
	private MobclixPlugin plugin;

	@Before
	public void setUp()
	{
		// setup() runs the activity through create, start and resume, so findViewById on
		// android.R.id.content finds a real frame to which views can be added.
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		UnityPlayer.currentActivity = activity;
		plugin = new MobclixPlugin();
	}

	private static List<String> sentToUnity()
	{
		List<String> messages = new ArrayList<String>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) )
			messages.add( item.msg.replace( "MobclixAndroidManager.", "" ) );
		return messages;
	}

	private ViewGroup content()
	{
		return (ViewGroup)activity.findViewById( android.R.id.content );
	}

	private RelativeLayout layout()
	{
		// This relies on the plugin's layout being the newest view added to the content frame.
		return (RelativeLayout)content().getChildAt( content().getChildCount() - 1 );
	}

	private MobclixAdView banner()
	{
		return (MobclixAdView)layout().getChildAt( 0 );
	}

	private MobclixFullScreenAdView interstitial() throws Exception
	{
		// The field name must match the plugin's private field exactly, or getDeclaredField throws
		// NoSuchFieldException.
		Field field = MobclixPlugin.class.getDeclaredField( "_interstitial" );
		field.setAccessible( true );
		return (MobclixFullScreenAdView)field.get( plugin );
	}

	@Test
	public void instanceIsSharedAndTalksToUnity()
	{
		MobclixPlugin shared = MobclixPlugin.instance();
		assertSame( shared, MobclixPlugin.instance() );

		shared.requestFullScreenAd();
		assertEquals( Arrays.asList( "fullScreenAdDidLoad()" ), sentToUnity() );
		// Under the tag "Prime31", no log line may start with "UnitySendMessage", while the lines
		// read above show that the event reached Unity itself.
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Prime31" ) )
			assertFalse( item.msg, item.msg.startsWith( "UnitySendMessage" ) );
	}

	@Test
	@Config( qualifiers = "hdpi" )
	public void screenDensityIsTheActivitys()
	{
		// The "hdpi" qualifier gives a display density of 1.5.
		assertEquals( 1.5f, plugin.getScreenDensity(), 0f );
	}

	@Test
	public void createBannerLoadsTheTypeAskedFor()
	{
		// The first argument picks the ad type: 0 gives the 320x50 banner and 1 the 300x250
		// rectangle. The second is the anchor, and 5 means bottom centre.
		plugin.createBanner( 0, 5 );
		assertTrue( banner() instanceof MobclixMMABannerXLAdView );
		assertEquals( View.VISIBLE, banner().getVisibility() );
		assertEquals( Arrays.asList( "adDidLoad()" ), sentToUnity() );

		plugin.createBanner( 1, 5 );
		assertTrue( banner() instanceof MobclixIABRectangleMAdView );
	}

	@Test
	public void secondBannerReplacesTheFirst()
	{
		plugin.createBanner( 0, 0 );
		MobclixAdView first = banner();
		plugin.createBanner( 0, 6 );

		// The old banner must be paused and detached. The content frame may also hold only one
		// layout, so layouts do not pile up across calls.
		assertTrue( first.paused );
		assertNull( first.getParent() );
		assertEquals( 1, layout().getChildCount() );
		int layouts = 0;
		for( int i = 0; i < content().getChildCount(); i++ )
			layouts += content().getChildAt( i ) == layout() ? 1 : 0;
		assertEquals( 1, layouts );
	}

	@Test
	public void anchorsSetTheLayoutsGravity()
	{
		int[] gravities = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
			Gravity.CENTER, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT,
			Gravity.TOP | Gravity.START }; // what RelativeLayout makes of gravity 0
		// Each index is the anchor passed in. Anchor 5, for example, must give
		// BOTTOM|CENTER_HORIZONTAL. Index 7 goes past the seven placed anchors.
		for( int anchor = 0; anchor < gravities.length; anchor++ )
		{
			plugin.createBanner( 0, anchor );
			assertEquals( "anchor " + anchor, gravities[anchor], layout().getGravity() );
		}
	}

	@Test
	public void destroyBannerRemovesAndPausesIt() throws Exception
	{
		plugin.createBanner( 0, 5 );
		MobclixAdView banner = banner();
		plugin.destroyBanner();

		assertEquals( 0, layout().getChildCount() );
		assertTrue( banner.paused );

		// From the game thread, calls queued behind a destroy find no banner.
		plugin.createBanner( 0, 5 );
		// These calls come from a thread that is not the main one. Any work they post waits on the
		// main looper, so the second destroy, the hide and the rotate run after the first destroy
		// and must find no banner.
		Thread game = new Thread( () -> { plugin.destroyBanner(); plugin.destroyBanner(); plugin.hideBanner( false ); plugin.rotateAdView( 90f ); } );
		game.start();
		game.join();
		// Robolectric's main looper runs posted runnables only when it is idled, so this line
		// drains what the game thread queued.
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 0, layout().getChildCount() );
	}

	@Test
	public void hideBannerPausesAndHidesThenResumesAndShows()
	{
		plugin.createBanner( 0, 5 );
		plugin.hideBanner( true );
		assertTrue( banner().paused );
		assertEquals( View.GONE, banner().getVisibility() );

		plugin.hideBanner( false );
		assertFalse( banner().paused );
		assertEquals( View.VISIBLE, banner().getVisibility() );
	}

	@Test
	public void bannerControlsReachTheBanner()
	{
		plugin.createBanner( 0, 5 );
		plugin.getAd();
		assertEquals( Arrays.asList( "adDidLoad()", "adDidLoad()" ), sentToUnity() );

		plugin.pause();
		assertTrue( banner().paused );
		plugin.resume();
		assertFalse( banner().paused );

		plugin.setRefreshTime( 30 );
		plugin.setAllowAutoplay( true );
		plugin.setRichMediaRequiresUserInteraction( true );
		assertEquals( 30, banner().refreshTime );
		assertTrue( banner().allowAutoplay );
		assertTrue( banner().richMediaRequiresUserInteraction );
	}

	@Test
	public void rotateAdViewTurnsTheBannerForGood()
	{
		plugin.createBanner( 0, 5 );
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)banner().getLayoutParams();
		// Nonzero margins let the test see that rotating resets them to zero.
		params.leftMargin = 10;
		params.rightMargin = 10;
		plugin.rotateAdView( 90f );

		Animation anim = banner().getAnimation();
		assertTrue( anim.getFillAfter() );
		anim.initialize( 100, 100, 100, 100 );
		Transformation turned = new Transformation();
		// Sampling at time 0 shows that the turn is already complete at the start. Because
		// fillAfter is set, the turn also stays after the animation ends.
		anim.getTransformation( 0, turned );
		float[] vector = { 1, 0 };
		// mapVectors ignores translation, so the pivot does not matter and only the rotation is
		// checked: (1, 0) maps to (0, 1), which is a 90 degree turn.
		turned.getMatrix().mapVectors( vector );
		assertEquals( 0f, vector[0], 1e-5f );
		assertEquals( 1f, vector[1], 1e-5f );
		assertEquals( 0, params.leftMargin );
		assertEquals( 0, params.rightMargin );
	}

	@Test
	public void requestFullScreenAdLoadsIt()
	{
		plugin.requestFullScreenAd();
		assertEquals( Arrays.asList( "fullScreenAdDidLoad()" ), sentToUnity() );
		assertTrue( plugin.isFullScreenAdReady() );
	}

	@Test
	public void displayFullScreenAdShowsTheRequestedAd()
	{
		plugin.requestFullScreenAd();
		plugin.displayFullScreenAd();
		// Displaying fires the present event and then the dismiss event, and it clears the loaded
		// flag.
		assertEquals( Arrays.asList( "fullScreenAdDidLoad()", "fullScreenAdShown()", "fullScreenAdDismissed()" ), sentToUnity() );
	}

	@Test
	public void requestAndDisplayFullScreenAdDoesBoth()
	{
		plugin.requestAndDisplayFullScreenAd();
		assertEquals( Arrays.asList( "fullScreenAdDidLoad()", "fullScreenAdShown()", "fullScreenAdDismissed()" ), sentToUnity() );
	}

	@Test
	public void bannerClickAndOpenAllocationReachUnity()
	{
		plugin.createBanner( 0, 5 );
		banner().performClick();
		MobclixAdViewListener listener = banner().listeners.get( 0 );
		// The listener must return false, and the code is passed on unchanged as the message's
		// argument.
		assertFalse( listener.onOpenAllocationLoad( banner(), -750 ) );
		assertEquals( Arrays.asList( "adDidLoad()", "adWasClicked()", "openAllocationLoaded(-750)" ), sentToUnity() );
	}

	@Test
	public void failedLoadsSendTheCodesText() throws Exception
	{
		plugin.createBanner( 0, 5 );
		plugin.requestFullScreenAd();
		// Clearing the log drops the two load messages, so only the failures are compared.
		ShadowLog.clear();
		// The codes 0, -503 and -999999 have known texts. An unknown code such as 42 is sent as
		// the bare number.
		int[] codes = { 0, -503, -999999, 42 };
		for( int code : codes )
		{
			banner().listeners.get( 0 ).onFailedLoad( banner(), code );
			interstitial().listeners.get( 0 ).onFailedLoad( interstitial(), code );
		}

		String[] texts = { "0: An unknown error has occurred", "-503: Advertisement is not available at this time",
			"-999999: Ad size has been disabled on the Mobclix Developer Dashboard", "42" };
		List<String> expected = new ArrayList<String>();
		for( String text : texts )
			expected.addAll( Arrays.asList( "adDidFail(" + text + ")", "fullScreenAdDidFail(" + text + ")" ) );
		assertEquals( expected, sentToUnity() );
	}

	@Test
	public void nothingHappensBeforeABannerOrARequest()
	{
		plugin.hideBanner( true );
		plugin.destroyBanner();
		plugin.rotateAdView( 90f );
		plugin.getAd();
		plugin.pause();
		plugin.resume();
		plugin.setRefreshTime( 30 );
		plugin.setAllowAutoplay( true );
		plugin.setRichMediaRequiresUserInteraction( true );
		assertFalse( plugin.isFullScreenAdReady() );
		// Display is called with no request made. The test expects no message and no view.
		plugin.displayFullScreenAd();

		assertEquals( 0, content().getChildCount() );
		assertTrue( sentToUnity().isEmpty() );
	}
}

/*
 * Connects a Unity game to the Mobclix ad SDK by holding at most one banner view, placed in a
 * full-screen RelativeLayout overlay, and one full-screen interstitial. Public methods are called
 * from the game; most banner and interstitial work is posted to the UI thread with runOnUiThread,
 * and those runnables recheck state that may have changed since they were queued. The two inner
 * listener classes turn SDK callbacks into UnitySendMessage calls to the game object
 * "MobclixAndroidManager", using a method found by reflection in the constructor. createBanner
 * must run before the banner methods have any effect, and an interstitial is built only on its
 * first request.
 */
package com.ixsafen;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobclixPlugin
{
	/**
	 * Set on the first call to instance(); the constructor is public, so other instances can
	 * exist, each with its own banner and interstitial state.
	 */
	private static MobclixPlugin _instance;
	public Activity _activity; // convenience field in case using the plugin from native (makes getActivity() work)
	/**
	 * Created once in prepLayout and reused: each createBanner detaches it from its parent and
	 * adds it to the content view again.
	 */
	private RelativeLayout _layout;
	/**
	 * Null means no banner, which turns the banner methods below into no-ops.
	 */
	private MobclixAdView _adView;
	/**
	 * Built lazily by createInterstitial on the first request, then reused for every later
	 * request.
	 */
	private MobclixFullScreenAdView _interstitial;

	// stuff for grabbing the activity without a direct Activity reference
	private Class<?> _unityPlayerClass;
	/**
	 * Stays null if the reflection lookup failed; getActivity then falls back on _activity.
	 */
	private Field _unityPlayerActivityField;
	/**
	 * Stays null if lookup failed, in which case UnitySendMessage only logs the message.
	 */
	private Method _unitySendMessageMethod;
	

	// convenience method for grabbing the shared instance, creating it on first use
	public static MobclixPlugin instance()
	{
		if( _instance == null )
			_instance = new MobclixPlugin();

		return _instance;
	}


	// logic to make the plugin operate without a direct Activity reference
	public MobclixPlugin()
	{
		// The lookups run in order, so one failure skips the rest: if the class exists but has no
		// currentActivity field, the jump to the catch leaves _unitySendMessageMethod null as
		// well.
		try
		{
			_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
			_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
			
			// get the UnitySendMessage method
			_unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
		}
		catch( ClassNotFoundException e )
		{
			Log.i( "Prime31", "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( "Prime31", "could not find currentActivity field: " + e.getMessage() );
		} 
		catch( Exception e )
		{
			Log.i( "Prime31", "unkown exception occurred locating UnityPlayer.currentActivity: " + e.getMessage() );
		}
	}
	
	
	// Gets the activity, stored or via reflection of the UnityPlayer class
	private Activity getActivity()
	{
		// we can either use a manually set activity or grab the current activity via reflection
		if( _unityPlayerActivityField != null )
		{
			try
			{
				// The field is static, so reflection ignores the object argument; if the field
				// holds null, null is returned and _activity is not used.
				return (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
			}
			catch( Exception e )
			{
				Log.i( "Prime31", "error getting currentActivity: " + e.getMessage() );
			}
		}

		// fall back on our stored activity if we couldn't get our hands on the UnityPlayer.currentActivity property
		return _activity;
	}
	
	
	// convenience method for calling UnitySendMessage
	private void UnitySendMessage( String gameObject, String method, String message )
	{
		// Without the reflected method, events are written to the log instead of reaching Unity.
		if( _unitySendMessageMethod != null )
		{
			try
			{
				// The method is static, hence the null receiver.
				_unitySendMessageMethod.invoke( null, gameObject, method, message );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			Log.i( "Prime31", "UnitySendMessage: " + gameObject + ", " + method + ", " + message );
		}
	}
	

	// grabs the screen density
	public float getScreenDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads UnityPlayer.currentActivity directly, not through getActivity, so it needs that
		// field to be set; a 240 dpi screen, for example, gives 240 / 160 = 1.5.
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		return metrics.density;
    }
    

 	// layout helper for implementing our own addContentView
 	private void prepLayout( int anchor )
 	{
 		// The first call builds the layout with whatever getActivity returns at that moment.
 		if( _layout == null )
 		{
 			_layout = new RelativeLayout( getActivity() );
 		}
 		else
 		{
 			// if the layout has already been setup remove it from the parent view
			FrameLayout parentView = (FrameLayout)_layout.getParent();
			// Detaching first lets addContentView add the same layout again, since Android refuses
			// to add a view that already has a parent.
			if( parentView != null )
				parentView.removeView( _layout );
		}

		// Anchors 0 to 6 run top-left, top-center, top-right, center, bottom-left, bottom-center,
		// bottom-right; for example 5 gives BOTTOM | CENTER_HORIZONTAL, and any other value leaves
		// the flag at 0.
		int anchorFlag = 0;
		switch( anchor )
		{
			case 0:
				anchorFlag = Gravity.TOP | Gravity.LEFT;
				break;
			case 1:
				anchorFlag = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case 2:
				anchorFlag = Gravity.TOP | Gravity.RIGHT;
				break;
			case 3:
				anchorFlag = Gravity.CENTER;
				break;
			case 4:
				anchorFlag = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case 5:
				anchorFlag = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			case 6:
				anchorFlag = Gravity.BOTTOM | Gravity.RIGHT;
		}

 		// Gravity on the RelativeLayout positions its children, here the single banner.
 		_layout.setGravity( anchorFlag );
 	}


 	private void createInterstitial()
 	{
 		Log.i( "Prime31", "creating interstitial ad" );
 		
 		// Create the ad.
		_interstitial = new MobclixFullScreenAdView( UnityPlayer.currentActivity );
		// Without this listener, interstitial events never reach Unity.
		_interstitial.addMobclixAdViewListener( new FullScreenAdViewListener() );
 		
		Log.i( "Prime31", "created interstitial ad: " + _interstitial );
 	}
 	
    
	public void createBanner( final int type, final int alignment )
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Remove the view in case we are calling an existing view, and destroy it.
				if( _adView != null )
				{
					// We are already on the UI thread here, so runOnUiThread runs destroyBanner's
					// runnable immediately and the old banner is cleared before the new one is
					// built.
					destroyBanner();
				}

				// Create an ad.
				switch( type )
				{
					// 0 selects the MMA banner XL view and 1 the IAB medium rectangle view.
					case 0:
						_adView = new MobclixMMABannerXLAdView( UnityPlayer.currentActivity );
						break;
					case 1:
						_adView = new MobclixIABRectangleMAdView( UnityPlayer.currentActivity );
						break;
				}

				// add the ad
				prepLayout( alignment );
				_layout.addView( _adView );
 
				// The layout fills the screen so its gravity can place the banner at any edge or
				// in the center.
				getActivity().addContentView( _layout, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
				_layout.setVisibility( View.VISIBLE );

				// Set listener to handle ad events.
				_adView.addMobclixAdViewListener( new AdViewListener() );
				// The listener is attached before the request so the load callbacks are delivered.
				_adView.getAd();
			}
		} );
	}


	public void destroyBanner()
	{
		// Checked on the calling thread; the queued runnable checks again because state may change
		// before it runs.
		if( _adView != null )
		{
			UnityPlayer.currentActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// A destroy queued ahead of this one may already have cleared the banner.
					if( _adView == null )
						return;

					// The banner leaves the layout, but the layout stays in the content view until
					// the next prepLayout detaches it.
					_layout.removeAllViews();
					_adView.pause();
					// Clearing the field makes the other banner methods no-ops until createBanner
					// runs again.
					_adView = null;
				}
			} );
		}
	}


	public void hideBanner( final boolean shouldHide )
	{
		Log.i( "Prime31", "hiding banner? " + shouldHide );
		if( _adView != null )
		{
			UnityPlayer.currentActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					if( _adView == null )
						return;

					// A hidden banner is paused and GONE; showing it resumes it and makes it
					// VISIBLE again.
					if( shouldHide )
					{
						_adView.pause();
						_adView.setVisibility( View.GONE );
					}
					else
					{
						_adView.resume();
						_adView.setVisibility( View.VISIBLE );
					}
				}
			} );
		}
	}


	// banner ad management
	public void getAd()
	{
		// This and the setters below call the SDK on the calling thread, with no runOnUiThread,
		// and do nothing before a banner exists.
		if( _adView != null )
			_adView.getAd();
	}
	
	public void pause()
	{
		if( _adView != null )
			_adView.pause();
	}
	
	public void resume()
	{
		if( _adView != null )
			_adView.resume();
	}
	
	public void setRefreshTime( long refreshTime )
	{
		if( _adView != null )
			_adView.setRefreshTime( refreshTime );
	}
	
	public void setAllowAutoplay( boolean allowAutoPlay )
	{
		if( _adView != null )
			_adView.setAllowAutoplay( allowAutoPlay );
	}
	
	public void setRichMediaRequiresUserInteraction( boolean requiresUserInteraction )
	{
		if( _adView != null )
			_adView.setRichMediaRequiresUserInteraction( requiresUserInteraction );
	}


	// convenience method for rotating the MobclixAdView
	public void rotateAdView( final float angle )
	{
		// Both views are needed: the layout stays non-null after destroyBanner, but the banner
		// does not.
		if( _layout != null && _adView != null )
		{
			UnityPlayer.currentActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					if( _adView == null )
						return;

					RotateAnimation anim;
					_layout.setBackgroundColor( Color.BLUE );
					
					// Create an instant rotation around the view's center that persists after it ends
					anim = new RotateAnimation( 0f, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
					// A zero duration with fill-after applies the rotation at once and keeps it;
					// for example, angle 90 turns the banner a quarter turn about its own center,
					// because both pivots are 0.5 relative to the view.
					anim.setDuration( 0 );
					anim.setFillAfter( true );
					
					_adView.startAnimation( anim );
					
					_layout.setBackgroundColor( Color.TRANSPARENT );
					
					// The cast holds because the banner's parent is always _layout, a
					// RelativeLayout.
					RelativeLayout.LayoutParams layoutParamsTemp = (RelativeLayout.LayoutParams)_adView.getLayoutParams();
					layoutParamsTemp.leftMargin = 0;
					layoutParamsTemp.rightMargin = 0;
				}
			} );
		}		
	}


	public void requestFullScreenAd()
	{
		Log.d( "Prime31", "requesting full screen ad" );
		
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Created here on the UI thread if no earlier request built it.
				if( _interstitial == null )
					createInterstitial();

				_interstitial.requestAd();
			}
		});
	}
	
	
	public boolean isFullScreenAdReady()
	{
		// Read on the calling thread; false until a request has created the interstitial.
		return _interstitial == null ? false : _interstitial.hasAd();
	}
	
	
	public void displayFullScreenAd()
	{
		if( _interstitial != null )
		{
			UnityPlayer.currentActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// If the ad has not loaded yet nothing is shown and Unity gets no message.
					if( _interstitial.hasAd() )
						_interstitial.displayRequestedAd();
				}
			});
		}
	}
	
	
	public void requestAndDisplayFullScreenAd()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( _interstitial == null )
					createInterstitial();

				// Display the ad when it finishes loading
				_interstitial.requestAndDisplayAd();
			}
		});
	}

		
	// Provides an implementation for the MobclixFullScreenAdViewListener interface to handle full screen ads.
	private final class FullScreenAdViewListener implements MobclixFullScreenAdViewListener
	{		
		@Override
		public String keywords()
		{
			// No keywords are supplied to the ad request.
			return null;
		}
	
		@Override
		public void onPresentAd( MobclixFullScreenAdView view )
		{
			UnitySendMessage( "MobclixAndroidManager", "fullScreenAdShown", "" );
			Log.d( "Prime31", "presented full screen ad" );
		}
	
		@Override
		public void onDismissAd( MobclixFullScreenAdView view )
		{
			UnitySendMessage( "MobclixAndroidManager", "fullScreenAdDismissed", "" );
			Log.d( "Prime31", "dismissed full screen ad" );
		}
	
		@Override
		public void onFailedLoad( MobclixFullScreenAdView view, int errorCode )
		{
			// The string starts with the numeric code, and known codes get a description appended:
			// -503 becomes "-503: Advertisement is not available at this time", while an unlisted
			// code such as -1 stays "-1".
			String errorString = String.valueOf( errorCode );
			switch( errorCode )
			{
				case 0:
					errorString += ": An unknown error has occurred";
					break;
				case -503:
					errorString += ": Advertisement is not available at this time";
					break;
				case -999999:
					errorString += ": Ad size has been disabled on the Mobclix Developer Dashboard";
					break;
			}

			// The game receives the error text as the message argument.
			UnitySendMessage( "MobclixAndroidManager", "fullScreenAdDidFail", errorString );
			Log.d( "Prime31", "onFailedLoad. errorString: " + errorString );
		}
	
		@Override
		public void onFinishLoad( MobclixFullScreenAdView view )
		{
			Log.d( "Prime31", "interstitial onFinishLoad" );
			UnitySendMessage( "MobclixAndroidManager", "fullScreenAdDidLoad", "" );
		}
	
		@Override
		public String query()
		{
			// No query string is supplied to the ad request.
			return null;
		}

	}

	
	// Provides an implementation for the MobclixAdViewListener interface to handle normal ads.
	private final class AdViewListener implements MobclixAdViewListener
	{
		@Override
		public String keywords()
		{
			return null;
		}
	
		@Override
		public void onAdClick( MobclixAdView view )
		{
			UnitySendMessage( "MobclixAndroidManager", "adWasClicked", "" );
			Log.d( "Prime31", "onAdClick" );
		}
	
		@Override
		public void onCustomAdTouchThrough( MobclixAdView view, String str )
		{
			Log.d( "Prime31", "onCustomAdTouchThrough. str: " + str );
		}

		@Override
		public void onFailedLoad( MobclixAdView view, int errorCode )
		{
			// Same code-to-text mapping as the interstitial listener, for banner failures.
			String errorString = String.valueOf( errorCode );
			switch( errorCode )
			{
				case 0:
					errorString += ": An unknown error has occurred";
					break;
				case -503:
					errorString += ": Advertisement is not available at this time";
					break;
				case -999999:
					errorString += ": Ad size has been disabled on the Mobclix Developer Dashboard";
					break;
			}

			UnitySendMessage( "MobclixAndroidManager", "adDidFail", errorString );
			Log.d( "Prime31", "onFailedLoad. errorString: " + errorString );
		}

		@Override
		public boolean onOpenAllocationLoad( MobclixAdView adView, int openAllocationCode )
		{
			// The code is sent to Unity as a decimal string, such as "-750".
			UnitySendMessage( "MobclixAndroidManager", "openAllocationLoaded", String.valueOf( openAllocationCode ) );
			Log.d( "Prime31", "onSuccessfulLoad.  openAllocationCode: " + openAllocationCode );
			
			// -750 is Google AdMob
			if( openAllocationCode == -750 )
				Log.d( "Prime31", "Suballocating to AdMob" );
			
			// The same false is returned for every allocation code.
			return false;
		}

		@Override
		public void onSuccessfulLoad( MobclixAdView view )
		{
			// notify Unity that the ad loaded
			UnitySendMessage( "MobclixAndroidManager", "adDidLoad", "" );

			// Each successful load makes the banner visible, even if hideBanner had set it to
			// GONE.
			view.setVisibility( View.VISIBLE );
			Log.d( "Prime31", "adView: onSuccessfulLoad" );

			// toggle visibility once more after loading
			view.setVisibility( View.GONE );
			view.setVisibility( View.VISIBLE );
		}
	
		@Override
		public String query()
		{
			return null;
		}

	}
	
}

// Stand-in for the Unity engine's player, which is not rebuilt here: the host sets currentActivity,
// and UnitySendMessage hands a message to the game by logging it under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage( String gameObject, String methodName, String message )
	{
		// This stub only logs, whereas Unity calls the script method.
		Log.i( "Unity", gameObject + "." + methodName + "(" + message + ")" );
	}
}

/*
 * Lists two profile display modes, FriendlyName and ProfilePicture.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum ProfileDisplayMode 
{
	FriendlyName,
	ProfilePicture
}

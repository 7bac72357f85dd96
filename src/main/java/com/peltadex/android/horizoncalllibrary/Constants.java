package com.peltadex.android.horizoncalllibrary;

/**
 * Declares no members; final, so it cannot be subclassed.
 */
public final class Constants
{
}

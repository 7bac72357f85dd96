package com.peltadex.android.horizoncalllibrary;

/**
 * Defines the alignment of the local user in an IP Call *
 */
public enum CallRole {
  /**
   * Originating the call
   **/
  Caller,
  /**
   * Receiving a call
   **/
  Callee
}

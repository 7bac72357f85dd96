package com.peltadex.android.horizoncalllibrary;

/**
 * Transport Type indicator for Communication Records
 *
 */
public enum TransportType
{
  /**
   * No explicit codes are given, so only a constant's name and ordinal identify it.
   */
  Tcp,
  Udp,
  Text,
  Voice,
  Email,
  Surf,
  Sms,
  NotTcp
}

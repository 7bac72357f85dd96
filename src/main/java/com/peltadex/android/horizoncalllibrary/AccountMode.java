package com.peltadex.android.horizoncalllibrary;

/**
 * How the legacy provisioning screen activates: with a web token from the activation SMS or link
 * (a new user), or with the stored extension and PIN (a V1 user being migrated).
 */
public enum AccountMode
{
	WebToken_NewUser,
	UserExtAndPin_MigrateUser
}

/*
 * Runnable that opens the register activity through ReregisterTask when run, holding a
 * ReregisterTask reference.
 */
package com.peltadex.android.horizoncalllibrary.call;

class RegisterRedirectRunnable implements Runnable
{
    final ReregisterTask owner;

    RegisterRedirectRunnable(ReregisterTask task)
    {
        owner = task;
    }

    public void run()
    {
        ReregisterTask.openRegisterActivity();
    }
}

package com.peltadex.android.horizoncalllibrary.call;

class RegisterRedirectRunnable implements Runnable
{
    final AutoProvisionTask2 owner;

    RegisterRedirectRunnable(AutoProvisionTask2 task)
    {
        owner = task;
    }

    public void run()
    {
        AutoProvisionTask2.openRegisterActivity();
    }
}

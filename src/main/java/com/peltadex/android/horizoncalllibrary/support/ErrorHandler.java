package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Uncaught-exception handler: writes the stack trace of the failing thread to a file
 * "<time>.stacktrace" in logPath, then passes the exception on to the next handler (the one that
 * was installed before this one when next is null), so the app still ends as usual.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler
{
	private final String logPath;
	private final Thread.UncaughtExceptionHandler next;

	public ErrorHandler(String logPath, Thread.UncaughtExceptionHandler next)
	{
		this.logPath = logPath;
		this.next = next != null ? next : Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		try
		{
			File dir = new File(logPath);
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".stacktrace")));
			writer.println("Thread: " + thread.getName());
			e.printStackTrace(writer);
			writer.close();
		}
		catch (Exception writeFailure)
		{
			Session.logError("ErrorHandler", "Could not write the error log", writeFailure);
		}
		if (next != null)
			next.uncaughtException(thread, e);
	}
}

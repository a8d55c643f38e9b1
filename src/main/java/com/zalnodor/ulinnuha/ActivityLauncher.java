/*
 * Starts screens either from a ready Intent or from a class name resolved at run time against the
 * app's package name. Each Activity launch goes through LaunchGate: reset first, then launch with
 * an IntentStarter that wraps the activity and the intent. A named class that is not an Activity
 * is instead instantiated, and its runIntent methods are called. Any failure is logged rather than
 * thrown to the caller.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
    public static void launchIntent(Activity aActivity, Intent aIntent)
    {
        LaunchGate.reset();
        LaunchGate.launch(aActivity, new IntentStarter(aActivity, aIntent));
    }

    public static void launchActivityByName(Activity aActivity, String aActivityName,
        String aActivityId)
    {
        // The name is appended to the app's package name, so package p and name Settings give
        // p.Settings; the ID appears only in the log messages.
        String fullClassName = aActivity.getPackageName() + "." + aActivityName;
        try
        {
            //Check to make sure this is actually an activity.
            Class<?> activityClass = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(activityClass))
            {
                Intent activityIntent = new Intent(aActivity, activityClass);
                // CLEAR_TOP makes Android close any activities above an existing instance of this
                // activity in the task and bring that instance to the front.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LaunchGate.reset();
                LaunchGate.launch(aActivity, new IntentStarter(aActivity, activityIntent));
            }
            else
            {
                // A class that is not an Activity needs a no-arg constructor. Every declared
                // method named runIntent is then called with the activity, and exceptions it
                // throws are logged.
                Object o = activityClass.newInstance();
                // getDeclaredMethods lists only methods declared on this class, not inherited
                // ones; an IllegalAccessException from invoke is caught by the outer catch and
                // logged as a creation failure.
                Method[] activityMethods = activityClass.getDeclaredMethods();
                for (Method activityMethod : activityMethods)
                {
                    if (activityMethod.getName().equals("runIntent"))
                    {
                        try
                        {
                            activityMethod.invoke(o, aActivity);
                        }
                        catch (InvocationTargetException e)
                        {
                            Log.e("ActivityLauncher", "runIntent of '" + fullClassName + "' failed.", e.getCause());
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            // An unknown class name launches nothing and is logged.
            String errorMessage = "Unknown class '" + fullClassName + "' for '" +
                aActivityId + "' activity.";
            Log.e("ActivityLauncher", errorMessage, e);
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            Log.e("ActivityLauncher", "Cannot create '" + fullClassName + "' for '" + aActivityId + "' activity.", e);
        }
    }
}

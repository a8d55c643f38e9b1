/*
 * Stands in for Android's service handling: it starts services with their intents, waits for
 * IntentService workers to finish, hands real service binders to clients that bind, and runs the
 * main looper so that broadcasts and posted work get delivered. Screen tests call bindRealServices
 * before building an activity and settle afterwards to run whatever the activity started. Playlist
 * tests call run directly for each intent. The two static services hold the instances that
 * bindings return.
 */
package com.zalnodor.ulinnuha;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper playing Android's part for services: Robolectric only records a started service and
 * binds no real one, so this runs each started service, hands bound clients real service
 * instances, and delivers broadcasts on the main looper.
 */
final class ServiceDriver
{
	/**
	 * Set by bindRealServices, and returned through onBind to every client that binds
	 * AudioService.
	 */
	static AudioService audioService;
	static AudioCacheService cacheService;

	/**
	 * Makes the services that the screen binds, plays every media source as one minute, and
	 * returns the application.
	 */
	static Application bindRealServices()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Every data source reports a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Only create is run, so onCreate has happened but no start command has.
		audioService = Robolectric.buildService(AudioService.class).create().get();
		cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(app, AudioService.class, audioService);
		bind(app, AudioCacheService.class, cacheService);
		return app;
	}

	private static void bind(Application app, Class<? extends Service> cls, Service service)
	{
		Intent intent = new Intent(app, cls);
		// A later bindService with an intent for the same component receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
	}

	/**
	 * Runs the services started so far, and those they start in turn, until none is left. The
	 * bound services, which Robolectric records as started too, are left to bindRealServices.
	 */
	static void settle() throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Idling first lets main-looper work that starts services run before the queue is read.
		idle();
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService())
		{
			// Needs an explicit intent, because the class is taken from its component.
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (cls != AudioService.class && cls != AudioCacheService.class) run(cls, intent);
			// Idles after each service so that its broadcasts are delivered and any services it
			// starts join the queue.
			idle();
		}
	}

	/**
	 * Starts a service with the intent as Android does and, for an IntentService, waits until its
	 * worker has handled the intent. Returns the controller of the running service.
	 */
	static <T extends Service> ServiceController<T> run(Class<T> cls, Intent intent) throws Exception
	{
		// Every run uses start id 1 and a new instance.
		ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		// Only an IntentService stops itself after its worker has handled the intent, so only then
		// is there something to wait for.
		if (controller.get() instanceof IntentService) awaitStop(controller.get());
		return controller;
	}

	static void awaitStop(Service service) throws InterruptedException
	{
		// Waits at most about 10 s, then goes on whether or not the service has stopped.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(10);
		idle();
	}

	static void idle()
	{
		// Runs the tasks already posted to the main looper, including the delivery of broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

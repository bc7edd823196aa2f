/*
 * Keeps one process-wide instance that maps event names to lists of receivers. registerReceiver
 * appends under the instance lock. postMsg copies the list for a name under that same lock and
 * then calls each receiver outside it, so a receiver may register others while a message is being
 * delivered. Until getMyEventManager has run, postMsg drops every message without queueing it.
 */
package com.torvibex.baomingyi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands messages from native screens to the receivers the host registered, keyed on the event
 * name.
 */
public class MyEventManager {
	public interface Receiver {
		void onReceive(String msg);
	}

	private static MyEventManager myEventManager;
	private final Map<String, List<Receiver>> receivers = new HashMap<>();

	public static synchronized MyEventManager getMyEventManager() {
		if (myEventManager == null) {
			myEventManager = new MyEventManager();
		}
		return myEventManager;
	}

	public synchronized void registerReceiver(String eventName, Receiver receiver) {
		// Duplicates are kept, so a receiver registered twice is called twice for each message.
		receivers.computeIfAbsent(eventName, k -> new ArrayList<>()).add(receiver);
	}

	public static void postMsg(String msg, String eventName) {
		MyEventManager manager = myEventManager;
		if (manager == null) {
			return;
		}
		List<Receiver> list;
		synchronized (manager) {
			// An event name with no receivers yields an empty copy, and nothing is called.
			list = new ArrayList<>(manager.receivers.getOrDefault(eventName, new ArrayList<>()));
		}
		for (Receiver receiver : list) {
			receiver.onReceive(msg);
		}
	}
}

package net.norvatra.basicsdk;

/** An event about an app, as the trigger monitor receives it. */
public class AppEvent {
	public enum EventSource {
		APP
	}

	public enum AppEventType {
		INSTALLED, REMOVED
	}

	public final String packageName;
	public final EventSource source;
	public final AppEventType type;

	public AppEvent(String packageName, EventSource source, AppEventType type) {
		this.packageName = packageName;
		this.source = source;
		this.type = type;
	}

	@Override
	public String toString() {
		// This is the trigger text, for example "INSTALLED com.example.app".
		return type + " " + packageName;
	}
}

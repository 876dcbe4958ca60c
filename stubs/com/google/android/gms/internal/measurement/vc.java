// Stand-in for the Google measurement library: the proxy that AppMeasurementSdk passes its calls to.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface vc {

	long generateEventId();

	List getConditionalUserProperties(String origin, String namePrefix);

	Map getUserProperties(String origin, String namePrefix, boolean includeInternal);

	void setCurrentScreen(Activity activity, String screenName, String screenClass);

	Bundle performAction(Bundle bundle, boolean withResponse);

	void beginAdUnitExposure(String adUnitId);

	void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams);

	void setUserProperty(String origin, String name, Object value);

	void setConditionalUserProperty(Bundle bundle);

	String getAppIdOrigin();

	void endAdUnitExposure(String adUnitId);

	void logEvent(String origin, String name, Bundle params);

	int getMaxUserProperties(String origin);

	String getCurrentScreenClass();

	String getCurrentScreenName();

	String getGmpAppId();

	String getAppInstanceId();
}

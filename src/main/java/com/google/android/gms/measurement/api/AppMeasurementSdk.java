/*
 * A facade whose every method forwards its arguments unchanged to the same-named method of the
 * object given at construction and returns that result as it comes. No other state is kept, so all
 * behaviour beyond forwarding lies in the held object. The two performAction methods share one
 * target and differ only in the boolean passed along.
 */
package com.google.android.gms.measurement.api;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.vc;

import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {

    /**
     * Final, so an instance always forwards to the same object.
     */
    private final vc proxy;

    /**
     * The reference is stored without a check; a null one fails on the first forwarded call.
     */
    public AppMeasurementSdk(vc proxy) {
        this.proxy = proxy;
    }

    public long generateEventId() {
        return this.proxy.generateEventId();
    }

    /**
     * Raw List and Map types are handed on exactly as received.
     */
    public List getConditionalUserProperties(String origin, String namePrefix) {
        return this.proxy.getConditionalUserProperties(origin, namePrefix);
    }

    public Map getUserProperties(String origin, String namePrefix, boolean includeInternal) {
        return this.proxy.getUserProperties(origin, namePrefix, includeInternal);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        this.proxy.setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * Passes false and discards whatever the target returns; performActionWithResponse passes true
     * and returns the Bundle.
     */
    public void performAction(Bundle bundle) {
        this.proxy.performAction(bundle, false);
    }

    public void beginAdUnitExposure(String adUnitId) {
        this.proxy.beginAdUnitExposure(adUnitId);
    }

    public void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
        this.proxy.clearConditionalUserProperty(name, clearEventName, clearEventParams);
    }

    public void setUserProperty(String origin, String name, Object value) {
        this.proxy.setUserProperty(origin, name, value);
    }

    public Bundle performActionWithResponse(Bundle bundle) {
        return this.proxy.performAction(bundle, true);
    }

    public String getAppIdOrigin() {
        return this.proxy.getAppIdOrigin();
    }

    public void endAdUnitExposure(String adUnitId) {
        this.proxy.endAdUnitExposure(adUnitId);
    }

    public void logEvent(String origin, String name, Bundle params) {
        this.proxy.logEvent(origin, name, params);
    }

    public int getMaxUserProperties(String origin) {
        return this.proxy.getMaxUserProperties(origin);
    }

    public String getAppInstanceId() {
        return this.proxy.getAppInstanceId();
    }

    public void setConditionalUserProperty(Bundle bundle) {
        this.proxy.setConditionalUserProperty(bundle);
    }

    public String getCurrentScreenClass() {
        return this.proxy.getCurrentScreenClass();
    }

    public String getCurrentScreenName() {
        return this.proxy.getCurrentScreenName();
    }

    public String getGmpAppId() {
        return this.proxy.getGmpAppId();
    }

}

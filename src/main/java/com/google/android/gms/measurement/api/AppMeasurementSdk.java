package com.google.android.gms.measurement.api;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.vc;

import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {

    private final vc a;

    public AppMeasurementSdk(vc proxy) {
        this.a = proxy;
    }

    public long a() {
        return this.a.a();
    }

    public List a(String str, String str2) {
        return this.a.a(str, str2);
    }

    public Map a(String str, String str2, boolean flag) {
        return this.a.a(str, str2, flag);
    }

    public void a(Activity activity, String str, String str2) {
        this.a.a(activity, str, str2);
    }

    public void a(Bundle bundle) {
        this.a.a(bundle, false);
    }

    public void a(String str) {
        this.a.a(str);
    }

    public void a(String str, String str2, Bundle bundle) {
        this.a.a(str, str2, bundle);
    }

    public void a(String str, String str2, Object obj) {
        this.a.a(str, str2, obj);
    }

    public Bundle b(Bundle bundle) {
        return this.a.a(bundle, true);
    }

    public String b() {
        return this.a.b();
    }

    public void b(String str) {
        this.a.b(str);
    }

    public void b(String str, String str2, Bundle bundle) {
        this.a.b(str, str2, bundle);
    }

    public int c(String str) {
        return this.a.c(str);
    }

    public String c() {
        return this.a.g();
    }

    public void c(Bundle bundle) {
        this.a.a(bundle);
    }

    public String d() {
        return this.a.c();
    }

    public String e() {
        return this.a.d();
    }

    public String f() {
        return this.a.e();
    }

}

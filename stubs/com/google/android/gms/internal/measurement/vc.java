// Stand-in for the Google measurement library: the proxy that AppMeasurementSdk passes its calls to.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface vc {

	long a();

	List a(String str, String str2);

	Map a(String str, String str2, boolean flag);

	void a(Activity activity, String str, String str2);

	Bundle a(Bundle bundle, boolean flag);

	void a(String str);

	void a(String str, String str2, Bundle bundle);

	void a(String str, String str2, Object obj);

	void a(Bundle bundle);

	String b();

	void b(String str);

	void b(String str, String str2, Bundle bundle);

	int c(String str);

	String c();

	String d();

	String e();

	String g();
}

/*
 * Checks the facade by reflection: a dynamic proxy for vc logs each call as its name plus argument
 * list and answers with a value picked by return type and name. Every public method is then
 * invoked with generated arguments. The last logged call and the result are compared with what
 * plain forwarding would give.
 */
package com.google.android.gms.measurement.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.vc;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMeasurementSdkTest {

	/** A2: each call reaches the proxy's method of the same name with its arguments, and the answer comes back. */
	@Test
	public void passesEachCallToItsProxy() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Bundle bundle = new Bundle();
		List<Object> calls = new ArrayList<>();
		vc proxy = (vc) Proxy.newProxyInstance(vc.class.getClassLoader(), new Class<?>[] {vc.class}, (p, m, a) -> {
			// A null args array means no arguments and is logged as name[].
			calls.add(m.getName() + Arrays.asList(a == null ? new Object[0] : a));
			return answer(m.getReturnType(), m.getName());
		});
		AppMeasurementSdk sdk = new AppMeasurementSdk(proxy);
		for (Method m : AppMeasurementSdk.class.getDeclaredMethods()) {
			if (!Modifier.isPublic(m.getModifiers()) || m.isSynthetic()) continue;
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			// Arguments go by parameter type, so logEvent gets arg0, arg1 and the shared bundle.
			for (int i = 0; i < types.length; i++)
				args[i] = types[i] == Activity.class ? activity : types[i] == Bundle.class ? bundle
						: types[i] == boolean.class ? true : "arg" + i;
			Object result = m.invoke(sdk, args);
			List<Object> expected = new ArrayList<>(Arrays.asList(args));
			String name = m.getName();
			if (name.startsWith("performAction")) {
				// Both performAction methods reach one target with an extra boolean: false for the
				// plain one, true for WithResponse.
				expected.add(name.endsWith("WithResponse"));
				name = "performAction";
			}
			assertEquals(name + expected, calls.get(calls.size() - 1));
			assertEquals(answer(m.getReturnType(), name), result);
		}
		// 18 public methods, one logged call each.
		assertEquals(18, calls.size());
	}

	/**
	 * One shared instance; Bundle compares by identity, so assertEquals sees the very object
	 * passed through.
	 */
	private static final Bundle RESPONSE = new Bundle();

	/** What the proxy answers: a value that tells its method apart. */
	private static Object answer(Class<?> type, String name) {
		if (type == long.class) return 7L;
		if (type == int.class) return 3;
		if (type == String.class) return name;
		if (type == Bundle.class) return RESPONSE;
		if (type == Map.class) return Map.of("from", name);
		return type == List.class ? List.of(name) : null;
	}
}

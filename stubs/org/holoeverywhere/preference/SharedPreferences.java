/*
 * Stand-in for HoloEverywhere 2.x's SharedPreferences, which no registry serves: Android's own
 * preferences under this type.
 */
package org.holoeverywhere.preference;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface SharedPreferences extends android.content.SharedPreferences {

	interface Editor extends android.content.SharedPreferences.Editor {
	}

	@Override
	Editor edit();

	/** Hands every call on to Android's preferences and their editor. */
	final class Wrapper implements InvocationHandler {
		private final Object target;
		private final Class<?> type;

		private Wrapper(Object target, Class<?> type) {
			this.target = target;
			this.type = type;
		}

		public static SharedPreferences wrap(android.content.SharedPreferences preferences) {
			return (SharedPreferences) proxy(SharedPreferences.class, new Wrapper(preferences,
					android.content.SharedPreferences.class));
		}

		private static Object proxy(Class<?> type, Wrapper wrapper) {
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, wrapper);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Method real = method.getDeclaringClass() == Object.class ? method
					: type.getMethod(method.getName(), method.getParameterTypes());
			Object result = real.invoke(target, args);
			if (result instanceof android.content.SharedPreferences.Editor) {
				return proxy(Editor.class, new Wrapper(result, android.content.SharedPreferences.Editor.class));
			}
			return result;
		}
	}
}

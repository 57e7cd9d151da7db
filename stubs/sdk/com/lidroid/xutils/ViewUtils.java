// Stand-in for xUtils 2's ViewUtils: fills @ViewInject fields and binds @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Views are looked up in the activity's window, so call this after setContentView. */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Views are looked up under root (a fragment's or a list row's inflated view). */
	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = root.findViewById(vi.value());
				if (view == null) {
					continue;
				}
				if (!field.getType().isInstance(view)) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName() + " is "
							+ field.getType().getName() + " but the view is " + view.getClass().getName());
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick oc = method.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				method.setAccessible(true);
				View.OnClickListener listener = new MethodClickListener(handler, method);
				for (int id : oc.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		MethodClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(handler, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

package com.ixnonix.core.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Implementations declare the API type directly as the type argument, e.g. implements
 * DBPAPIMapper<Resource>.
 */
public interface DBPAPIMapper<T extends DBPAPI> {
	abstract Map<Class<? extends T>, Class<? extends T>> getAPIMappings();

	/**
	 * Returns null if the topmost class below Object does not implement DBPAPIMapper with a
	 * concrete DBPAPI class argument.
	 */
	default Class<T> getParameterizedAPITypeClass() {
		// walk up to the topmost class directly below Object
		Class<?> baseMapperClass = getClass();
		while (baseMapperClass.getSuperclass() != Object.class) {
			baseMapperClass = baseMapperClass.getSuperclass();
		}
		ParameterizedType parameterizedType = null;
		Type[] genericTypes = null;
		for (Type genericInterface : baseMapperClass.getGenericInterfaces()) {
			if (genericInterface instanceof ParameterizedType) {
				parameterizedType = (ParameterizedType) genericInterface;
				if (parameterizedType.getRawType() instanceof Class
						&& (parameterizedType.getRawType() == DBPAPIMapper.class)) {
					genericTypes = parameterizedType.getActualTypeArguments();
					for (Type genericType : genericTypes) {
						if ((genericType instanceof Class)
								&& (DBPAPI.class.isAssignableFrom((Class<?>) genericType))) {
							return (Class<T>) genericType;
						}
					}
				}
			}
		}
		return null;
	}
}

package com.ixnonix.core.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implementations declare the API type as the type argument, e.g. implements
 * DBPAPIMapper<Resource>, or extend a base mapper that takes it, e.g. extends BaseMapper<Resource>.
 */
public interface DBPAPIMapper<T extends DBPAPI> {
	abstract Map<Class<? extends T>, Class<? extends T>> getAPIMappings();

	/**
	 * Returns null if no class of the mapper's hierarchy implements DBPAPIMapper, or extends a
	 * mapper, with a concrete DBPAPI class argument.
	 */
	default Class<T> getParameterizedAPITypeClass() {
		ParameterizedType parameterizedType = null;
		Type[] genericTypes = null;
		// walk up from the mapper's class, looking at the interfaces and the superclass of each
		for (Class<?> baseMapperClass = getClass(); baseMapperClass != Object.class; baseMapperClass = baseMapperClass.getSuperclass()) {
			List<Type> genericParents = new ArrayList<>(Arrays.asList(baseMapperClass.getGenericInterfaces()));
			genericParents.add(baseMapperClass.getGenericSuperclass());
			for (Type genericParent : genericParents) {
				if (genericParent instanceof ParameterizedType) {
					parameterizedType = (ParameterizedType) genericParent;
					if (parameterizedType.getRawType() instanceof Class
							&& DBPAPIMapper.class.isAssignableFrom((Class<?>) parameterizedType.getRawType())) {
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
		}
		return null;
	}
}

/*
 * Serializable cache wrapper holding a key, a value, an entry type and an absolute expiry time
 * fixed at construction. isExpired compares that time with the current clock. The no-argument
 * constructor leaves every field null, so isExpired on such an entry throws NullPointerException.
 */
package com.wellato.mobilefabric.cache;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class FabricCacheEntry<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private K key;

	private V value;

	/**
	 * Jackson needs these explicit serializers to write and read LocalDateTime.
	 */
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime expiryDate;

	private FabricCacheEntryType fabricCacheEntryType;

	public FabricCacheEntry() {
	}

	public FabricCacheEntry(K key, V value, long expiredTime, ChronoUnit unit) {
		this(key, value, expiredTime, unit, FabricCacheEntryType.OTHER);
	}

	public FabricCacheEntry(K key, V value, long expiredTime, ChronoUnit unit, FabricCacheEntryType fabricCacheEntryType) {
		this.key = key;
		this.value = value;
		// Expiry is local system time with no zone; for example, 30 with ChronoUnit.SECONDS
		// expires 30 seconds after construction.
		this.expiryDate = LocalDateTime.now().plus(expiredTime, unit);
		this.fabricCacheEntryType = fabricCacheEntryType;
	}

	public boolean isExpired() {
		// An entry read at exactly its expiry instant is not yet expired, since isAfter is strict.
		return LocalDateTime.now().isAfter(expiryDate);
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	public LocalDateTime getExpiryDate() {
		return expiryDate;
	}

	public FabricCacheEntryType getFabricCacheEntryType() {
		return fabricCacheEntryType;
	}

}

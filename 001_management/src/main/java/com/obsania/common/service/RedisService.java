/*
 * Wraps StringRedisTemplate for the session keys: it checks and lists keys, stores a key for
 * EXPIRATIONTIME milliseconds, and deletes a key.
 */
package com.obsania.common.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * The session keys in Redis, "username:Authorization header", each kept as long as its token lives.
 */
@Service
public class RedisService {

	@Autowired
	private StringRedisTemplate redisTemplate;

	public List<String> getKeys(String pattern) {
		// The glob pattern, such as "t_report:*", is matched across the whole keyspace; the result
		// is copied into a mutable list.
		return new ArrayList<>(redisTemplate.keys(pattern));
	}

	public boolean hasKey(String key) {
		// Spring Data's hasKey returns a Boolean that can be null, so comparing with Boolean.TRUE
		// turns null into false.
		return Boolean.TRUE.equals(redisTemplate.hasKey(key));
	}

	public void setValueToken(String key, String value) {
		redisTemplate.opsForValue().set(key, value, TokenAuthenticationService.EXPIRATIONTIME, TimeUnit.MILLISECONDS);
	}

	public void deleteKey(String key) {
		redisTemplate.delete(key);
	}
}

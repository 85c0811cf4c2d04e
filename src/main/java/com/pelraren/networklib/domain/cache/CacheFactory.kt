package com.pelraren.networklib.domain.cache

/**
 * PelraRenNetwork.cacheFactory holds one; nothing calls anything on it yet.
 */
class CacheFactory

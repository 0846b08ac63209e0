package com.bramezo.sdk.net.data;

/**
 * Chooses the data source. Every type except FROM_NET also saves fetched data to the disk cache.
 */
public enum DataLoadType {
	FROM_NET_CACHE,//先从网络拉取数据，如果拉去失败则从缓存读取数据
	FROM_CACHE_NET,//优先从缓存读取数据，如果没有则从网络加载数据
	FROM_CACHE_LAZY_NET,//优先从缓存读取数据，然后再从网络读取数据，如果缓存的数据和网络读取的数据一样，则不进行回调
	FROM_NET,//只从网络拉取数据如果拉去失败也不会从本地读取
	FROM_CACHE//只从本地缓存中拉取数据
}

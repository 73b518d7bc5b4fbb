/*
 * Contract for building service proxies from an interface class, plus teardown.
 */
package com.brireno.modulebase.net

interface IRetrofit {

    fun <T> createService(serviceClass: Class<T>): T

    fun destory()

}

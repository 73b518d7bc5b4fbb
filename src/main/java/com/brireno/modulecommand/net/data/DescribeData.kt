/*
 * Holds three mutable lists; changing them also changes equality and hashing.
 */
package com.brireno.modulecommand.net.data

data class DescribeData(val colors: MutableList<Int>, val describes: MutableList<String>, val names: MutableList<String>)

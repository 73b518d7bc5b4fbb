/*
 * A contact person's name, phone and job; id defaults to null.
 */
package com.brireno.moduletravel.net.data.resource

data class LinkManData(var name: String, var phone: String, var job: String, val id: String? = null)

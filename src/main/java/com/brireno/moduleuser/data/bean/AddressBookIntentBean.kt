/*
 * Groups options into one mutable object; only groupId and groupName lack defaults.
 */
package com.brireno.moduleuser.data.bean

/**
 * Plain class, so equality is by reference, not by field values.
 */
class AddressBookIntentBean(var groupId: String,
                            var groupName: String,
                            var shieldList:String? = null,
                            var isMultiple:Boolean = false,
                            var type: Boolean = false,
                            var isOrg: Boolean = true,
                            var beans: String? = null,
                            var isSingleOrg:Boolean=false //是不是single Org
)

/*
 * Orders DeviceData by signTime text, latest first, with null times placed last.
 */
package com.brireno.moduleuser.until

import com.brireno.moduleuser.data.bean.signin.DeviceData

import java.util.Comparator

class SignTimeComparator :Comparator<DeviceData>{
    override fun compare(o1: DeviceData?, o2: DeviceData?): Int {
        return compareValues(o2?.signTime, o1?.signTime)
    }

}

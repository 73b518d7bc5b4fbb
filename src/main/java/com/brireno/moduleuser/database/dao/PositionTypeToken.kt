/*
 * A Gson TypeToken for PositionData, used by PositionConverter.fromJson.
 */
package com.brireno.moduleuser.database.dao

import com.google.gson.reflect.TypeToken
import com.brireno.moduleuser.data.bean.alluser.PositionData

class PositionTypeToken : TypeToken<PositionData?>() {
}

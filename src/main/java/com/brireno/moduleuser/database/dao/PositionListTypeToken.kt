/*
 * A Gson TypeToken that keeps List<PositionData> available at runtime.
 */
package com.brireno.moduleuser.database.dao

import com.google.gson.reflect.TypeToken
import com.brireno.moduleuser.data.bean.alluser.PositionData

class PositionListTypeToken : TypeToken<List<PositionData>?>() {
}

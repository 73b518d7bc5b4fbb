/*
 * Gson type token that lets Gson decode a JSON array into List<PositionData>.
 */
package com.brireno.moduleuser.until

import com.google.gson.reflect.TypeToken
import com.brireno.moduleuser.data.bean.alluser.PositionData

class PositionListToken : TypeToken<List<PositionData>>() {

}

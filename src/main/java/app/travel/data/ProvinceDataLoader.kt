/*
 * Turns resource category codes into display labels, and reads the bundled province and city JSON
 * asset into a list of ProvinceData with Gson.
 */
package app.travel.data

import android.app.Activity
import app.resource.model.ResourceCategory
import com.google.gson.Gson
import com.brireno.moduletravel.data.ProvinceData
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 省市数据加载工具类
 */
object ProvinceDataLoader {
    
    /**
     * 解析资源级别名称
     */
    fun resolveResourceName(resource: String?): String {
        return when {
            // A null or empty code returns an empty string, the same as any code that matches none
            // of the three categories.
            resource.isNullOrEmpty() -> ""
            resource == ResourceCategory.OneResource.code -> ResourceCategory.OneResource.label
            resource == ResourceCategory.TwoResource.code -> ResourceCategory.TwoResource.label
            resource == ResourceCategory.ThreeResource.code -> ResourceCategory.ThreeResource.label
            else -> ""
        }
    }
    
    /**
     * 加载省市数据
     */
    suspend fun loadProvinceList(context: Activity): ArrayList<ProvinceData> {
        val inputStream = context.resources.assets.open("travel_province_city.json")
        val stringBuilder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(inputStream))
        while (true) {
            // Lines are appended without separators, so the line breaks are dropped; the JSON
            // still parses because line breaks between tokens are only whitespace.
            val line = reader.readLine() ?: break
            stringBuilder.append(line)
        }
        val json = stringBuilder.toString()
        // ProvinceListType keeps the full ArrayList<ProvinceData> type, so Gson builds
        // ProvinceData elements rather than generic maps.
        return Gson().fromJson<ArrayList<ProvinceData>>(json, ProvinceListType().type)
    }
}

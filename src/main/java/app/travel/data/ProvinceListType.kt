package app.travel.data

import com.google.gson.reflect.TypeToken
import com.brireno.moduletravel.data.ProvinceData

/**
 * 省市数据类型
 */
internal class ProvinceListType : TypeToken<ArrayList<ProvinceData>>()

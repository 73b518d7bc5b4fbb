/*
 * Holds city and project data for the whole process so screens can share it. Every field starts
 * null, and clear() empties the collections and then nulls them, so readers must null-check and
 * fill them again after a clear.
 */
package app.util

import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean

object CityCache {
    var cityMap:HashMap<String,CityBean>?=null
    var cityList:MutableList<CityBean>?=null
    var projectMap:HashMap<String,MutableList<ProjectBean>>?=null

    fun clear(){
        cityMap?.clear()
        cityList?.clear()
        projectMap?.clear()
        cityMap=null
        cityList=null
        projectMap=null
    }

}

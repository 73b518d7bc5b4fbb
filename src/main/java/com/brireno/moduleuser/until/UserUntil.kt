/*
 * Imports downloaded JSON files into the local user database and reads users back by organization.
 * insertDB streams AddressBook.json from the app's external downloads directory through
 * readAddressBook. That method turns each element of the "org" and "user" arrays into data objects
 * via parseOrgInfo and parseUser. insertDB then replaces the user and org tables, marks the stored
 * book setting finished and deletes the file. insertLocation does the same for Locations.json
 * through readLocations and parseLocation. Both report the outcome by broadcasting a Bundle with
 * an isSuccess flag, and one shared instance from getInstance keeps the first Context it was
 * given.
 */
package com.brireno.moduleuser.until

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.MappingJsonFactory
import com.google.gson.Gson
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.data.bean.alluser.AllAddressData
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.data.bean.alluser.PositionData
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.data.bean.signin.LocationsData
import com.brireno.moduleuser.database.UserDatabaseHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserUntil(val context: Context) {

    companion object {

        private var instance: UserUntil? = null

        /**
         * Double-checked creation: the Context of the first call is kept, and later calls return
         * that same instance whatever Context they pass.
         */
        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: UserUntil(context).also {
                    instance = it
                }
            }
    }

    /**
     * Returns null when the file is missing or does not start with a JSON object; otherwise both
     * lists are filled from the top-level fields, and a list stays empty when its field is absent.
     */
    private fun readAddressBook(): AllAddressData? {
        val userDetail = AllAddressData(ArrayList(), ArrayList())
        val path =
            "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}${File.separator}AddressBook.json"
        val file = File(path)
        if (!file.exists()) return null
        val parser = MappingJsonFactory().createParser(file)
        if (parser.nextToken() != JsonToken.START_OBJECT) return null
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            val name = parser.getCurrentName()
            // nextToken moves onto the field's value, so skipChildren below skips a whole object
            // or array value and leaves a scalar value as it is.
            val sectionToken: JsonToken? = parser.nextToken()
            // Only the "org" and "user" arrays are read; any other field is skipped
            if (name != "org" && name != "user") {
                L.i("readJson2 $name")
                parser.skipChildren()
            } else {
                if (sectionToken == JsonToken.START_ARRAY) {
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        // readValueAsTree consumes the whole element, so the next nextToken lands
                        // on the following element or on END_ARRAY.
                        val node: com.fasterxml.jackson.databind.JsonNode = parser.readValueAsTree()
                        when (name) {
                            "org" -> {
                                userDetail.orgInfoDto.add(parseOrgInfo(node))
                            }
                            "user" -> {
                                userDetail.userDto.add(parseUser(node))
                            }
                        }
                    }
                } else {
                    // A non-array "org" or "user" value is logged and skipped rather than failing
                    // the whole import.
                    L.i("Error: records should be an array: skipping.")
                    parser.skipChildren()
                }
            }
        }
        return userDetail
    }

    /**
     * Missing fields default to empty strings and zeros, so a sparse record still yields a
     * LocationsData.
     */
    private fun parseLocation(node: com.fasterxml.jackson.databind.JsonNode): LocationsData {
        val id = node.get("id")?.asText() ?: ""
        val bu = node.get("bu")?.asText() ?: ""
        val title = node.get("title")?.asText() ?: ""
        val address = node.get("address")?.asText() ?: ""
        val lat = node.get("lat")?.asDouble() ?: 0.0
        val lng = node.get("lng")?.asDouble() ?: 0.0
        val offset = node.get("offset")?.asInt() ?: 0
        return LocationsData(id, bu, title, address, lat, lng, offset)
    }

    /**
     * Returns null when the file is missing or its top-level value is not an array; an empty array
     * gives an empty list.
     */
    private fun readLocations(): ArrayList<LocationsData>? {
        val path =
            "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}${File.separator}Locations.json"
        val file = File(path)
        if (!file.exists()) return null
        val parser = MappingJsonFactory().createParser(file)
        val token = parser.nextToken()
        if (token != JsonToken.START_ARRAY) return null
        val rs = ArrayList<LocationsData>()
        if (token == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                val node: com.fasterxml.jackson.databind.JsonNode = parser.readValueAsTree()
                rs.add(parseLocation(node))
            }
        } else {
            L.i("Error: records should be an array: skipping.")
            parser.skipChildren()
        }
        return rs
    }

    private fun parseOrgInfo(node: com.fasterxml.jackson.databind.JsonNode): OrgInfoDtoData {
        val pathId = node.get("pathId")?.asText() ?: ""
        val pathName = node.get("pathName")?.asText() ?: ""
        // Example: pathId "1,5,9" and pathName "Root>Dept>Team" give id "9" and name "Team"; split
        // always returns at least one element, so last() does not throw, and an absent path yields
        // empty strings.
        val nameList = pathName.split(">")
        val idList = pathId.split(",")

        val id = idList.last()
        val name = nameList.last()

        // sort becomes -1 when the field is absent.
        val sort = node.get("sort")?.asInt() ?: -1
        val parentId = node.get("parentId")?.asText() ?: ""
        return OrgInfoDtoData(
            id, name, parentId, sort,
            pathId, pathName
        )
    }

    private fun parseUser(node: com.fasterxml.jackson.databind.JsonNode): UserDtoData {
        val id = node.get("id")?.asText() ?: ""
        val name = node.get("name")?.asText() ?: ""
        val username = node.get("username")?.asText() ?: ""
        val pinyin = node.get("pinyin")?.asText() ?: ""
        val avatar = node.get("avatar")?.asText() ?: ""
        val email = node.get("email")?.asText() ?: ""
        val phone = node.get("phone")?.asText() ?: ""
        val rank = node.get("rank")?.asText() ?: ""
        val nation = node.get("nation")?.asText() ?: ""
        val sex = node.get("sex")?.asText() ?: ""
        val sourceCode = node.get("sourceCode")?.asText() ?: ""
        val orgId = node.get("orgId")?.asText() ?: ""
        // positions holds a JSON array encoded as text, decoded with Gson into PositionData
        // through PositionListToken; a missing or empty string gives an empty list.
        val positionsJson = node.get("positions")?.asText()
        var positionList: List<PositionData>?
        if (positionsJson.isNullOrEmpty()) {
            positionList = ArrayList()
        } else {
            positionList = Gson().fromJson<List<PositionData>>(
                positionsJson,
                PositionListToken().type
            )
        }
        var master: PositionData? = null
        // Gson's result is nullable, so it is guarded; when several positions have ifMaster set,
        // the last one in the list becomes master.
        if (positionList != null) {
            for (pd in positionList) {
                if (pd.ifMaster) {
                    master = pd
                }
            }
        }
        return UserDtoData(
            id, name, username, pinyin, avatar, email, phone,
            rank, nation, sex, sourceCode, orgId, positionList,
            master, "", ""
        )
    }

    /**
     * Receivers read the Bundle from the "data" extra; the intent carries only an action, with no
     * component or package set.
     */
    private fun sendBroadcast(action: String, bundle: Bundle) {
        val intent = Intent()
        intent.action = action
        intent.putExtra("data", bundle)
        context.sendBroadcast(intent)
    }

    /**
     * Always ends with a com.addbook.receiver broadcast; isSuccess is false only when an exception
     * escapes the IO block.
     */
    suspend fun insertDB() {
        var isSuccess = true
        try {
            withContext(Dispatchers.IO) {
                val userDao = UserDatabaseHolder.getInstance(context).userDao()
                // Both tables are cleared before the file is read, so a missing or malformed
                // AddressBook.json leaves them empty, and that early return still reports success.
                userDao.clearUsers()
                val orgInfoDao = UserDatabaseHolder.getInstance(context).orgInfoDao()
                orgInfoDao.clearOrgInfos()

                val data = readAddressBook() ?: return@withContext
                // Each user whose orgId matches an org's id takes that org's pathName; firstPy is
                // filled from the name through PinyinHelper only when it is still empty.
                for (oid in data.orgInfoDto) {
                    for (uid in data.userDto) {
                        if (oid.id == uid.orgId) {
                            uid.pathName = oid.pathName ?: ""
                        }
                        if (uid.firstPy.isNullOrEmpty() && !uid.name.isNullOrEmpty()) {
                            uid.firstPy = PinyinHelper.getInstance().getFirstPy(uid.name)
                        }
                    }
                }
                userDao.insertUsers(data.userDto)
                orgInfoDao.insertOrgInfos(data.orgInfoDto)
                val bookSettingDao = UserDatabaseHolder.getInstance(context).bookSettingDao()
                // Without a stored setting the import stops here, after the inserts but before the
                // finish flag is set and the file is deleted.
                val sd = bookSettingDao.getSetting() ?: return@withContext
                sd.isFinish = true
                bookSettingDao.replaceSetting(sd)
                val downloadsDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                if (downloadsDirectory != null) {
                    val list = downloadsDirectory.list()
                    if (list != null) {
                        for (name in list) {
                            // contains matches any file whose name includes AddressBook.json, not
                            // only the exact file read above.
                            if (name.contains("AddressBook.json")) {
                                val file = File(downloadsDirectory, name)
                                file.delete()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            isSuccess = false
            L.i("------ insertDB 1 ---------- $e")
        }
        val bundle = Bundle()
        bundle.putBoolean("isSuccess", isSuccess)
        // Receivers for this action get isSuccess inside the "data" Bundle.
        sendBroadcast("com.addbook.receiver", bundle)
    }

    /**
     * Unlike insertDB, the table is cleared only after a non-empty list was read, so a missing or
     * empty Locations.json keeps the old locations; the com.location.receiver broadcast follows
     * either way.
     */
    suspend fun insertLocation() {
        var isSuccess = true
        try {
            withContext(Dispatchers.IO) {
                val data = readLocations() ?: return@withContext
                if (data.isNullOrEmpty()) return@withContext
                val locationDao = UserDatabaseHolder.getInstance(context).locationDao()
                locationDao.clearLocations()
                locationDao.replaceLocations(data)
            }
        } catch (e: Exception) {
            isSuccess = false
        }
        val bundle = Bundle()
        bundle.putBoolean("isSuccess", isSuccess)
        sendBroadcast("com.location.receiver", bundle)
    }

    /**
     * Every returned user gets the pathName of the org with the given id, or an empty string when
     * no such org is stored.
     */
    suspend fun selectUserAndOrg(orgId: String): List<UserDtoData> {
        return withContext(Dispatchers.IO) {
            val userDao = UserDatabaseHolder.getInstance(context).userDao()
            val orgInfoDao = UserDatabaseHolder.getInstance(context).orgInfoDao()
            val users = userDao.getUsersByOrgId(orgId)
            val orgInfo = orgInfoDao.getOrgInfoById(orgId)
            for (u in users) {
                u.pathName = orgInfo?.pathName ?: ""
            }
            users
        }
    }
}

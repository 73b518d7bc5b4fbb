package com.brireno.moduleuser.database

import androidx.room.Dao

/**
 * DAO of AppDatabase, for the OaData rows; nothing queries it.
 */
@Dao
interface OaDataDao

/*
 * Room DAO for the course table that reads every row, inserts a batch while replacing rows whose
 * primary key already exists, and deletes all rows.
 */
package com.brireno.oneapp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brireno.oneapp.net.data.Course

/**
 * 课程数据访问接口
 */
@Dao
 interface CourseDao {
    @Query("SELECT * FROM course")
    suspend fun getAll(): List<Course>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(
       courses: List<Course>)

    @Query("DELETE FROM course")
    suspend fun deleteAll()
 }

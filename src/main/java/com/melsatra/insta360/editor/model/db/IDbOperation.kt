/*
 * Declares the CRUD operations for one kind of stored entity, all marked to run off the main
 * thread.
 */
package com.melsatra.insta360.editor.model.db

import androidx.annotation.WorkerThread

interface IDbOperation<T> {
    @WorkerThread
    fun insert(data: T)
    @WorkerThread
    fun delete(id: Long)
    @WorkerThread
    fun delete(entityList: List<T>)
    @WorkerThread
    fun update(entity: T)
    @WorkerThread
    fun update(entityList: List<T>)
    @WorkerThread
    fun query(): List<T>
    @WorkerThread
    fun query(id: Long): T?
}

/*
 * Builds an IDbOperation for a given entity type.
 */
package com.melsatra.insta360.editor.model.db

interface IDbOperationFactory<Data, T : IDbOperation<Data>> {
    fun createIDbOperation(): T
}

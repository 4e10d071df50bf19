/*
 * Contract for a one-way conversion from a value of type F to a T.
 */
package com.fenmelio.appconsent.core.model.mapper

interface Mapper<F, T> {
    fun mapFrom(from: F): T
}

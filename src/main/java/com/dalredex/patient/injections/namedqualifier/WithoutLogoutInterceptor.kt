/*
 * Declares a runtime-retained javax.inject qualifier annotation that separates injected bindings
 * sharing the same type.
 */
package com.dalredex.patient.injections.namedqualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class WithoutLogoutInterceptor

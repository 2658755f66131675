package com.fenrano.api

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * A value together with the Kotlin type it has in a module.
 */
internal abstract class TypeProvider<out T>(val value: T) {
    /**
     * Implementations give the value's type as seen in the given module.
     */
    abstract fun provideType(module: ModuleDescriptor): KotlinType
}

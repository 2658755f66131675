/*
 * Supplies Kotlin's nullable Nothing type (Nothing?) from the module's built-ins, passing null to
 * TypeProvider.
 */
package com.fenrano.api

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

internal class NullableNothingTypeProvider : TypeProvider<Nothing?>(null) {
    override fun provideType(module: ModuleDescriptor): KotlinType = module.builtIns.nullableNothingType
}

// Stand-in for the maker's MVP library: the presenter class that an MVP screen creates.
package com.venus.arch.mvp

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RequiresPresenter(val value: KClass<*>)

/*
 * Four sides or directions; IMapController.scrollBy takes one as its direction.
 */
package com.torsavio.library.map.entity

enum class Pos { LEFT, TOP, RIGHT, BOTTOM }

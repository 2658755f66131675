/*
 * Holds one relative folder prefix; the trailing slash lets file names be appended directly.
 */
package com.torsavio.module.basecommon.constant

interface EpidemicPicConstants {
    companion object {
        const val epidemicPicPath: String = "epidemic_pic/"
    }
}

package com.torsavio.module.business.model.entity

// The code and message of a failed start of work
class ResultEntity(val code: Int?, val msg: String?)

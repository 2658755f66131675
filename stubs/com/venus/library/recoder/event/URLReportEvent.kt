// Stand-in for the maker's audio recorder library: a recording of an order was uploaded to url.
package com.venus.library.recoder.event

class URLReportEvent(val url: String?, val orderId: String?)

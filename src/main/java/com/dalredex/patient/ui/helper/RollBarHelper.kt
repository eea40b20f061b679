/*
 * Sends failures to Rollbar with the request URL and a description attached as custom data in a
 * sorted map. handleCustomErrors reports a server response at error level under a "message<status>
 * [url]" title. handleException reports a thrown exception at critical level and adds a class and
 * line number taken from the current thread's stack.
 */
package com.dalredex.patient.ui.helper

import com.dalredex.patient.shareddata.model.GlobalResponse
import com.rollbar.android.Rollbar
import java.util.TreeMap
import okhttp3.Request

class RollBarHelper {


    companion object {

        private const val MAP_URL_PARAMS = "request_url"
        private const val MAP_DESC_PARAMS = "description"


        private const val LEVEL_CRITICAL = "Critical"
        private const val LEVEL_ERROR = "Error"

        fun handleCustomErrors(
            request: Request?,
            globalResponse: GlobalResponse,
            responseData: String
        ) {
            val map: MutableMap<String, String> = TreeMap()
            // With a null request this stores the text "null", which also shows up in the title.
            map[MAP_URL_PARAMS] = request?.url.toString()
            map[MAP_DESC_PARAMS] = responseData
            Rollbar.reportMessage(
                "${globalResponse.message}<${globalResponse.status}>" + " [" + map[MAP_URL_PARAMS] + "]",
                LEVEL_ERROR,
                map
            )
        }

        fun handleException(e: Exception, request: Request? = null) {
            val map: MutableMap<String, String> = TreeMap()
            request?.let {
                map[MAP_URL_PARAMS] = it.url.toString()
            }
            try {
                // A fixed frame of the current thread's stack supplies the class and line number.
                map[MAP_DESC_PARAMS] = getMessageWithLocation(
                    e.localizedMessage,
                    Thread.currentThread().stackTrace[2]
                );
                Rollbar.reportException(
                    e, LEVEL_CRITICAL,
                    e.localizedMessage, map
                )
            } catch (ex: Exception) {
                Rollbar.reportException(ex, LEVEL_CRITICAL, ex.localizedMessage, map)
            }
        }

        /**
         * Returns an empty string if building the text throws.
         */
        private fun getMessageWithLocation(message: String, stackTraceElement: StackTraceElement) =
            try {
                message + " [[ class : " + stackTraceElement.className + "]," +
                        "[ line no : " + stackTraceElement.lineNumber + "]]"
            } catch (ex: Exception) {
                ""
            }
    }

}

/*
 * Declares the ActionCable channel actions; each @Perform call sends its action name, with the
 * @Data parameters as keys in the payload.
 */
package com.dalredex.patient.ui.chat

import com.hosopy.actioncable.Subscription
import com.hosopy.actioncable.annotation.Data
import com.hosopy.actioncable.annotation.Perform

interface ChatSubscription : Subscription {

    @Perform("read")
    fun readChannel(@Data("auth_token") auth: String, @Data("id") groupId: Int)

    @Perform("speak")
    fun sendMessage(@Data("message") message: String?)
}

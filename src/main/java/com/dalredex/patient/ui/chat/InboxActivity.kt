/*
 * Shows the patient's inbox: it asks the presenter for chat channels, lists them in a
 * RecyclerView, keeps that list current through an ActionCable subscription and narrows it with a
 * search box. After injection, onCreate hands this view to the presenter and requests channels.
 * The presenter answers through populateChannels or displayEmptyView. populateChannels builds the
 * adapter, opens the cable subscription and wires up the debounced search. Search always filters
 * mChannelList, while live cable updates edit the adapter's mList. Opening a chat sets a flag so
 * that onResume reloads the channels on return.
 */
package com.dalredex.patient.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Subscription
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver

import java.net.URI
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_inbox.*

import timber.log.Timber

class InboxActivity : BaseActivity(), InboxPresenter.View, MessageChannelAdapter.ChatInterface {

    override fun getLayoutResId() = R.layout.activity_inbox
    override fun getSelfTabItem() = 2
    override fun handleInternetAccess(isInternetConnected: Boolean) {}
    private lateinit var mAdapter: MessageChannelAdapter
    var mChannelList = ArrayList<InboxChannel>()

    @Inject
    lateinit var mUserHolder: UserHolder

    @Inject
    lateinit var presenter: InboxPresenter
    /**
     * Built when the activity is constructed from the configured URL. It is connected in
     * channelRoom and disconnected in onDestroy.
     */
    private val consumer = ActionCable.createConsumer(URI(com.dalredex.patient.BuildConfig.ACTION_URL))
    /**
     * Set only by intentChat, so onResume reloads after coming back from a chat but not on the
     * first resume that follows onCreate.
     */
    private var chatIntentCalled = false
    /**
     * Kept so that a later populateChannels call can remove the previous subscription before it
     * creates a new one.
     */
    private var cableSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        super.onCreate(savedInstanceState)
        tvTitle.gone()
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        setCounter()
        setChatCounter()
        presenter.getChatChannels()
    }

    override fun onResume() {
        super.onResume()

        if (chatIntentCalled){
            chatIntentCalled = false
            setChatCounter()
            presenter.getChatChannels()
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        rlInbox.setSnackBar(message)
    }

    override fun displayErrorMessage(message: Int) {
        rlInbox.setSnackBar(this.string_(message))
    }

    override fun internalServer() {
        rlInbox.setSnackBar(this.string_(R.string.error_internal_server))
    }

    override val context: Context
        get() = this

    override fun internetNotAvailable() {
        rlInbox.setSnackBar(this.string_(R.string.error_network))
    }

    /**
     * Always resets the icon and texts, then shows the search box only when the empty view is
     * hidden.
     */
    override fun displayEmptyView(isShow: Boolean)
    {
        ivEmptyErrorIcon.setImageResource(R.drawable.ic_no_message)
        tvEmptyErrorTitle.text = this.string_(R.string.text_empty_inbox)
        tvEmptyErrorDesc.text = this.string_(R.string.text_empty_inbox_description)
        llEmptyView?.visibility = if (isShow) View.VISIBLE else View.GONE
        etSearchChat?.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun populateChats(chatList: ArrayList<Chat>) {

    }

    /**
     * Each call replaces the adapter and resubscribes both the cable channel and the search
     * watcher.
     */
    override fun populateChannels(channelList: ArrayList<InboxChannel>) {
        mChannelList = channelList
        displayEmptyView(false)
        // Clears old dividers because one is added below; without this, every reload would stack
        // another divider.
        rvRecentChannels.removeItemDecorations()
        mAdapter = MessageChannelAdapter(this, channelList)
        rvRecentChannels.layoutManager = LinearLayoutManager(this)
        rvRecentChannels.addItemDecoration(DividerItemDecoration(rvRecentChannels.context, DividerItemDecoration.VERTICAL))
        rvRecentChannels.adapter = mAdapter
        channelRoom()

         // skipInitialValue ignores the text present at subscription, debounce waits for a 300 ms
         // pause in typing, and distinctUntilChanged drops repeated text. Because debounce emits
         // off the main thread, observeOn brings results back to the UI thread.
         val observable= RxTextView.textChangeEvents(etSearchChat)
            .skipInitialValue()
            .debounce (300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(searchMessageChannelTextWatcher())

        // Stored in the presenter's disposables collection rather than held by this activity.
        presenter.disposables.add(observable)
    }

    private fun RecyclerView.removeItemDecorations() {
        // Always removes index 0, because the remaining decorations shift down after each removal.
        while (itemDecorationCount > 0) {
            removeItemDecorationAt(0)
        }
    }

    private fun channelRoom() {

        val channel = Channel("MessageChannelList")
        channel.addParam("auth_token", AppApplication.tokenHolder.token)

        // Drops the earlier subscription so a reload does not leave two onReceived handlers
        // applying the same update.
        cableSubscription?.let { consumer.subscriptions.remove(it) }
        cableSubscription = consumer.subscriptions.create(channel)
            .onConnected {
                Timber.d( "cableDebug onConnected")
            }
            .onRejected {
                Timber.d( "cableDebug onRejected")
            }
            .onReceived { data: JsonElement? ->
                Timber.d("cableDebug onReceived: $data")
                // Only responses with code 700 are treated as channel updates; other codes are
                // logged and ignored.
                val reponse: NewChannelReponse = Gson().fromJson(data, NewChannelReponse::class.java)
                if (reponse.code == 700) {
                    // The adapter list is changed and notified on the UI thread.
                    runOnUiThread {
                        val newList: ArrayList<InboxChannel> = mAdapter.mList
                        val messageChannel: InboxChannel = reponse.data.messageChannel
                        // Replace an existing channel with the same id, otherwise append it
                        var modified = false
                        // The loop does not stop at the first match, so every entry with a
                        // matching id is replaced. For ids [3, 5], an update for 5 replaces index
                        // 1; an update for 9 matches nothing, is appended at index 2 and reported
                        // with notifyItemInserted(2).
                        for (i in newList.indices) {
                            if (newList[i].channelId.equals(messageChannel.channelId)) {
                                newList[i] = messageChannel
                                mAdapter.notifyDataSetChanged()
                                modified = true
                            }
                        }
                        if (!modified) {
                            newList.add(messageChannel)
                            mAdapter.notifyItemInserted(newList.size - 1)
                        }
                    }
                }
            }
            .onDisconnected { Timber.d( "cableDebug onDisconnected") }
            .onFailed { e: ActionCableException ->
                Timber.d("cableDebug onFailed: " + e.message)
                e.printStackTrace()
            }
        // Called after the subscription is created, so the channel is already registered when the
        // connection opens.
        consumer.connect()

    }

    override fun onDestroy() {
        super.onDestroy()
        consumer.disconnect()
    }

    companion object {
        fun newIntent(context: Context): Intent =
            Intent(context, InboxActivity::class.java)
    }

    override fun intentChat(channel: InboxChannel) {
        chatIntentCalled = true
        // The channel is passed to ChatActivity as a JSON string.
        startActivity(
            ChatActivity.newIntent(
                this,
                Gson().toJson(channel)
            )
        )
    }

    private fun searchMessageChannelTextWatcher(): DisposableObserver<TextViewTextChangeEvent> {
        return object : DisposableObserver<TextViewTextChangeEvent>() {
            override fun onNext(t: TextViewTextChangeEvent) {
                // Reads the field's current text and lowercases it so it matches the lowercased
                // member names in filter.
                val text: String = etSearchChat.text.toString().lowercase(Locale.getDefault())
                filter(text)
            }

            override fun onError(e: Throwable) {
                Timber.e(e)
            }
            override fun onComplete() {}
        }
    }

    /**
     * Always filters the full mChannelList, not the adapter's current list, so deleting characters
     * widens the results again. Empty input matches every channel because contains("") is true.
     * For example, "an" keeps a channel whose member is "Anna".
     */
    private fun filter(inputText: String) {
        //new array list that will hold the filtered data
        val filterdNames = ArrayList<InboxChannel>()
        //looping through existing elements
        for (s in mChannelList) {
            //if the existing elements contains the search input
            val channelMember = s.channelMember.lowercase(Locale.getDefault())
            if (channelMember.contains(inputText) == true) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter.filter(filterdNames)
    }
}

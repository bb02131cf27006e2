/*
 * Shows the message list in a RecyclerView inside a SmartRefreshLayout and loads it page by page
 * through MessageViewModel.getMessage. The page field is the shared state. Pull-to-refresh resets
 * it to 1 and load-more increments it, each before a request goes out. The one messageData
 * observer then reads it to choose between finishing a refresh with adapter.refresh and finishing
 * a load-more with adapter.add.
 */
package com.dorritro.module.user.activity

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.response.ResponseMessage
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.ui.recycler.HeaderView
import com.dorritro.lib.ui.recycler.LoadingView
import com.dorritro.module.user.R
import com.dorritro.module.user.adapter.MessageAdapter
import com.dorritro.module.user.viewmodel.MessageViewModel
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 消息中心-系统消息列表
 */
class MessageActivity : BaseViewModelActivity<MessageViewModel>() {
    private lateinit var adapter: MessageAdapter
    /**
     * Page number of the most recent request; 1 means first page.
     */
    private var page = 1
    /**
     * Every request, whether first load, refresh or load-more, asks for 10 items.
     */
    private val pageSize = 10
    // The layout's views (looked up once the content view is set)
    private val fragment_message_recycler: RecyclerView by lazy { findViewById(R.id.fragment_message_recycler) }
    private val fragment_message_recycler_lay: SmartRefreshLayout by lazy { findViewById(R.id.fragment_message_recycler_lay) }

    override fun initContentView(): Int {
        return R.layout.activity_message
    }

    override fun initData() {

    }

    override fun initView() {
        setTitleText(getString(R.string.my_message))
        adapter = MessageAdapter(this, ArrayList<ResponseMessage>())
        fragment_message_recycler.layoutManager = LinearLayoutManager(this)
        adapter.setListener(object : MessageAdapter.ItemOnClickListener {
            override fun onClick(position: Int, data: ResponseMessage, states: Int) {
            }

        })
        fragment_message_recycler.adapter = adapter
        // The branch depends on page when the response arrives, so page must already hold the
        // requested page number before getMessage runs. For example, after two load-mores page is
        // 3 and the data goes to adapter.add. A null data list becomes an empty list, so the
        // refresh or load-more animation still finishes.
        viewModel.messageData.observe(this, Observer<Resp<ArrayList<ResponseMessage>?>> {
            if (page == 1) {
                fragment_message_recycler_lay.finishRefresh()
                adapter.refresh(it.data ?: ArrayList())
            } else {
                fragment_message_recycler_lay.finishLoadMore()
                adapter.add(it.data ?: ArrayList())
            }
        })
        // Listeners are set after the observer, so any response they trigger already has a
        // handler.
        initRecycler()
        // First load uses page 1, so its response takes the refresh branch.
        viewModel.getMessage(page, pageSize)

    }

    private fun initRecycler() {
        fragment_message_recycler_lay.setRefreshHeader(RefreshHeaderWrapper(HeaderView(this)))
        fragment_message_recycler_lay.setRefreshFooter(RefreshFooterWrapper(LoadingView(this)))
        fragment_message_recycler_lay.setOnRefreshListener {
            page = 1
            viewModel.getMessage(page, pageSize)

        }
        fragment_message_recycler_lay.setOnLoadMoreListener {
            // Incremented before the request so the observer sees a value other than 1 and
            // appends.
            page++
            viewModel.getMessage(page, pageSize)
        }
    }

    override fun providerVMClass(): Class<MessageViewModel>? {
        return MessageViewModel::class.java
    }
}

/*
 * Lists the peers whose isVip equals 1 and forwards a tapped peer to the host, which must be a
 * ChooseActivity for the cast to succeed. The adapter is built in onCreate, and then
 * onActivityCreated attaches it, loads the filtered default list and sets the listeners. cachelist
 * is shared by the adapter and both click handlers, so group positions always refer to it.
 */
package com.zentetro.nettools.ui.fragment.choose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.adapter.PeersListAdapter
import com.zentetro.nettools.dao.ServerInfo
import com.zentetro.nettools.ui.activity.ChooseActivity

class VipPeerListFragment : Fragment() {
    private var vipPeers = false
    private var myAdapter: PeersListAdapter? = null
    private var cachelist: List<ServerInfo>? = null

    companion object {
        val instance: VipPeerListFragment by lazy() {
            VipPeerListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_peer_list, container, false)



    private fun setOnClick() {
        // view!! requires the view from onCreateView, which is present when this is called from
        // onActivityCreated.
        view!!.findViewById<ExpandableListView>(R.id.el_peer)?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                // activity?.apply skips the call when the fragment is detached, and the tap is
                // still consumed.
                activity?.apply {
                    (activity as ChooseActivity).getPeerInfo(cachelist, groupPosition, childPosition)
                }
                return true
            }
        })
        view!!.findViewById<ExpandableListView>(R.id.el_peer)?.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            // An empty or missing cachelist returns false, so the list handles the click by
            // itself.
            override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
                if (cachelist.isNullOrEmpty()) {
                    return false
                }
                var groupInfo : ServerInfo = cachelist!![groupPosition]
                // Only more than one child, or no childrenNode, keeps normal expansion. Two
                // children give 2.compareTo(1) = 1 and return false here.
                if (groupInfo.childrenNode == null || groupInfo.childrenNode.size.compareTo(1) > 0) {
                    //如果该县城下有多个子节点，走正常逻辑
                    return false
                }
                // With zero or one child, the group itself opens peer 0, which saves a tap.
                activity?.apply {
                    (activity as ChooseActivity).getPeerInfo(cachelist, groupPosition, 0)
                }
                return true
            }
        })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ExpandableListView>(R.id.el_peer)?.setAdapter(myAdapter)
        // The filter runs on the default list each time the activity is created, and this replaces
        // any earlier cachelist.
        cachelist = dataFilter(Data2FB.peersInfoListWithDelayDefult)
        myAdapter?.setNewData(cachelist)
        myAdapter?.notifyDataSetChanged()
        setOnClick()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.apply {
            // Without a context, myAdapter stays null and the list shows nothing.
            myAdapter = PeersListAdapter(this, Data2FB.peersInfoList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The instance outlives its activity; onCreate builds the adapter again for the next one.
        myAdapter = null
    }

    fun setNewData(peersInfoList: List<ServerInfo>) {
        // cachelist changes even when myAdapter is null.
        cachelist = dataFilter(peersInfoList)
        myAdapter?.setNewData(cachelist)
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns a new list with the isVip == 1 entries in their original order.
     */
    fun dataFilter(peersInfoList: List<ServerInfo>): List<ServerInfo> {
        val locallist: MutableList<ServerInfo> = mutableListOf()
        for (x in peersInfoList) {
            if (x.isVip.equals(1)) {
                locallist.add(x)
            }
        }
        return locallist
    }

}

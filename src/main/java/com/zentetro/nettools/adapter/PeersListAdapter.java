/*
 * Feeds an ExpandableListView with server groups and their child nodes. Each row shows a localized
 * name, a VIP or FREE tag, a flag or icon, a selection check and a color-coded delay. Group rows
 * come from getGroupView and child rows from getChildView, and both reuse rows through holder
 * objects kept in the view tag. The current selection is read from the MMKV store
 * "connection_data" on every bind: a group is matched by key "id" and a child by key "service_id",
 * so changes there show on the next redraw. Delay values 10000 and 10001 are handled apart from
 * real millisecond values in both row kinds.
 */
package com.zentetro.nettools.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetro.nettools.R;
import com.zentetro.nettools.dao.ServerInfo;
import com.zentetro.nettools.ui.view.GlideRoundTransform;
import com.zentetro.nettools.utils.GlideApp;
import com.zentetro.nettools.utils.LanguageUtils;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class PeersListAdapter extends BaseExpandableListAdapter {


    private Context mContext;
    private List<ServerInfo> groupList;
    /**
     * Caches the views of a group row, stored as the row's tag so a recycled row skips the
     * lookups.
     */
    private static class ViewHolderGroup {

        private ImageView iv_expand;
        private ImageView iv_peer_done;
        private ImageView iv_peer_icon;
        private RelativeLayout item_group;
        private TextView tv_group_name;

        private TextView tvVipTag;
        private TextView tv_delay;

    }

    /**
     * Per-row view cache for child rows, kept in the row's tag.
     */
    private static class ViewHolderItem {
        private RelativeLayout item_child;
        private ImageView iv_peer_done;
        private TextView tv_peer_name;
        private TextView tvVipTag;
        private LinearLayout ll_line;
        private TextView tv_delay;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to it show after a
     * refresh.
     */
    public PeersListAdapter(Context context, List<ServerInfo> groupList) {
        this.mContext = context;
        this.groupList = groupList;
    }

    /**
     * Returns the group's whole child list, whatever childPosition is.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildrenNode();
    }

    /**
     * Child ids are just positions; group ids follow the same scheme in getGroupId.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 根据国家简称获取图片
     * @param peer_location
     * @return
     */
    private Bitmap getAssetsImage(String peer_location) {
        Bitmap image = null;
        AssetManager am = mContext.getAssets();
        try (InputStream is = am.open("flags/" + peer_location + "@3x.png")) {
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
    /**
     * Binds one child node: selection check, divider, VIP tag, localized name and delay. Rows are
     * inflated once and then reused through the ViewHolderItem in the tag, so the branches below
     * set both the shown and the hidden case to clear a previous node's state.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_child, parent, false);
            holder = new ViewHolderItem();

            holder.iv_peer_done = convertView.findViewById(R.id.iv_peer_done);
            holder.tv_peer_name = convertView.findViewById(R.id.tv_peer_name);
            holder.tv_delay = convertView.findViewById(R.id.tv_delay);
            holder.ll_line = convertView.findViewById(R.id.ll_line);
            holder.tvVipTag =  convertView.findViewById(R.id.tv_vip_tag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }
        // 在这里判断子节点是否被选中
        MMKV chlidKv = MMKV.mmkvWithID("connection_data");
        String serverId =  chlidKv.decodeString("service_id", "NA");

        if (serverId.equalsIgnoreCase("NA")){
            holder.iv_peer_done.setImageResource(R.drawable.ic_choose_unselected);
        }else {
            // The size guard keeps get(childPosition) off an empty list; if it fails, the icon
            // keeps whatever the recycled row held.
            if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode().size()!=0){
                if (groupList.get(groupPosition).getChildrenNode().get(childPosition).getServerId().equalsIgnoreCase(serverId)){
                    holder.iv_peer_done.setImageResource(R.drawable.ic_choose_selected);
                }else {
                    holder.iv_peer_done.setImageResource(R.drawable.ic_choose_unselected);
                }
            }
        }


        // Only the last child hides its divider: with 3 children, position 2 gets GONE and
        // positions 0 and 1 stay VISIBLE.
        if (groupList.get(groupPosition) != null){
            if (childPosition== groupList.get(groupPosition).getChildrenNode().size()-1){
                holder.ll_line.setVisibility(View.GONE);
            }else {
                holder.ll_line.setVisibility(View.VISIBLE);
            }
        }else {
            holder.ll_line.setVisibility(View.VISIBLE);
        }
        // isVip equal to 1 gives the yellow VIP tag; any other value gives the green FREE tag.
        if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode().get(childPosition).getIsVip() == 1){
            holder.tvVipTag.setBackgroundResource(R.drawable.bg_vip_rounded_corners_shape);
            holder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.colorYellow));
            holder.tvVipTag.setText("VIP");
        }else {
            holder.tvVipTag.setBackgroundResource(R.drawable.bg_free_rounded_corners_shape);
            holder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            holder.tvVipTag.setText("FREE");
        }

       holder.tv_peer_name.setText(putString2LocalSon(groupList.get(groupPosition).getChildrenNode(),childPosition));

        // 10001 hides the delay and 10000 shows a gray N/A. Any other value shows milliseconds
        // colored by range: up to 500 green, 501 to 700 light yellow, 701 to 1000 colorRed, above
        // 1000 gnt_red. For example, 650 shows "650ms" in light yellow.
        if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode().get(childPosition).getDelay() !=10001 ){

            if (groupList.get(groupPosition).getChildrenNode().get(childPosition).getDelay() == 10000){
                holder.tv_delay.setText("N/A");

                holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.gnt_gray));
            }else {


                int nodeDelay = groupList.get(groupPosition).getChildrenNode().get(childPosition).getDelay();
                holder.tv_delay.setText(nodeDelay+"ms");
                if (nodeDelay<=500){
                    holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                }else if (nodeDelay>500 && nodeDelay<=700){
                    holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorLightYellow));
                }else if (nodeDelay> 700 && nodeDelay<=1000){
                    holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                }else {
                    holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.gnt_red));
                }

            }

            holder.tv_delay.setVisibility(View.VISIBLE);
        }else {
            holder.tv_delay.setVisibility(View.GONE);
        }
        return convertView;

    }




    /**
     * A group with exactly one child reports 0 children, so it shows as a single row and cannot be
     * expanded. A null group or null list also gives 0, an empty list gives 0 through size, and 3
     * children give 3.
     */
    public int getChildrenCount(int groupPosition) {
       if (groupList.get(groupPosition) == null || groupList.get(groupPosition).getChildrenNode() == null
              || groupList.get(groupPosition).getChildrenNode().size() == 1)
            return 0;
        return groupList.get(groupPosition).getChildrenNode().size();
    }

    public ServerInfo getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    /**
     * A null list, for example before setNewData, gives an empty view instead of failing.
     */
    public int getGroupCount() {
        if (groupList != null) {
            return groupList.size();
        }
        return 0;
    }

    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    /**
     * Binds one group row: expand arrow, selection check, VIP tag, name, icon and delay. It reuses
     * the ViewHolderGroup from the row tag when convertView is given.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        ViewHolderGroup holder;
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.layout_item_group, parent, false);
            holder = new ViewHolderGroup();
            holder.tv_group_name = v.findViewById(R.id.tv_group_name);
            holder.iv_expand = v.findViewById(R.id.iv_expand);
            holder.iv_peer_icon = v.findViewById(R.id.iv_peer_icon);
            holder.tvVipTag = v.findViewById(R.id.tv_vip_tag);
            holder.tv_delay = v.findViewById(R.id.tv_delay);
            holder.iv_peer_done = v.findViewById(R.id.iv_peer_done);

            holder.item_group = v.findViewById(R.id.item_group);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolderGroup) v.getTag();
        }
        // 根据组展开状态设置 展开 / 闭合
        if (isExpanded) {
            holder.iv_expand.setImageResource(R.drawable.ic_expanded);
        } else {
            holder.iv_expand.setImageResource(R.drawable.ic_add);
        }

        //有无子节点时展开图标与选中图标的显示
        if (groupList.get(groupPosition).getChildrenNode() == null || (groupList.get(groupPosition).getChildrenNode() != null && groupList.get(groupPosition).getChildrenNode().size() == 0)){
            holder.iv_expand.setVisibility(View.GONE);
            holder.iv_peer_done.setVisibility(View.VISIBLE);

        }else {
            holder.iv_expand.setVisibility(View.VISIBLE);
            holder.iv_peer_done.setVisibility(View.INVISIBLE);

        }
      //是否被选择的判断与设置
        MMKV mmkv = MMKV.mmkvWithID("connection_data");
        String node_id = mmkv.getString("id","NULL" );
        if (groupList.get(groupPosition)!= null && groupList.get(groupPosition).getId().equals(node_id)){
            holder.iv_peer_done.setImageResource(R.drawable.ic_choose_selected);
        }else {

            holder.iv_peer_done.setVisibility(View.INVISIBLE);
            holder.iv_peer_done.setImageResource(R.drawable.ic_choose_unselected);

        }
        //vip 的标签设置
        if (groupList.get(groupPosition)!= null && groupList.get(groupPosition).getIsVip()==1){
            holder.tvVipTag.setBackgroundResource(R.drawable.bg_vip_rounded_corners_shape);
            holder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.colorYellow));
            holder.tvVipTag.setText("VIP");
        }else {
            holder.tvVipTag.setBackgroundResource(R.drawable.bg_free_rounded_corners_shape);
            holder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            holder.tvVipTag.setText("FREE");
        }
       //国旗设置
        String location_en = groupList.get(groupPosition).getEnSimpleName();
        // The name is set only when the group has a child list, whether empty or not; otherwise
        // it is cleared, so a recycled row keeps no earlier group's name.
        if (groupList != null && !groupList.isEmpty() && groupList.get(groupPosition).getChildrenNode() != null){


                holder.tv_group_name.setText(putString2LocalFather(groupList, groupPosition));

        }else {
            holder.tv_group_name.setText("");
        }

        // The ImageView tag remembers which name was last loaded, so rebinding a recycled row to
        // the same group skips a new Glide load. Comparing the string with a null tag simply fails
        // and triggers the load.
        if (!location_en.equals(holder.iv_peer_icon.getTag())){
            loadIcon(holder.iv_peer_icon,groupList.get(groupPosition).getEnSimpleName());
            holder.iv_peer_icon.setTag(location_en);
        }

        //delay 的判断以及设置
        if (groupList.get(groupPosition).getChildrenNode() != null && groupList.get(groupPosition).getChildrenNode().isEmpty()) {

            if (groupList.get(groupPosition).getDelay() !=10001 ){
                if (groupList.get(groupPosition).getDelay() >= 10000){
                    holder.tv_delay.setText("N/A");

                    holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.gnt_gray));
                }else {


                    int mindelay = groupList.get(groupPosition).getDelay();
                    holder.tv_delay.setText(mindelay+"ms");
                    if (mindelay<=500){
                        holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                    }else if (mindelay>500 && mindelay<=700){
                        holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorLightYellow));
                    }else if (mindelay> 700 && mindelay<=1000){
                        holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                    }else {
                        holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.gnt_red));
                    }

                }

                holder.tv_delay.setVisibility(View.VISIBLE);
            }else {
                holder.tv_delay.setVisibility(View.GONE);
            }
        } else {
            // Shows the smallest usable delay among the children, with 0 meaning none found yet.
            // Trace with delays 10000, 300, 10001, 200: 10000 shows N/A while none is found, 300
            // becomes the minimum, 10001 changes nothing, and 200 replaces it. The row ends with
            // "200ms" in green.
            if (groupList.get(groupPosition).getChildrenNode()!= null){
                int mindelay = 0;
                for (ServerInfo.ChildrenNodeBean nodeBean  :groupList.get(groupPosition).getChildrenNode() ) {
                    if (nodeBean.getDelay() !=10001){
                        if (nodeBean.getDelay()!=10000){
                            if (mindelay != 0){
                                // A difference of 0 or more means the node is no slower, so ties
                                // also replace the minimum.
                                if (mindelay- nodeBean.getDelay()>=0){

                                    mindelay = nodeBean.getDelay();
                                }
                            }else {
                                mindelay = nodeBean.getDelay();
                            }


                            // Text and color are rewritten after every usable node, so the last
                            // write shows the final minimum.
                            holder.tv_delay.setText(mindelay+"ms");
                            if (mindelay<=500){
                                holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                            }else if (mindelay>500 && mindelay<=700){
                                holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorLightYellow));
                            }else if (mindelay> 700 && mindelay<=1000){
                                holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                            }else {
                                holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.gnt_red));
                            }
                        }else {
                            if (mindelay==0){
                                holder.tv_delay.setText("N/A");
                                holder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.gnt_gray));
                            }
                        }

                        // Visibility is set once per node. A 10001 hides the delay only while no
                        // usable delay has been seen.
                        holder.tv_delay.setVisibility(View.VISIBLE);
                    }else if (mindelay==0){
                        holder.tv_delay.setVisibility(View.GONE);
                    }





                }
            }else {
                // With no child list, the group delay is written but the field stays hidden.
                holder.tv_delay.setText(groupList.get(groupPosition).getDelay()+"ms");
                holder.tv_delay.setVisibility(View.GONE);
            }



        }




        return v;
    }

    /**
     * Names containing "http" are loaded as remote images through Glide, falling back to
     * ic_logo_peers on error. Any other name is read as an asset flag.
     */
    private void loadIcon(final ImageView view, final String url) {
         if (url.contains("http")){
            GlideApp.with(mContext).load(url).
                     error(R.drawable.ic_logo_peers).transform(new GlideRoundTransform(mContext,2,0,5,
                     mContext.getResources().getColor(R.color.gnt_gray),5)).into(view);



         }else {

            Bitmap bitmap = getAssetsImage(url.toLowerCase());

            if (bitmap != null) {
                GlideApp
                        .with(mContext)
                        .load(bitmap)
                        .error(R.drawable.ic_logo_peers)
                        .transform(new GlideRoundTransform(mContext,8,0,1,
                                mContext.getResources().getColor(R.color.gnt_gray),15))
                        .into(view);

            }

        }

    }


    /**
     * 根据本地语言转换对应国家名
     *
     * @param groupLists
     */
    private String putString2LocalFather(List<ServerInfo> groupLists, int position) {
        // Picks the group's display name for the language from LanguageUtils.getSetLocale. Each
        // language branch reads that language's field of getNodeNames() and falls back to English
        // when it is null; the English branch and any unlisted language use English alone. Returns
        // "" for an empty list, a null group, a null child list, or when no matching name is set.
        // For example, with French chosen and no French name, an English name such as "Japan" is
        // returned.
        String countryname ="";
        String languageStr = LanguageUtils.getSetLocale(mContext).getLanguage();
        if (groupLists.isEmpty() || groupLists.get(position) == null){
            return countryname;
        }


            if (groupLists.get(position).getChildrenNode()!= null){
                if (Locale.ENGLISH.getLanguage().equals(languageStr)) {
                    // 英文
                    if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (Locale.CHINESE.getLanguage().equals(languageStr)) {
                    // 中文
                    if (groupLists.get(position).getNodeNames().getCn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getCn();
                    } else if (groupLists.get(position).getNodeNames().getEn() != null) {

                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }

                } else if (Locale.FRENCH.getLanguage().equals(languageStr)) {

                    // 法语
                    if (groupLists.get(position).getNodeNames().getFr() != null) {
                        countryname =groupLists.get(position).getNodeNames().getFr();
                    } else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (LanguageUtils.SPANISH.getLanguage().equals(languageStr)) {
                    // 西班牙语
                    if (groupLists.get(position).getNodeNames().getEs() != null){
                        countryname =groupLists.get(position).getNodeNames().getEs();
                    }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (LanguageUtils.PT.getLanguage().equals(languageStr)) {
                    // 葡萄牙语
                    if (groupLists.get(position).getNodeNames().getPt() != null){
                        countryname =groupLists.get(position).getNodeNames().getPt();
                    }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (LanguageUtils.AR.getLanguage().equals(languageStr)) {
                    // 阿拉伯語
                    if (groupLists.get(position).getNodeNames().getSa() != null){
                        countryname =groupLists.get(position).getNodeNames().getSa();
                    }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (LanguageUtils.FA.getLanguage().equals(languageStr)) {
                    // 波斯语
                    if (groupLists.get(position).getNodeNames().getIr() != null){
                        countryname =groupLists.get(position).getNodeNames().getIr();
                    }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (LanguageUtils.IN.getLanguage().equals(languageStr)) {
                    // 印尼语
                    if (groupLists.get(position).getNodeNames().getId() != null){
                        countryname =groupLists.get(position).getNodeNames().getId();
                    }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                } else if (LanguageUtils.HI.getLanguage().equals(languageStr)) {
                    // 印度语
                    if (groupLists.get(position).getNodeNames().getIn() != null){
                        countryname =groupLists.get(position).getNodeNames().getIn();
                    }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                }else {
                    if (groupLists.get(position).getNodeNames().getEn() != null) {
                        countryname =groupLists.get(position).getNodeNames().getEn();
                    }
                }

        }

        return countryname;
    }
    /**
     * 根据本地语言转换对应国家名
     *
     * @param groupLists
     */
    private String putString2LocalSon(List<ServerInfo.ChildrenNodeBean> groupLists, int position) {
        String countryname ="";
        String languageStr = LanguageUtils.getSetLocale(mContext).getLanguage();
        if (groupLists.isEmpty() || groupLists.get(position) == null){
            return countryname;
        }


        if (Locale.ENGLISH.getLanguage().equals(languageStr)) {
            // 英文
            if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (Locale.CHINESE.getLanguage().equals(languageStr)) {
            // 中文
            if (groupLists.get(position).getNodeNames().getCn() != null) {
                countryname =groupLists.get(position).getNodeNames().getCn();
            } else if (groupLists.get(position).getNodeNames().getEn() != null) {

                countryname =groupLists.get(position).getNodeNames().getEn();
            }

        } else if (Locale.FRENCH.getLanguage().equals(languageStr)) {

            // 法语
            if (groupLists.get(position).getNodeNames().getFr() != null) {
                countryname =groupLists.get(position).getNodeNames().getFr();
            } else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.SPANISH.getLanguage().equals(languageStr)) {
            // 西班牙语
            if (groupLists.get(position).getNodeNames().getEs() != null){
                countryname =groupLists.get(position).getNodeNames().getEs();
            }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.PT.getLanguage().equals(languageStr)) {
            // 葡萄牙语
            if (groupLists.get(position).getNodeNames().getPt() != null){
                countryname =groupLists.get(position).getNodeNames().getPt();
            }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.AR.getLanguage().equals(languageStr)) {
            // 阿拉伯語
            if (groupLists.get(position).getNodeNames().getSa() != null){
                countryname =groupLists.get(position).getNodeNames().getSa();
            }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.FA.getLanguage().equals(languageStr)) {
            // 波斯语
            if (groupLists.get(position).getNodeNames().getIr() != null){
                countryname =groupLists.get(position).getNodeNames().getIr();
            }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.IN.getLanguage().equals(languageStr)) {
            // 印尼语
            if (groupLists.get(position).getNodeNames().getId() != null){
                countryname =groupLists.get(position).getNodeNames().getId();
            }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.HI.getLanguage().equals(languageStr)) {
            // 印度语
            if (groupLists.get(position).getNodeNames().getIn() != null){
                countryname =groupLists.get(position).getNodeNames().getIn();
            }else if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        }else {
            if (groupLists.get(position).getNodeNames().getEn() != null) {
                countryname =groupLists.get(position).getNodeNames().getEn();
            }
        }

        return countryname;
    }

    /**
     * Ids come from positions in getGroupId and getChildId, so they match rows only while the list
     * order holds between refreshes.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Only swaps the list reference; nothing is redrawn until the caller calls
     * notifyDataSetChanged.
     */
    public void setNewData(List<ServerInfo> data) {
        this.groupList = data;
    }

    /**
     * Also records isVip alongside the new list.
     */
    public void setNewData(List<ServerInfo> data, boolean isVip) {
        this.groupList = data;
        this.isVip = isVip;
    }

    private Boolean isVip = false;

}

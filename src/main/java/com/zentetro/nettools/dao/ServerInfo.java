/*
 * Models one server entry and, through childrenNode, the entries grouped under it, as plain
 * mutable fields read and written through getters and setters with no validation. Each level holds
 * its names twice: in its own prefixed NodeName fields and in a nested names bean keyed by short
 * codes. Strings start empty, ints at 0, delay at 10001 and selected at false, so a new object
 * returns no null from its string getters. nodeNames and childrenNode, however, stay null until
 * set. No method here reads one field to compute another.
 */
package com.zentetro.nettools.dao;

import java.util.List;

/**
 * Explicit defaults mean the string getters of a new object return an empty string rather than
 * null; a setter passed null still stores null.
 */
public class ServerInfo {

    /**
     * Unlike the other int fields it has no initializer, so it starts at the Java default 0, the
     * same value ChildrenNodeBean sets explicitly.
     */
    private int agreement;
    private String id= "";
    private String enNodeName= "";
    private String enSimpleName= "";
    private String nodeIcon= "";
    private String esNodeName= "";
    private String saNodeName= "";
    private String ptNodeName= "";
    private String frNodeName = "";
    /**
     * isParent, parentId and childrenNode are stored independently; nothing here keeps them
     * consistent, e.g. isParent can be 0 while childrenNode holds entries.
     */
    private int isParent = 0;
    private String parentId ="" ;
    private String cnNodeName = "";
    private String nodeIp = "";
    private String link = "";
    private int sort = 0;
    private int isVip =0;
    private String wgLink ="";


    public int getAgreement() {
        return agreement;
    }

    public void setAgreement(int agreement) {
        this.agreement = agreement;
    }

    /**
     * No initializer, so getNodeNames returns null until setNodeNames is called, unlike the string
     * fields.
     */
    private NodeNamesBean nodeNames;


    /**
     * Also null until set; this is the only link from a server to its children, and
     * ChildrenNodeBean has no such list, so the model is two levels deep.
     */
    private List<ChildrenNodeBean> childrenNode;
    private String serverId ="";
    /**
     * Starts at 10001 until setDelay runs; ChildrenNodeBean uses the same starting value, so both
     * levels read alike before any update.
     */
    private int delay = 10001;
    private boolean selected = false;


    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getId() {
        return id;
    }

    public String getEnNodeName() {
        return enNodeName;
    }

    public String getEnSimpleName() {
        return enSimpleName;
    }

    public String getNodeIcon() {
        return nodeIcon;
    }

    public String getEsNodeName() {
        return esNodeName;
    }

    public String getSaNodeName() {
        return saNodeName;
    }

    public String getPtNodeName() {
        return ptNodeName;
    }

    public String getFrNodeName() {
        return frNodeName;
    }

    public int getIsParent() {
        return isParent;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCnNodeName() {
        return cnNodeName;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public String getLink() {
        return link;
    }

    public int getSort() {
        return sort;
    }

    public NodeNamesBean getNodeNames() {
        return nodeNames;
    }

    /**
     * Returns the stored list itself, so a caller adding or removing children changes this object.
     */
    public List<ChildrenNodeBean> getChildrenNode() {
        return childrenNode;
    }

    public int getIsVip() {
        return isVip;
    }

    /**
     * Setters store any value, including null or an empty string, with no checks.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setEnNodeName(String enNodeName) {
        this.enNodeName = enNodeName;
    }

    public void setEnSimpleName(String enSimpleName) {
        this.enSimpleName = enSimpleName;
    }

    public void setNodeIcon(String nodeIcon) {
        this.nodeIcon = nodeIcon;
    }

    public void setEsNodeName(String esNodeName) {
        this.esNodeName = esNodeName;
    }

    public void setSaNodeName(String saNodeName) {
        this.saNodeName = saNodeName;
    }

    public void setPtNodeName(String ptNodeName) {
        this.ptNodeName = ptNodeName;
    }

    public void setFrNodeName(String frNodeName) {
        this.frNodeName = frNodeName;
    }

    public void setIsParent(int isParent) {
        this.isParent = isParent;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setCnNodeName(String cnNodeName) {
        this.cnNodeName = cnNodeName;
    }

    public void setNodeIp(String nodeIp) {
        this.nodeIp = nodeIp;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Stores the reference passed in, so a later change to that bean is seen here.
     */
    public void setNodeNames(NodeNamesBean nodeNames) {
        this.nodeNames = nodeNames;
    }

    /**
     * Keeps the caller's list without copying, so the caller and this object share it.
     */
    public void setChildrenNode(List<ChildrenNodeBean> childrenNode) {
        this.childrenNode = childrenNode;
    }

    /**
     * serverId is a separate field from id; nothing here derives one from the other.
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /**
     * wgLink is held apart from link and each has its own setter; toString prints link but not
     * wgLink.
     */
    public String getWgLink() {
        return wgLink;
    }

    public void setWgLink(String wgLink) {
        this.wgLink = wgLink;
    }

    /**
     * Labels the output PeersInfo rather than ServerInfo and leaves out agreement, selected and
     * wgLink. nodeNames and childrenNode print through Object.toString since the nested classes
     * don't override it, e.g. a null list prints as null and each child as class name plus hash.
     */
    @Override
    public String toString() {
        return "PeersInfo{id='" + id + '\'' + ", enNodeName='" + enNodeName + '\'' + ", enSimpleName='" + enSimpleName + '\'' + ", nodeIcon='" + nodeIcon + '\'' + ", esNodeName='" + esNodeName + '\'' + ", saNodeName='" + saNodeName + '\'' + ", ptNodeName='" + ptNodeName + '\'' + ", frNodeName='" + frNodeName + '\'' + ", isParent=" + isParent + ", parentId='" + parentId + '\'' + ", cnNodeName='" + cnNodeName + '\'' + ", nodeIp='" + nodeIp + '\'' + ", link='" + link + '\'' + ", sort=" + sort + ", isVip=" + isVip + ", serverId='" + serverId + '\'' + ", nodeNames=" + nodeNames + ", childrenNode=" + childrenNode + ", delay=" + delay + '}';
    }

    /**
     * Nine string names, each starting empty, one per short key; it mirrors NodeNamesBeanX field
     * for field, but the two types are not interchangeable.
     */
    public static class NodeNamesBean {
        private String pt= "";
        private String en="";
        private String cn="";
        private String fr="";
        private String es="";
        private String sa="";
        private String in="";
        /**
         * This id is one of the name entries, separate from ServerInfo.id; nothing here relates
         * them.
         */
        private String id="";
        private String ir="";

        public String getPt() {
            return pt;
        }

        public String getEn() {
            return en;
        }

        public String getCn() {
            return cn;
        }

        public String getFr() {
            return fr;
        }

        public String getEs() {
            return es;
        }

        public String getSa() {
            return sa;
        }

        public String getIn() {
            return in;
        }

        public String getId() {
            return id;
        }

        public String getIr() {
            return ir;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public void setFr(String fr) {
            this.fr = fr;
        }

        public void setEs(String es) {
            this.es = es;
        }

        public void setSa(String sa) {
            this.sa = sa;
        }

        public void setIn(String in) {
            this.in = in;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIr(String ir) {
            this.ir = ir;
        }
    }

    /**
     * Child entry repeating the parent's fields, including its own selected, delay, agreement and
     * wgLink, but without a children list or a toString override.
     */
    public static class ChildrenNodeBean {


        private String id= "";
        private String enNodeName = "";
        private String enSimpleName = "";
        private String nodeIcon ="" ;
        private String esNodeName ="";
        private String saNodeName = "";
        private String ptNodeName = "";
        private String frNodeName = "";
        private int isParent = 0;
        private String parentId = "";
        private String cnNodeName = "";
        private String nodeIp = "";
        private String link= "";
        private int sort = 0;
        private int isVip = 0;
        private String serverId = "";
        /**
         * Same 10001 starting value as the outer delay field.
         */
        private int delay = 10001;
        private boolean selected = false;
        /**
         * Given an explicit 0 here, whereas the outer agreement relies on the Java default; both
         * begin at 0.
         */
        private int agreement = 0;
        private String wgLink ="";

        public int getAgreement() {
            return agreement;
        }

        public void setAgreement(int agreement) {
            this.agreement = agreement;
        }

        /**
         * selected is kept per child, so setting one child's flag leaves every other child's flag
         * and the parent's unchanged.
         */
        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * Declared after the accessors above but still null until setNodeNames, so getNodeNames
         * may return null.
         */
        private NodeNamesBeanX nodeNames;


        public String getId() {
            return id;
        }

        public String getEnNodeName() {
            return enNodeName;
        }

        public String getEnSimpleName() {
            return enSimpleName;
        }

        public String getNodeIcon() {
            return nodeIcon;
        }

        public String getEsNodeName() {
            return esNodeName;
        }

        public String getSaNodeName() {
            return saNodeName;
        }

        public String getPtNodeName() {
            return ptNodeName;
        }

        public String getFrNodeName() {
            return frNodeName;
        }

        public int getIsParent() {
            return isParent;
        }

        public String getParentId() {
            return parentId;
        }

        public String getCnNodeName() {
            return cnNodeName;
        }

        public String getNodeIp() {
            return nodeIp;
        }

        public String getLink() {
            return link;
        }

        public int getSort() {
            return sort;
        }

        public NodeNamesBeanX getNodeNames() {
            return nodeNames;
        }

        /**
         * serverId for children also defaults to an empty string, matching the outer class.
         */
        public String getServerId() {
            return serverId;
        }

        public int getIsVip() {
            return isVip;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setEnNodeName(String enNodeName) {
            this.enNodeName = enNodeName;
        }
        public void setEnSimpleName(String enSimpleName) {
            this.enSimpleName = enSimpleName;
        }

        public void setNodeIcon(String nodeIcon) {
            this.nodeIcon = nodeIcon;
        }

        public void setEsNodeName(String esNodeName) {
            this.esNodeName = esNodeName;
        }

        public void setSaNodeName(String saNodeName) {
            this.saNodeName = saNodeName;
        }

        public void setPtNodeName(String ptNodeName) {
            this.ptNodeName = ptNodeName;
        }

        public void setFrNodeName(String frNodeName) {
            this.frNodeName = frNodeName;
        }

        public void setIsParent(int isParent) {
            this.isParent = isParent;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setCnNodeName(String cnNodeName) {
            this.cnNodeName = cnNodeName;
        }

        public void setNodeIp(String nodeIp) {
            this.nodeIp = nodeIp;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        /**
         * Accepts only NodeNamesBeanX, so a NodeNamesBean from the parent must be copied field by
         * field to reuse it.
         */
        public void setNodeNames(NodeNamesBeanX nodeNames) {
            this.nodeNames = nodeNames;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public String getWgLink() {
            return wgLink;
        }

        public void setWgLink(String wgLink) {
            this.wgLink = wgLink;
        }

        /**
         * Same nine fields and defaults as NodeNamesBean, but a distinct class with no shared
         * supertype besides Object.
         */
        public static class NodeNamesBeanX {

            private String pt= "";
            private String en="";
            private String cn="";
            private String fr="";
            private String es="";
            private String sa="";
            private String in="";
            private String id="";
            private String ir="";

            public String getPt() {
                return pt;
            }

            public String getEn() {
                return en;
            }

            public String getCn() {
                return cn;
            }

            public String getFr() {
                return fr;
            }

            public String getEs() {
                return es;
            }

            public String getSa() {
                return sa;
            }

            public String getIn() {
                return in;
            }

            public String getId() {
                return id;
            }

            public String getIr() {
                return ir;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setEn(String en) {
                this.en = en;
            }

            public void setCn(String cn) {
                this.cn = cn;
            }

            public void setFr(String fr) {
                this.fr = fr;
            }

            public void setEs(String es) {
                this.es = es;
            }

            public void setSa(String sa) {
                this.sa = sa;
            }

            public void setIn(String in) {
                this.in = in;
            }

            /**
             * As in NodeNamesBean, id here is a name entry, not the child's own id.
             */
            public void setId(String id) {
                this.id = id;
            }

            public void setIr(String ir) {
                this.ir = ir;
            }
        }


    }

}

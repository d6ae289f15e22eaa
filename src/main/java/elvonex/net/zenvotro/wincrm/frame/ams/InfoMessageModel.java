/*
 * Plain mutable holder for one resource entry: its resource object and parameter element, tree
 * code, filter, state, time, guide text and sum. Several fields are public, so callers can bypass
 * the accessors.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjParameter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;

public class InfoMessageModel {

    /**
     * Starts at 0; this class gives no meaning to any value.
     */
    public int state = 0;

    // 资源对象
    public ResourceObject resObj;

    public ResourceObjParameter.ParaElement paraElement;
    
    public String treeCode;
    
    public String filter;
    
    /**
     * No unit is defined here; the value is stored and returned as given.
     */
    private long time;

    private String guide;

    private int sum;

    public int getState() {

        return this.state;
    }

    public void setState(int state) {

        this.state = state;
    }

    public ResourceObject getResObj() {

        return this.resObj;
    }

    public void setResObj(ResourceObject resObj) {

        this.resObj = resObj;
    }

    public ResourceObjParameter.ParaElement getParaElement() {
        return this.paraElement;
    }

    public void setParaElement(ResourceObjParameter.ParaElement paraElement) {
        this.paraElement = paraElement;
    }

    public String getTreeCode() {
        return treeCode;
    }

    public void setTreeCode(String treeCode) {
        this.treeCode = treeCode;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGuide() {
        return this.guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public int getSum() {
        return this.sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}

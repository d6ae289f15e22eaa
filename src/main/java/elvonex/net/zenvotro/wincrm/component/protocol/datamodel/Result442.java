/*
 * Holds a success flag and the optional type, creation time and id fields, with id annotated under
 * the name qId.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class Result442 {

    public boolean success = false;

    @JsonColumn(opt = true)
    public String type;

    @JsonColumn(opt = true)
    public String created;

    @JsonColumn(opt = true, value = "qId")
    public String id;
}

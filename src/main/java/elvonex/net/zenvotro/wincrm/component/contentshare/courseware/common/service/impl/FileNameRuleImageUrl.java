package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.FileNameRule;

/**
 * Names a cached image after its url: the last path segment without query, so
 * "http://host/img/a.png?v=2" gives "a.png".
 */
public class FileNameRuleImageUrl implements FileNameRule {

    private static final long serialVersionUID = 1L;

    @Override
    public String getFileName(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        String name = imageUrl.split("[?#]")[0];
        return name.substring(name.lastIndexOf('/') + 1);
    }
}

package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service;

import java.io.Serializable;

/**
 * 文件名字生成规则
 *
 */
public interface FileNameRule extends Serializable {

    /**
     * 根据文件内容生成对应的名字
     *
     * @param fileContet 文件内容
     * @return 生成的名字
     */
    String getFileName(String fileContet);

}

package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model;

import java.io.Serializable;

/**
 * The questionnaire of a courseware page: its html file in the unzipped folder.
 */
public class Questionnaire implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public Questionnaire(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

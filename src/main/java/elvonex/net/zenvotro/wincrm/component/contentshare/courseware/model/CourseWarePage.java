package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model;

/**
 * One page of a courseware: its image file, title, sound file (null = none) and questionnaire
 * (null = none), all file names relative to the unzipped folder.
 */
public class CourseWarePage {

    private String name;
    private String title;
    private String sound;
    private Questionnaire questionnaire;

    public CourseWarePage(String name, String title, String sound, Questionnaire questionnaire) {
        this.name = name;
        this.title = title;
        this.sound = sound;
        this.questionnaire = questionnaire;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSound() {
        return sound;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }
}

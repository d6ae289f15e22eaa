package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A courseware as its pageindex.txt describes it: {"type": "0"|"1", "pages": [{"name": "p1.jpg",
 * "title": "..", "sound": "p1.mp3", "questionnaire": {"name": "q1.html"}}, ...]}. Type 0 opens at
 * the page list, 1 at the first page. sound and questionnaire may be left out.
 */
public class CourseWareModel {

    private int type = -1;
    private List<CourseWarePage> pages = new ArrayList<CourseWarePage>();

    /**
     * @param type  the type as text; a missing or non-numeric type gives -1
     * @param pages the pages JSON array as text; null gives no pages
     */
    public CourseWareModel(String type, String pages) throws JSONException {
        if (type != null && type.trim().matches("-?\\d+")) {
            this.type = Integer.parseInt(type.trim());
        }
        if (pages != null) {
            JSONArray array = new JSONArray(pages);
            for (int i = 0; i < array.length(); i++) {
                JSONObject page = array.getJSONObject(i);
                JSONObject q = page.optJSONObject("questionnaire");
                this.pages.add(new CourseWarePage(page.optString("name", null), page.optString("title", null),
                        page.optString("sound", null), q == null ? null : new Questionnaire(q.optString("name", null))));
            }
        }
    }

    public int getType() {
        return type;
    }

    public List<CourseWarePage> getPages() {
        return pages;
    }
}

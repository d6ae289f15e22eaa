// Stand-in for the CRM server's debug report upload (protocol 446, a POST to the upload address):
//   {subtype, uploadFile, uploadFileName, uploadFileData, ...the subtype's fields} with the report as the
//   file part; subtype 4461 box info, 4462 device info, 4463 app info, 4464 downloads.
// Each report is kept with the user of its token (none for an anonymous device); a report of another
// subtype or without its file part is refused with 44601 (upload failed). Replies {count}: reports kept.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Debug446 implements ProtocolHandler {

    public static final int ERROR_UPLOAD = 44601;

    private final List<JSONObject> mReports = new ArrayList<JSONObject>();

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        if (!Arrays.asList("4461", "4462", "4463", "4464").contains(request.mInfo.optString("subtype"))
                || request.mFile == null) {
            return Reply.error(ERROR_UPLOAD, "缺少报告");
        }
        JSONObject report = new JSONObject(request.mInfo.toString());
        report.remove("token");
        report.put("user", request.user());
        report.put("file", new String(request.mFile, StandardCharsets.UTF_8));
        mReports.add(report);
        return Reply.ok(new JSONObject().put("count", mReports.size()));
    }

    /** The reports received so far */
    public synchronized List<JSONObject> getReports() {
        return new ArrayList<JSONObject>(mReports);
    }
}

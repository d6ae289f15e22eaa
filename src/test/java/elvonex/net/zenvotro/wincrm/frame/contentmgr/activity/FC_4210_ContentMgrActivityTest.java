package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.FC4210ItemDownloadView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

/**
 * The news tab's file list (FC_4210): the doc files the download service fetched from the 398 list,
 * chosen by the drawer entry's filter tags and ordered by its sap code; a file is opened, described
 * and deleted through the long-press options.
 */
@RunWith(RobolectricTestRunner.class)
public class FC_4210_ContentMgrActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            sb.append(((IconTextBrand) list.getItemAtPosition(i)).getName()).append(';');
        }
        return sb.toString();
    }

    /** A category's list (398) handed to the download service as the sync does, fetched to the end. */
    public static void download(String category, int count) throws Exception {
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        String model = ParserManager.getInstance(CalendarEnv.app).blockGetInfo(ParserManager.getReqCode(), 398,
                NaviHelper.getInstance(CalendarEnv.app).getQueryUrl(), ParserUtils.getDownloadInfo(category, "0", null, null)).mContent;
        CalendarEnv.app.sendBroadcast(new Intent(DownloadConstants.getDownloadServiceAction()).putExtra("model", model));
        final String finished = DownloadConstants.getDownloadFinishedAction();
        CalendarEnv.waitFor(() -> TestEnv.broadcasts(CalendarEnv.app, finished).size() == count);
    }

    @Test
    public void drawerFilterChoosesDownloadedFilesToOpenDescribeAndDelete() throws Exception {
        download("doc", 2);

        final FC_4210_ContentMgrActivity news = ContentScreensTest.open(ContentScreensTest.intent("FC_4210", "FV_1000", "elvonex_news"));
        final ListView list = news.findViewById(R.id.list);
        // first drawer entry: notice and guide, highest item id first
        CalendarEnv.waitFor(() -> "会员指南;门店公告;".equals(names(list)));

        // tap opens the file for a result
        list.performItemClick(null, 2, 0);
        CalendarEnv.waitFor(() -> shadowOf(news).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(news).getNextStartedActivityForResult().intent;
        assertTrue(open.getData().getPath().endsWith("notice.txt"));
        assertEquals("门店公告", open.getStringExtra("contentName"));

        // long press, info
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        TextView name = shadowOf(info).getView().findViewById(R.id.fs_file_name);
        assertTrue(name.getText().toString().contains("notice.txt"));

        // the title's menu button opens the drawer (it slides in over frames) on its entries; the second: the guide only
        ListView menu = news.findViewById(R.id.left_drawer);
        DrawerLayout drawer = news.findViewById(R.id.drawer_layout);
        news.findViewById(R.id.back).performClick();
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(menu); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(menu) && CalendarEnv.findText(menu, "网页资料").isShown());
        menu.performItemClick(null, 2, 1);
        CalendarEnv.waitFor(() -> "会员指南;".equals(names(list)));

        // long press, delete, confirm: the file and its row go
        final String path = ((IconTextBrand) list.getItemAtPosition(1)).getPath();
        assertTrue(new File(path).exists());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CalendarEnv.waitFor(() -> "".equals(names(list)));
        assertFalse(new File(path).exists());
        menu.performItemClick(null, 2, 1);
        CalendarEnv.waitFor(() -> "".equals(names(list)));
    }

    static IconTextBrand notDownloaded(String name) {
        DownloadItemModel model = new DownloadItemModel();
        model.mUrl = CalendarEnv.server.getBaseUrl() + "/files/" + name;
        IconTextBrand item = new IconTextBrand();
        item.setRequest(new DownloadRequest(model, null, model.mDownloadType, DownloadItemModel.FILE_NORMAL));
        return item;
    }

    static Map<?, ?> progressListeners() throws Exception {
        Field field = DownloadManager.class.getDeclaredField("mDownloadProgressListeners");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(DownloadManager.getDownLoadManager(CalendarEnv.app));
    }

    /** A row that is not downloaded, reused for another file, no longer listens to its former file's progress. */
    @Test
    public void reusedDownloadRowLeavesItsFormerFilesProgress() throws Exception {
        FC4210ItemDownloadView row = (FC4210ItemDownloadView) LayoutInflater.from(CalendarEnv.app)
                .inflate(R.layout.item_widget_icontext_brand_layout, null);
        row.bindView(notDownloaded("notice.txt"));
        row.bindView(notDownloaded("guide.txt"));
        Map<?, ?> listeners = progressListeners();
        assertFalse(listeners.containsKey(CalendarEnv.server.getBaseUrl() + "/files/notice.txt"));
        assertTrue(listeners.containsKey(CalendarEnv.server.getBaseUrl() + "/files/guide.txt"));
    }

    /** 首页 > 最新资讯 (tree elvonex_home_news): the banner of its first child opens that child, the member login. */
    @Test
    public void homeNewsBannerOpensItsFirstChild() throws Exception {
        FC_4210_ContentMgrActivity news = ContentScreensTest.open(ContentScreensTest.intent("FC_4210", "FV_1000", "elvonex_home_news"));
        CalendarEnv.waitFor(() -> news.getResourceObj() != null && news.getResourceObj().getChildCount() > 0);
        news.findViewById(R.id.fs_upper_pic).performClick();
        assertEquals(FC_2132_Login.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    /** As the news tab the list (a drawer page) is embedded filling the tab, under the banner of its first child. */
    @Test
    public void newsTabEmbedsTheListUnderItsBanner() throws Exception {
        final View decor = CalendarEnv.openTab("资讯").getWindow().getDecorView();
        CalendarEnv.waitFor(() -> CalendarEnv.findText(decor, "全部资料") != null);
        // frames: the tab is measured and laid out
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View page = CalendarEnv.findText(decor, "全部资料");
        while (((View) page.getParent()).getId() != R.id.body_layout) {
            page = (View) page.getParent();
        }
        assertEquals(((View) page.getParent()).getHeight(), page.getHeight());
        final View banner = page.findViewById(R.id.fs_upper_pic);
        CalendarEnv.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return banner.getHeight() > 0;
        });
    }
}
